/*
 * Shared Robolectric helpers. They start MainActivity, replay the intent it started into a fresh
 * AddOrderByCateActivity, and drive that screen's views by id. An optional embedded HTTP server on
 * a free local port records each posted form as a map and answers "answer to " plus the command.
 * Tests call startServer before opening the screen, read received to see what was sent, and rely
 * on the @After method to stop the server.
 */
package com.pelterel.baabbad;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.robolectric.Robolectric;

/** Opens the order screen as the app does, through MainActivity, and records what reaches the server. */
abstract class OrderScreenTestBase {
    /** Stands for one of the phone's own providers, of which the app only queries. */
    abstract static class QueryProvider extends ContentProvider {
        /**
         * Returning true marks the provider as ready, so queries reach the subclass.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    MainActivity main;
    AddOrderByCateActivity screen;
    HttpServer server;
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    /** A server on 127.0.0.1 that the app is pointed at; it answers "answer to " and the command. */
    void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is then read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            // The body is split on '&' and then on the first '='. URLDecoder turns "+" back into
            // spaces, so "a+b" is recorded as "a b".
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], UTF_8));
            }
            received.add(form);
            byte[] answer = ("answer to " + form.get("command")).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // serverUrl is static, so it keeps pointing here after the server stops; a later test that
        // skips startServer posts to a closed port.
        AppData.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once. Tests that never started one leave the field
        // null.
        if (server != null) server.stop(0);
    }

    /** Starts the app and taps the category at this position of its list. */
    void openCategory(int position) {
        // setup runs create, start and resume, so onCreate loads the asset tables before the tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listViewCategories)).performItemClick(null, position, position);
        // The screen is built from the very intent MainActivity started, so it sees the real
        // category extras.
        Intent orderIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(AddOrderByCateActivity.class, orderIntent).setup().get();
        // Runs posted main-looper work, such as spinner selection callbacks, before the test looks
        // at the screen.
        idle();
    }

    void openProduct(int categoryPosition, String productId) {
        openCategory(categoryPosition);
        choose(R.id.spinnerProduct, productId + ":");
    }

    /** Selects the spinner entry that starts with this text. */
    void choose(int spinnerId, String start) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching entry is selected in turn, so the last one that starts with the text
            // wins. Selection without animation stays synchronous.
            if (spinner.getItemAtPosition(i).toString().startsWith(start)) spinner.setSelection(i, false);
        }
        idle();
    }

    <T extends View> T view(int id) {
        // Generic, so callers get the view type they assign to without a cast.
        return screen.findViewById(id);
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    CharSequence error(int id) {
        return ((TextView) view(id)).getError();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is how listeners fired by clicks and
        // selections complete.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
