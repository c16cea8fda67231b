// Stand-in for the Google Play services client: connecting signs in the player named by the system
// property games.player, and fails without it. Nothing is sent over the network.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private String player;

	public GoogleApiClient(Context context) {
	}

	public void connect() {
		String name = System.getProperty("games.player");
		player = name != null && name.trim().length() > 0 ? name.trim() : null;
	}

	public void disconnect() {
		player = null;
	}

	public boolean isConnected() {
		return player != null;
	}

	public String getPlayer() {
		return player;
	}
}
