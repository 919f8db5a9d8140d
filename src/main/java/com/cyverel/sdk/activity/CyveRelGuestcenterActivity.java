/*
 * Guest center screen: shows the stored guest username and opens the register screen in "guest"
 * mode to bind the guest to an account.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * Guest center: the guest name and binding it to an account
 */
public class CyveRelGuestcenterActivity extends CyveRelBaseActivity {
	/**
	 * Set to the latest instance in onCreate and not cleared in this class.
	 */
	public static Activity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		int LayoutID = Resource.getResId("cyverel_activity_guestcenter", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		TextView textGuestname = (TextView) findViewById(Resource.getResId(
				"textGuestname", this, R.id.class));
		// The name is read from GuestInfoManager once, when the screen is created.
		textGuestname.setText(GuestInfoManager.getGuestUsername(this));

		Button btnBindAccount = (Button) findViewById(Resource.getResId(
				"btnBindAccount", this, R.id.class));
		btnBindAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CyveRelGuestcenterActivity.this,
						CyveRelRegisterActivity.class);
				// The register screen gets "guest" here, while the login screen passes "user".
				intent.putExtra("model", "guest");
				startActivity(intent);
			}
		});
	}

}
