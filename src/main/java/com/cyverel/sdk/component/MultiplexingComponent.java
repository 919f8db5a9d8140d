package com.cyverel.sdk.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 复用组件: the one waiting dialog of the SDK.
 */
public class MultiplexingComponent {
	private static MultiplexingComponent instance = null;

	private ProgressDialog waitingDialog;
	private String waitingDialogMessage;

	private MultiplexingComponent() {
	}

	public static MultiplexingComponent getInstance() {
		if (instance == null) {
			instance = new MultiplexingComponent();
		}
		return instance;
	}

	/**
	 * Shows a waiting dialog with msg, in place of the one showing.
	 */
	public void showWaitingDialog(Context context, String msg) {
		dismissWaitingDialog();
		waitingDialogMessage = msg;
		waitingDialog = new ProgressDialog(context);
		waitingDialog.setMessage(msg);
		waitingDialog.setCancelable(false);
		waitingDialog.show();
	}

	/**
	 * May be called from any thread: Dialog.dismiss posts to the dialog's own thread.
	 */
	public void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public boolean isWaitingDialogShowing() {
		return waitingDialog != null && waitingDialog.isShowing();
	}

	public String getWaitingDialogMessage() {
		return waitingDialogMessage;
	}
}
