/*
 * Lets the user set a security question and answer. onCreate builds a CyveRelHandler, sets the
 * layout, then wires the OK button. A click checks both fields, shows the shared waiting dialog
 * and calls SecretLogicController.setQuestion with this handler. The result comes back on that
 * handler: 13 toasts the success text and closes the screen, 1 toasts an error text, and the base
 * handler closes the dialog on 1 and 4.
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
 * Set security question screen
 */
public class CyveRelSetValQuestionActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private EditText textQuestion;
	private EditText textAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs on the main looper; super.handleMessage must stay first so that messages 1 and 4
		// still close the waiting dialog.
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

		int LayoutID = Resource.getResId("cyverel_activity_set_val_question",
				this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		// Must follow setBaseContentView, since findViewById finds nothing before the layout is
		// set.
		initComponent();
	}

	private void initComponent() {
		textQuestion = (EditText) findViewById(Resource.getResId(
				"textQuestion", this, R.id.class));
		textAnswer = (EditText) findViewById(Resource.getResId("textAnswer",
				this, R.id.class));

		Button btnConfirm = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);

				String question = textQuestion.getText().toString();
				String answer = textAnswer.getText().toString();
				// Only the empty string is refused: a question made of spaces passes and is sent
				// as typed.
				if (question.equals("")) {
					showToast(getString(Resource.getResId(
							"cyverel_dialog_pleaseInputQuestion",
							CyveRelSetValQuestionActivity.this, R.string.class)));
				} else if (answer.equals("")) {
					showToast(getString(Resource.getResId(
							"cyverel_dialog_pleaseInputAnswer",
							CyveRelSetValQuestionActivity.this, R.string.class)));
				} else {
					String message = getString(Resource.getResId(
							"cyverel_submitting",
							CyveRelSetValQuestionActivity.this, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelSetValQuestionActivity.this, message);
					SecretLogicController.getInstance().setQuestion(question,
							answer, cyverelHandler);
				}
			}
		});
	}

}
