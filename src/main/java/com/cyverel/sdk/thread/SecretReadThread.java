/*
 * Does for safety-center answers what ReadThread does for account answers: it reads the JSON with
 * ReadThread.readJson and routes it by cmd to SecretLogicController, with the same unknown-error
 * fallback.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;

import com.cyverel.sdk.controller.SecretLogicController;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads a JSON answer of a safety-center call and hands it to the SecretLogicController ...Back
 * method its "cmd" names.
 */
public class SecretReadThread extends Thread {

	private InputStream inputStream;
	/**
	 * A plain Handler: the dismiss on message 1 comes from CyveRelHandler, so any other Handler
	 * type must close the dialog itself.
	 */
	private Handler uiHandler;

	public SecretReadThread(InputStream inputStream, Handler uiHandler) {
		this.inputStream = inputStream;
		this.uiHandler = uiHandler;
	}

	@Override
	public void run() {
		super.run();
		JSONObject jsonObject;
		try {
			jsonObject = ReadThread.readJson(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			ReadThread.sendUnknownError(uiHandler);
			return;
		}
		// A missing cmd reads as "" and falls to the unknown error.
		String cmd = jsonObject.optString("cmd");
		SecretLogicController controller = SecretLogicController.getInstance();
		if ("safetycenter".equals(cmd)) {
			controller.loginSafetyCenterBack(jsonObject, uiHandler);
		} else if ("bindemail".equals(cmd)) {
			controller.bindEmailBack(jsonObject, uiHandler);
		} else if ("setquestion".equals(cmd)) {
			controller.setQuestionBack(jsonObject, uiHandler);
		} else if ("checksecurity".equals(cmd)) {
			controller.checkSecurityBack(jsonObject, uiHandler);
		} else {
			ReadThread.sendUnknownError(uiHandler);
		}
	}
}
