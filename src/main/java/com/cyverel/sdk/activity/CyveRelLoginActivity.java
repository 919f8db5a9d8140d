/*
 * Login screen. When started with isAuto set, it hands off to the auto-login screen at once.
 * Otherwise it builds the form, fills it from the last stored user, registers its handler with
 * AuthLogicController and asks it for the users list. A login click sends the typed name, the
 * password and the checkbox states through setUserData, then LoginRequest. Handler codes: 1 shows
 * a toast, 9 refills the form, 15 saves the user to the server and records that the last login was
 * not a guest, and 14 carries a result code that is always forwarded to finishLoginProcess and
 * closes the screen when it is 0.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * Login screen
 */
public class CyveRelLoginActivity extends CyveRelBaseActivity {
	/**
	 * Assigned only on the non-auto path, so a screen that hands off to auto-login never becomes
	 * self.
	 */
	public static Activity self;

	private CyveRelHandler cyverelHandler;
	private EditText textUsername;
	private EditText textPassword;
	private CheckBox checkKeepPwd;
	private CheckBox checkAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return skips the handler, the layout and the users-list request, because this
		// instance finishes right away.
		if (getIntent().getBooleanExtra("isAuto", false)) {
			Intent intent = new Intent(this, CyveRelAutoLoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		self = this;

		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					showToast((String) msg.obj);
					break;
				case 9:
					fillLastUser();
					break;
				case 15:
					AuthLogicController.getInstance().saveUserToServer();
					GuestInfoManager.saveLastIsGuest(CyveRelLoginActivity.this,
							false);
					break;
				case 14:
					// msg.obj must hold an Integer for this code, or the cast throws.
					int code = (Integer) msg.obj;
					if (code == 0) {
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishLoginProcess(code);
					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_login", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();

		// The handler is registered before the users list is requested.
		AuthLogicController.getInstance().setLoginActivityHandler(cyverelHandler);
		AuthLogicController.getInstance().ObtainUsersList(this);
	}

	// Looks up the views and binds the buttons
	private void initComponent() {
		textUsername = (EditText) findViewById(Resource.getResId(
				"textUsername", this, R.id.class));
		textPassword = (EditText) findViewById(Resource.getResId(
				"textPassword", this, R.id.class));
		checkKeepPwd = (CheckBox) findViewById(Resource.getResId(
				"checkKeepPwd", this, R.id.class));
		checkAutoLogin = (CheckBox) findViewById(Resource.getResId(
				"checkAutoLogin", this, R.id.class));
		// The form is filled once here; handler code 9 fills it again later.
		fillLastUser();

		Button btnLogin = (Button) findViewById(Resource.getResId("btnLogin",
				this, R.id.class));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String username = textUsername.getText().toString();
				String password = textPassword.getText().toString();

				// getText().toString() does not return null, so the empty-string test does the
				// work of these checks.
				if (username == null || username.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputName",
							CyveRelLoginActivity.this, R.string.class));
					showToast(message);
				} else if (password == null || password.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputPwd",
							CyveRelLoginActivity.this, R.string.class));
					showToast(message);
				} else {
					// The last flag is true when either box is checked; for example, auto-login on
					// and keep-password off still keeps the password.
					AuthLogicController.getInstance().setUserData(username,
							password, checkAutoLogin.isChecked(),
							checkKeepPwd.isChecked() || checkAutoLogin.isChecked());
					String message = getString(Resource.getResId(
							"cyverel_requestLogin", CyveRelLoginActivity.this,
							R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelLoginActivity.this, message);
					AuthLogicController.getInstance().LoginRequest(
							cyverelHandler);
				}
			}
		});

		Button btnRegister = (Button) findViewById(Resource.getResId(
				"btnRegister", this, R.id.class));
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CyveRelLoginActivity.this,
						CyveRelRegisterActivity.class);
				intent.putExtra("model", "user");
				startActivity(intent);
			}
		});
	}

	// Fills the fields from the last user (a kept password is its stored MD5)
	private void fillLastUser() {
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Users are stored per language and app id under "users" plus that id; "[]" is the default
		// when nothing has been saved yet.
		String userJson = sharedPre.getString("users" + languageAppID, "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userJson);

		textUsername.setText(lastUser.getUsername());
		checkKeepPwd.setChecked(lastUser.getIsKeepPwd());
		checkAutoLogin.setChecked(lastUser.getIsAuto());
		if (lastUser.getIsKeepPwd()) {
			textPassword.setText(lastUser.getPassword());
		} else {
			// The field is cleared rather than left alone, so a refill after a user switch does
			// not show the previous password.
			textPassword.setText("");
		}
	}

}
