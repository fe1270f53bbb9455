/*
 * Renames a recording in the recordings directory to the text typed in a dialog field plus a fixed
 * extension, then mirrors the change in the gallery adapter's file-name list. If the target name
 * is taken or the rename fails, only a toast is shown and the list is left as it was. In every
 * case the selection is cleared and the list is redrawn.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class RenameFileListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	private final File sourceFile;
	private final EditText nameField;
	private final String extension;
	
	RenameFileListener(Screencast screencast, EditText nameField, String extension, File sourceFile){
		this.screencast = screencast;
		this.nameField = nameField;
		this.extension = extension;
		this.sourceFile = sourceFile;
	}
	
	// Handle the rename
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// First, does a file with the same name already exist?
		boolean success = false;
		// The target is built from the typed name and the extension; for example, "clip" with
		// ".mp4" gives recordingDir/clip.mp4. The field is read again for each toast.
		File newfile = new File(Screencast.recordingDir.getAbsolutePath() + "/" + nameField.getText().toString()+this.extension);
		if(!newfile.exists()){
			success = sourceFile.renameTo(newfile);
			if(!success) Toast.makeText(screencast.getBaseContext(), "Error: '"+nameField.getText().toString()+"' is not a valid file name!", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(screencast.getBaseContext(), "Error: '"+nameField.getText().toString()+"' already exists!", Toast.LENGTH_SHORT).show();
		}
		
		if(success){
			// The new name replaces the old one at the same index, so the list order is kept.
			int index = screencast.galleryAdapter.files.indexOf(sourceFile.getName());
			screencast.galleryAdapter.files.remove(index);
			screencast.galleryAdapter.files.add(index, newfile.getName());
		}
		// The selection is cleared and the list redrawn even when the rename failed.
		screencast.galleryAdapter.clearChecked();
		screencast.galleryAdapter.notifyDataSetChanged();
	}
}
