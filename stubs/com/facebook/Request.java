// Stand-in for the Facebook SDK 3.x Request: the me-request answers on the main thread with the
// user the session was opened for, or with an error when the session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final String name = session.isOpened() ? session.getUserName() : null;
				if (name == null) {
					callback.onCompleted(null, new Response(new Exception("session not open")));
					return;
				}
				callback.onCompleted(new GraphUser() {
					@Override
					public String getName() {
						return name;
					}

					@Override
					public String getFirstName() {
						return name.split("\\s+")[0];
					}
				}, new Response(null));
			}
		});
	}
}
