/*
 * Signs in again with the most recently stored account: it reads the saved user list, copies the
 * last user's credentials into AuthLogicController, starts AutoLogin with a handler and shows a
 * waiting dialog while the request runs. The handler either falls back to the manual login screen
 * or reports success to the SDK's process listener.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * 自动登录界面
 */
public class CyveRelAutoLoginActivity extends CyveRelBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.getResId("cyverel_activity_cyverel_auto_login",
				CyveRelAutoLoginActivity.this, R.layout.class));

		CyveRelHandler cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent;
				switch (msg.what) {
				// What 12 sends the player to the manual login screen, with a toast only when arg1
				// is 0; this screen is not finished here.
				case 12:
					if (msg.arg1 == 0) {
						Toast.makeText(getApplicationContext(),
								(String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					intent = new Intent(CyveRelAutoLoginActivity.this,
							CyveRelLoginActivity.class);
					startActivity(intent);
					break;
				// What 14 carries the login result code in obj; the screen shows a success toast
				// and closes, and then the listener receives the code.
				case 14:
					int code = (Integer) msg.obj;
					String message = getString(Resource.getResId(
							"cyverel_userlogin_success",
							CyveRelAutoLoginActivity.this, R.string.class));
					showToast(message);
					finish();
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishLoginProcess(code);
					break;
				}
			}

		};

		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Accounts are stored per language app id as a JSON array under "users" plus that id; a
		// missing entry falls back to an empty array.
		String userJson = sharedPre.getString("users" + languageAppID, "[]");

		User lastUser = JSONOperate.getInstance().getLastUser(userJson);
		// The controller's session key, password, name and the two flags are set before AutoLogin,
		// which is handed only this activity and the handler.
		AuthLogicController.getInstance().setSessionkey(
				lastUser.getSessionkey());
		AuthLogicController.getInstance().setPassword(lastUser.getPassword());
		AuthLogicController.getInstance().setUsername(lastUser.getUsername());
		AuthLogicController.getInstance().setAuto(lastUser.getIsAuto());
		AuthLogicController.getInstance().setKeepPwd(lastUser.getIsKeepPwd());
		AuthLogicController.getInstance().AutoLogin(this, cyverelHandler);

		final String waitingMessage = WholeVariable.activity
				.getString(Resource.getResId("cyverel_requestLogin",
						WholeVariable.activity, R.string.class));
		MultiplexingComponent.getInstance().showWaitingDialog(this,
				waitingMessage);
	}
}
