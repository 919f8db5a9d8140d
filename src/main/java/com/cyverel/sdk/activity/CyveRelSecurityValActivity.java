/*
 * Security check shown before changing the bound email or the security question. When
 * SecretLogicController reports a bound question (value 1), the user types the answer; otherwise
 * the user types the bound email. The typed value is sent to checkSecurity. On handler code 13 the
 * screen opens the bind-email or set-question screen, chosen by the "model" extra, and closes.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * Security check before changing the email or the security question: the
 * answer to the question when one is set, else the bound email
 */
public class CyveRelSecurityValActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private EditText textSecurity;
	private String model;
	private String inputName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					showToast((String) msg.obj);
					break;
				case 13:
					// Only the exact value "bindEmail" leads to the email screen; any other model,
					// including a missing extra, leads to the question screen.
					if ("bindEmail".equals(model)) {
						// gotoExistActivity brings an already open screen to the front rather than
						// stacking a second one.
						gotoExistActivity(CyveRelBindEmailActivity.class,
								new Bundle());
					} else {
						gotoExistActivity(CyveRelSetValQuestionActivity.class,
								new Bundle());
					}
					finish();
					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_security_val", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		model = getIntent().getStringExtra("model");

		String label;
		// Only the value 1 selects answer mode; every other value selects email mode.
		if (SecretLogicController.getInstance().getIsBindingQuestion() == 1) {
			label = "cyverel_security_answer";
			// The name of the prompt string is kept, so the click handler can show the matching
			// please-input toast.
			inputName = "cyverel_dialog_pleaseInputAnswer";
		} else {
			label = "cyverel_security_email";
			inputName = "cyverel_dialog_pleaseInputEmail";
		}
		TextView textSecurityLabel = (TextView) findViewById(Resource.getResId(
				"textSecurityLabel", this, R.id.class));
		textSecurityLabel.setText(getString(Resource.getResId(label, this,
				R.string.class)));
		textSecurity = (EditText) findViewById(Resource.getResId(
				"textSecurity", this, R.id.class));

		Button btnConfirm = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String value = textSecurity.getText().toString();
				if (value.equals("")) {
					showToast(getString(Resource.getResId(inputName,
							CyveRelSecurityValActivity.this, R.string.class)));
				} else {
					String message = getString(Resource.getResId(
							"cyverel_submitting",
							CyveRelSecurityValActivity.this, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelSecurityValActivity.this, message);
					// The value is sent as typed; the only check here is that it is not empty.
					SecretLogicController.getInstance().checkSecurity(value,
							cyverelHandler);
				}
			}
		});
	}

}
