/*
 * Dispatches each message the service receives by its what code. The codes cover client
 * registration, screenshot, recording and restart commands, status probes, continuous screenshot
 * mode, stats thread control, audio chunks and file events. Most branches act on the service and
 * report outcomes by broadcasting numeric codes to registered clients, while a fixed set of codes
 * is relayed unchanged. Built with the no-argument Handler constructor, it runs on the looper of
 * the thread that created it.
 */
package com.ms.screencastfree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ServiceMessageHandler extends Handler {
    private RecService service;

    ServiceMessageHandler(final RecService service) {
        super();
        this.service = service;
    }
    
    /**
     * Broadcasts use a copy made with Message.obtain, because the looper recycles the incoming
     * message after handleMessage returns.
     */
    private Message lastMessage = null;

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                // A registration without replyTo adds no client but still reaches the server check
                // below.
                if (msg.replyTo != null) {
                    service.clients.add(msg.replyTo);
                }
                // The server is started only on the first registration, while connected is still
                // false.
                if (!service.connected) {
                    service.startServer();
                }
                break;
            case 1:
                // Unregisters by the same replyTo messenger that was given with code 0.
                service.clients.remove(msg.replyTo);
                break;
            case 3:
                // Success sends 119 to clients; failure sends 125 and also shows a short toast.
                if (service.takeScreenshot()) {
                    service.broadcastCode(119);
                } else {
                    service.broadcastCode(125);
                    Toast.makeText(service.getApplication(), "Failed to take screenshot!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // The message's data bundle is handed to startRecording as is.
                service.startRecording(msg.getData());
                break;
            // Case 5 stops the recording before the soft restart. Case 7 restarts without clearing. Both
            // announce 127 first, then 108 only if the restart succeeds.
            case 5:
                service.stopRecording();
                service.broadcastCode(127);
                service.broadcastRecordingState(false);
                if (service.softRestart()) {
                    service.broadcastCode(108);
                    service.broadcastServerState(true);
                }
                break;
            case 6:
                // Only a successful connection is announced; a failure sends nothing.
                if (service.connectToServer()) {
                    service.broadcastCode(108);
                }
                break;
            case 7:
                service.broadcastCode(127);
                service.broadcastRecordingState(false);
                if (service.softRestart()) {
                    service.broadcastCode(108);
                    service.broadcastServerState(true);
                }
                break;
            case 8:
            case 120:
                // This is a status probe answered in priority order: stats thread alive gives 130, then
                // recording gives 120, then a live connection gives 122, otherwise 107.
                if (service.statsThread != null && service.statsThread.isAlive()) {
                    service.broadcastCode(130);
                } else {
                    if (service.isRecording()) {
                        service.broadcastCode(120);
                    } else {
                        if (service.connection.checkConnection()) {
                            service.broadcastCode(122);
                        } else {
                            service.broadcastCode(107);
                        }
                    }
                }
                break;
            case 9:
                Toast.makeText(service.getApplication(), "Please launch Screencast for a final license check.", Toast.LENGTH_SHORT).show();
                // Besides the toast, a copy of this message is relayed to every client.
                lastMessage = Message.obtain(msg);
                service.broadcast(lastMessage);
                break;
            case 14:
                // The thread starts itself in its constructor, and the new reference replaces any
                // earlier one.
                service.statsThread = new RecordingStatsThread(service);
                break;
            case 16:
                if (service.statsThread != null) {
                    // Stopping is cooperative: the thread exits at its next loop check. Dropping
                    // the reference lets a later 14 create a fresh stats thread.
                    service.statsThread.stopRequested = true;
                    service.statsThread = null;
                }
                break;
            case 17:
                service.startScreenshotMode();
                break;
            case 18:
                service.stopScreenshotMode();
                break;
            case 19:
                if (service.sensorManager != null) {
                    service.broadcastCode(132);
                }
                break;
            case 20:
                // Entering continuous mode while already silent does nothing. The first shot is
                // queued as message 3 after 6000 ms. After that, each saved non-mp4 file queues
                // the next 3 while silent (see 138), which forms the repeating loop.
                if (!service.silent) {
                    service.stopScreenshotMode();
                    service.silent = true;
                    Toast.makeText(service.getApplication(), "Starting screenshots in 5 secs", Toast.LENGTH_SHORT).show();
                    sendEmptyMessageDelayed(3, 6000);
                    service.showNotification(service.continuousShotNotificationId, "Continuous screenshot mode is active", "Tap to exit Continuous Screenshot mode");
                    service.broadcastCode(135);
                }
                break;
            case 21:
                service.silent = false;
                service.cancelContinuousShotNotification();
                service.broadcastCode(136);
                // Clearing silent stops 138 from queueing more shots, and removing pending 3
                // messages drops any shot already queued.
                service.handler.removeMessages(3);
                break;
            case 22:
                if (service.silent) {
                    service.broadcastCode(135);
                } else {
                    service.broadcastCode(136);
                }
                break;
            case 23:
                if (service.isRecording()) {
                    // Acts as a toggle. While recording it sends 5 to stop and restart; otherwise
                    // it sends 4 with no data, so startRecording receives an empty bundle.
                    this.sendEmptyMessage(5);
                } else {
                    this.sendEmptyMessage(4);
                }
                break;
            case 24:
                // Tells clients the name stored by the latest handled 138, under FILENAME in a 141
                // message.
                lastMessage = Message.obtain(null, 141);
                final Bundle b = new Bundle();
                b.putString("FILENAME", service.lastFileName);
                lastMessage.setData(b);
                service.broadcast(lastMessage);
                break;
            // messages that are only forwarded to the registered clients
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 122:
            case 128:
            case 129:
            case 131:
            case 132:
            case 133:
            case 142:
            case 145:
                lastMessage = Message.obtain(msg);
                service.broadcast(lastMessage);
                break;
            case 105:
                // Relays 105 and then restarts as case 7 does, sending 127 and then 108 only on
                // success, but without a recording-state broadcast.
                service.broadcastCode(105);
                service.broadcastCode(127);
                if (service.softRestart()) {
                    service.broadcastCode(108);
                    service.broadcastServerState(true);
                }
                break;
            case 116:
                // The audio header stays at the start of the buffer and the chunk is written right
                // after it. For example, bufferScale 4 copies 4*2*1024 = 8192 bytes from
                // frameBuffers[arg1]. The whole backing array, header included, is then sent.
                service.audioBuffer.position(service.audioHeader.length());
                service.audioBuffer.put(service.frameBuffers[msg.arg1], 0, service.bufferScale * 2 * 1024);
                service.connection.writeBytes(service.audioBuffer.array());
                break;
            case 138:
                final String fileName = msg.getData().getString("FILENAME");
                // A 138 without FILENAME is dropped with no broadcast.
                if (fileName != null) {
                    // The observer reports a bare name, so the full path is rebuilt from the save
                    // directory before the media scan.
                    final String fullPath = service.ensureSaveDirectory() + "/" + fileName;
                    Exec.scanMediaFile(service.getApplication(), fullPath);
                    service.lastFileName = fileName;
                    // Video files skip the shutter feedback and the continuous chain. Any other
                    // file plays feedback and, in silent mode, queues the next screenshot 2000 ms
                    // later.
                    if (!fileName.endsWith(".mp4")) {
                        service.playShutterFeedback();
                        if (service.silent) {
                            sendEmptyMessageDelayed(3, 2000);
                        }
                    }
                    service.showSavedToast(fileName);
                    lastMessage = Message.obtain(msg);
                    service.broadcast(lastMessage);
                }
                break;
            default:
                // Unknown codes are only logged.
                service.logError("Received undefined MSG: " + Integer.toString(msg.what));
                break;
        }
    }
}
