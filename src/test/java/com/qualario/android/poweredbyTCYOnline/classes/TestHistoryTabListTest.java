/*
 * Checks the test-history screen, whose tabs and lists come from the server. User 101 has three
 * tab types and twelve mock tests, and the server returns ten entries a page. User 102 has no
 * tabs, so the screen shows the server's message. Offline with no tabs loaded, only the no-network
 * view shows.
 */
package com.qualario.android.poweredbyTCYOnline.classes;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.ServerTest;
import com.qualario.android.poweredbyTCYOnline.adapter.TestHistoryTabListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestHistoryTabListTest extends ServerTest {

    private static View page(ViewPager pager, int page) {
        // The adapter's fragment has no view until the pager creates that page, so this can return
        // null.
        return ((TestHistoryTabListAdapter) pager.getAdapter()).getItem(page).getView();
    }

    private static ListView awaitEntries(ViewPager pager, int page, int entries) {
        // The null check comes first because pages beyond the current one may not be created yet.
        await(() -> page(pager, page) != null && ((ListView) page(pager, page).findViewById(R.id.history_list)).getCount() == entries);
        return page(pager, page).findViewById(R.id.history_list);
    }

    @Test
    public void oneTabPerCategoryEachListingItsHistory() {
        signIn("101");
        TestHistoryTabList activity = Robolectric.setupActivity(TestHistoryTabList.class);
        TabLayout tabs = activity.findViewById(R.id.test_tab_layout);
        ViewPager pager = activity.findViewById(R.id.test_viewpager);
        // Three tabs because user 101 has mock, practice and remedial tabs, in that order, so
        // index 1 is Practice Tests.
        await(() -> tabs.getTabCount() == 3);
        assertEquals("Practice Tests", tabs.getTabAt(1).getText().toString());
        // Twelve mock tests but ten entries, because the first page holds PAGE_SIZE entries; the
        // first scores 40 + 4 × 1 = 44 out of 100, and the expected row joins name, date and score
        // with two spaces.
        ListView first = awaitEntries(pager, 0, 10);
        assertEquals("Mock Test 1  2026-09-01  44/100", first.getItemAtPosition(0));

        pager.setCurrentItem(1);
        // Practice has two tests; index 1 is the second one added.
        ListView second = awaitEntries(pager, 1, 2);
        assertEquals("Geometry Practice  2026-10-09  21/25", second.getItemAtPosition(1));

        pager.setCurrentItem(2);
        // No remedial tests exist, so the server answers success 0 and the page is expected to
        // show its message.
        await(() -> ((TextView) page(pager, 2).findViewById(R.id.history_message)).getText().toString().equals("No tests taken yet"));
    }

    @Test
    public void userWithNoneSeesTheServersMessage() {
        // User 102 has no tabs, so the server's tab reply is a refusal whose message fills
        // no_item_text.
        signIn("102");
        TextView message = Robolectric.setupActivity(TestHistoryTabList.class).findViewById(R.id.no_item_text);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No test history found", message.getText().toString());
    }

    @Test
    public void offlineWithNoTabsShowsNoNetwork() {
        signIn("101");
        setOnline(false);
        TestHistoryTabList activity = Robolectric.setupActivity(TestHistoryTabList.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_network).getVisibility());
        // With no network, no tabs are fetched, so the tab area is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.subcategory_class).getVisibility());
    }
}
