/*
 * Keeps the SDK server in use and the last request, so that a request can be replayed on a new
 * server. getMainServerInfo fetches the service area's server list on a worker thread and stores
 * its first entry as host and port, which UserAuthNetManager.buildUrl reads for each url. When a
 * handler is given and a request was recorded with setRequestURL and setFlag, resendRequest sends
 * it again to that host.
 */
package com.cyverel.sdk.controller;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.thread.RequestThread;
import com.cyverel.sdk.thread.SecretRequestThread;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器列表: the SDK servers of the service area, the one in use, and the last request sent
 * (so that it can be sent again to another server).
 */
public class CyveRelStartServer {
	private static CyveRelStartServer instance = null;

	private String requestURL; // 最近一次请求
	/**
	 * Only "secret" routes a resend to SecretRequestThread; any other value, null included, goes
	 * to RequestThread.
	 */
	private String flag; // "auth" 或 "secret"
	private Handler requestHandler;
	private List<Server> servers;
	private int serversIndex;
	/**
	 * Null, and port 0, until getMainServerInfo has stored a server.
	 */
	private String host;
	private int port;

	private CyveRelStartServer() {
	}

	public static CyveRelStartServer getInstance() {
		if (instance == null) {
			instance = new CyveRelStartServer();
		}
		return instance;
	}

	/**
	 * @return "cn", "us" or "ar" after CyveRelSDK's service area
	 */
	public String getLanguageArea() {
		switch (CyveRelSDK.getInstance().getServiceArea()) {
		case ChinaService:
			return "cn";
		case ArabService:
			return "ar";
		// Any other area, here USService, maps to "us".
		default:
			return "us";
		}
	}

	/**
	 * Fetches the server list of the service area on a thread and takes its first server. When h
	 * is given, the last request is sent again to that server, or h gets 1 (connect timeout) if
	 * no list could be had.
	 */
	public void getMainServerInfo(final Handler h) {
		// A new thread keeps the blocking HTTP call off the main thread, where Android refuses
		// network access.
		new Thread() {
			@Override
			public void run() {
				String mainUrl = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_main_server", WholeVariable.activity,
						R.string.class))
						+ "?area=" + getLanguageArea();
				CyveRelLog.i("CyverelSDK", "url=" + mainUrl);
				List<Server> list = new ArrayList<Server>();
				try {
					HttpClient client = new DefaultHttpClient();
					// Both the read and the connect timeout are 15000 ms, so a dead server fails
					// within about 15 s per phase.
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					HttpResponse httpResponse = client.execute(new HttpGet(mainUrl));
					JSONObject jsonObject = new JSONObject(EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8"));
					// A nonzero errortype leaves the list empty. If an entry lacks host or port,
					// the exception stops the loop but keeps the entries read before it: with the
					// third entry broken, two servers are stored.
					if (jsonObject.getInt("errortype") == 0) {
						JSONArray array = jsonObject.getJSONArray("servers");
						for (int i = 0; i < array.length(); i++) {
							JSONObject server = array.getJSONObject(i);
							list.add(new Server(server.getString("host"), server
									.getInt("port")));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty list changes no stored field, so the previous server stays in use.
				if (list.isEmpty()) {
					if (h != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = WholeVariable.activity.getString(Resource
								.getResId("cyverel_dialog_connectTimeout",
										WholeVariable.activity, R.string.class));
						h.sendMessage(message);
					}
					return;
				}
				servers = list;
				serversIndex = 0;
				host = list.get(0).getHost();
				port = list.get(0).getPort();
				// Without a recorded request, the new server is only stored and nothing is sent.
				if (h != null && requestURL != null) {
					resendRequest(h);
				}
			}
		}.start();
	}

	/**
	 * Sends the last request again, to the current host and port.
	 */
	private void resendRequest(Handler h) {
		try {
			String url = "http://" + host + ":" + port
					+ new URL(requestURL).getFile();
			if ("secret".equals(flag)) {
				new SecretRequestThread(url, h).start();
			} else {
				// On this branch h must be a CyveRelHandler, or the cast throws ClassCastException
				// on the worker thread.
				new RequestThread(url, (CyveRelHandler) h).start();
			}
		} catch (MalformedURLException e) {
			// A malformed stored url sends nothing, and h gets no message.
			e.printStackTrace();
		}
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Handler getRequestHandler() {
		return requestHandler;
	}

	public void setRequestHandler(Handler requestHandler) {
		this.requestHandler = requestHandler;
	}

	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	public int getServersIndex() {
		return serversIndex;
	}

	public void setServersIndex(int serversIndex) {
		this.serversIndex = serversIndex;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
