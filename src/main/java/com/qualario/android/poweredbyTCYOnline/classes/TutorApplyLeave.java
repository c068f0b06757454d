/*
 * Collects a from date, a to date and a reason, checks that each is filled in, and posts them with
 * the stored user id to the apply_leave service through CallAddr. The reply comes back to
 * getWebResponse, which closes the loader and shows either the server's message or a generic
 * error. When the server reports success, the dialog's button opens LeaveStatus and closes this
 * form, so back does not return to it.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/** The apply-for-leave form that LeaveStatus opens; on success it returns to LeaveStatus. */
public class TutorApplyLeave extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    EditText fromdate, todate, reason;
    Button submit;
    /**
     * The request in flight; showLoading ties the loader's cancel to it.
     */
    CallAddr apply_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave);

        setSupportActionBar(findViewById(R.id.apply_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Apply Leave");

        fromdate = findViewById(R.id.from_date);
        todate = findViewById(R.id.to_date);
        reason = findViewById(R.id.leave_reason_input);
        submit = findViewById(R.id.apply_submit);
        submit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the header behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_submit) {
            // Fields are checked in screen order, and the first empty one stops the submit with
            // its own toast; trimming makes a field of only spaces count as empty.
            if (fromdate.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(TutorApplyLeave.this, getString(R.string.error_missing_from_date));
                return;
            }
            if (todate.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(TutorApplyLeave.this, getString(R.string.error_missing_to_date));
                return;
            }
            if (reason.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(TutorApplyLeave.this, getString(R.string.error_missing_reason));
                return;
            }

            // The values are sent trimmed, matching what was checked; an unset user_id is sent as
            // an empty string.
            FormBody.Builder body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(TutorApplyLeave.this, "user_id"));
            body.add("fromdate", fromdate.getText().toString().trim());
            body.add("todate", todate.getText().toString().trim());
            body.add("reason", reason.getText().toString().trim());

            // Without a network, no request is built and only the connectivity dialog shows.
            if (NetworkStatus.getInstance(TutorApplyLeave.this).isConnectedToInternet()) {
                apply_service = new CallAddr(TutorApplyLeave.this, CommonUtilities.getDomainTwoUrl(TutorApplyLeave.this) + "/app/k12/K12_TA.php/apply_leave",
                        body, CommonUtilities.SERVICE_TYPE.APPLY_LEAVE, this);
                // The loader can't be cancelled by back or an outside touch, so it stays until
                // getWebResponse hides it.
                CommonUtilities.showLoading(TutorApplyLeave.this, apply_service, "Applying...", false, false);
                apply_service.execute();
            } else {
                CommonUtilities.showDialog(TutorApplyLeave.this, getString(R.string.error_connectivity_heading),
                        getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE serviceType, boolean service_status) {
        CommonUtilities.hideLoading();
        // An empty reply carries no JSON to parse, so it gets the generic dialog here instead of
        // an error report.
        if (webResponse.isEmpty()) {
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(webResponse);
            // The message is read before success, so a reply without a message field goes to the
            // error report even when success is 1.
            String message = jsonObject.getString("message");
            if (jsonObject.getInt("success") == 1) {
                CommonUtilities.showDialog(this, "", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed here because the button's own listener doesn't close the
                        // dialog; then the status list replaces this form.
                        CommonUtilities.dialog.dismiss();
                        startActivity(new Intent(TutorApplyLeave.this, LeaveStatus.class));
                        finish();
                    }
                }, 1);
            } else {
                CommonUtilities.showDialog(this, "", message);
            }
        } catch (JSONException e) {
            // A reply that isn't JSON, or that lacks success or message, is reported to the server
            // and no dialog is shown; the loader is already hidden.
            CommonUtilities.sendErrorReport(this, serviceType, webResponse, e);
        }
    }
}
