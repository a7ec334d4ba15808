/*
 * Lists the signed-in user's unredeemed issued coupons in the category passed in the intent and
 * opens the detail screen for a tapped one. A background Parse query fills the shared
 * redemptionCoupons list; its callback then attaches the adapter and the click listener, so tapped
 * positions map straight onto that list.
 */
package in.weltenix.weltenix.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.adapter.RedemptionCouponsAdapter;

import java.util.ArrayList;
import java.util.List;

public class RedemptionCouponsActivity extends AppCompatActivity {
    ListView redemptionCouponsListView;
    /**
     * Backs both the adapter and the click handler, so a tapped position indexes straight into it.
     */
    ArrayList<ParseObject> redemptionCoupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_coupons);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the custom font to the toolbar title
        Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        // Only the first TextView child is styled, because pushing i to getChildCount() ends the
        // loop.
        for(int i = 0;i < toolbar.getChildCount();i++){
            if(toolbar.getChildAt(i) instanceof TextView){
                TextView textView = (TextView) toolbar.getChildAt(i);
                textView.setTypeface(olivierTypeFace);
                textView.setTextSize(25);
                i = toolbar.getChildCount();
            }
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        redemptionCouponsListView = (ListView) findViewById(R.id.redemptionCouponsList);
        String selectedProductCategory = getIntent().getStringExtra("selectedProductCategory");
        // Three equality filters combine: the selected category, isRedeemed false, and the current
        // user's objectId.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("IssuedCoupons");
        query.whereEqualTo("productCategory", selectedProductCategory);
        query.whereEqualTo("isRedeemed", false);
        // A signed-in user is required, since getObjectId is called on the current user directly.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> orders, ParseException e) {
                // Clearing before adding means the list holds only this query's results.
                redemptionCoupons.clear();
                // A failed query delivers no result list
                if (orders != null) {
                    redemptionCoupons.addAll(orders);
                }
                // The adapter and listener are set only after results arrive; a failed query still
                // gets an adapter over an empty list.
                final RedemptionCouponsAdapter redemptionCouponsAdapter = new RedemptionCouponsAdapter(RedemptionCouponsActivity.this, redemptionCoupons);
                redemptionCouponsListView.setAdapter(redemptionCouponsAdapter);
                redemptionCouponsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ParseObject selectedRedemptionCoupon = redemptionCoupons.get(position);
                        Intent redemptionCouponDetailIntent = new Intent(RedemptionCouponsActivity.this, RedemptionCouponDetailActivity.class);
                        // Only the objectId is passed on, and the detail screen queries the coupon
                        // again by it.
                        redemptionCouponDetailIntent.putExtra("selectedRedemptionCoupon", selectedRedemptionCoupon.getObjectId());
                        startActivity(redemptionCouponDetailIntent);
                    }
                });
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
