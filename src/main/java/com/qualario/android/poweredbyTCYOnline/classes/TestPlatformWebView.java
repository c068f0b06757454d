/*
 * Shows a web page in a WebView, driven by intent extras "link", "header_text", "get_auto_login"
 * and "is_header". When get_auto_login is 1, the link extra is first sent encrypted to a
 * login-link service, whose reply gives the URL to load and whether to show the toolbar. Otherwise
 * the link is loaded directly. showView switches between content, no-network and error states, and
 * also toggles the toolbar. The loaded page can call back into the activity through the object
 * exposed as ANDROID_FUNCTION, either to close the screen or to hide the loading indicator.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.Constants;

import okhttp3.FormBody;

import org.json.JSONObject;

public class TestPlatformWebView extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    WebView web;
    /**
     * Codes passed to showView.
     */
    final int SHOW_NO_NETWORK = 0;
    final int SHOW_CONTENT = 1;
    final int SHOW_SOMETHING_WRONG = 2;
    final int SHOW_HEADER = 3;
    final int HIDE_HEADER = 4;
    /**
     * Starts as the intent extra and is replaced by the server-provided link after a successful
     * login-link reply.
     */
    String link = "";
    boolean isAppinBg = true;
    Toolbar toolbar;
    String header_txt;
    private RelativeLayout parent;
    /**
     * getAutoLogin 1 means fetch the link first; isHeader 0 shows the toolbar, and any other value
     * hides it.
     */
    private int getAutoLogin, isHeader;
    private View viewshadow;
    /**
     * Kept as a field so an error report can include the request body that produced a bad reply.
     */
    private FormBody.Builder params;
    ImageView noNetwork;
    private TextView something_wrong_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        parent = findViewById(R.id.parent);
        web = findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        something_wrong_txt = findViewById(R.id.something_wrong_txt);
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link=" + link);
        header_txt = getIntent().getStringExtra("header_text");
        toolbar = findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false); // disable the button
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(header_txt);
        getAutoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);
        // Auto-login starts with the toolbar hidden; the server reply may show it again through
        // its is_header value.
        if (getAutoLogin == 1) {
            isHeader = getAutoLogin;
        }
        // This works before noNetwork is looked up because the header codes only touch toolbar and
        // viewshadow.
        if (isHeader == 0) {
            showView(SHOW_HEADER);
        } else {
            showView(HIDE_HEADER);
        }
        noNetwork = findViewById(R.id.no_network);
        noNetwork.setOnClickListener(this);
        // The loader stays up after a successful load start. It is hidden by the offline or error
        // paths, or by the page calling STOPLOADING.
        CommonUtilities.showLoading(TestPlatformWebView.this, "Loading...", false);
        if (getAutoLogin == 1) {
            getLink(link);
        } else {
            startWebView(link);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no_network) {
            if (NetworkStatus.getInstance(TestPlatformWebView.this).isConnectedToInternet()) {
                CommonUtilities.showLoading(TestPlatformWebView.this, "Loading...", false);
                if (getAutoLogin == 1) {
                    getLink(getIntent().getStringExtra("link"));
                } else {
                    startWebView(link);
                }
            } else {
                CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
            }
        }
    }

    /**
     * Online, it configures the WebView and loads the URL: scripts on, zoom gestures without
     * on-screen buttons, cache cleared and never used, so every load fetches fresh content.
     * Offline, it hides the loader and shows the no-network icon.
     */
    private void startWebView(String url) {
        if (NetworkStatus.getInstance(TestPlatformWebView.this).isConnectedToInternet()) {
            showView(SHOW_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page content is turned on only when the app is built
                // debuggable.
                WebView.setWebContentsDebuggingEnabled(
                        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);
            // Page scripts can call BACKBUTTONPRESS and STOPLOADING on the ANDROID_FUNCTION
            // object.
            web.addJavascriptInterface(new AndroidJSInterface(TestPlatformWebView.this), "ANDROID_FUNCTION");
            web.getSettings().setDisplayZoomControls(false);
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded in this same WebView instead of being handed to
                    // another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            web.loadUrl(url);
        } else {
            CommonUtilities.hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    /**
     * Codes 0 and 1 swap the WebView and the no-network icon; 2 hides both and shows the generic
     * error text; 3 and 4 show or hide the toolbar and its shadow. Any other value does nothing.
     */
    private void showView(int type) {
        switch (type) {
            case SHOW_NO_NETWORK:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case SHOW_CONTENT:
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case SHOW_SOMETHING_WRONG:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.VISIBLE);
                something_wrong_txt.setText("Something went wrong. Please try later");
                break;
            case SHOW_HEADER:
                toolbar.setVisibility(View.VISIBLE);
                viewshadow.setVisibility(View.VISIBLE);
                break;
            case HIDE_HEADER:
                toolbar.setVisibility(View.GONE);
                viewshadow.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Adds the menu that holds the action_home item handled below.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                // Hides the soft keyboard, if a view has focus, before going to the dashboard.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(TestPlatformWebView.this, B2bDashboard.class);
                // CLEAR_TOP brings back an existing dashboard and removes the activities above it,
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetachedFromWindow() {
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if (web != null) {
                web.stopLoading();
                web.removeAllViews();
                web.destroy();
            }
        } catch (Exception exc) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + exc.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back opens the dashboard instead of leaving
        // the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Sends the given value, encrypted by getEncryptedBody, to the login-link service; the reply
     * arrives in getWebResponse as USER_LOGIN_LINK. The content view is shown while the request
     * runs.
     */
    public void getLink(String exam_id) {
        if (NetworkStatus.getInstance(TestPlatformWebView.this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBody(this, exam_id);
            CallAddr addr = new CallAddr(TestPlatformWebView.this, CommonUtilities.getDomainOneUrl(TestPlatformWebView.this)
                    + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", params, CommonUtilities.SERVICE_TYPE.USER_LOGIN_LINK, TestPlatformWebView.this);
            showView(SHOW_CONTENT);
            addr.execute();
        } else {
            CommonUtilities.hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE resultCase, boolean service_status) {
        // The literal "problem" marks a failed request; the loader is hidden and the screen stays
        // as it was.
        if (result.equalsIgnoreCase("problem")) {
            CommonUtilities.hideLoading();
            return;
        }
        switch (resultCase) {
            case USER_LOGIN_LINK:
                try {
                    JSONObject login = new JSONObject(result);
                    // is_header is optional in the reply and defaults to 0, which shows the
                    // toolbar before the returned link is loaded.
                    if (CommonUtilities.checkSuccess(result)) {
                        link = login.getString("link");
                        isHeader = login.has("is_header") ? login.getInt("is_header") : 0;
                        if (isHeader == 0) {
                            showView(SHOW_HEADER);
                        } else {
                            showView(HIDE_HEADER);
                        }
                        startWebView(link);
                    } else {
                        // On a server refusal the message appears both as a snackbar and in the
                        // error text, overwriting the generic text that showView sets.
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSnack(parent, login.getString("message"));
                        showView(SHOW_SOMETHING_WRONG);
                        something_wrong_txt.setText(login.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtilities.hideLoading();
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(TestPlatformWebView.this, resultCase, params, result, e);
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    showView(SHOW_SOMETHING_WRONG);
                }
                break;
        }
    }

    /**
     * Bridge object whose annotated methods the page's JavaScript can call. Both methods act on
     * the enclosing activity directly; the stored webLink is not used by them.
     */
    public class AndroidJSInterface {

        TestPlatformWebView webLink;

        AndroidJSInterface(TestPlatformWebView webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "BACKBUTTONPRESS");
            // Closes this screen when the page asks to go back, bypassing onBackPressed and its
            // dashboard redirect.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "STOPLOADING");
            // Lets the page decide when loading is done, since the WebView client here never hides
            // the loader itself.
            CommonUtilities.hideLoading();
        }

    }

}
