package com.ms.screencastfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Maps integer message codes, sent through Screencast.postMessage and the service, onto UI actions of the
 * screencast activity.
 */
final class ScreencastMessageHandler extends Handler {

	private Screencast screencast = null;
	ScreencastMessageHandler(Screencast screencast){
		super();
		this.screencast = screencast;
	}
	@Override
	public final void handleMessage(Message msg) {
		// Messages are dropped once the activity is finishing, so no dialogs or views are touched
		// while it closes.
		if(screencast.isFinishing()) return;

		switch (msg.what){

		case 10:
			screencast.setWaitingUi();
			break;
		case 11:
			Screencast.setProcessingUi(screencast);
			break;
		case 25: // open video
			screencast.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=tZEPPS6jlTc")));
			break;
		case 26: // open rooting article
			screencast.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.androidpolice.com/2010/04/15/rooting-explained-top-5-benefits-of-rooting-your-android-phone/")));
			break;
		// Sent when the service disconnects.
		case 100: // WAIT UI
			screencast.setWaitingUi();
			break;
		// Sent when the service connects. Registers this client first, then asks the service
		// for its status.
		case 101:
			Screencast.registerClient(screencast);
			Screencast.sendStartupChecks(screencast);
			break;
		// Both codes show the benchmark as running.
		case 104:
		case 130:
			Screencast.setBenchmarkRunningUi(screencast);
			break;
		case 105:
			Screencast.setProcessingUi(screencast);
			break;
		case 106: // failed to start recservice
			screencast.showDialog(4);
			screencast.setWaitingUi();
			screencast.statusDetail.setText("Could Not Start!!");
			break;
		case 107:
			screencast.setWaitingUi();
			Screencast.sendCheckRequest(screencast);
			break;
		case 108: // get status of recservice
			Screencast.sendStartupChecks(screencast);
			break;
		case 109: // no root or not connected
			Screencast.showRootError(screencast);
			break;
		case 110:
			screencast.showDialog(0);
			break;
		case 111: // app install problem: retry the connection
			screencast.logInfo("APP_INSTALL_PROBLEM");
			screencast.setWaitingUi();
			screencast.statusDetail.setText("Retrying..");
			Screencast.sendServiceMessage(screencast, 6);
			break;

		case 118:
			screencast.showDialog(5);
			break;

		// Codes 119 and 125 are accepted with no action, which keeps them out of the
		// undefined-message log.
		case 119:
			break;

		case 120: // set new status: RECORDING
			screencast.setRecordingUi();
			break;

		case 121: // set new status: RECORDING, with the demo notice
			Screencast.showTrialLimit(screencast);
			break;

		case 122: // set new status: READY
			Screencast.setReadyUi(screencast);
			break;
			
		case 123:
			screencast.setWaitingUi();
			break;

		case 125:
			break;
			
		case 127: // server restarting			
			Screencast.setProcessingUi(screencast);
			break;

		case 126:
			screencast.setWaitingUi();
			break;
			
		case 128: // Show benchmark stats
			Screencast.updateBenchStats(screencast, msg.getData());
			break;
			
		case 129: // Show Android Score
			screencast.showScore(msg.arg1);
			break;
		case 131: // NEON not available
			screencast.logInfo("NEON not available!!");
			screencast.showDialog(22);
			break;
			
		// Shutter and pointer options exclude each other. Checking one disables the other, and
		// unchecking re-enables it.
		case 132: // ShutterCheck box Handler (Check)
			screencast.shutterCheck.setChecked(true);
			screencast.shutterCheck.setEnabled(true);
			screencast.pointerCheck.setEnabled(false);
			break;
		case 133: // ShutterCheck box Handler (Uncheck)
			screencast.shutterCheck.setChecked(false);
			screencast.pointerCheck.setEnabled(true);
			break;
		case 134:
			screencast.showDialog(24);
			break;
		case 135: // PointerCheck box Handler (Check)
			screencast.pointerCheck.setChecked(true);
			screencast.pointerCheck.setEnabled(true);
			screencast.shutterCheck.setEnabled(false);
			break;
		case 136: // PointerCheck box Handler (Uncheck)
			screencast.pointerCheck.setChecked(false);
			screencast.shutterCheck.setEnabled(true);
			break;
			
		case 138: // Create New Thumbnail
			// FILENAME is taken as relative to recordingDir. The list redraws only when a
			// thumbnail was created.
			String path = msg.getData().getString("FILENAME");
			// Create new thumbnail
			boolean result = screencast.createThumbnail(new File(Screencast.recordingDir.getAbsolutePath() + "/" + path));
			if(result){
				screencast.galleryAdapter.notifyDataSetChanged();
			}
			break;
		case 139: // Show gallery progress
			Screencast.showGalleryProgress(screencast);
			break;
		case 140: // Dismiss progress dialog and redraw the gallery
			screencast.dismissProgress();
			Screencast.onGalleryUpdated(screencast);
			break;
		case 141: // remember pending thumbnail path
			screencast.pendingThumbPath = msg.getData().getString("FILENAME");
			break;
		case 142: // remove a deleted file from the list and refresh it
			String filename = msg.getData().getString("FILENAME");
			// Keeps only the part after the last slash. For example, rec/clip.mp4 gives clip.mp4.
			// A name without a slash stays whole, since lastIndexOf returns -1.
			screencast.galleryAdapter.removeFile(filename.substring(filename.lastIndexOf("/") + 1));
			screencast.galleryAdapter.notifyDataSetChanged();
			break;
		case 143: // Set timelapse text
			// For example, a multiplier of 4 shows as 4x.
			screencast.timelapseText.setText(String.valueOf(screencast.timelapseMultiplier) + "x");
			break;
		case 144: // reload the thumbnails
			screencast.reloadThumbnails();
			break;
		case 145: // Service crash
			// After a service crash, shows dialog 31, unbinds and stops the service, then leaves
			// the UI waiting.
			screencast.showDialog(31);
			screencast.disconnectService();
			screencast.stopService(new Intent(screencast.getBaseContext(), RecService.class));	

			screencast.setWaitingUi();
			screencast.statusDetail.setText("Re-Launch Screencast To Try Again!!");
			break;
		default:
			// Unknown codes are only logged. They never throw.
			screencast.logInfo("UI Received undefined MSG: "+Integer.toString(msg.what));
		}
		
	}
}
