package com.ms.screencastfree;

import android.media.AudioRecord;

final class RecordingThread extends Thread {

	volatile boolean stopRequested = false; 	// variable to set to request stop
	private RecService service = null;

	RecordingThread(RecService service){
		super();
		this.service = service;

		// The thread starts itself on construction. Calling start again throws
		// IllegalThreadStateException.
		start();	
	}
	
	@Override
	public final void run(){

		// urgent audio priority for the recording thread itself
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try{ 
			// initialize only when there is no usable recorder
			if(service.audioRecord == null ||
			   service.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) service.initAudioRecord();

			service.audioRecord.startRecording();
			int i = 0;

			// stopRequested is checked once per loop, so a stop takes effect only after the
			// current read returns.
			while(!stopRequested){ // record until stopped externally
				// Cycles through the buffers. For example, 3 buffers gives 0,1,2,0,1. The index of
				// the buffer just filled is passed on.
				i = i % service.frameBuffers.length; // oscillate: 0 to (buffers.length-1)
				service.audioRecord.read(service.frameBuffers[i], 0, service.frameBuffers[i].length);	
				service.sendHandlerMessage(i);
				i++;	
			}
		}catch(Exception e){
			service.logWarning("Error reading voice audio: ");
			service.logError(e.getMessage());
		}finally{
			// Stops a recorder that is still recording and releases it in every case, so the next
			// run makes a new one. The native thread is stopped in every case, even after an error.
			if(service.audioRecord != null){
				if(service.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					service.audioRecord.stop();
				service.audioRecord.release();
			}

			service.postCode105();
		}
	}
}
