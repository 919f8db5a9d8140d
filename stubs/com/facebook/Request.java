// Stands in for the Facebook 3.x SDK (a sign-in service): a request for the signed-in user. It
// answers with the user of the session, or no user when the session is not opened, on the main
// thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session mSession;
	private final GraphUserCallback mCallback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		Handler handler = new Handler(Looper.getMainLooper());
		for ( final Request request : requests ) {
			final GraphUser user = request.getUser();
			handler.post(new Runnable() {
				@Override
				public void run() {
					request.mCallback.onCompleted(user, new Response());
				}
			});
		}
	}

	private GraphUser getUser() {
		if ( !mSession.isOpened() ) {
			return null;
		}
		final String id = mSession.getUserId();
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return "User " + id.substring(0, 8);
			}
		};
	}
}
