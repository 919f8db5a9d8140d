package com.cyverel.sdk.component;

import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Clears an EditText's hint while it has the focus and puts it back after. One listener may
 * serve several fields.
 */
public class OnFocusClearHintListener implements View.OnFocusChangeListener {
	private Map<View, CharSequence> hints = new HashMap<View, CharSequence>();

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		if (hasFocus) {
			hints.put(v, editText.getHint());
			editText.setHint("");
		} else if (hints.containsKey(v)) {
			editText.setHint(hints.remove(v));
		}
	}
}
