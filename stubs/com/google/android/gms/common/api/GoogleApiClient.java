/*
 * Stand-in for the Play services client of a signed-in player: no network. It holds the player's
 * best score on each leaderboard, in memory.
 */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
	public final Map<String, Long> bestScores = new HashMap<String, Long>();
	private boolean connected;

	public void connect() {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}
}
