// Stand-in for the Facebook SDK 3.x Session: login opens the session for the user named by the
// system property facebook.user ("Ann Lee"); with it unset, login fails and the session stays closed.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String userName;

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session();
		session.addCallback(callback);
		activeSession = session;
		String user = System.getProperty("facebook.user");
		// With allowLoginUI false this stub always fails login; the SDK instead opens the session
		// from a cached token when one exists.
		if (allowLoginUI && user != null && user.trim().length() > 0) {
			session.userName = user.trim();
			session.setState(SessionState.OPENED, null);
		} else {
			session.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("login failed"));
		}
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void closeAndClearTokenInformation() {
		userName = null;
		setState(SessionState.CLOSED, null);
	}

	String getUserName() {
		return userName;
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, newState, exception);
	}
}
