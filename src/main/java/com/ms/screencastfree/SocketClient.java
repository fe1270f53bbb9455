/*
 * Line-based client for a Screencast server on the loopback interface. connect scans ports 19801
 * to 19820, sending "id" on each and stopping once a reply contains "Screencast". checkConnection
 * repeats that handshake on the live socket and, as a side effect, sets freeServer and serverId
 * from the reply. writeLine appends a newline and pauses 100 ms, while readLine returns null
 * rather than reading when the reader reports no data ready. Every method except the field setup
 * is synchronized on the instance, so the socket, reader and writer are used by one thread at a
 * time.
 */
package com.ms.screencastfree;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;

/**
 * The socket client that communicates with the server.
 */
public final class SocketClient {

    /**
     * Socket.
     */
    private Socket socket = null;

    /**
     * Logging handle.
     */
    private String logTag = Screencast.logTag;

    /**
     * Writer.
     */
    private OutputStream writer;

    /**
     * Reader.
     */
    private BufferedReader reader;

    /**
     * Port start range.
     */
    private int portStart = 19801;

    /**
     * Port end range.
     */
    private int portEnd = 19820;
    
    /**
     * Set by checkConnection: true when the last non-empty id reply contained "Free".
     */
    public boolean freeServer = false;
    
    /**
     * Last space-separated word of the last non-empty id reply; e.g. "Screencast Free abc" gives
     * "abc".
     */
    public String serverId = "";

    /**
     * Connects to Screencast server. Assumes localhost server.
     * 
     * @return true if a connection is established, false otherwise.
     */
    final synchronized boolean connect() {
        // An existing socket that still answers is reused, and that check also refreshes
        // freeServer and serverId.
        if (!checkConnection()) {
            Log.i(logTag, "Attempting to connect");
            // Starts as "" rather than null; the loop condition treats both alike, since neither
            // contains "Screencast".
            String response = "";

            // Tries each port in order until a reply contains "Screencast"; e.g. if 19801 refuses
            // and 19802 answers, the loop stops after 19802, leaving socket, writer and reader on
            // that port.
            for (int currentPort = portStart; (response == null || !response
                    .contains("Screencast")) && currentPort <= portEnd; currentPort++) {
                try {
                    Log.i(logTag,
                            "Connecting to port "
                                    + Integer.toString(currentPort));
                    socket = new Socket("127.0.0.1", currentPort);
                    Log.i(logTag,
                            "Connected to port " + Integer.toString(currentPort));
                    writer = socket.getOutputStream();
                    reader = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));
                    // The reply is read right after writeLine's 100 ms pause, and readLine does
                    // not wait for data, so a slower server yields null here and the scan moves
                    // on.
                    writeLine("id");
                    response = readLine();
                    Log.i(logTag, "Response was " + response);
                    if (response == null) {
                        Log.e(logTag, "Response from server was null");
                    }
                } catch (ConnectException e) {
                    Log.w(logTag, "Connection Refused!!");
                    Log.w(logTag, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(logTag, "IOException..!!");
                    Log.w(logTag, e.getMessage());
                }
            }
            // The result comes from a fresh handshake on whichever socket is current, not from the
            // scan's last response; after a scan with no answering port it is false.
            return checkConnection();
        } else {
            Log.i(logTag, "Socket already connected");
            return true;
        }
    }

    /**
     * Writes a line to the buffer.
     * 
     * @param bufferToWrite the data to write to buffer.
     */
    final synchronized void writeLine(String bufferToWrite) {
        if (writer == null) {
            Log.e(logTag, "Cannot write to socket, output not initialized");
        } else {
            try {
                // The newline makes each command arrive as one line.
                bufferToWrite += "\n";
                writer.write(bufferToWrite.getBytes());
                writer.flush();
                
                // The fixed pause after every line gives the server time to reply before the
                // non-waiting readLine is called.
                Thread.sleep(100);
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes bytes to the output buffer.
     * 
     * @param bytesToWrite the bytes to write to buffer.
     */
    final synchronized void writeBytes(byte[] bytesToWrite) {
        if (writer == null) {
            Log.e(logTag, "Cannot write to socket, output not initialized");
        } else {
            try {
                // Raw bytes go out as is, with no newline and no pause, unlike writeLine.
                writer.write(bytesToWrite);
                writer.flush();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects from server.
     */
    final synchronized void disconnect() {
        if (socket != null) {
            try {
                // Only the socket is cleared; readLine then returns null through its null-socket
                // check, and checkConnection reports false.
                socket.close();
                socket = null;
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks and determines if connected.
     * 
     * @return true if connected, otherwise false.
     */
    final synchronized boolean checkConnection() {
        boolean isConnected = false;
        if (socket != null && !socket.isClosed() && socket.isConnected()) {
            // Unread lines are discarded first so that the reply read next belongs to this "id"
            // request.
            drainResponses();
            writeLine("id");
            String response = readLine();
            if(!TextUtils.isEmpty(response))
            {
                if(!TextUtils.isEmpty(response) && response.contains("Free"))
                    freeServer = true;
                else
                    freeServer = false;
                // e.g. "Screencast Free abc" splits into three words, giving serverId "abc" and
                // freeServer true.
                String s[] = response.split(" ");
                serverId = s[s.length - 1];
            }
            // No reply means not connected, even when the socket itself is open.
            if (!TextUtils.isEmpty(response) && response.contains("Screencast")) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * Drains data from buffer;.
     */
    final synchronized void drainResponses() {
        String response;
        // Loops until readLine gives null or an empty line; null comes as soon as nothing is
        // ready, so this ends once the buffered input is used up.
        do {
            response = readLine();
        } while (!TextUtils.isEmpty(response));
    }

    /**
     * Reads a line from the buffer.
     * 
     * @return The data read from the buffer.
     */
    final synchronized String readLine() {
        String response = null;
        try {
            if (socket == null) {
                Log.e(logTag, "Socket is null, returning null");
            } else if (socket.isClosed()) {
                Log.e(logTag, "Socket is closed returning null");
            } else if (!socket.isConnected()) {
                Log.e(logTag, "Socket not connected, returning null");
            } else if (reader.ready()) {
                response = reader.readLine();
            }
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

}
