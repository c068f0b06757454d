/*
 * Drives the leave screens against the server. User 101 is seeded with two leave records and user
 * 102 with none. Listing, the empty message, the offline retry, applying for leave and the form's
 * field checks are each covered in one scenario. The apply scenario relies on the server keeping
 * the new record in memory, so the reopened list shows three rows.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.ServerTest;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveStatusTest extends ServerTest {

    /**
     * Waits for an exact row count, not a minimum, so a list that loaded twice and showed
     * duplicates would time out.
     */
    private static RecyclerView awaitRows(LeaveStatus activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * The RecyclerView binds only rows it lays out, so the row is scrolled to and the test waits
     * until its view holder exists before reading a view inside it.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void userWithRecordsSeesOneRowPerRecord() {
        // Two rows because user 101's seed has two leaves; row 0 has status_val 1, which the
        // server maps to Approved.
        signIn("101");
        RecyclerView list = awaitRows(Robolectric.setupActivity(LeaveStatus.class), 2);
        assertEquals("Approved", rowText(list, 0, R.id.leave_status));
        // The second seeded leave starts and ends on the same day, so both sides of the en dash
        // show that date.
        assertEquals("2026-11-20 – 2026-11-20", rowText(list, 1, R.id.leave_dates));
    }

    @Test
    public void userWithNoneSeesTheServersMessage() {
        // User 102 has no leaves, so the server answers success 0 with its message, which the
        // screen is expected to show as given.
        signIn("102");
        TextView empty = Robolectric.setupActivity(LeaveStatus.class).findViewById(R.id.empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No leave record found", empty.getText().toString());
    }

    @Test
    public void offlineShowsNoNetworkAndATapLoadsOnceOnline() {
        signIn("101");
        // Going offline before setup means the first load sees no network and shows no_network at
        // once, without a request.
        setOnline(false);
        LeaveStatus activity = Robolectric.setupActivity(LeaveStatus.class);
        View noNetwork = activity.findViewById(R.id.no_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        setOnline(true);
        // The tap is expected to retry the load now that the network is back, and the row wait
        // confirms it reached the server.
        noNetwork.performClick();
        awaitRows(activity, 2);
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    @Test
    public void applyingAddsARecordThatLeaveStatusLists() {
        signIn("101");
        LeaveStatus status = Robolectric.setupActivity(LeaveStatus.class);
        status.findViewById(R.id.applyLeave).performClick();
        // The started intent is captured and passed to buildActivity so the form gets the same
        // extras the real navigation would give.
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(TutorApplyLeave.class.getName(), next.getComponent().getClassName());

        TutorApplyLeave form = Robolectric.buildActivity(TutorApplyLeave.class, next).setup().get();
        ((EditText) form.findViewById(R.id.from_date)).setText("2026-12-21");
        ((EditText) form.findViewById(R.id.to_date)).setText("2026-12-22");
        ((EditText) form.findViewById(R.id.leave_reason_input)).setText("Exam duty");
        form.findViewById(R.id.apply_submit).performClick();
        assertEquals("Leave applied for 2026-12-21 to 2026-12-22", awaitDialog());
        // Confirming the dialog is expected to reopen LeaveStatus; that intent is captured the
        // same way.
        CommonUtilities.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        next = shadowOf(form).getNextStartedActivity();
        // The server added the new leave with status_val 0 after the two seeded ones, so it is the
        // third row, at index 2, and reads Pending.
        RecyclerView list = awaitRows(Robolectric.buildActivity(LeaveStatus.class, next).setup().get(), 3);
        assertEquals("Pending", rowText(list, 2, R.id.leave_status));
    }

    @Test
    public void refusedOrMissingFieldsAreNamed() {
        signIn("101");
        TutorApplyLeave form = Robolectric.setupActivity(TutorApplyLeave.class);
        EditText from = form.findViewById(R.id.from_date), to = form.findViewById(R.id.to_date);
        // Empty fields are expected to be caught in order: from date, then to date, then reason,
        // each with its own toast.
        form.findViewById(R.id.apply_submit).performClick();
        assertEquals(form.getString(R.string.error_missing_from_date), ShadowToast.getTextOfLatestToast());
        from.setText("2026-12-22");
        form.findViewById(R.id.apply_submit).performClick();
        assertEquals(form.getString(R.string.error_missing_to_date), ShadowToast.getTextOfLatestToast());
        to.setText("2026-12-21");
        form.findViewById(R.id.apply_submit).performClick();
        assertEquals(form.getString(R.string.error_missing_reason), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.leave_reason_input)).setText("Exam duty");
        // The reversed range passes the form's own checks; the expected text is the server's
        // refusal from applyLeave.
        form.findViewById(R.id.apply_submit).performClick();
        assertEquals("The from date is after the to date", awaitDialog());
    }
}
