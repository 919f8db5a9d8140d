/*
 * Screen for changing the password. Its three fields are checked in a fixed order, only the first
 * failing check is shown as a toast, and only when all checks pass are the old and new passwords
 * sent to AuthLogicController.ChangePassword with a waiting dialog. Handler code 1 shows the reply
 * text, and code 13 shows it and closes the screen.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * Change password screen
 */
public class CyveRelChangePwdActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private EditText textOldPassword;
	private EditText textNewPassword;
	private EditText textRePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is created before the layout is built, so it exists before any request can
		// be sent.
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					showToast((String) msg.obj);
					break;
				case 13:
					showToast((String) msg.obj);
					finish();
					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_change_pwd", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		textOldPassword = (EditText) findViewById(Resource.getResId(
				"textOldPassword", this, R.id.class));
		textNewPassword = (EditText) findViewById(Resource.getResId(
				"textNewPassword", this, R.id.class));
		textRePassword = (EditText) findViewById(Resource.getResId(
				"textRePassword", this, R.id.class));

		Button btnConfirm = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String oldPwd = textOldPassword.getText().toString();
				String newPwd = textNewPassword.getText().toString();
				String rePwd = textRePassword.getText().toString();
				String message = null;

				// Check order: old password empty, new password empty, repeat empty, new and
				// repeat different, new password rejected by Validation.isPasswordValid. For
				// example, new "abc" and repeat "abd" report the mismatch before any length check.
				if (oldPwd.equals("")) {
					message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputPwd",
							CyveRelChangePwdActivity.this, R.string.class));
				} else if (newPwd.equals("")) {
					message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputNewPwd",
							CyveRelChangePwdActivity.this, R.string.class));
				} else if (rePwd.equals("")) {
					message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputCheckPwd",
							CyveRelChangePwdActivity.this, R.string.class));
				} else if (!newPwd.equals(rePwd)) {
					message = getString(Resource.getResId(
							"cyverel_different_password",
							CyveRelChangePwdActivity.this, R.string.class));
				} else if (!Validation.isPasswordValid(newPwd)) {
					message = getString(Resource.getResId(
							"cyverel_password_illegal_length",
							CyveRelChangePwdActivity.this, R.string.class));
				}

				// Message stays null only when every check passed, and only then is the request
				// sent.
				if (message != null) {
					showToast(message);
				} else {
					String waiting = getString(Resource.getResId(
							"cyverel_changing", CyveRelChangePwdActivity.this,
							R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelChangePwdActivity.this, waiting);
					// The repeat field is not sent; it served only for the mismatch check.
					AuthLogicController.getInstance().ChangePassword(oldPwd,
							newPwd, cyverelHandler);
				}
			}
		});
	}

}
