/*
 * Stand-in for Play games leaderboards: no network. Scores stay with the signed-in client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Leaderboards {
		/** Keeps the leaderboard's best score. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.bestScores.merge(leaderboardId, score, Math::max);
		}

		/** An Intent that shows the leaderboard, with its id and the player's best score. */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboardId", leaderboardId)
					.putExtra("score", client.bestScores.getOrDefault(leaderboardId, 0L));
		}
	}
}
