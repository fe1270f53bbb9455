/*
 * Assembles a support report when the dialog button is pressed and hands it to EmailIntentSender
 * with a fixed recipient and subject. The log and device strings are captured at construction, and
 * only the message box text is read at click time.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

final class TroubleTicketClickListener implements DialogInterface.OnClickListener {

    private Screencast screencast;
    private final EditText messageBox;
    private final String appLog;
    private final String logcat;
    private final String deviceInfo;

    TroubleTicketClickListener(Screencast screencast, final EditText messageBox, final String appLog,
            final String logcat, final String deviceInfo) {
        this.screencast = screencast;
        this.messageBox = messageBox;
        this.appLog = appLog;
        this.logcat = logcat;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String body = "";
        // An empty message skips both the text and the dashed separator, so the body then starts
        // with the report_info label.
        if (!(TextUtils.isEmpty(messageBox.getText().toString()))) {
            body = messageBox.getText().toString() + "\n\n------------------\n";
        }
        // Body order: message, report_info label, app log, logcat, APK path, device info.
        body = body + screencast.getResources().getString(R.string.report_info) + "\n"
                + appLog + logcat 
                + screencast.getApplicationInfo().sourceDir + "\n"
                + deviceInfo;
        // appLog and logcat are joined with no separator of their own, so any line breaks between
        // them must already be in those strings; sourceDir is the installed package path.
        final EmailIntentSender sender = new EmailIntentSender(screencast,
                "support@mail.example",
                "Screencast Trouble Ticket", body);
        sender.send();
    }
}
