/*
 * Lists the active product categories and opens the brand and product screen for the one tapped.
 * The query runs once, when the view is first inflated. Its callback builds the adapter and the
 * click listener around a list that only that callback holds, so the positions the listener reads
 * match the rows the adapter shows. On later calls the cached view is returned, and the activity
 * title is set every time.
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

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.activity.BrandAndProductActivity;
import in.weltenix.weltenix.adapter.ProductCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Cached root view; it stops the query from running again when the fragment's view is
     * requested again.
     */
    private View view;
    private ListView productCategoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product_category, container, false);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ProductCategory");
            query.whereEqualTo("isActive", true);
            productCategoryList = (ListView) view.findViewById(R.id.productCategoryList);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // The list starts empty, so a failed query still installs an adapter and the
                    // list simply shows no rows.
                    final ArrayList<ParseObject> productCategories = new ArrayList<ParseObject>();
                    // A failed query delivers no result list
                    if (objects != null) {
                        productCategories.addAll(objects);
                    }
                    ProductCategoryAdapter productCategoryAdapter = new ProductCategoryAdapter(productCategoryList.getContext(), productCategories);
                    productCategoryList.setAdapter(productCategoryAdapter);
                    productCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent brandAndProductIntent = new Intent(getActivity(), BrandAndProductActivity.class);
                            brandAndProductIntent.putExtra("productCategoryId", productCategories.get(position).getObjectId());
                            // Passes the category's objectId and its Name field, as text, to the
                            // next screen.
                            brandAndProductIntent.putExtra("productCategory", productCategories.get(position).get("Name").toString());
                            startActivity(brandAndProductIntent);
                        }
                    });
                }
            });
        }
        // This is outside the if, so the title is set again each time the fragment returns its
        // view.
        getActivity().setTitle("Sampleapp");
        return view;
    }
}
