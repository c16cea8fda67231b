// Stand-in for Google Play Games: sign-out and leaderboards kept in memory; the leaderboards
// "activity" is an intent that carries the player and the best score of each leaderboard as extras.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {

	private Games() {
	}

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}

	public static final class Leaderboards {

		public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
		private static final Map<String, Long> best = new HashMap<String, Long>();

		private Leaderboards() {
		}

		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!client.isConnected())
				return;
			Long old = best.get(leaderboardId);
			if (old == null || score > old)
				best.put(leaderboardId, score);
		}

		public static synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
			intent.putExtra("player", client.getPlayer());
			for (Map.Entry<String, Long> entry : best.entrySet())
				intent.putExtra(entry.getKey(), entry.getValue().longValue());
			return intent;
		}
	}
}
