/*
 * Empty dialog click handler; pressing any button triggers no extra work.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

final class NoOpDialogListener3 implements DialogInterface.OnClickListener{

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// do nothing
    }
}
