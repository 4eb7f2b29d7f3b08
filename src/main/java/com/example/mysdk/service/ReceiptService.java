/*
 * Worker-thread service that passes the receiptId extra to PushService.sendReceipt and does
 * nothing for a null intent or an empty id.
 */
package com.example.mysdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.mysdk.PushService;

public class ReceiptService extends IntentService {
	private Context context;
	public ReceiptService() {
		super("ReceiptService");
		// The service itself serves as the Context handed to PushService.
		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("receiptId")))
		PushService.getInstance(context).sendReceipt(intent.getStringExtra("receiptId"));
	}

}
