/*
 * Sends the command, its request data and three attachment strings as a form-encoded POST to
 * AppData.serverUrl on a worker thread, while the calling thread blocks in join. It then toasts
 * the server's answer through MainActivity.showMessage. The worker and the caller share only the
 * one-slot answer array, which stays null if any step fails, and that null becomes a false return.
 * sendRequest reads its parameters, not the command and requestData fields.
 */
package com.pelterel.baabbad;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the order server: a command and its data, a string of KEY:value pairs joined by
 * commas.
 */
public class ServiceRequest {
    public String command;
    public String requestData;

    /**
     * Posts the command, its data and the three attachments (Base64 JPEGs, or "0" / "---") to
     * AppData.serverUrl, form-encoded in UTF-8, and shows the server's answer. Android refuses
     * network calls on the main thread, so the post runs on its own thread and the caller waits
     * for it. Returns false when the server can't be reached.
     */
    public boolean sendRequest(View v, final String command, final String requestData,
                               final String att0, final String att1, final String att2) {
        // A one-element array lets the anonymous Runnable hand back its result. join guarantees
        // the caller sees the write.
        final String[] answer = new String[1];
        Thread postThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Each value is URL-encoded, so commas, colons and non-ASCII text arrive
                    // intact; a space becomes "+". A null argument throws here, is caught, and
                    // leads to a false return.
                    String body = "command=" + URLEncoder.encode(command, "UTF-8")
                            + "&requestData=" + URLEncoder.encode(requestData, "UTF-8")
                            + "&att0=" + URLEncoder.encode(att0, "UTF-8")
                            + "&att1=" + URLEncoder.encode(att1, "UTF-8")
                            + "&att2=" + URLEncoder.encode(att2, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppData.serverUrl).openConnection();
                    // A connection attempt longer than 10 s, or a read longer than 30 s, throws,
                    // leaves answer null, and yields false.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // Enabling output turns the request into a POST carrying the body.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // the server's error answers are shown like the others
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // The body is decoded only after all of it is read, so a multi-byte UTF-8
                    // character split across two 4096-byte reads is not broken.
                    for (int n; (n = in.read(buffer)) > 0; )
                        received.write(buffer, 0, n);
                    in.close();
                    answer[0] = received.toString("UTF-8");
                } catch (Exception e) {
                    // Any failure, including no answer stream, only prints and leaves answer null.
                    System.err.println(e);
                }
            }
        });
        postThread.start();
        try {
            // The caller, usually the UI thread, waits here for up to the connect and read
            // timeouts.
            postThread.join();
        } catch (InterruptedException e) {
            // On interruption, false is returned without waiting further, while the worker thread
            // keeps running.
            return false;
        }
        if (answer[0] == null)
            return false;
        // An answer reaching this point came from the server, including error-status bodies, so it
        // is shown and counts as success.
        MainActivity.showMessage(answer[0]);
        return true;
    }
}
