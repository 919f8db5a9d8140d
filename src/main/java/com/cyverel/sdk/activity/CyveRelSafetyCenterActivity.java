/*
 * Shows the account's security level and the state of two protections, a bound email and a set
 * security question, and routes taps to the screens that change them. The two flags come from
 * SecretLogicController's stored values, unless the intent's "model" is "userProtected"; in that
 * case a safety-center login request is sent with the handler and a waiting dialog is shown. The
 * handler closes that dialog when message 1 or 11 arrives, and message 1 also closes the screen.
 * initComponent derives the level text and colour from the sum of the two flags, then relabels the
 * rows and wires their click listeners, which read the same flags.
 */
package com.cyverel.sdk.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * 安全中心界面
 *
 */
public class CyveRelSafetyCenterActivity extends CyveRelBaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the instance that is
	 * currently open.
	 */
	public static CyveRelBaseActivity self;

	private TextView safeLevelVaule;
	private TextView safeYetBindEmail;
	private TextView safeUnBindEmail;
	private TextView safeSetValQuestion;
	private TextView safeUnSetValQuestion;

	/**
	 * Read as 0 or 1; the level logic and click routing below rely on this by comparing the sum
	 * with 0 and 1.
	 */
	private int isBind = 0; // 是否绑定邮箱
	private int isSet = 0; // 是否设置安全问题

	private CyveRelHandler cyveRelHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initComponent runs, because the "userProtected" branch
		// passes it to loginSafetyCenter.
		cyveRelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Shows the message text from msg.obj, closes the waiting dialog and then closes
				// the screen.
				case 1:
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					MultiplexingComponent.getInstance().dismissWaitingDialog();
					finish();
					break;
				case 11:
					MultiplexingComponent.getInstance().dismissWaitingDialog();
					break;
				}
			}
		};

		self = this;
		int LayoutID = Resource.getResId("cyverel_activity_safetycenter_main", this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if it still points here, so a newer instance's reference is
		// not wiped when an older one is destroyed.
		if (self == this) {
			self = null;
		}
	}

	private void initComponent() {
		String model = getIntent().getStringExtra("model");
		// In the "userProtected" branch the flags are not read, so both stay 0 when the level is
		// computed below, and the screen shows the lowest level.
		if (!"userProtected".equals(model)) {
			this.isBind = SecretLogicController.getInstance().getIsBindingEmail();
			this.isSet = SecretLogicController.getInstance().getIsBindingQuestion();
		} else {
			SecretLogicController.getInstance().loginSafetyCenter(this, cyveRelHandler);
			String message = getString(Resource.getResId("cyverel_tring_to_load", this, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(this, message);
		}
		safeLevelVaule = (TextView) findViewById(Resource.getResId("safeLevelVaule", this, R.id.class));
		safeYetBindEmail = (TextView) findViewById(Resource.getResId("safeYetBindEmail", this, R.id.class));
		safeUnBindEmail = (TextView) findViewById(Resource.getResId("safeUnBindEmail", this, R.id.class));
		safeSetValQuestion = (TextView) findViewById(Resource.getResId("safeSetValQuestion", this, R.id.class));
		safeUnSetValQuestion = (TextView) findViewById(Resource.getResId("safeUnSetValQuestion", this, R.id.class));
		String strLevel;
		ColorStateList clrLevel;
		// The level comes from isBind + isSet: 0 gives low/red, 1 gives mid/orange, and 2 gives
		// high/green. For example, a bound email with no question gives 1, which is the mid level.
		if (isBind + isSet == 0) {// 未绑定、未设置
			strLevel = getString(Resource.getResId("cyverel_level_low", this, R.string.class));
			clrLevel = getResources().getColorStateList(Resource.getResId("red", this, R.drawable.class));
		} else if (isBind + isSet == 1) {// 绑定或设置其一
			strLevel = getString(Resource.getResId("cyverel_level_mid", this, R.string.class));
			clrLevel = getResources().getColorStateList(Resource.getResId("orange", this, R.drawable.class));
		} else {// 绑定、设置
			strLevel = getString(Resource.getResId("cyverel_level_high", this, R.string.class));
			clrLevel = getResources().getColorStateList(Resource.getResId("green", this, R.drawable.class));
		}
		safeLevelVaule.setText(strLevel);
		safeLevelVaule.setTextColor(clrLevel);
		String strModify = getString(Resource.getResId("cyverel_modify", this, R.string.class));
		// A bound email replaces the placeholder with the stored address and turns the action
		// label into "modify".
		if (isBind == 1) {// 已绑定
			safeUnBindEmail.setText(SecretLogicController.getInstance().getEmail());
			safeYetBindEmail.setText(strModify);
		}
		// Three cases follow: the question is set, the email is bound but no question is set
		// (labels left as in the layout), or neither is done.
		if (isSet == 1) {// 已设置
			String strYetSet = getString(Resource.getResId("cyverel_already_set", this, R.string.class));
			safeUnSetValQuestion.setText(strYetSet);
			safeSetValQuestion.setText(strModify);
		} else if (isBind == 1) {
			// 未设置
		} else {
			// 未绑定，不能设置
			clrLevel = getResources().getColorStateList(Resource.getResId("gray", this, R.drawable.class));
			String strYetSet = getString(Resource.getResId("cyverel_need_bing_email", this, R.string.class));
			String strSet = getString(Resource.getResId("cyverel_setquestion_already", this, R.string.class));
			safeUnSetValQuestion.setText(strYetSet);
			safeSetValQuestion.setText(strSet);
			// clrLevel is reused here for gray and only colours the question action; the level
			// text already received its colour above.
			safeSetValQuestion.setTextColor(clrLevel);
		}

		safeYetBindEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("model", "bindEmail");
				// With nothing bound or set, the tap goes straight to email binding. Otherwise it
				// goes through CyveRelSecurityValActivity with model "bindEmail", the screen shown
				// for an already protected account.
				if (isBind + isSet == 0) {
					gotoExistActivity(CyveRelBindEmailActivity.class, new Bundle());
				} else {
					gotoExistActivity(CyveRelSecurityValActivity.class, bundle);
				}
			}

		});
		safeSetValQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a bound email the tap does nothing, which matches the gray "bind email
				// first" state set up above.
				if (isBind == 1) {// 已绑定，才能设置
					Bundle bundle = new Bundle();
					bundle.putString("model", "setValQuestion");
					if (isBind + isSet == 0) {// 未绑定、未设置
						gotoExistActivity(CyveRelSetValQuestionActivity.class, new Bundle());
					} else {
						gotoExistActivity(CyveRelSecurityValActivity.class, bundle);
					}
				}
			}

		});

	}
}
