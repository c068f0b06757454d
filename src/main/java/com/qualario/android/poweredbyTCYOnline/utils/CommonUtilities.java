/*
 * Static helpers the screens share: server addresses from stored settings, one loader and one
 * message dialog, and reading the success and message fields of JSON replies. They also report
 * failed replies to the server and handle fonts, the keyboard, the device id, the app version and
 * the encrypted login-link body. The loader and dialog live in static fields, so showing one
 * replaces any earlier one, and hideLoading closes whichever is current. The server-address
 * helpers read SharedPrefManager, whose unset value is an empty string, and fall back to string
 * resources.
 */
package com.qualario.android.poweredbyTCYOnline.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonUtilities {

    /**
     * Tags each request so that the listener and the error report know which call a reply belongs
     * to.
     */
    public enum SERVICE_TYPE {LOGIN, SERVICE_LEAVE_RECORDS, APPLY_LEAVE, POST_FEEDBACK, HISTORY_TAB, TEST_HISTORY, USER_LOGIN_LINK}

    public enum VIEW_TYPE {TEXTVIEW}

    public enum TYPE_FACE {ICON_FONT_LOGIN, BEBAS}

    public enum logs {e}

    private static final String SOMETHING_WRONG = "Something went wrong. Please try later";

    /** The message dialog on screen, if any. */
    public static AlertDialog dialog;
    /**
     * The loader on screen, or null; one at a time across all screens.
     */
    private static ProgressDialog loading;

    public static void _Log(logs type, String tag, String message) {
        if (type == logs.e) {
            Log.e(tag, message);
        }
    }

    /** The server of the test platform: the stored domain_one_url setting, else the resource. */
    public static String getDomainOneUrl(Context context) {
        String url = SharedPrefManager.getPrefVal(context, "domain_one_url");
        // An unset setting reads as an empty string, which selects the resource.
        return url.isEmpty() ? context.getString(R.string.domain_one_url) : url;
    }

    /** The server of the classroom services: the stored domain_two_url setting, else the resource. */
    public static String getDomainTwoUrl(Context context) {
        String url = SharedPrefManager.getPrefVal(context, "domain_two_url");
        return url.isEmpty() ? context.getString(R.string.domain_two_url) : url;
    }

    /** Shows the loader; cancelling it cancels the task. */
    public static void showLoading(Context context, final CallAddr task, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        showLoading(context, message, cancelable);
        // Set only after the loader exists, since the two-argument form creates it.
        loading.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // cancel(true) interrupts the request and, by AsyncTask's rules, skips onPostExecute, so
        // the listener gets no reply.
        loading.setOnCancelListener(d -> task.cancel(true));
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        // Closes any earlier loader first, so only one is ever tracked.
        hideLoading();
        loading = ProgressDialog.show(context, "", message, true, cancelable);
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared in every case, so calling this twice is harmless.
        loading = null;
    }

    public static void hideGifLoading() {
        hideLoading();
    }

    public static void showDialog(Context context, String title, String message) {
        // Closes the previous dialog before the field is replaced.
        hideDialog();
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /** A message dialog whose button runs the listener; every caller passes type 1, the one-button dialog. */
    public static void showDialog(Context context, String title, String message, View.OnClickListener listener, int type) {
        showDialog(context, title, message);
        // Setting the button's listener directly replaces the dialog's dismiss on click, so the
        // listener must dismiss dialog itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public static void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnack(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void noNetwork(View view) {
        showSnack(view, Constants.NO_NETWORK);
    }

    public static boolean checkSuccess(String response) {
        try {
            // Anything but a JSON object with an integer success of 1 is false: an empty reply,
            // plain text, a missing key or success 0.
            return new JSONObject(response).getInt("success") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static String checkErrorMessage(String response) {
        try {
            // An empty reply, or one without a message, gives SOMETHING_WRONG.
            return new JSONObject(response).getString("message");
        } catch (Exception e) {
            return SOMETHING_WRONG;
        }
    }

    public static boolean _isNetworkAvailable(Context context) {
        return NetworkStatus.getInstance(context).isConnectedToInternet();
    }

    public static void sendErrorReport(Context context, SERVICE_TYPE serviceType, String response, Exception e) {
        sendErrorReport(context, serviceType, null, response, e);
    }

    /** Posts what went wrong to the error report service, without waiting for an answer. */
    public static void sendErrorReport(Context context, SERVICE_TYPE serviceType, FormBody.Builder request, String response, Exception e) {
        // The report carries the service tag, the raw reply and the exception text.
        FormBody.Builder report = new FormBody.Builder().add("action", "error_report")
                .add("service", serviceType.name()).add("response", response).add("exception", String.valueOf(e));
        // Each field of the failed request is copied with a request_ prefix, so user_id arrives as
        // request_user_id.
        if (request != null) {
            FormBody sent = request.build();
            for (int i = 0; i < sent.size(); i++) {
                report.add("request_" + sent.name(i), sent.value(i));
            }
        }
        Request post = new Request.Builder().url(getDomainTwoUrl(context) + "/app/common_services/error_report.php").post(report.build()).build();
        // Queued on OkHttp's own threads; the caller doesn't wait, and a failure is only logged.
        CallAddr.client.newCall(post).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                _Log(logs.e, "ErrorReport", String.valueOf(ex));
            }

            @Override
            public void onResponse(Call call, Response reply) {
                // Closing the reply releases its connection; the answer isn't read.
                reply.close();
            }
        });
    }

    public static void setTypeface(Context context, View view, VIEW_TYPE viewType, TYPE_FACE typeFace, int style) {
        // Any typeface other than BEBAS loads the icon font, and the font is read from assets on
        // every call.
        String font = typeFace == TYPE_FACE.BEBAS ? "fonts/BebasNeue.ttf" : "fonts/icon_font_login.ttf";
        // Only TEXTVIEW is handled, and the view is cast to TextView.
        if (viewType == VIEW_TYPE.TEXTVIEW) {
            ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), font), style);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String deviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An unavailable id becomes an empty string.
        return id == null ? "" : id;
    }

    public static int getAppVersion(Context context) {
        try {
            // Returns versionCode from the package info; a failed lookup gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The login-link request: {"user_id", "exam_id"} as JSON, AES-encrypted and Base64-encoded in the field "data". */
    public static FormBody.Builder getEncryptedBody(Context context, String value) {
        try {
            JSONObject json = new JSONObject().put("user_id", SharedPrefManager.getPrefVal(context, "user_id")).put("exam_id", value);
            // ECB with PKCS5 padding uses no IV, so the body holds only the ciphertext.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constants.ENCRYPTION_KEY.getBytes("UTF-8"), "AES"));
            byte[] encrypted = cipher.doFinal(json.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line for the form field.
            return new FormBody.Builder().add("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            // Any failure, from building the JSON to setting up the cipher, reaches the caller as
            // an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
