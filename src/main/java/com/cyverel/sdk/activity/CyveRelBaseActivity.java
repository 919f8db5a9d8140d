package com.cyverel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * Base of the account screens: a title bar with a close button above the screen's layout
 */
public class CyveRelBaseActivity extends Activity {

	private RelativeLayout titleBar;
	private TextView barTitle;

	/**
	 * Shows the title bar with the given layout below it
	 * 
	 * @param layoutId
	 */
	public void setBaseContentView(int layoutId) {
		setContentView(Resource.getResId("cyverel_activity_base", this,
				R.layout.class));
		titleBar = (RelativeLayout) findViewById(Resource.getResId("titleBar",
				this, R.id.class));
		barTitle = (TextView) findViewById(Resource.getResId("barTitle", this,
				R.id.class));
		FrameLayout baseContent = (FrameLayout) findViewById(Resource.getResId(
				"baseContent", this, R.id.class));
		getLayoutInflater().inflate(layoutId, baseContent, true);

		Button btnClose = (Button) findViewById(Resource.getResId("btnClose",
				this, R.id.class));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CyveRelSDK.getInstance().getOnProcessListener()
						.CloseViewCallBack();
			}
		});
	}

	public void setTitleBar(boolean show) {
		titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setBarTitleText(String text) {
		barTitle.setText(text);
	}

	/**
	 * Opens the screen, or brings an open one to the front (it gets onNewIntent)
	 * 
	 * @param cls
	 * @param bundle
	 */
	public void gotoExistActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void hideInputSoftBoard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
