/*
 * Shows the stored user name and centre name, with an unset value showing as empty text, then
 * routes each tapped button through openScreen, which picks the screen to start by the button's
 * id.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

/** The screen login lands on: the signed-in user and one button for each of the app's screens. */
public class B2bDashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        ((TextView) findViewById(R.id.dashboard_name)).setText(SharedPrefManager.getPrefVal(this, "name"));
        ((TextView) findViewById(R.id.dashboard_centre)).setText(SharedPrefManager.getPrefVal(this, "center_name"));
    }

    /** Opens the screen of the tapped button (android:onClick in the layout). */
    public void openScreen(View view) {
        // An id not listed here does nothing.
        switch (view.getId()) {
            case R.id.open_leave_status:
                startActivity(new Intent(this, LeaveStatus.class));
                break;
            case R.id.open_message_ceo:
                startActivity(new Intent(this, MessageToCEO.class));
                break;
            case R.id.open_test_history:
                startActivity(new Intent(this, TestHistoryTabList.class));
                break;
            case R.id.open_online_test:
                // The test screen gets the stored assign_course link, its title and the auto-login
                // flag 1; an unset assign_course is passed as an empty link.
                startActivity(new Intent(this, TestPlatformWebView.class)
                        .putExtra("link", SharedPrefManager.getPrefVal(this, "assign_course"))
                        .putExtra("header_text", "Online Test")
                        .putExtra("get_auto_login", 1));
                break;
        }
    }
}
