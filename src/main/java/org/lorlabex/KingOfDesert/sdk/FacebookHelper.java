package org.lorlabex.KingOfDesert.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;

/**
 * Wraps the Facebook SDK Session for login, fetching the user profile and posting to the feed, as
 * a lazily created singleton bound to AppActivity. The constructor makes sure an active Session
 * exists, and Login opens it for read. Session status changes reach fetchUserInfo through
 * LoginButtonCallback, and fetchUserInfo issues one "me" request per newly opened session and
 * hands the result to the latest LoginLinster. sharetofb stores the share fields, logs in, and
 * opens the feed dialog once user info arrives. The host activity must forward its lifecycle calls
 * and activity results to the matching methods so the Session can complete login.
 */
public class FacebookHelper {

	private static FacebookHelper instance = null;
	/**
	 * Static, and every constructor call overwrites it.
	 */
	private static AppActivity _context;
	public static FacebookHelper GetShareInstant() {
		if (instance == null) {
			Log.d("Facebook", "init1");
			// The cast requires AppActivity.getJavaActivity to return an AppActivity.
			AppActivity context = (AppActivity)AppActivity.getJavaActivity();
			Log.d("Facebook", "init2");
			instance = new FacebookHelper(context,null);
			Log.d("Facebook", "init3");
		}
		return instance;
	}
	private LoginLinster _loginLinster = null;
	
	/**
	 * Every status change triggers a fetch attempt, and fetchUserInfo decides whether a request is
	 * actually sent.
	 */
	private class LoginButtonCallback implements Session.StatusCallback
	{

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {			
			fetchUserInfo();
		}
	}
	
	 public interface LoginLinster
	 {
		 void OnLoginCompleted(GraphUser user, Response response);
	 }
	 
	private Session userInfoSession = null;
	boolean fetchUserInfo = true;
	LoginButtonCallback statusCallback = new LoginButtonCallback();
	public FacebookHelper (AppActivity context,Bundle state)
	{
		_context = context;
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		
		Session session = Session.getActiveSession();
		statusCallback = new LoginButtonCallback();
		if (session == null) {
		
			if (session == null) {
				session = new Session(_context);
			}
			Session.setActiveSession(session);
		}
	}
	
	public void Logout()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.closeAndClearTokenInformation();
		}
	}
	
	public void Login(LoginLinster l)
	{
		// Only the most recent listener is kept, so an earlier pending caller loses its callback.
		_loginLinster = l;
		Session session = Session.getActiveSession();
		// Depends on the constructor having set an active session, and Session.getActiveSession is
		// dereferenced without a null check.
		boolean  isopen = session.isOpened();
		boolean  isclosed = session.isClosed();
		if (!isopen && !isclosed)
		{
			// A newly created session is opened here with public_profile and email, and its status
			// changes reach fetchUserInfo only through the callback that onStart adds.
			session.openForRead(new Session.OpenRequest(_context).setPermissions(Arrays.asList("public_profile","email")));
		}
		else
		{
			// An opened or closed session goes through openActiveSession with the login UI allowed
			// and statusCallback attached.
			Session.openActiveSession(_context, true, statusCallback);
		}
	}
	
	private void fetchUserInfo()
	{	
		if(fetchUserInfo)
		{
			Session currentSession= Session.getActiveSession(); 
			// Comparing with userInfoSession limits the request to once per session object, so
			// repeated status callbacks for the same session do not fetch again.
			if (currentSession != null && currentSession.isOpened() && currentSession != userInfoSession)
			{
				  Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser me, Response response) {
						if (_loginLinster != null)
							_loginLinster.OnLoginCompleted(me, response);
					}		 
			       });
			  Request.executeBatchAsync(request);
			  // Recorded as soon as the request is dispatched, not when it completes.
			  userInfoSession = currentSession;
			}
		}
			
	}
	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Login UI results must reach the session here, or an interactive login never completes.
		Session.getActiveSession().onActivityResult(_context, requestCode, resultCode, data);
	}
	public void onStart() {
		// onStart and onStop add and remove the same statusCallback instance and must be called as
		// a pair.
		Session.getActiveSession().addCallback(statusCallback);
	}
	public void onStop() {
		Session.getActiveSession().removeCallback(statusCallback);
	}
	public void onResume() {
		// Facebook app-event activation and stop follow the activity's resume and pause.
		AppEventsLogger.activateApp(_context);
	}
	public void onPause() {
		AppEventsLogger.onContextStop();
	}
	private String mShareLink = "";
	private String mShareTitle = "";
	private String mShareSubTitle = "";
	private String mSharePicture = "";
	private String mShareContent = "";
	/**
	 * The fields are read later by the login callback, so a second call before the first login
	 * finishes overwrites them and the listener.
	 */
	public void sharetofb(final String link,final String title,final String subTitle,final String picture,final String description)
	{	
		mShareLink = link;
		mShareTitle = title;
		mShareSubTitle = subTitle;
		mSharePicture = picture;
		mShareContent = description;
		Login(new LoginLinster()
		{
			public void OnLoginCompleted(GraphUser user, Response response)
			{
				// A failed profile request gives a null user, and no dialog is shown.
				if (user!=null)
				{
					sharefb(mShareLink,mShareTitle,mShareSubTitle,mSharePicture,mShareContent);
				}
			}
		});

	
	}

	private void sharefb(String link,String title,String subTitle,String picture,String description) {	
		Log.d("Facebook", "sharefb" + description);
		// Only an empty description suppresses the dialog, and a null description still goes
		// ahead.
		if (!"".equals(description))
		{
			Bundle params = new Bundle();
			params.putString("name", title);
			params.putString("caption", subTitle);
	        params.putString("description", description);
	        params.putString("link", link);
	        params.putString("picture", picture);
			WebDialog feedDialog = (
	            new WebDialog.FeedDialogBuilder(_context, Session.getActiveSession(),params))
			        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
			            @Override
			            public void onComplete(Bundle values, FacebookException error) {
			                if (error == null) {
			                    // When the story is posted, echo the success
			                    // and the post Id.
			                    final String postId = values.getString("post_id");
			                }
			                else if (error instanceof FacebookOperationCanceledException) {
			                    // User clicked the "x" button
			              
			                } else {
			                	
			                	
			                }
			            }
			         
	
			        })
	
	
			        .build();
		    // The dialog uses the current active session together with the name, caption,
		    // description, link and picture params.
		    feedDialog.show();
		}
	
	
	
	}
}
