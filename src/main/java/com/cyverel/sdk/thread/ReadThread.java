/*
 * Reads one JSON answer from a stream on its own thread and routes it by its cmd field to the
 * AuthLogicController method for that command, passing the handler along. An unreadable stream, or
 * an unknown or missing cmd, sends message 1 with the unknown-error text instead. readJson and
 * sendUnknownError are shared with SecretReadThread.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads a JSON answer of the SDK server and hands it to the AuthLogicController ...Back method
 * its "cmd" names.
 */
public class ReadThread extends Thread {

	private InputStream inputStream;
	private CyveRelHandler cyverelHandler;

	public ReadThread(InputStream inputStream, CyveRelHandler cyverelHandler) {
		this.inputStream = inputStream;
		this.cyverelHandler = cyverelHandler;
	}

	@Override
	public void run() {
		super.run();
		JSONObject jsonObject;
		try {
			// Any failure, from I/O or from JSON parsing, ends the thread after the error message,
			// so no controller method runs.
			jsonObject = readJson(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			sendUnknownError(cyverelHandler);
			return;
		}
		// optString gives "" for a missing cmd, which matches no branch and falls to the unknown
		// error.
		String cmd = jsonObject.optString("cmd");
		AuthLogicController controller = AuthLogicController.getInstance();
		if ("firstopen".equals(cmd)) {
			controller.saveFirstOpenAppBack(jsonObject, cyverelHandler);
		} else if ("userslist".equals(cmd)) {
			controller.ObtainUsersListBack(jsonObject, cyverelHandler);
		} else if ("saveuser".equals(cmd)) {
			controller.saveUserToServerBack(jsonObject, cyverelHandler);
		} else if ("requestlogin".equals(cmd)) {
			controller.LoginRequestBack(jsonObject, cyverelHandler);
		} else if ("login".equals(cmd)) {
			controller.LoginBack(jsonObject, cyverelHandler);
		} else if ("register".equals(cmd)) {
			controller.RegisterBack(jsonObject, cyverelHandler);
		} else if ("autologin".equals(cmd)) {
			controller.AutoLoginBack(jsonObject, cyverelHandler);
		} else if ("logout".equals(cmd)) {
			controller.LogoutBack(jsonObject, cyverelHandler);
		} else if ("changepwd".equals(cmd)) {
			controller.ChangePasswordBack(jsonObject, cyverelHandler);
		} else if ("changename".equals(cmd)) {
			controller.ChangeUsernameBack(jsonObject, cyverelHandler);
		} else if ("changenamepwd".equals(cmd)) {
			controller.ChangeUsernamePasswordBack(jsonObject, cyverelHandler);
		} else if ("userinfo".equals(cmd)) {
			controller.GetUserInfoBack(jsonObject, cyverelHandler);
		} else {
			sendUnknownError(cyverelHandler);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 JSON and closes it.
	 */
	static JSONObject readJson(InputStream inputStream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int count;
			// Bytes are collected whole and decoded once at the end, so a UTF-8 character split
			// across two 1024-byte reads still decodes.
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed even when a read throws; the exception still reaches run.
			inputStream.close();
		}
		String answer = out.toString("UTF-8");
		CyveRelLog.i("CyverelSDK", "answer=" + answer);
		// Text that is not a JSON object throws JSONException here.
		return new JSONObject(answer);
	}

	/**
	 * An answer that can't be read: the screen shows the unknown-error text (1).
	 */
	static void sendUnknownError(Handler handler) {
		Message message = new Message();
		message.what = 1;
		// Uses WholeVariable.activity, which must be set before any answer is read.
		message.obj = WholeVariable.activity.getString(Resource.getResId(
				"cyverel_dialgo_unknownError", WholeVariable.activity,
				R.string.class));
		// When handler is a CyveRelHandler, message 1 also closes the waiting dialog.
		handler.sendMessage(message);
	}
}
