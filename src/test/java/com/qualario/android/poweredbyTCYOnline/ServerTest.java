/*
 * Base for Robolectric tests that run the app against an in-process AppServer. Before each test it
 * starts the server, points both domain URL preferences at it and clears the shared static dialog;
 * after each test it stops the server. Subclasses drive activities, then check the screen through
 * await, awaitDialog and snackbar, which idle the main looper so that replies from the server can
 * reach the UI first. setOnline swaps the shadowed active network between none and the saved one.
 */
package com.qualario.android.poweredbyTCYOnline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the server replacement on a free port, points the app's two server settings at it and waits for replies. */
public abstract class ServerTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppServer server;
    private NetworkInfo network;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; server.port() then reads the port actually
        // bound, which is why the URL is built after start.
        server = AppServer.start(0);
        setServer("http://127.0.0.1:" + server.port());
        // The dialog field is static and outlives a test, so without this a dialog left by an
        // earlier test would satisfy awaitDialog at once.
        CommonUtilities.dialog = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void setServer(String url) {
        SharedPrefManager.setPrefVal(app, "domain_one_url", url);
        SharedPrefManager.setPrefVal(app, "domain_two_url", url);
    }

    /** Stores the id that login stores for the user (its user_id). */
    protected void signIn(String userId) {
        SharedPrefManager.setPrefVal(app, "user_id", userId);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The first call saves the real network info, so that setOnline(true) can restore it after
        // an offline call has set it to null.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Idles the main looper, where replies arrive, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time; the condition is always checked after an
        // idle, so the assertion fails only if it still fails past the deadline.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The short sleep gives the server thread time to answer before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the dialog that the screen shows, once it shows. */
    protected static String awaitDialog() {
        await(() -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        return shadowOf(CommonUtilities.dialog).getMessage().toString();
    }

    protected static String snackbar(Activity activity) {
        // Idling first runs any posted work that shows the snackbar; with no snackbar_text view
        // the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
