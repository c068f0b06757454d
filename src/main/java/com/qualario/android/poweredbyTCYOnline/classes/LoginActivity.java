/*
 * Signs a user in. onClick reads and trims the username and password and checks that both are
 * filled. It then posts them, with the FCM token and device id, to the classroom services endpoint
 * as a LOGIN CallAddr request. getWebResponse copies the returned profile and feature flags into
 * SharedPrefManager. For user_type 0 or 1, init records the app version and continueToDashboard
 * opens B2bDashboard or ClassroomDashboard and finishes this screen. Failures show a dialog or a
 * toast, and onDestroy dismisses any dialog that is still open.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.customViews.CustomTextviews;
import com.qualario.android.poweredbyTCYOnline.customViews.ShowHidePasswordEditText;
import com.qualario.android.poweredbyTCYOnline.database.DBHelper;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    /**
     * Anchor view for the validation snackbars in onClick.
     */
    RelativeLayout parent;
    CustomTextviews email_txt_icon, passwrd_txt_icon;
    TextView login_txt, forgot_pswrd;
    EditText username;
    ShowHidePasswordEditText passwrd;
    Button submit_btn;
    /**
     * userNameString is kept after the request so the success path can save what the user typed as
     * user_name.
     */
    String userNameString, passwordString;
    CallAddr service;
    /**
     * Read from the response; 0 leads to B2bDashboard and 1 to ClassroomDashboard, and any other
     * value goes nowhere.
     */
    int user_type;
    FormBody.Builder parameters;
    String name, colour, center_logo, user_id, center_name, assign_course;
    String beta_id = "";
    int course_assigned;
    String profile_pic;
    public static DBHelper dbhelper;
    /**
     * success code of the last login reply; 0 means the server refused the login.
     */
    int success;
    private String client_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        parent = findViewById(R.id.parent);
        email_txt_icon = findViewById(R.id.user_icon_txt);
        passwrd_txt_icon = findViewById(R.id.pswrd_icon_txt);

        login_txt = findViewById(R.id.login_txt);
        forgot_pswrd = findViewById(R.id.forgot_pswrd);

        username = findViewById(R.id.username);
        passwrd = findViewById(R.id.password);

        submit_btn = findViewById(R.id.login_btn);

        //Font SetUP
        CommonUtilities.setTypeface(this,email_txt_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN,Typeface.NORMAL);
        CommonUtilities.setTypeface(this,passwrd_txt_icon,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN,Typeface.NORMAL);
        CommonUtilities.setTypeface(this,login_txt,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.BEBAS,Typeface.NORMAL);
        CommonUtilities.setTypeface(this,forgot_pswrd,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.BEBAS,Typeface.NORMAL);

        // The underline flag is ORed in so the paint flags the view already has are kept.
        forgot_pswrd.setPaintFlags(forgot_pswrd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        submit_btn.setOnClickListener(this);
        forgot_pswrd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn: {

                CommonUtilities.hideKeyboard(LoginActivity.this);
                userNameString = username.getText().toString().trim();
                passwordString = passwrd.getText().toString().trim();

                // Parameters are built before validation but are sent only from the final branch
                // below.
                parameters = new FormBody.Builder();
                parameters.add("action","classlogin");
                parameters.add("username",userNameString);
                // The username is sent under both username and user_name.
                parameters.add("user_name",userNameString);
                parameters.add("password",passwordString);
                // regId is whatever fcm_token value is saved in shared preferences at this moment.
                parameters.add("regId", SharedPrefManager.getPrefVal(LoginActivity.this, "fcm_token"));
                parameters.add("device_id",CommonUtilities.deviceID(this));

                // Both blank is checked first, then each field, so each tap gives exactly one
                // message.
                if (userNameString.trim().equals("") && passwordString.trim().equals("")) {
                    Snackbar.make(parent, "Enter Required Details", Snackbar.LENGTH_SHORT).show();
                } else if (userNameString.trim().equals("")) {
                    Snackbar.make(parent, "Enter Username", Snackbar.LENGTH_SHORT).show();
                } else if (passwordString.trim().equals("")) {
                    Snackbar.make(parent, "Enter Password", Snackbar.LENGTH_SHORT).show();
                } else {
                    if(NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()){
                        // temp_username is saved before the request, whatever the login result
                        // turns out to be.
                        SharedPrefManager.setPrefVal(LoginActivity.this,"temp_username",userNameString.trim());
                        service = new CallAddr(LoginActivity.this /*context*/, CommonUtilities.getDomainTwoUrl(LoginActivity.this) + "/app/classroom_b2b_services/mob_services_11.php" /*Url*/,
                                parameters /*values*/, CommonUtilities.SERVICE_TYPE.LOGIN /*ServiceType*/, this /*WebServiceResult Listener*/);
                        // The loading dialog shown here is closed in getWebResponse, or in
                        // continueToDashboard on success.
                        CommonUtilities.showLoading(LoginActivity.this,service /*context,Task*/,"Loading..." /*Progress Message*/,false, false);
                        service.execute();
                    }
                    else{
                        // When offline, a connectivity dialog is shown and no request is made.
                        CommonUtilities.showDialog(LoginActivity.this,getString(R.string.error_connectivity_heading),
                                getString(R.string.error_connectivity_details));

                    }
                }
            }
            break;

            case R.id.forgot_pswrd:
                // Forgot password only shows an information dialog; nothing is sent.
                CommonUtilities.showDialog(LoginActivity.this,"Information","To retreive your password contact your Coaching Centre Admin");
                break;
        }
    }


    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE serviceType, boolean service_status) {
        // Only LOGIN replies are handled; any other service type is ignored.
        switch (serviceType) {

            case LOGIN:
                if (!webResponse.isEmpty()) {
                    try {

                        JSONObject jsonObject = new JSONObject(webResponse);
                        success = jsonObject.getInt("success");
                        // On success 0, the loading dialog and any open dialog are closed before
                        // the server's message is shown.
                        if (success == 0) {
                            CommonUtilities.hideLoading();
                            CommonUtilities.hideDialog();
                            CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
                        } else {
                            // user_id and beta_id are saved as soon as they are present, before
                            // the required keys below are read.
                            if (jsonObject.has("user_id")) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", jsonObject.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(LoginActivity.this, "user_id"));
                            }

                            if (jsonObject.has("beta_id")) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "beta_id", jsonObject.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(LoginActivity.this, "beta_id"));
                            }
                            // Each of these getters throws JSONException if its key is missing.
                            // That jumps to the catch with a toast and an error report, while the
                            // values saved above stay written and no screen change happens.
                            user_type = jsonObject.getInt("user_type");
                            name = jsonObject.getString("name");
                            colour = jsonObject.getString("colour");
                            center_logo = jsonObject.getString("center_logo");
                            user_id = jsonObject.getString("user_id");
                            center_name = jsonObject.getString("center_name");
                            beta_id = jsonObject.getString("beta_id");
                            profile_pic = jsonObject.getString("profile_pic");
                            assign_course = jsonObject.getString("assign_course");
                            course_assigned = jsonObject.getInt("course_assigned");
                            client_id = jsonObject.getString("client_id");
                            // Feature flags are saved only when present; an absent key keeps
                            // whatever value an earlier login stored.
                            if (jsonObject.has("home_menu")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "home_menu", jsonObject.getInt("home_menu"));
                            }
                            if (jsonObject.has("show_gk")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_gk", jsonObject.getInt("show_gk"));
                            }
                            if (jsonObject.has("show_scan")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_scan", jsonObject.getInt("show_scan"));
                            }
                            if (jsonObject.has("show_e_book")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_e_book", jsonObject.getInt("show_e_book"));
                            }
                            if (jsonObject.has("show_doubt")) {
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "show_doubt", jsonObject.getInt("show_doubt"));
                            }
                            if (jsonObject.has("attendance")) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "attendance", jsonObject.getString("attendance"));
                            }

                            // Only user types 0 and 1 get their profile saved and continue; for
                            // any other type nothing more happens here.
                            if (user_type == 0 || user_type == 1) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                SharedPrefManager.setPrefVal(this, "center_name", center_name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                // user_id is written a second time, now from the value read above.
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                // user_type is saved so that continueToDashboard can read it back
                                // and pick the screen.
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "beta_id", beta_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                // user_name is the trimmed text the user typed, not a value from
                                // the response.
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", userNameString);
                                init();

                            }

                        }
                    }  catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showToast(this,getString(R.string.error_somethign_went_wrong));
                        CommonUtilities.sendErrorReport(this,serviceType,webResponse,e);
                    }  catch (Exception e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showToast(this,getString(R.string.error_somethign_went_wrong));
                    }
                } else {
                    // An empty reply closes the loading dialog and opens an error dialog whose
                    // button dismisses it.
                    CommonUtilities.hideLoading();
                    CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the shared dialog held in CommonUtilities.
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog or loader that is still open before the activity goes away.
        CommonUtilities.hideDialog();
        CommonUtilities.hideLoading();
        super.onDestroy();
    }

    /**
     * Stores the current app version under appVersion, then moves on to the dashboard.
     */
    private void init() {
        CommonUtilities._Log(CommonUtilities.logs.e, "SplashScreen", "init called");
        final int currVer = CommonUtilities.getAppVersion(getApplicationContext());
        SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");

        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", currVer);
        continueToDashboard();
    }

    private void continueToDashboard() {
        // Closes the loading dialog opened when the login request started.
        CommonUtilities.hideLoading();


        // Reads back the user_type that getWebResponse has just saved.
        int UserType = SharedPrefManager.getIntPrefVal(LoginActivity.this,"user_type");

        if (UserType==0) {
            startActivity(new Intent(LoginActivity.this,B2bDashboard.class));
           // finish removes the login screen, so back from the dashboard does not return to it.
           finish();
        }
        else
        if (UserType==1) {
            startActivity(new Intent(LoginActivity.this,ClassroomDashboard.class));
            finish();
        }
        else {
            // An unmatched type is only logged, and the user stays on the login screen.
            CommonUtilities._Log(CommonUtilities.logs.e,"Error","user_type dont match");
        }

    }
}
