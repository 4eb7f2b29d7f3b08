/*
 * Notice screen: inflates the saved-gesture layout and gives its OK button a DialogCloseListener
 * built with this activity.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.os.Bundle;

import com.cpic.appstore.R;

/**
 * Dialog-themed notice shown after a gesture password is saved; its button closes it.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_saved_dialog);
		findViewById(R.id.gesture_saved_ok).setOnClickListener(new DialogCloseListener(this));
	}
}
