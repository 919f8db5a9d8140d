/*
 * Posts a purchase verification form with the fields code, order and signature to the URL given as
 * the first task parameter. It then reads a reply of the form "status,id" and tells GoogleInApp
 * what to do with the stored order for that id. The ResponseHandler turns any 2xx reply into its
 * body text and any other status into a ClientProtocolException. That exception lands in the same
 * catch as network errors, so a failed call only logs and leaves the stored order untouched. The
 * task result is null on every path the method handles.
 */
package com.android.util;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GoogleInApp;

/**
 * 异步通讯模块
 */
public class AsynHttpPost extends AsyncTask<String, Integer, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		String responseq = "";

		// Callers must pass at least four strings, in the order URL, code, order, signature; fewer
		// raise an index error before any request is made.
		String myurl = params[0];
		String code = params[1];
		String order = params[2];
		String signature = params[3];

		// 创建默认的httpClient对象
		CloseableHttpClient clhttpclient = HttpClients.createDefault();
		// 创建httppost
		HttpPost post = new HttpPost(myurl);

		if (myurl == null) {
			myurl = "";
		}
		// Null fields become empty strings, so the form entity below always gets a value for every
		// name.
		if (code == null) {
			code = "";
		}
		Log.d("myurl", myurl);
		Log.d("code", code);

		if (signature == null) {
			signature = "";
		}
		if (order == null) {
			order = "";
		}
		Log.d("signature1111111111111111111111111", signature);
		Log.d("order11111111111111111111111111111", order);
		try {
			// 提交数据
			List<NameValuePair> list = new ArrayList<NameValuePair>(2);
			list.add(new BasicNameValuePair("code", code));
			list.add(new BasicNameValuePair("order", order));
			list.add(new BasicNameValuePair("signature", signature));
			// The three pairs are URL-encoded into one form body, e.g. code=a&order=b&signature=c.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);

			post.setEntity(entity);
			// 创建一个Reponse对象
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				public String handleResponse(final HttpResponse response)
						throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						// 获取信息
						String retStr = EntityUtils.toString(entity);
						return retStr;
					} else {
						throw new ClientProtocolException(
								"Unexpected response status: " + status);
					}
				}
			};
			
			// 执行提交
			System.out
					.println("---测试时打开--GoogleInApp-responseq---1->");
			String tempresponseq = clhttpclient.execute(post,
					responseHandler);

			System.out
					.println("---测试时打开--GoogleInApp-responseq11111111---->"+tempresponseq);
			
			// The reply is handled only when it holds a comma that is neither first nor last, so
			// split gives at least two parts. For "androidpurchasesuccess!,abc" the status is
			// "androidpurchasesuccess!" and the id is "abc"; "abc" or ",abc" is ignored.
			if(tempresponseq.length()>0 && !tempresponseq.substring(tempresponseq.length()-1, tempresponseq.length()).contains(",")  && !tempresponseq.substring(0, 1).contains(",") && tempresponseq.indexOf(",")!=-1 ){
				
				String successStr = "androidpurchasesuccess!";
				String failedStr = "androidpurchasefailed!";
				System.out
						.println("---测试时打开--GoogleInApp-responseq---->"+tempresponseq);
				String[] temp = tempresponseq.split(",");
				
				System.out
						.println("---测试时打开--GoogleInApp-repeat000000000000----");
				
				responseq = temp[0];
				String Googleid = temp[1];
				System.out
						.println("---测试时打开--GoogleInApp-repeat11111111111111----");
				if (responseq != null) {
					// Only the success status also sends the recharge log; the failed status and
					// any unknown status just clear the stored order for the id.
					if (responseq.equals(successStr)) {
						System.out
								.println("---测试时打开--GoogleInApp-successStr----");
						GoogleInApp.sendAppFlyerLogRecharge(Googleid);
						GoogleInApp.clearStoredOrder(Googleid);
					} else if (responseq.equals(failedStr)) {
						System.out
								.println("---测试时打开--GoogleInApp-failedStr----");
						GoogleInApp.clearStoredOrder(Googleid);
					} else {
						System.out
								.println("---测试时打开--GoogleInApp-repeat----"+responseq);
						GoogleInApp.clearStoredOrder(Googleid);
					}
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			System.out.println("----responsetoString--6----");

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("----responsetoString--7----");
		}
		
		
		return null;
	}

}
