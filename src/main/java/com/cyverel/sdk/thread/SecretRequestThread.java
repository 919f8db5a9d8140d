/*
 * Sends a GET request flagged "secret" on a background thread and hands the response stream to
 * SecretReadThread, which reports to the given handler. If the request fails, it moves to the next
 * entry in the shared server controller's list, rewrites the URL for that host and port, and
 * re-sends. When no entries remain, it closes the waiting dialog and posts a message with what = 1
 * carrying the localized connect-timeout text. If no server list exists at all, it then requests
 * main server info.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SecretRequestThread extends Thread {

	private String url;
	private Handler uiHandler;

	public SecretRequestThread(String url, Handler uiHandler) {
		this.url = url;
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
		new SecretReadThread(inputStream, uiHandler).start();
	} catch (Exception e) {
		CyveRelStartServer cyveRelStartServer = CyveRelStartServer.getInstance();
		// 还有未尝试的服务器时切换到下一个
		if (null != cyveRelStartServer.getServers() && cyveRelStartServer.getServers().size() != 0 && cyveRelStartServer.getServersIndex() < cyveRelStartServer.getServers().size() - 1) {
			
			// Servers are tried in order from the current index; unlike RequestThread, the last
			// one gets no extra retries.
			cyveRelStartServer.setServersIndex(cyveRelStartServer.getServersIndex() + 1);

			Server server = cyveRelStartServer.getServers().get(cyveRelStartServer.getServersIndex());

			cyveRelStartServer.setHost(server.getHost());
			cyveRelStartServer.setPort(server.getPort());
			
			URL urlURL;
			try {
				urlURL = new URL(url);
				
				// Host and port come from the next server entry, and the path and query of the old
				// URL are kept.
				url = "http://" + cyveRelStartServer.getHost() + ":" + cyveRelStartServer.getPort() +  "/" + urlURL.getFile();
				CyveRelLog.i("CyverelSDK", "URL:" + url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			
			// The controller is updated so it describes the rewritten request before it is sent.
			CyveRelStartServer.getInstance().setRequestURL(url);
			CyveRelStartServer.getInstance().setFlag("secret");
			CyveRelStartServer.getInstance().setRequestHandler(uiHandler);

			// The retry runs by direct recursion on this thread.
			run();
		} else {
			// This branch is reached when the list is missing, empty or already at its last entry:
			// the dialog closes and what = 1 with the timeout text goes to the handler.
			MultiplexingComponent.getInstance().dismissWaitingDialog();
			Message message = new Message();
			message.what = 1;
			message.obj = WholeVariable.activity.getString(Resource.getResId(
					"cyverel_dialog_connectTimeout", WholeVariable.activity,
					R.string.class));
			uiHandler.sendMessage(message);
			// Main server info is requested afterwards only when there is no server list, and with
			// a null handler, so this request itself is not sent again.
			if (cyveRelStartServer.getServers() == null
					|| cyveRelStartServer.getServers().size() == 0) {
				cyveRelStartServer.getMainServerInfo(null);
			}
		}
	}
  }
}
