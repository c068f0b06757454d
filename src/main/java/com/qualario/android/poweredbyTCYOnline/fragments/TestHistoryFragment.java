/*
 * Lists one tab's test history. getTestHistory posts the stored user id, the tab's type and the
 * current page to the history service, and getWebResponse turns the reply into text rows or a
 * message. Replies and view creation can arrive in either order, so both end in show. show does
 * nothing until onCreateView has set the views, and onCreateView runs it again. onDestroyView
 * clears the views, so a late reply only updates the stored rows.
 */
package com.qualario.android.poweredbyTCYOnline.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.listeners.OnWebServiceResult;
import com.qualario.android.poweredbyTCYOnline.network.CallAddr;
import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;
import com.qualario.android.poweredbyTCYOnline.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test-history tab: lists the user's history of one type. TestHistoryTabList may ask it to
 * load before its view exists, so the rows are kept and shown once the view is there.
 */
public class TestHistoryFragment extends Fragment implements OnWebServiceResult {

    /**
     * The page sent by the next request, starting at 1.
     */
    private int page = 1;
    private final List<String> rows = new ArrayList<>();
    /**
     * Text for the message line; null hides the line.
     */
    private String message;
    private ListView list;
    private TextView messageText;

    /** Sets the page that the next load asks for. */
    public void setCurrentPage(int page) {
        this.page = page;
    }

    /**
     * Uses the caller's context for the stored user id and the request, which works before the
     * fragment is attached.
     */
    public void getTestHistory(Context context, String type) {
        FormBody.Builder body = new FormBody.Builder()
                .add("action", "test_history")
                .add("user_id", SharedPrefManager.getPrefVal(context, "user_id"))
                .add("type", type)
                .add("page", String.valueOf(page));
        new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/remedial_test_services.php",
                body, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_history_fragment, container, false);
        list = view.findViewById(R.id.history_list);
        messageText = view.findViewById(R.id.history_message);
        show();
        return view;
    }

    @Override
    public void onDestroyView() {
        list = null;
        messageText = null;
        super.onDestroyView();
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // Each reply replaces the previous rows and message rather than adding a page to them.
        rows.clear();
        message = null;
        if (!CommonUtilities.checkSuccess(response)) {
            // The server's message; for an empty reply, the generic "Something went wrong".
            message = CommonUtilities.checkErrorMessage(response);
        } else {
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject test = data.getJSONObject(i);
                    // Each row is name, date and score separated by two spaces. A test missing any
                    // of these ends parsing and shows the generic message, while the rows parsed
                    // before it stay in the list.
                    rows.add(test.getString("test_name") + "  " + test.getString("test_date") + "  " + test.getString("score"));
                }
            } catch (JSONException e) {
                message = "Something went wrong. Please try later";
            }
        }
        show();
    }

    private void show() {
        if (list == null) {
            return;
        }
        // A new adapter over the rows each time; the list view reads the rows list itself.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageText.setText(message);
    }
}
