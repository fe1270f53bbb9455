package com.ms.screencastfree;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

final class TroubleTicketClickListener implements DialogInterface.OnClickListener {

    private Screencast screencast;
    private final EditText messageBox;
    private final String reportPrefix;
    private final String reportInfo;
    private final String reportSuffix;

    TroubleTicketClickListener(Screencast screencast, final EditText messageBox, final String reportPrefix,
            final String reportInfo, final String reportSuffix) {
        this.screencast = screencast;
        this.messageBox = messageBox;
        this.reportPrefix = reportPrefix;
        this.reportInfo = reportInfo;
        this.reportSuffix = reportSuffix;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String body = "";
        // User text, when present, is set off from the system info by a dashed line. An empty
        // message still sends a report.
        if (!(TextUtils.isEmpty(messageBox.getText().toString()))) {
            body = messageBox.getText().toString() + "\n\n------------------\n";
        }
        // Body order: message, report_info label, prefix, info, APK path, suffix.
        body = body + screencast.getResources().getString(R.string.report_info) + "\n"
                + reportPrefix + reportInfo 
                + screencast.getApplicationInfo().sourceDir + "\n"
                + reportSuffix;
        final EmailIntentSender sender = new EmailIntentSender(screencast,
                "support@mail.example",
                "Screencast Trouble Ticket", body);
        sender.send();
    }
}
