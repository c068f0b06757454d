/*
 * Checks login against the server's seeded users and the dashboard's buttons. A right login must
 * store the session values and open the dashboard that matches the user's user_type: 0 for user
 * 101, 1 for user 102. Wrong credentials, an unknown server path and no network each have their
 * own dialog, while empty fields give snackbars without any request.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.ServerTest;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /**
     * Clearing the static dialog before each click matters because one test logs in several times,
     * and awaitDialog must wait for this attempt's dialog.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        CommonUtilities.dialog = null;
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    private static boolean loaderShowing() {
        // True while any progress dialog shown so far is still showing, used to check that the
        // loader is dismissed on each outcome.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void rightLoginStoresTheSessionAndOpensTheDashboard() {
        LoginActivity activity = login("asha", "asha123");
        await(activity::isFinishing);
        assertEquals("101", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("9001", SharedPrefManager.getPrefVal(app, "beta_id"));
        assertEquals("Asha Rao", SharedPrefManager.getPrefVal(app, "name"));
        assertEquals("2041", SharedPrefManager.getPrefVal(app, "assign_course"));
        // The password preference is expected to read as empty, so the password must not be kept
        // after login.
        assertEquals("", SharedPrefManager.getPrefVal(app, "password"));
        assertEquals(B2bDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // User 102 has user_type 1 on the server, which is expected to lead to ClassroomDashboard
        // instead of B2bDashboard.
        activity = login("ravi", "ravi123");
        await(activity::isFinishing);
        assertEquals("102", SharedPrefManager.getPrefVal(app, "user_id"));
        assertFalse(loaderShowing());
        assertEquals(ClassroomDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalAndFailuresShowTheirDialogs() {
        login("asha", "wrong");
        // The server answers success 0 with this message, and the dialog is expected to show it as
        // given.
        assertEquals("Invalid username or password", awaitDialog());

        // With the "/missing" prefix every path matches nothing on the server, which answers 404,
        // so the app is expected to show its generic failure text.
        setServer("http://127.0.0.1:" + server.port() + "/missing");
        login("asha", "asha123");
        assertEquals("Something went wrong. Please try later", awaitDialog());
        assertFalse(loaderShowing());

        setOnline(false);
        login("asha", "asha123");
        assertEquals(app.getString(R.string.error_connectivity_details), awaitDialog());
    }

    @Test
    public void emptyFieldsGiveTheirSnackbars() {
        // Each empty-field case is expected to be stopped before any request, with a different
        // snackbar for both fields, only the username or only the password empty.
        assertEquals("Enter Required Details", snackbar(login("", "")));
        assertEquals("Enter Username", snackbar(login("", "asha123")));
        assertEquals("Enter Password", snackbar(login("asha", "")));
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        // The assign_course value is expected to become the Online Test intent's link extra.
        SharedPrefManager.setPrefVal(app, "assign_course", "2041");
        B2bDashboard dashboard = Robolectric.setupActivity(B2bDashboard.class);
        int[] buttons = {R.id.open_leave_status, R.id.open_message_ceo, R.id.open_test_history, R.id.open_online_test};
        Class<?>[] screens = {LeaveStatus.class, MessageToCEO.class, TestHistoryTabList.class, TestPlatformWebView.class};
        Intent started = null;
        // Buttons and screens are paired by index; after the loop, started holds the intent of the
        // last button, Online Test, which the extras below check.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals("2041", started.getStringExtra("link"));
        assertEquals("Online Test", started.getStringExtra("header_text"));
        assertEquals(1, started.getIntExtra("get_auto_login", 0));
    }
}
