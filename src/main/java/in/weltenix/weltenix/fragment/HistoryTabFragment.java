/*
 * Shows one history list whose content depends on the tab position in its arguments. Position 0
 * lists the current user's Orders, and any other position lists that user's IssuedCoupons with
 * isRedeemed set to true. updateUI queries in the background, stores the rows in
 * historyOrderResult and posts run to the UI thread, which copies them into historyOrders, the
 * list the adapter shows. Because run is created in onCreateView, updateUI relies on being called
 * after it. Tapping a row opens the sent or redeemed detail screen with that row's objectId.
 */
package in.weltenix.weltenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.activity.HistoryWeltenixRedeemedDetailActivity;
import in.weltenix.weltenix.activity.HistoryWeltenixSentDetailActivity;
import in.weltenix.weltenix.adapter.HistoryTabListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryTabFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the list view is inflated only once, while the adapter
     * and click listener are rebuilt on every call.
     */
    View view;
    ListView historyListView;
    HistoryTabListItemAdapter historyArrayAdapter;
    Runnable run;
    /**
     * Backing list shared with the adapter; it is changed only inside run, which is posted to the
     * UI thread.
     */
    private ArrayList<ParseObject> historyOrders = new ArrayList<ParseObject>();
    /**
     * Latest query result, filled by the query callback and then copied over by run.
     */
    ArrayList<ParseObject> historyOrderResult = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history_tab, container, false);
            historyListView = (ListView) view.findViewById(R.id.history_list);
        }
        final int page = FragmentPagerItem.getPosition(getArguments());
        if (page == 0) {
            // The third argument is false for the sent tab and true for the redeemed tab.
            historyArrayAdapter = new HistoryTabListItemAdapter(getActivity(), historyOrders, false);
        } else {
            historyArrayAdapter = new HistoryTabListItemAdapter(getActivity(), historyOrders, true);
        }

        historyListView.setAdapter(historyArrayAdapter);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes historyOrders directly, the same list the adapter
                // displays.
                ParseObject order = historyOrders.get(position);
                if (page == 0) {
                    Intent historySentDetailIntent = new Intent(getContext(), HistoryWeltenixSentDetailActivity.class);
                    historySentDetailIntent.putExtra("selectedOrderId", order.getObjectId());
                    startActivity(historySentDetailIntent);
                } else {
                    Intent historyWeltenixRedeemedDetailIntent = new Intent(getContext(), HistoryWeltenixRedeemedDetailActivity.class);
                    historyWeltenixRedeemedDetailIntent.putExtra("selectedOrderId", order.getObjectId());
                    startActivity(historyWeltenixRedeemedDetailIntent);
                }
            }
        });

        run = new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling the list in place keeps the adapter's reference valid, so
                // notifyDataSetChanged picks up the new rows.
                historyOrders.clear();
                for (ParseObject item : historyOrderResult) {
                    historyOrders.add(item);
                }
                historyArrayAdapter.notifyDataSetChanged();
                historyListView.invalidateViews();
                historyListView.refreshDrawableState();
            }
        };
        updateUI();
        return view;
    }


    public void updateUI() {
        int page = FragmentPagerItem.getPosition(getArguments());
        ParseQuery<ParseObject> query;
        if (page == 0) {
            query = ParseQuery.getQuery("Orders");
        } else {
            query = ParseQuery.getQuery("IssuedCoupons");
            query.whereEqualTo("isRedeemed", true);
        }
        // Precondition: a user is logged in. Both queries are limited to that user's id.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // A failed query delivers no result list; keep the current entries. A tab that
                // was left before the result came has no activity any more.
                if (objects == null || getActivity() == null) {
                    return;
                }
                historyOrderResult.clear();
                historyOrderResult.addAll(objects);
                getActivity().runOnUiThread(run);
            }
        });
    }

}
