package com.cyverel.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of the SDK screens, on the main looper. Messages 1 (error text) and 4 (dismiss) close
 * the waiting dialog.
 */
public class CyveRelHandler extends Handler {
	protected Context context;

	public CyveRelHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1 || msg.what == 4) {
			MultiplexingComponent.getInstance().dismissWaitingDialog();
		}
	}
}
