/*
 * Opens the test platform screen the way the dashboard does and checks what it loads. With
 * auto-login, the screen asks the server for a login link built for the stored user and exam,
 * loads it, and shows or hides its header from the reply's is_header. A link given without
 * auto-login loads directly. Unknown users, a failing link request and no network each show their
 * own state, and the page's JavaScript bridge and the home menu item close or leave the screen.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.ServerTest;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestPlatformWebViewTest extends ServerTest {

    /** Opens the test platform as the dashboard's Online Test button does. */
    private TestPlatformWebView openFromDashboard() {
        // The course 2041 becomes the intent's link extra, which the server receives as the exam
        // id.
        SharedPrefManager.setPrefVal(app, "assign_course", "2041");
        B2bDashboard dashboard = Robolectric.setupActivity(B2bDashboard.class);
        dashboard.findViewById(R.id.open_online_test).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(TestPlatformWebView.class, intent).setup().get();
    }

    private static String awaitLoadedUrl(TestPlatformWebView activity) {
        WebView web = activity.findViewById(R.id.webview);
        // Waits because the page URL is known only after the server's login-link reply arrives.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void autoLoginLoadsTheServersLinkAndItsHeaderSetting() {
        signIn("101");
        TestPlatformWebView activity = openFromDashboard();
        // The server builds the link from the Host header it received, plus /test/ and the exam
        // id, with the user id as a query parameter.
        assertEquals("http://127.0.0.1:" + server.port() + "/test/2041?user_id=101", awaitLoadedUrl(activity));
        // User 101 has is_header 0 and user 102 has is_header 1; the screen is expected to show
        // the header for 0 and hide it for 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_header).getVisibility());

        signIn("102");
        activity = openFromDashboard();
        awaitLoadedUrl(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.web_header).getVisibility());
    }

    @Test
    public void withoutAutoLoginTheLinkLoadsDirectly() {
        // Without get_auto_login the link extra is expected to load as given, with no request for
        // a login link.
        Intent intent = new Intent(app, TestPlatformWebView.class).putExtra("link", "http://127.0.0.1/page");
        TestPlatformWebView activity = Robolectric.buildActivity(TestPlatformWebView.class, intent).setup().get();
        assertEquals("http://127.0.0.1/page", awaitLoadedUrl(activity));
    }

    @Test
    public void refusalEmptyReplyAndOfflineShowTheirStates() {
        signIn("0");
        TextView wrong = openFromDashboard().findViewById(R.id.something_wrong_txt);
        await(() -> wrong.getVisibility() == View.VISIBLE);
        assertEquals("Unknown user", wrong.getText().toString());

        // Only domain_one_url is moved, so the login-link request gets a 404 while domain_two_url
        // still reaches the server; the test waits for the error report to arrive there.
        SharedPrefManager.setPrefVal(app, "domain_one_url", "http://127.0.0.1:" + server.port() + "/missing");
        TextView failed = openFromDashboard().findViewById(R.id.something_wrong_txt);
        await(() -> failed.getVisibility() == View.VISIBLE && !server.errorReports.isEmpty());
        // The report is expected to name the service that failed and to carry the request that was
        // sent.
        assertEquals("USER_LOGIN_LINK", server.errorReports.get(0).get("service"));
        assertTrue(server.errorReports.get(0).containsKey("request_data"));

        setOnline(false);
        // Offline, the no-network view is expected as soon as setup ends, without waiting.
        assertEquals(View.VISIBLE, openFromDashboard().findViewById(R.id.no_network).getVisibility());
    }

    @Test
    public void pageBridgeClosesAndHomeOpensTheDashboard() {
        signIn("101");
        TestPlatformWebView activity = openFromDashboard();
        awaitLoadedUrl(activity);
        shadowOf(activity).clickMenuItem(R.id.action_home);
        assertEquals(B2bDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        WebView web = activity.findViewById(R.id.webview);
        ((TestPlatformWebView.AndroidJSInterface) shadowOf(web).getJavascriptInterface("ANDROID_FUNCTION")).BACKBUTTONPRESS();
        assertTrue(activity.isFinishing());
    }
}
