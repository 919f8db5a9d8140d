/*
 * Hidden screen that logs in as a guest without user input. On first use it creates a guest name
 * and a random password and registers them. Later it logs in again with the stored name and the
 * saved password, or with the first 11 characters of the name as a fallback. Controller replies
 * arrive at the handler, which finishes the screen, shows toasts, records whether the last login
 * was a guest and reports login codes to the SDK listener.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.UUID;

public class CyverelGuestLoginActivity extends Activity{
	private CyveRelHandler cyverelHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is hidden right away; it only hosts the handler and dialogs.
		setVisible(false);
		initComponent();
		guestLogin();

	}

	private void initComponent() {
		// Must be built before guestLogin, which passes it to Register or LoginRequest.
		cyverelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					finish();
					break;
				// finish() only schedules closing, so the string lookup and toast that follow
				// still run.
				case 17:
					finish();
					String message = getString(Resource.getResId("cyverel_guestlogin_success",
							CyverelGuestLoginActivity.this, R.string.class));
					showToast(message);
					GuestInfoManager.saveLastIsGuest(CyverelGuestLoginActivity.this, true);
					break;
				case 4:
					finish();
					break;
				// The screen stays open here; it is closed later by message 14 with code 0, or by
				// 1, 4 or 17.
				case 15:
					message = getString(Resource.getResId("cyverel_userlogin_success",
							CyverelGuestLoginActivity.this, R.string.class));
					showToast(message);
					AuthLogicController.getInstance().saveUserToServer();
					GuestInfoManager.saveLastIsGuest(CyverelGuestLoginActivity.this, false);
					break;
				case 14: {
					// msg.obj must be an Integer; each code is passed to finishLoginProcess, and
					// only 0 closes the screen.
					int code = (Integer) msg.obj;
					if (code == 0) {
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(code);
					break;
				}
				}
			}
		};
	}

	private void guestLogin() {
		String password;
		String guestname = GuestInfoManager.getGuestUsername(this);
		// Both null and empty names count as "no guest yet" and lead to registration.
		if (guestname == null || "".equals(guestname)) {
			guestname = GuestInfoManager.newGuestUsername(this);
			// 游客密码随机生成，保存在本机
			password = GuestInfoManager.getGuestPassword(this, UUID.randomUUID().toString());
			// GuestInfoManager was given a fresh UUID string as the password candidate.
			String msg = WholeVariable.activity.getString(Resource.getResId("cyverel_requestLogin",
					WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(this, msg);
			AuthLogicController.getInstance().Register(guestname, password, cyverelHandler);
		} else {
			// Any open waiting dialog is closed before a new one is shown, so one dialog is shown
			// at a time.
			MultiplexingComponent.getInstance().dismissWaitingDialog();
			String msg = WholeVariable.activity.getString(Resource.getResId("cyverel_requestLogin",
					WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(cyverelHandler.getContext(), msg);
			// 未保存密码的游客（旧版本注册）密码取用户名前11位
			password = GuestInfoManager.getGuestPassword(this, guestname.substring(0, 11));
			// substring(0, 11) needs a stored name of at least 11 characters. The name and
			// password are stored before LoginRequest, which receives only the handler.
			AuthLogicController.getInstance().setUserData(guestname, password, false, false);
			AuthLogicController.getInstance().LoginRequest(cyverelHandler);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
