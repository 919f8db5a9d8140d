/*
 * Lets the user rename the current account. The name field is prefilled with the last stored user,
 * and the confirm button checks the entry and sends ChangeUsername through AuthLogicController.
 * The handler reacts to the server's answer: on success it opens the user center with the new
 * name, closes itself and reports the name to the SDK's process listener. Tapping outside the
 * fields only hides the soft keyboard.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * 修改用户名界面
 */
public class CyveRelChangeUsernameActivity extends CyveRelBaseActivity {

	/**
	 * Created in onCreate before initComponent, so the confirm button can pass it to the
	 * controller.
	 */
	private CyveRelHandler cyverelHandler;
	private EditText textUsername;
	private ImageView popupImage;
	private RelativeLayout screen;
	private RelativeLayout modifyUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// What 13 is the success reply; obj holds the text to show.
				case 13:
					String message = (String) msg.obj;
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					// The new name is read from the field when the reply arrives rather than kept
					// from the request, so editing the field while waiting changes what is passed
					// on.
					String newUserName = textUsername.getText().toString();
					bundle.putString("username", newUserName);
					// The name reaches the user center under the key "username" in the bundle.
					gotoExistActivity(CyveRelUsercenterActivity.class, bundle);
					finish();
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishChangeUserName(newUserName);
					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_change_username",
				this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();

	}

	// 加载组件
	private void initComponent() {
		// The name field and the popup icon are looked up inside the modifyUsername layout, so ids
		// shared with other included layouts resolve to this block.
		modifyUsername = (RelativeLayout) findViewById(Resource.getResId(
				"modifyUsername", this, R.id.class));
		textUsername = (EditText) modifyUsername.findViewById(Resource.getResId(
				"textUsername", this, R.id.class));
		popupImage = (ImageView) modifyUsername.findViewById(Resource.getResId(
				"cyverel_image_popup", this, R.id.class));
		popupImage.setVisibility(View.GONE);

		// 初始化按钮组件，为其绑定点击监听器并编写处理代码
		Button btnConfirmChange = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirmChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String username = textUsername.getText().toString();

				// Checks run in order: empty name, then Validation.isUsernameValid; only a name
				// that passes both starts the request.
				if (username == null || username.equals("")) {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputName",
							CyveRelChangeUsernameActivity.this, R.string.class));
					showToast(message);
				} else {
					if (!Validation.isUsernameValid(username)) {
						String message = getString(Resource.getResId(
								"cyverel_username_illegal",
								CyveRelChangeUsernameActivity.this,
								R.string.class));
						showToast(message);
					} else {
						String message = getString(Resource.getResId(
								"cyverel_changing", CyveRelChangeUsernameActivity.this,
								R.string.class));
						// The waiting dialog is shown before the call, so it covers the time until
						// the handler gets a reply.
						MultiplexingComponent.getInstance().showWaitingDialog(
								CyveRelChangeUsernameActivity.this, message);
						AuthLogicController.getInstance().ChangeUsername(
								username, cyverelHandler);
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

		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Uses the same per-language key as the other account screens, "users" plus the language
		// app id, and defaults to an empty JSON array.
		String userJson = sharedPre.getString("users" + languageAppID, "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userJson);

		String username = lastUser.getUsername();
		textUsername.setText(username);
	}

}
