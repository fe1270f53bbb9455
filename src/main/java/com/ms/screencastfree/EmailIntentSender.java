/*
 * Builds a plain-text ACTION_SEND intent once, in the constructor, from an address, a subject and
 * a body. send then wraps that intent in a system chooser titled from resources and starts it from
 * the stored context.
 */
package com.ms.screencastfree;

import android.content.Context;
import android.content.Intent;

public final class EmailIntentSender {

	private String[] recipients = null;
	private String subject = null;
	private String body = null;
	private Context context = null; 
	private Intent intent = null;

	public  EmailIntentSender(Context context, String addr, String subject, String body) {

		this.body = body;
		// The recipient array holds the given address followed by an empty string.
		recipients = new String[]{addr, ""};
		this.subject = subject;
		this.context = context;
		intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, this.body);
		intent.setType("text/plain");
	}

	/**
	 * Each call reuses the same intent, so repeated sends carry identical extras.
	 */
	public final void send(){
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_send_title)));
	}
}
