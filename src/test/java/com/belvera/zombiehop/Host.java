package com.belvera.zombiehop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.billing.StoreStandIn;
import com.google.android.gles_jni.GLStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the start example and the tests: Android builds MainActivity from the
 * manifest, with media info for the raw sounds and the store's billing service bound, and
 * GLSurfaceView's GL thread hands the surface to the renderer that MainActivity set, then draws
 * frame after frame.
 */
class Host {
	final GLStandIn gl = new GLStandIn();
	final StoreStandIn store = new StoreStandIn(RuntimeEnvironment.getApplication());
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameEngine engine;
	private GLSurfaceView.Renderer renderer;

	Host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StoreStandIn.class.getName()), store);
	}

	Host start(boolean expert) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		controller = Robolectric.buildActivity(MainActivity.class, expert ? intent.putExtra("expert", true) : intent).setup();
		activity = controller.get();
		engine = ReflectionHelpers.getField(activity, "gEngine");
		renderer = ReflectionHelpers.getField(activity.findViewById(R.id.glSurfaceViewID), "mRenderer");
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, MainActivity.width, MainActivity.height);
		return this;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			draw();
			idle();
		}
	}

	/** One frame; what it posts to the main thread waits for idle(). */
	void draw() {
		renderer.onDrawFrame(gl.gl);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action) {
		activity.findViewById(R.id.glSurfaceViewID).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	void key(int action) {
		activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_1));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The next Intent started for a result, a purchase screen answered as the store answers it. */
	Intent started() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		if (started.intent.getComponent() != null
				&& started.intent.getComponent().getClassName().equals(StoreStandIn.PurchaseScreen.class.getName())) {
			Activity screen = Robolectric.buildActivity(StoreStandIn.PurchaseScreen.class, started.intent).create().get();
			shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		return started.intent;
	}

	/** A private field of the engine. */
	<T> T field(String name) {
		return ReflectionHelpers.getField(engine, name);
	}

	int saved(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getInt("key", 0);
	}
}
