/*
 * Lists the current user's unredeemed coupons grouped by product category. An IssuedCoupons query
 * filtered on isRedeemed false and the user's object id runs in the background, and its callback
 * tallies the rows per category and installs them as the list's adapter. The click listener is set
 * in that same callback, so taps read the very list the adapter shows and pass the chosen category
 * to the coupons screen.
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.activity.RedemptionCouponsActivity;
import in.weltenix.weltenix.adapter.RedemptionProductCategoryAdapter;
import in.weltenix.weltenix.model.RedemptionProductCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gifts the current user has received and not yet redeemed, counted by product category.
 * Tapping a category opens its coupons.
 */
public class RedemptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Queried each time the view is created, so newly issued gifts show up.
        View view = inflater.inflate(R.layout.fragment_redemption, container, false);
        final ListView categoryListView = (ListView) view.findViewById(R.id.redemptionProductCategoryList);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("IssuedCoupons");
        query.whereEqualTo("isRedeemed", false);
        // A logged-in user is a precondition: getCurrentUser is dereferenced directly.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> coupons, ParseException e) {
                // A failed query delivers null coupons and the list is left without an adapter,
                // while a successful empty result still installs an empty adapter.
                if (coupons == null) {
                    return;
                }
                // LinkedHashMap keeps categories in the order they first appear in the results.
                // Rows Ice Cream, Cake, Ice Cream give Ice Cream=2 and then Cake=1, which becomes
                // the list order.
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (ParseObject coupon : coupons) {
                    String productCategory = coupon.getString("productCategory");
                    Integer count = counts.get(productCategory);
                    counts.put(productCategory, count == null ? 1 : count + 1);
                }
                final ArrayList<RedemptionProductCategory> productCategories = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    productCategories.add(new RedemptionProductCategory(entry.getKey(), entry.getValue()));
                }
                categoryListView.setAdapter(new RedemptionProductCategoryAdapter(categoryListView.getContext(), productCategories));
                categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent couponsIntent = new Intent(getActivity(), RedemptionCouponsActivity.class);
                        // The adapter was built from this same productCategories list, so position
                        // indexes it directly.
                        couponsIntent.putExtra("selectedProductCategory", productCategories.get(position).getProductCategory());
                        startActivity(couponsIntent);
                    }
                });
            }
        });
        return view;
    }
}
