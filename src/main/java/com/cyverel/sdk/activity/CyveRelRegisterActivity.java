/*
 * One form serves two flows, chosen by the "model" intent extra. The value "user" registers a new
 * account; any other value, including none, binds a guest account to a chosen name and password.
 * The click handler validates the three fields locally, shows a waiting dialog and calls
 * AuthLogicController, whose replies arrive in cyverelHandler. The entered texts and the waiting
 * dialog's state are saved and restored across recreation.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.OnFocusClearHintListener;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

public class CyveRelRegisterActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private EditText textUsername;
	private EditText textPassword;
	private EditText textRePassword;
	private RelativeLayout rlUsername;
	private ImageView popupImage;
	private RelativeLayout rlPassword;
	private RelativeLayout rlRePassword;
	/**
	 * Holds the "model" extra; it is read in initComponent and compared again when the register
	 * result arrives.
	 */
	private String model;
	private RelativeLayout screen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String message = null;
				int code;
				switch (msg.what) {
				// What 1 carries an error text in obj to show.
				case 1:
					message = (String) msg.obj;
					showToast(message);
					break;
				// What 15 is a successful register or bind. For a user register the login screen
				// behind is closed; for a guest bind the listener is told and the guest center is
				// closed if it is open.
				case 15:
					if ("user".equals(model)) {
						CyveRelLoginActivity.self.finish();
						message = getString(Resource.getResId(
								"cyverel_user_register_success",
								CyveRelRegisterActivity.this, R.string.class));
					} else {
						message = getString(Resource.getResId(
								"cyverel_guest_register_success",
								CyveRelRegisterActivity.this, R.string.class));
						CyveRelSDK.getInstance().getOnProcessListener()
								.finishGuestBind();

						if (CyveRelGuestcenterActivity.self != null) {
							CyveRelGuestcenterActivity.self.finish();
						}
					}
					showToast(message);
					// After either flow the account is saved through the controller and this
					// screen closes.
					AuthLogicController.getInstance().saveUserToServer();
					finish();
					break;
				// What 14 carries a login result code; the screen closes only for 0, but the
				// listener gets every code.
				case 14:
					code = (Integer) msg.obj;
					if (code == 0) {
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishLoginProcess(code);
					break;
				}
			}

		};
		int LayoutID = Resource.getResId("cyverel_activity_register", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();

	}

	// 加载组件
	private void initComponent() {

		model = getIntent().getStringExtra("model");

		// 获取用户名、密码数据
		rlUsername = (RelativeLayout) findViewById(Resource.getResId(
				"registerUserName", this, R.id.class));
		rlPassword = (RelativeLayout) findViewById(Resource.getResId(
				"registerPassword", this, R.id.class));
		rlRePassword = (RelativeLayout) findViewById(Resource.getResId(
				"registerRePassword", this, R.id.class));
		// Both password fields share the id "textPassword", so each is found inside its own parent
		// layout rather than from the activity root.
		popupImage = (ImageView) rlUsername.findViewById(Resource.getResId(
				"cyverel_image_popup", this, R.id.class));
		popupImage.setVisibility(View.GONE);
		textUsername = (EditText) rlUsername.findViewById(Resource.getResId(
				"textUsername", this, R.id.class));
		textPassword = (EditText) rlPassword.findViewById(Resource.getResId(
				"textPassword", this, R.id.class));
		textPassword.setTypeface(Typeface.DEFAULT);
		textRePassword = (EditText) rlRePassword.findViewById(Resource.getResId(
				"textPassword", this, R.id.class));
		textRePassword.setTypeface(Typeface.DEFAULT);
		// The confirm field reuses the password layout, so its hint is replaced to ask for the
		// repeated password.
		textRePassword
				.setHint(getString(Resource.getResId("cyverel_pleaseInputCheckPassword",this, R.string.class)));

		OnFocusClearHintListener onFocusClearHintListener = new OnFocusClearHintListener();
		textUsername.setOnFocusChangeListener(onFocusClearHintListener);
		textPassword.setOnFocusChangeListener(onFocusClearHintListener);
		textRePassword.setOnFocusChangeListener(onFocusClearHintListener);

		// 设置注册按钮的监听器
		Button btnRegister = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		// In the guest flow the title and the button text read as binding an account instead of
		// registering.
		if (!"user".equals(model)) {
			setBarTitleText(getString(Resource.getResId("cyverel_guest_bind_account",this, R.string.class)));
			btnRegister.setText(getString(Resource.getResId("cyverel_guest_bind_account",this, R.string.class)));
		}
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideInputSoftBoard(v);

				String username = textUsername.getText().toString();
				String password = textPassword.getText().toString();
				String rePwd = textRePassword.getText().toString();
				Context context = getApplicationContext();

				// Checks run in order and stop at the first failure: empty name, empty password,
				// empty confirmation, mismatch, password rule, then name rule. For example,
				// "abc123" and "abc124" stop at the mismatch message before any rule is tested.
				if (username == null || username.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputName",
							CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else if (password == null || password.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputPwd",
							CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else if (rePwd == null || rePwd.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputCheckPwd",
							CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else if (!password.equals(rePwd)) {
					String message = getString(Resource.getResId(
							"cyverel_different_password",
							CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else {
					if (!Validation.isPasswordValid(password)) {
						String message = getString(Resource.getResId(
								"cyverel_password_illegal_length",
								CyveRelRegisterActivity.this, R.string.class));
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!Validation.isRegUsernameValid(username)) {
							String message = getString(Resource.getResId(
									"cyverel_username_illegal",
									CyveRelRegisterActivity.this, R.string.class));
							showToast(message);
						} else {
							final String msg = getString(Resource.getResId(
									"cyverel_registering", WholeVariable.activity,
									R.string.class));
							MultiplexingComponent.getInstance()
									.showWaitingDialog(
											CyveRelRegisterActivity.this, msg);
							if ("user".equals(model)) {
								AuthLogicController.getInstance().Register(
										username, password, cyverelHandler);
							} else {
								// The guest name stored by GuestInfoManager is set on the
								// controller before ChangeUsernamePassword, which receives only
								// the new name, the password and the handler.
								AuthLogicController.getInstance()
										.setGuestname(
												GuestInfoManager
														.getGuestUsername(CyveRelRegisterActivity.this));
								AuthLogicController.getInstance()
										.ChangeUsernamePassword(username,
												password, cyverelHandler);
							}
						}
					}
				}
			}
		});

		screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout",
				this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					hideInputSoftBoard(v);
			}
		});

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate, so the fields already exist. A waiting dialog that
		// was open when state was saved is shown again with its saved message.
		if (savedInstanceState.getBoolean("isWaitingShowing")) {
			MultiplexingComponent.getInstance().showWaitingDialog(this,
					savedInstanceState.getString("WaitingDialog"));
		}
		textUsername.setText(savedInstanceState.getString("textUsername"));
		textPassword.setText(savedInstanceState.getString("textPassword"));
		textRePassword.setText(savedInstanceState.getString("textRePassword"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The field texts, including both passwords, go into the bundle, so a recreation keeps
		// what was typed.
		outState.putString("textUsername", textUsername.getText().toString());
		outState.putString("textPassword", textPassword.getText().toString());
		outState.putString("textRePassword", textRePassword.getText()
				.toString());

		Boolean isShowing = MultiplexingComponent.getInstance()
				.isWaitingDialogShowing();
		// The showing flag is written in both branches, and the message is stored only when a
		// dialog is up.
		if (isShowing) {
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog", MultiplexingComponent
					.getInstance().getWaitingDialogMessage());
		} else {
			outState.putBoolean("isWaitingShowing", false);
		}
	}

}
