/*
 * Runs the safety-center calls of the logged-in account and caches what the server reports. Each
 * request method builds a url carrying the account's credentials and starts a thread.
 * SecretReadThread routes answers by cmd to the matching ...Back method, which updates the cached
 * flags and posts to the handler: first 4 to close the waiting dialog, then 11 or 13 on success,
 * or 1 with an error text. loginSafetyCenter should have completed before checkSecurity, because
 * isBindingQuestion decides how the value is sent.
 */
package com.cyverel.sdk.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.net.UserAuthNetManager;
import com.cyverel.sdk.thread.EmailRequestThread;
import com.cyverel.sdk.thread.SecretRequestThread;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心: the bound email and the security question of the logged-in account.
 */
public class SecretLogicController {
	private static SecretLogicController instance = null;

	/**
	 * 1 when bound, as the server reports it; stays 0 until loginSafetyCenterBack or bindEmailBack
	 * sets it.
	 */
	private int isBindingEmail; // 是否绑定邮箱
	/**
	 * Also set to 1 by setQuestionBack; checkSecurity hashes its value only when this is 1.
	 */
	private int isBindingQuestion; // 是否设置安全问题
	private String email;
	/**
	 * Kept until bindEmailBack succeeds; with two binds in flight, the later address is the one
	 * stored.
	 */
	private String newEmail; // 绑定中的邮箱

	private SecretLogicController() {
	}

	public static SecretLogicController getInstance() {
		if (instance == null) {
			instance = new SecretLogicController();
		}
		return instance;
	}

	/**
	 * 进入安全中心: loads the safety data (11 when loaded).
	 */
	public void loginSafetyCenter(Activity activity, Handler handler) {
		new SecretRequestThread(buildUrl("safetycenter"), handler).start();
	}

	/**
	 * 绑定邮箱 (13 when bound)
	 */
	public void bindEmail(String email, Handler handler) {
		newEmail = email;
		new EmailRequestThread(buildUrl("bindemail", "email", email), handler)
				.start();
	}

	/**
	 * 设置安全问题 (13 when set); the answer travels as its MD5.
	 */
	public void setQuestion(String question, String answer, Handler handler) {
		new SecretRequestThread(buildUrl("setquestion", "question", question,
				"answer", MD5Encrypt.MD5(answer)), handler).start();
	}

	/**
	 * 安全验证 (13 when it matches): value is the question's answer when one is set, else the
	 * bound email.
	 */
	public void checkSecurity(String value, Handler handler) {
		// With isBindingQuestion still 0, as before the safety data has loaded, the value is sent
		// unhashed.
		String answer = isBindingQuestion == 1 ? MD5Encrypt.MD5(value) : value;
		new SecretRequestThread(buildUrl("checksecurity", "answer", answer),
				handler).start();
	}

	/**
	 * The url of cmd with the account's username, appid and sessionkey before params.
	 */
	private String buildUrl(String cmd, String... params) {
		AuthLogicController auth = AuthLogicController.getInstance();
		String secret = RC4_java.decry_RC4(auth.getSessionkey(),
				auth.getPassword());
		// Six slots hold the three fixed pairs, then come the caller's pairs in order:
		// setQuestion's four strings make ten, ending with question and answer.
		String[] all = new String[6 + params.length];
		all[0] = "username";
		all[1] = RC4_java.encry_RC4(auth.getUsername(), "cyverel");
		all[2] = "appid";
		all[3] = auth.getAppID();
		all[4] = "sessionkey";
		all[5] = MD5Encrypt.MD5(secret);
		System.arraycopy(params, 0, all, 6, params.length);
		return UserAuthNetManager.getInstance().buildUrl(cmd, all);
	}

	public void loginSafetyCenterBack(JSONObject jsonObject, Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			// The dismiss (4) goes out before parsing, so the dialog closes even when a
			// JSONException then cuts the method short and no result message follows.
			sendDismiss(handler);
			if (jsonObject.getInt("errortype") == 0) {
				isBindingEmail = jsonObject.getInt("isBindingEmail");
				// optString gives "" when no email is sent.
				email = jsonObject.optString("email");
				isBindingQuestion = jsonObject.getInt("isBindingQuestion");
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			} else {
				sendText(handler, 1, "cyverel_dialgo_unknownError");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void bindEmailBack(JSONObject jsonObject, Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			sendDismiss(handler);
			if (jsonObject.getInt("errortype") == 0) {
				// The cached address becomes newEmail, and AuthLogicController is marked bound as
				// well.
				isBindingEmail = 1;
				email = newEmail;
				AuthLogicController.getInstance().setIsBind(true);
				sendText(handler, 13, "cyverel_bind_email_success");
			} else {
				sendText(handler, 1, "cyverel_bind_email_fail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setQuestionBack(JSONObject jsonObject, Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			sendDismiss(handler);
			if (jsonObject.getInt("errortype") == 0) {
				isBindingQuestion = 1;
				AuthLogicController.getInstance().setIsSet(true);
				sendText(handler, 13, "cyverel_set_question_success");
			} else {
				sendText(handler, 1, "cyverel_set_question_fail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkSecurityBack(JSONObject jsonObject, Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			sendDismiss(handler);
			int errortype = jsonObject.getInt("errortype");
			if (errortype == 0) {
				sendText(handler, 13, "cyverel_check_security_success");
			} else if (errortype == 48) {// 不匹配
				sendText(handler, 1, "cyverel_check_security_not_match");
			} else {
				sendText(handler, 1, "cyverel_dialgo_unknownError");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendDismiss(Handler handler) {
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Resolves the string resource by name through WholeVariable.activity, which must be set
	 * before any answer arrives.
	 */
	private void sendText(Handler handler, int what, String name) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = WholeVariable.activity.getString(Resource.getResId(name,
				WholeVariable.activity, R.string.class));
		handler.sendMessage(msg);
	}

	public int getIsBindingEmail() {
		return isBindingEmail;
	}

	public int getIsBindingQuestion() {
		return isBindingQuestion;
	}

	public String getEmail() {
		return email;
	}
}
