// Stands in for the SenseTime bank card scan screen: shows the back button and scan tips the app
// passes (no camera or recognizer here); leaving it answers "cancelled" (result 0). The scan result
// (result 1 with a BankCard) comes from the device, which a test supplies as the activity result.
package com.sensetime.bankcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BankCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getIntent().getIntExtra("com.sensetime.card.orientation", 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView back = new ImageView(this);
		back.setImageResource(getIntent().getIntExtra("com.sensetime.card.backDrawable", 0));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		TextView tips = new TextView(this);
		tips.setText(getIntent().getStringExtra("com.sensetime.card.scanTips"));
		root.addView(tips);
		setContentView(root);
		setResult(0);
	}
}
