/*
 * Stand-in for the Play games sign-in base activity: no Play services and no network. It signs in
 * a local player, whose client counts as connected.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	public static final int CLIENT_GAMES = 1;

	private GameHelper gameHelper;

	/** Callers may ask for it before super.onCreate. */
	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			gameHelper = new GameHelper();
		}
		return gameHelper;
	}

	/** Only the games client exists here. */
	public void setRequestedClients(int clients) {
	}

	public GoogleApiClient getApiClient() {
		return getGameHelper().client;
	}

	/** Signs in while automatic attempts remain; fails when none remains and nobody is signed in. */
	@Override
	protected void onStart() {
		super.onStart();
		GameHelper helper = getGameHelper();
		if (helper.autoSignInAttemptsLeft > 0) {
			helper.autoSignInAttemptsLeft--;
			helper.client.connect();
			onSignInSucceeded();
		} else if (!helper.client.isConnected()) {
			onSignInFailed();
		}
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
