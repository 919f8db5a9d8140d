/*
 * Fetches a URL on a background thread with a single HTTP GET and hands the response stream to
 * SecretReadThread, which reads it and reports to the given handler. The constructor first records
 * the URL, the "secret" flag and the handler in the shared server controller. Any failure posts a
 * message with what = 1 carrying the localized connect-timeout text, and no other server is tried.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;

public class EmailRequestThread extends Thread {

	private String url;
	private Handler uiHandler;

	public EmailRequestThread(String url, Handler uiHandler) {
		this.url = url;
		// These are registered at construction, before start, so the controller holds this
		// request's details while it runs.
		CyveRelStartServer.getInstance().setRequestURL(url);
		CyveRelStartServer.getInstance().setFlag("secret");
		CyveRelStartServer.getInstance().setRequestHandler(uiHandler);
		this.uiHandler = uiHandler;
	}

	@Override
	public void run() {
		super.run();
		CyveRelLog.i("CyverelSDK", "url=" + url.toString());

		HttpGet httpGet = new HttpGet(url);
		final HttpClient client = new DefaultHttpClient();

		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			InputStream inputStream = entity.getContent();
			// Reading happens on a further thread, so run ends as soon as the response stream is
			// handed over.
			new SecretReadThread(inputStream, uiHandler).start();
		} catch (Exception e) {
			CyveRelLog.i("CyverelSDK", "Email send exception");
			Message message = new Message();
			message.what = 1;
			message.obj = WholeVariable.activity.getString(Resource.getResId(
					"cyverel_dialog_connectTimeout", WholeVariable.activity,
					R.string.class));
			uiHandler.sendMessage(message);
		}
	}
}
