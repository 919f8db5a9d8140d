package com.cyverel.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Screen;
import com.cyverel.tsdk.R;

/**
 * Account hub screen that shows the current username and links to password change, username
 * change, the safety center and logout. One handler receives replies from the controllers. Message
 * 3 completes logout: it shows a toast, then either opens the login screen or just closes, and
 * reports logout code 0 to the SDK listener. Message 11 follows a safety-center login: it closes
 * the waiting dialog and opens CyveRelSafetyCenterActivity. The layout is chosen by orientation,
 * and the username shown comes from the last saved user unless an intent extra overrides it.
 */
public class CyveRelUsercenterActivity extends CyveRelBaseActivity {

	private TextView btnLoginOut;
	private TextView textUserName;
	private RelativeLayout userChangePwd;
	private RelativeLayout userChangeName;
	private RelativeLayout userProtected;
	private CyveRelHandler cyveRelHandler;
	/**
	 * Becomes true only when logout message 3 arrives, after which further logout taps are
	 * ignored.
	 */
	private boolean nowLoginOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the "userProtected" check below, because that request needs it.
		cyveRelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					nowLoginOut = true;
					// Uses the application context of WholeVariable.activity, so the toast does
					// not depend on this activity, which finishes right after.
					Toast.makeText(WholeVariable.activity.getApplicationContext(),
							(String) msg.obj, Toast.LENGTH_SHORT)
							.show();

					if (AuthLogicController.getInstance().getIsLogoutPushLoginView()) {
						Intent intent = new Intent(CyveRelUsercenterActivity.this,
								CyveRelLoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					// The listener is told of logout on both paths, after the screen change has
					// been started.
					CyveRelSDK.getInstance().getOnProcessListener().finishLogoutProcess(0);
					break;
				case 11:
					MultiplexingComponent.getInstance().dismissWaitingDialog();
					gotoExistActivity(CyveRelSafetyCenterActivity.class, new Bundle());
					break;
				}

			}
		};

		String model = getIntent().getStringExtra("model");
		// In this path no waiting dialog is shown here; when message 11 arrives it only dismisses
		// one and opens the safety center.
		if ("userProtected".equals(model)) {// 用户保护，再次登陆
			SecretLogicController.getInstance().loginSafetyCenter(this, cyveRelHandler);
		}
		int PortLayoutID = Resource.getResId("cyverel_activity_usercenter", this,
				R.layout.class);
		int LandLayoutID = Resource.getResId("cyverel_activity_usercenter_land", this,
				R.layout.class);
		// 设置界面布局
		if (Screen.getScreenOrient(this) == Configuration.ORIENTATION_PORTRAIT) {
			// Orientation is read once at creation; portrait gets the portrait layout and any
			// other value gets the landscape one.
			setBaseContentView(PortLayoutID);
		} else {
			setBaseContentView(LandLayoutID);
		}

		// 是否显示标题
		setTitleBar(false);
		initComponent();
	}

	/**
	 * Updates only the displayed name when a new intent reaches this existing instance. It relies
	 * on initComponent having already set textUserName.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String username = intent.getStringExtra("username");
		textUserName.setText(username);
	}

	private void initComponent() {
		btnLoginOut = (TextView) findViewById(Resource.getResId("btnLoginOut", this,
				R.id.class));
		btnLoginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag only blocks taps after the logout reply, so taps before it each start
				// another Logout request.
				if (!nowLoginOut) {
					String message = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_logouting", CyveRelUsercenterActivity.this, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(CyveRelUsercenterActivity.this, message);
					AuthLogicController.getInstance().Logout(cyveRelHandler);
				}
			}
		});

		userChangePwd = (RelativeLayout) findViewById(Resource.getResId("userChangePwd",
				this, R.id.class));
		userChangeName = (RelativeLayout) findViewById(Resource.getResId("userChangeName",
				this, R.id.class));

		userProtected = (RelativeLayout) findViewById(Resource.getResId("userProtected",
				this, R.id.class));

		userChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExistActivity(CyveRelChangePwdActivity.class, new Bundle());
			}
		});

		userChangeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExistActivity(CyveRelChangeUsernameActivity.class, new Bundle());
			}
		});

		userProtected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent before the waiting dialog is shown; the dialog is dismissed
				// in the handler's case 11.
				SecretLogicController.getInstance().loginSafetyCenter(CyveRelUsercenterActivity.this,
						cyveRelHandler);
				String message = getString(Resource.getResId(
						"cyverel_tring_to_load", CyveRelUsercenterActivity.this, R.string.class));
				MultiplexingComponent.getInstance().showWaitingDialog(CyveRelUsercenterActivity.this, message);
			}
		});

		textUserName = (TextView) findViewById(Resource.getResId("textAccount", this,
				R.id.class));
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Saved users are stored per language app id under "users" + id, and "[]" is used when
		// nothing is saved yet.
		String userJson = sharedPre.getString("users" + languageAppID, "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userJson);
		String username = lastUser.getUsername();
		// A non-empty "username" extra takes precedence over the last saved user.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("username"))) {
			username = getIntent().getStringExtra("username");
		}
		textUserName.setText(username);
	}

}
