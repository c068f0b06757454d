/*
 * Sends messages to the CEO through the form and checks what the server recorded. A sent message
 * is kept by the server as {user_id, subject, message} and the fields are cleared. Blank fields
 * are expected to be stopped with toasts before any request. A refusal from the server shows its
 * message and keeps the fields.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageToCEOTest extends ServerTest {

    private MessageToCEO send(String subject, String message) {
        MessageToCEO activity = Robolectric.setupActivity(MessageToCEO.class);
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.suggesstion)).setText(message);
        activity.findViewById(R.id.ceo_submit).performClick();
        return activity;
    }

    private static String text(MessageToCEO activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aSentMessageReachesTheServerAndClearsTheFields() {
        signIn("101");
        MessageToCEO activity = send("Timetable", "Please add a Saturday batch.");
        // The server's reply names the user's centre, which for user 101 is North Centre.
        assertEquals("Your message has been sent to the CEO of North Centre", awaitDialog());
        assertArrayEquals(new String[]{"101", "Timetable", "Please add a Saturday batch."}, server.messages.get(0));
        assertEquals("", text(activity, R.id.subject));
        assertEquals("", text(activity, R.id.suggesstion));
    }

    @Test
    public void emptyFieldsGiveTheirToasts() {
        signIn("101");
        // A subject of one space is expected to count as missing, so blanks must be trimmed before
        // the check.
        send(" ", "Hello");
        assertEquals(app.getString(R.string.error_missing_subject), ShadowToast.getTextOfLatestToast());
        send("Hello", "");
        assertEquals(app.getString(R.string.error_reviews_suggestions), ShadowToast.getTextOfLatestToast());
        // An empty list proves neither blank case reached the server.
        assertTrue(server.messages.isEmpty());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndKeepsTheFields() {
        // "0" matches no seeded user id, so the server answers success 0 with Unknown user.
        signIn("0");
        MessageToCEO activity = send("Timetable", "Hello");
        assertEquals("Unknown user", awaitDialog());
        assertEquals("Timetable", text(activity, R.id.subject));
    }
}
