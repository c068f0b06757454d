/*
 * Shows the signed-in user's leave records in a list. onCreate wires the views to an empty
 * adapter, then executeQuery posts the stored user_id to the leave_record endpoint through a
 * CallAddr task, but only when a connection is present. The task reports back through
 * getWebResponse. That method hides the loading dialog and parses the details array into
 * LeaveStatusBean rows, which it shows in a fresh adapter, or it shows the server's text in the
 * empty view or the error message. Tapping the no-network image or the error message runs the same
 * load again, and applyLeave swaps this screen for TutorApplyLeave.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.adapter.LeaveStatusAdapter;
import com.qualario.android.poweredbyTCYOnline.customViews.DividerItemDecoration;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.models.LeaveStatusBean;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.Constants;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    /**
     * Holds the latest leave-record request; it is passed to showLoading together with the loading
     * dialog before it runs.
     */
    CallAddr Task;
    LeaveStatusAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Replaced with a new ArrayList on each successful response, so the adapter built in onCreate
     * keeps its own reference to the first, empty list.
     */
    List<LeaveStatusBean> list;
    /**
     * URL and body are rebuilt on every load, so each retry reads the current domain and user_id
     * again.
     */
    String URL;
    LayoutInflater inflater;
    FormBody.Builder body;
    Button apply_leave;
    /**
     * Shows the server's message when the reply is not a success and its success code is 0.
     */
    TextView empty;
    ImageView no_network;
    TextView error_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the up arrow, whose click arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        no_network = findViewById(R.id.no_network);
        // The no-network image and the error message both act as retry buttons through onClick.
        no_network.setOnClickListener(this);
        error_message = findViewById(R.id.error_message);
        error_message.setOnClickListener(this);

        list = new ArrayList<>();
        // An adapter is attached at once so the RecyclerView has one before any data arrives;
        // getWebResponse swaps in a new one later.
        adapter = new LeaveStatusAdapter(LeaveStatus.this, list);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(LeaveStatus.this));

        // The request starts during onCreate; its result arrives later through getWebResponse.
        executeQuery("load");
        apply_leave = findViewById(R.id.applyLeave);
        empty = findViewById(R.id.empty_view);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home behaves like the system back key; true is returned for every item,
                // including ones not handled here.
                super.onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the argument "load" (in any case) does anything; any other string is ignored.
     */
    private void executeQuery(String s) {

        if (s.equalsIgnoreCase("load")) {

            // Hides any earlier error before trying again.
            error_message.setVisibility(View.GONE);
            // When offline, no request is made; the no-network image replaces the list until the
            // user taps it.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

                URL = CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/leave_record";
                // user_id comes from shared preferences, where LoginActivity stores it after a
                // successful login.
                body = new FormBody.Builder()
                        .add("user_id", SharedPrefManager.getPrefVal(LeaveStatus.this, "user_id"));

                Task = new CallAddr(LeaveStatus.this, URL, body, CommonUtilities.SERVICE_TYPE.SERVICE_LEAVE_RECORDS, this);

                // The loading dialog is shown before execute so it is already visible while the
                // request runs; getWebResponse hides it.
                CommonUtilities.showLoading(LeaveStatus.this, Task, "Loading...", false, false);
                Task.execute();

                // The list is made visible as soon as the request starts, before any rows exist.
                no_network.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            } else {
                no_network.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            executeQuery("load");
        } else if(v.getId() == error_message.getId()){
            executeQuery("load");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean status) {

        // The loading dialog is closed first, on every response path.
        CommonUtilities.hideLoading();

        // An empty response goes to the error message at the bottom, which the user can tap to
        // retry.
        if (!response.isEmpty()) {

            if (CommonUtilities.checkSuccess(response)) {
                // A fresh list per response keeps rows from an earlier load from being shown
                // twice.
                list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LeaveStatusBean obj = new LeaveStatusBean();
                        JSONObject objDetails = jsonArray.getJSONObject(i);

                        // Every key is optional; a missing key leaves that bean field at its
                        // default. getInt on status_val throws if the value is not numeric, which
                        // ends the whole parse.
                        if (objDetails.has("fromdate")) {
                            obj.setFromdate(objDetails.getString("fromdate"));
                        }
                        if (objDetails.has("todate")) {
                            obj.setTodate(objDetails.getString("todate"));
                        }
                        if (objDetails.has("status")) {
                            obj.setStatus(objDetails.getString("status"));
                        }
                        if (objDetails.has("reason")) {
                            obj.setReason(objDetails.getString("reason"));
                        }
                        if (objDetails.has("batch_name")) {
                            obj.setBatch_name(objDetails.getString("batch_name"));
                        }
                        if (objDetails.has("status_val")) {
                            obj.setStatusVal(objDetails.getInt("status_val"));
                        }
                        if (objDetails.has("month")) {
                            obj.setMonthName(objDetails.getString("month"));
                        }
                        list.add(obj);
                    }
                    // A new adapter is attached only when at least one row was parsed; an empty
                    // details array leaves the earlier adapter in place.
                    if (!list.isEmpty()) {
                        adapter = new LeaveStatusAdapter(LeaveStatus.this, list);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(LeaveStatus.this));
                        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(LeaveStatus.this, R.drawable.line), false, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a success code of 0 changes the screen; any other code, or a missing
                    // key, leaves it as it was.
                    int success = jsonObject.getInt("success");
                    if (success == 0) {
                        empty.setVisibility(View.VISIBLE);
                        // The server message is rendered as HTML, so markup in it shows as
                        // formatting.
                        empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // An empty response hides both the list and the empty view and shows the error text,
            // which retries when tapped.
            error_message.setVisibility(View.VISIBLE);
            error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }
    }

    public void applyLeave(View view) {
        if(CommonUtilities._isNetworkAvailable(LeaveStatus.this)) {
            // finish runs first so that going back from TutorApplyLeave does not return to this
            // list.
            finish();
            startActivity(new Intent(this, TutorApplyLeave.class));
        } else {
            // When offline the user stays here and gets a snackbar anchored to the list.
            CommonUtilities.showSnack(recyclerView, Constants.NO_NETWORK);
        }
    }
}
