/*
 * Stand-in for the analytics hit builders: a hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each hit as a map under plain keys such as "category" and "type", unlike the analytics
 * SDK, whose keys carry an "&" prefix.
 */
public class HitBuilders {
	public static class HitBuilder {
		final Map<String, String> hit = new HashMap<String, String>();

		HitBuilder(String type) {
			hit.put("type", type);
		}

		public HitBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public HitBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public HitBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public HitBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}
	}
}
