/*
 * Sends a GET request on a background thread and passes the response stream to ReadThread, which
 * reports to the given handler. On failure it walks the server list held by the shared server
 * controller, switching host and port and re-sending to each remaining server in turn. Once the
 * last server is reached it retries that server up to five more times before posting a timeout
 * message. With no server list at all, it asks the controller for main server info instead. The
 * constructor and each failover record the current URL, the "auth" flag and the handler in that
 * controller.
 */
package com.cyverel.sdk.thread;

import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestThread extends Thread {

	/**
	 * Extra attempts made against the last server in the list; capped at 5, then reset to 0 when
	 * the timeout is reported.
	 */
	private int connetCounts;

	private CyveRelHandler cyverelHandler;
	private String url;

	public RequestThread(String url, CyveRelHandler cyverelHandler) {
		this.url = url;
		connetCounts = 0;
		CyveRelStartServer.getInstance().setRequestURL(url);
		CyveRelStartServer.getInstance().setFlag("auth");
		CyveRelStartServer.getInstance().setRequestHandler(cyverelHandler);
		this.cyverelHandler = cyverelHandler;
	}

	@Override
	public void run() {
		super.run();

		HttpGet httpGet = new HttpGet(url);
		final HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			// Both socket read and connect time out after 15000 ms, so a failed attempt ends
			// instead of waiting indefinitely.
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					15000);
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpResponse = client.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			InputStream inputStream = entity.getContent();
			new ReadThread(inputStream, cyverelHandler).start();
		} catch (Exception e) {
			e.printStackTrace();

			CyveRelStartServer cyveRelStartServer = CyveRelStartServer.getInstance();
			System.out
					.println("-----cyveRelStartServer------reCounts---222------->"
							+ connetCounts);
			// 还有未尝试的服务器时切换到下一个
			if (null != cyveRelStartServer.getServers()
					&& cyveRelStartServer.getServers().size() != 0
					&& cyveRelStartServer.getServersIndex() < cyveRelStartServer
							.getServers().size() - 1) {

				System.out
						.println("-----cyveRelStartServer------reCounts----------->"
								+ connetCounts);

				// Example: with three servers and index 0 failing, the index moves to 1, host and
				// port switch to that entry and the request is re-sent; index 2 follows, after
				// which the retry branch below takes over.
				cyveRelStartServer.setServersIndex(cyveRelStartServer
						.getServersIndex() + 1);

				Server server = cyveRelStartServer.getServers().get(
						cyveRelStartServer.getServersIndex());

				cyveRelStartServer.setHost(server.getHost());
				cyveRelStartServer.setPort(server.getPort());

				URL urlURL;
				try {
					urlURL = new URL(url);

					url = "http://" + cyveRelStartServer.getHost()
							+ ":" + cyveRelStartServer.getPort()
							+ urlURL.getFile();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}

				CyveRelStartServer.getInstance().setRequestURL(url);
				CyveRelStartServer.getInstance().setFlag("auth");
				CyveRelStartServer.getInstance().setRequestHandler(cyverelHandler);

				// run calls itself directly, so each failover runs on this same thread, one stack
				// level deeper.
				run();
			} else {
				if (null != cyveRelStartServer.getServers()
						&& cyveRelStartServer.getServers().size() != 0) {
					// The last server is tried up to six times in all: the first failure plus five
					// retries. After that the user sees the timeout text.
					if (connetCounts < 5) {

						connetCounts += 1;
						run();
					} else {
						connetCounts = 0;
						// The waiting dialog is closed before the timeout message with what = 1
						// reaches the handler.
						MultiplexingComponent.getInstance()
								.dismissWaitingDialog();
						Message message = new Message();
						message.what = 1;
						message.obj = WholeVariable.activity
								.getString(Resource.getResId(
										"cyverel_dialog_connectTimeout",
										WholeVariable.activity, R.string.class));
						cyverelHandler.sendMessage(message);
						this.interrupt();
					}
				} else {
					// With no server list, the controller is asked for main server info using this
					// handler, and no retry happens here.
					cyveRelStartServer.getMainServerInfo(cyverelHandler);
				}
			}
		}

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
