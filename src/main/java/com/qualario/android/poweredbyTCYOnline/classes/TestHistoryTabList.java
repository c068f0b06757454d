/*
 * Shows a user's test history as tabs, one page per history category returned by the server.
 * onCreate calls getSubcategories, which posts a "history_tab" request through CallAddr. The reply
 * comes back in getWebResponse, which hands it to setResult to fill historyTabList and then to
 * setUpViewPager to build one TestHistoryFragment per entry. Page index i in mAdapter always
 * matches entry i in historyTabList. That index is what onPageSelected and onRestart use to tell
 * the visible fragment to load the type of test history that belongs to it.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.adapter.TestHistoryTabListAdapter;
import com.qualario.android.poweredbyTCYOnline.fragments.TestHistoryFragment;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.models.TestHistoryTabHandler;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.network.NetworkStatus;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Content container, hidden when there is nothing to show (server failure message, empty reply
     * or offline with no tabs).
     */
    RelativeLayout parent;
    TextView no_item_text;
    ImageView no_network;
    /**
     * Tab entries in server order; cleared and refilled on every reply so its indices line up with
     * the freshly built adapter pages.
     */
    List<TestHistoryTabHandler> historyTabList;
    TabLayout tabLayout;
    ViewPager viewPager;
    TestHistoryTabListAdapter mAdapter;
    /**
     * Last page index reported by onPageSelected; stays 0 until the user changes page, so
     * onRestart reloads the first tab by default.
     */
    private int position;
    /**
     * Request in flight, also passed to showLoading along with the loading indicator.
     */
    CallAddr subcat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remedial_tab_list);

        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setTitle("Test History");

        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        historyTabList = new ArrayList<>();
        tabLayout=findViewById(R.id.test_tab_layout);
        // Hidden until a reply arrives; setResult shows it only when there is more than one tab.
        tabLayout.setVisibility(View.GONE);
        viewPager=findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not recreated
        // when the user swipes.
        viewPager.setOffscreenPageLimit(2);
        setTitle("Test History");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the form body with the stored user id, then branches on connectivity. When online it
     * shows the content and a loader and sends the request, whose reply arrives in getWebResponse.
     * When offline with tabs already loaded, the tabs stay on screen and only a no-network notice
     * is shown on parent. When offline with no tabs, everything is hidden except the no_network
     * icon, whose click calls this method again.
     */
    public void getSubcategories() {
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "history_tab");
        body.add("user_id", SharedPrefManager.getPrefVal(TestHistoryTabList.this, "user_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            subcat = new CallAddr(this, CommonUtilities.getDomainTwoUrl(TestHistoryTabList.this)
                    + "/app/common_services/remedial_test_services.php", body, CommonUtilities.SERVICE_TYPE.HISTORY_TAB, TestHistoryTabList.this);
            CommonUtilities.showLoading(TestHistoryTabList.this, subcat, "", false, false);
            subcat.execute();
        } else {
            if (historyTabList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Always builds a new adapter, so every reply replaces all pages. Only page 0 is told to load
     * its history here; other pages load when onPageSelected fires for them. With an empty list
     * the pager has no pages and nothing is loaded.
     */
    private void setUpViewPager(ViewPager viewPager) {
        mAdapter=new TestHistoryTabListAdapter(getSupportFragmentManager());
        for (int i = 0; i < historyTabList.size(); i++) {
            mAdapter.addFragment(new TestHistoryFragment(), historyTabList.get(i).getName());
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getCount()>0){
            ((TestHistoryFragment)mAdapter.getItem(0)).getTestHistory(this,historyTabList.get(0).getType());
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean success) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideGifLoading();
        if (result.isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else {
            switch (service_type) {
                case HISTORY_TAB:
                    setResult(result, service_type);
                    break;
            }
        }
    }

    /**
     * Parses {success, message, data[{name,type}]}. With success 0 the server message replaces the
     * content. Otherwise each data item becomes a tab. For example, 3 items give 3 tabs with the
     * strip visible, and 1 item gives a single page with the strip hidden. JSON errors are
     * reported together with the raw result; any other exception only shows the generic message.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {
        historyTabList.clear();
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(json.getString("message"));
            } else {
                JSONArray data = json.getJSONArray("data");
                tabLayout.setVisibility(data.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    TestHistoryTabHandler tab = new TestHistoryTabHandler();
                    tab.setName(object.getString("name"));
                    tab.setType(object.getString("type"));
                    historyTabList.add(tab);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(TestHistoryTabList.this, service_type, result, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
        // Runs after the success path and after both failure paths, so the pager always mirrors
        // historyTabList, including the empty case.
        setUpViewPager(viewPager);
        // Called after the adapter is set so the tab titles come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart ");
        if (mAdapter != null && mAdapter.getCount() >= 1) {
            if (historyTabList != null && historyTabList.size() >= 1) {
                if (position < historyTabList.size()) {
                    ((TestHistoryFragment) mAdapter.getItem(position)).setCurrentPage(1);
                    ((TestHistoryFragment) mAdapter.getItem(position)).getTestHistory(this, historyTabList.get(position).getType());
                }
            }
        }
        super.onRestart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Remembered so onRestart can reload this same tab later.
        this.position = position;
        CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryTabList", "onPageSelected position=" + position);
        // setCurrentPage(1) is called before each reload, the same order onRestart uses; the size
        // check avoids touching the adapter before any tabs exist.
        if (historyTabList.size() != 0) {
            ((TestHistoryFragment) mAdapter.getItem(position)).setCurrentPage(1);
            ((TestHistoryFragment) mAdapter.getItem(position)).getTestHistory(this, historyTabList.get(position).getType());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        // Only the no_network icon registers this listener, so a click always means "retry the
        // request".
        getSubcategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through onBackPressed so the slide-out animation is applied.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
