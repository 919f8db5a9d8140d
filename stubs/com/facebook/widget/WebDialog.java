// Stands in for the Facebook 3.x SDK (a sign-in service): the feed dialog. It shows the story's
// name and description with a Share button; Share posts it (the listener gets a "post_id"), any
// other dismissal cancels it.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

	private Bundle mResult;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Context mContext;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		/**
		 * This stub ignores the session argument, unlike the Facebook SDK, whose builder uses the
		 * session's access token for the feed request.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			mContext = context;
			mParams = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParams, mListener);
		}
	}

	private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		super(context);
		// The Facebook SDK's WebDialog loads the feed page in a WebView, whereas this stub builds
		// plain views from the name and description parameters.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setText(params.getString("name"));
		layout.addView(name);
		TextView description = new TextView(context);
		description.setText(params.getString("description"));
		layout.addView(description);
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mResult = new Bundle();
				mResult.putString("post_id", UUID.randomUUID().toString());
				dismiss();
			}
		});
		layout.addView(share);
		setContentView(layout);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if ( listener == null ) {
					return;
				}
				if ( mResult != null ) {
					listener.onComplete(mResult, null);
				} else {
					listener.onComplete(null, new FacebookOperationCanceledException());
				}
			}
		});
	}
}
