/*
 * Shows a themed dialog with a notice message and a retry button. The button calls the
 * RetryListener if one is set and then dismisses the dialog.
 */
package com.cydavia.ease.appcatalog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cpic.appstore.R;

public class NoticeDialog extends Dialog{
	private Context context;
	private TextView noticeText;
	private TextView retryButton;

	private String notice;
	private LinearLayout buttonLayout;
	private RetryListener retryListener = null;

	public NoticeDialog(Context context, int theme,String notice) {
		super(context, theme);
		this.notice = notice;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up in onCreate, so the text shown is the notice passed to the
		// constructor.
		View view = View.inflate(context, R.layout.alter_dialog,null);  
		setContentView(view);
		buttonLayout = (LinearLayout) view.findViewById(R.id.layout_buttom);
		noticeText = (TextView) view.findViewById(R.id.the_notice_value);
		retryButton = (TextView) view.findViewById(R.id.try_again);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the dialog is still showing during the
				// callback.
				if (retryListener != null) {
					retryListener.onRetry();
				}
				dismiss();
			}
		});
		noticeText.setText(notice);
	}
	
	
	public interface RetryListener {

		void onRetry();
	}

}
