// Stands in for the Facebook 3.x SDK (a sign-in service): the sign-in session. Opening needs no
// sign-in screen: the session goes straight to OPENED with a user of its own and calls its
// callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	private static final String SAVE_KEY = "com.facebook.sdk.Session.state";
	private static Session activeSession = null;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;
	private String mUserId;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** What a sign-in would ask for; the stand-in needs none of it. */
	public static class OpenRequest {

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session with the callback and opens it.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		session.addCallback(callback);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(SAVE_KEY, session.mState.name());
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public void openForRead(OpenRequest openRequest) {
		mUserId = UUID.randomUUID().toString();
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		mUserId = null;
		setState(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/**
	 * No sign-in screen is ever started here, so there is no result to take: always false.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	/**
	 * The id of the signed-in user, null while not opened.
	 */
	String getUserId() {
		return mUserId;
	}

	private void setState(final SessionState state) {
		mState = state;
		final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for ( StatusCallback callback : callbacks ) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}
}
