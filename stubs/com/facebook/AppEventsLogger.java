// Stand-in for the Facebook SDK 3.x AppEventsLogger: app-event analytics are not sent anywhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
