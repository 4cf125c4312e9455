/*
 * Stand-in for the Play games sign-in helper: it holds the local player's client and the number of
 * automatic sign-in attempts left.
 */
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	final GoogleApiClient client = new GoogleApiClient();
	int autoSignInAttemptsLeft = 1;

	public void setMaxAutoSignInAttempts(int max) {
		autoSignInAttemptsLeft = max;
	}
}
