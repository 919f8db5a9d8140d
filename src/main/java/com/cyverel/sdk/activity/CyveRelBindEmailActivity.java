/*
 * Screen for binding an email address. It checks only that the field is not empty and contains
 * '@', shows a waiting dialog, and passes the address with its handler to
 * SecretLogicController.bindEmail. Replies arrive as handler messages: code 1 shows the message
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
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * Bind email screen
 */
public class CyveRelBindEmailActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private EditText textEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Messages with other codes go only to the base handler, which runs first for every
		// message.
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

		// The layout id is resolved by name at run time and placed below the base title bar.
		int LayoutID = Resource.getResId("cyverel_activity_bind_email", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		textEmail = (EditText) findViewById(Resource.getResId("textEmail",
				this, R.id.class));

		Button btnConfirm = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String email = textEmail.getText().toString();
				// The empty check runs before the '@' check, so an empty field gets the
				// please-input message rather than the invalid-address message.
				if (email.equals("")) {
					showToast(getString(Resource.getResId(
							"cyverel_dialog_pleaseInputEmail",
							CyveRelBindEmailActivity.this, R.string.class)));
				} else if (email.indexOf('@') < 0) {
					showToast(getString(Resource.getResId(
							"cyverel_email_illegal",
							CyveRelBindEmailActivity.this, R.string.class)));
				} else {
					String message = getString(Resource.getResId(
							"cyverel_submitting", CyveRelBindEmailActivity.this,
							R.string.class));
					// The waiting dialog opens before the request is sent.
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelBindEmailActivity.this, message);
					SecretLogicController.getInstance().bindEmail(email,
							cyverelHandler);
				}
			}
		});
	}

}
