/*
 * Sends a subject and message to the CEO. onClick checks that both fields are not blank, then
 * posts them with the stored user_id as action messageCEO to the classroom services endpoint
 * through a POST_FEEDBACK CallAddr request. getWebResponse closes the loading dialog and shows the
 * server's message. It clears both fields only when success is 1, and an empty reply gives an
 * error dialog.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToCEO extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    TextView bk_icon, title;
    Toolbar header;
    EditText subject, description;
    CallAddr feedback_service;
    Button submit;
    TextView footer_txt, pageName;
    String sub, desc;
    TextView page_name;
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_ceo);

        header = findViewById(R.id.ceo_header);
        setSupportActionBar(header);
        // The header layout is installed as the action bar's custom view; the default title is
        // hidden and the text is set on its name view instead.
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Turns on the up arrow, handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBar);

        title = actionBar.findViewById(R.id.name);
        title.setText("Message to CEO");

        subject = findViewById(R.id.subject);
        // Padding values are in pixels, since setPadding takes raw pixel sizes.
        subject.setPadding(10, 10, 10, 10);
        description = findViewById(R.id.suggesstion);
        description.setPadding(10, 10, 10, 10);

        submit = findViewById(R.id.ceo_submit);
        submit.setPadding(10, 5, 10, 5);
        submit.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home acts as back; the item is then also passed to the superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ceo_submit) {
            // Subject is checked before description; each blank field shows its own toast, and the
            // return stops the send.
            if (subject.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(MessageToCEO.this, getString(R.string.error_missing_subject));
                return;
            }
            if (description.getText().toString().trim().length() == 0) {
                CommonUtilities.showToast(MessageToCEO.this, getString(R.string.error_reviews_suggestions));
                return;
            }

            // The trimmed text is what gets sent, so leading and trailing spaces never reach the
            // server.
            sub = subject.getText().toString().trim();
            desc = description.getText().toString().trim();

            FormBody.Builder body = new FormBody.Builder();

            body.add("action","messageCEO");
            body.add("user_id", SharedPrefManager.getPrefVal(MessageToCEO.this,"user_id"));
            body.add("subject",sub);
            body.add("message",desc);

            // Connectivity is checked only after validation; when offline a dialog is shown and
            // nothing is sent.
            if(NetworkStatus.getInstance(MessageToCEO.this).isConnectedToInternet()){
                feedback_service = new CallAddr(MessageToCEO.this /*context*/, CommonUtilities.getDomainTwoUrl(MessageToCEO.this) + "/app/classroom_b2b_services/mob_services_11.php" /*Url*/,
                        body /*values*/, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK /*ServiceType*/, this /*WebServiceResult Listener*/);
                CommonUtilities.showLoading(MessageToCEO.this,feedback_service /*context,Task*/,"Posting your message..." /*Progress Message*/,false, false);
                feedback_service.execute();
            }
            else{
                CommonUtilities.showDialog(MessageToCEO.this,getString(R.string.error_connectivity_heading),
                        getString(R.string.error_connectivity_details));

            }
        }
    }

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE serviceType, boolean service_status) {
        // The loading dialog is closed first, on every reply.
        CommonUtilities.hideLoading();
        if (!webResponse.isEmpty()) {
            switch (serviceType) {
                // Only POST_FEEDBACK replies are handled here.
                case POST_FEEDBACK:
                    try {
                        JSONObject jsonObject = new JSONObject(webResponse);
                        success = jsonObject.getInt("success");
                        // The server's message is shown for any success code; the fields are
                        // cleared only on 1, so the text stays for a retry otherwise.
                        CommonUtilities.showDialog(MessageToCEO.this, "", jsonObject.getString("message"));
                        if (success == 1) {
                            subject.setText("");
                            description.setText("");
                        }
                    } catch (JSONException e) {
                        CommonUtilities.sendErrorReport(this,serviceType,webResponse,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // An empty reply shows an error dialog whose button dismisses the shared
            // CommonUtilities dialog.
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.dialog.dismiss();
                }
            }, 1);
        }
    }
}
