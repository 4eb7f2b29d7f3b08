/*
 * Click listener that closes the DialogActivity it is given when its view is tapped.
 */
package com.cydavia.ease.appcatalog;

import android.view.View;

class DialogCloseListener implements View.OnClickListener{

	final DialogActivity dialogActivity;
	
	DialogCloseListener(DialogActivity activity)
	{
		this.dialogActivity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		this.dialogActivity.finish();
	}

}
