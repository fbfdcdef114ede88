package com.brirelin.findthedoodle2;

import android.content.Context;
import android.content.Intent;

import app.events.LoggedLinks;

/**
 * Android's links: URLs and store pages as on every platform, and shares through the system share sheet.
 */
public class AndroidLinks extends LoggedLinks {
	private final Context context;

	public AndroidLinks(Context context, String storeUrl, String packageId) {
		super(storeUrl, packageId);
		this.context = context;
	}

	@Override
	public void share(String title, String text) {
		super.share(title, text);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
