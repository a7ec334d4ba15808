/*
 * Shows the brands of one product category, then a tapped brand's products, then opens the order
 * screen for a tapped product. The category name and id come in as intent extras, and a background
 * Parse query fills the horizontal brand list. Each brand tap stores that brand's redemption
 * location and expiry values in fields, shows them in three text lines and starts a second query
 * for the brand's active products, sorted by price. A product tap reads those stored fields back,
 * so the order screen gets the details of whichever brand was tapped last.
 */
package in.weltenix.weltenix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.adapter.BrandAdapter;
import in.weltenix.weltenix.adapter.ProductAdapter;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class BrandAndProductActivity extends AppCompatActivity {
    /**
     * These three fields are written on each brand tap and read when a product is tapped. They
     * stay null until the first brand tap.
     */
    private String redemptionLocation;
    private Number expiryTime;
    private String expiryTimeText;
    private TextView redemptionLocationTV;
    private TextView taxesTV;
    private TextView validityDateTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_and_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
        Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView mTitleTextView = (TextView) toolbar.getChildAt(i);
                mTitleTextView.setTypeface(olivierTypeFace);
                mTitleTextView.setTextSize(25);
                // Ends the loop after the first TextView, so only the title is restyled.
                i = toolbar.getChildCount();
            }
        }
        redemptionLocationTV = (TextView) findViewById(R.id.redemptionLocationText);
        validityDateTV = (TextView) findViewById(R.id.validityDateText);
        taxesTV = (TextView) findViewById(R.id.taxText);
        setTitle(getIntent().getStringExtra("productCategory"));
        final TwoWayView brandListView = (TwoWayView) findViewById(R.id.brandListView);
        final ListView productListView = (ListView) findViewById(R.id.productListView);

        // A rounded white outline marks the tapped brand. gdUnSelected, an empty drawable with no
        // fill or stroke, is put on the other brands to clear their outline.
        final GradientDrawable gdSelected = new GradientDrawable();
        gdSelected.setCornerRadius(5);
        gdSelected.setStroke(2, Color.WHITE);

        final GradientDrawable gdUnSelected = new GradientDrawable();

        // The image name is the category lowercased with spaces turned into underscores, so "Gift
        // Cards" loads gift_cards.png. The productCategory extra must be present, because replace
        // is called on it.
        String categoryImageUrl = "https://d1jluvj7wtvlsf.cloudfront.net/"+ getIntent().getStringExtra("productCategory").replace(" ","_").toLowerCase()+".png";

        ImageView categoryImageView = (ImageView) findViewById(R.id.productCategoryImg);

        Picasso.with(getBaseContext())
                .load(categoryImageUrl)
                .fit().centerInside()
                .into(categoryImageView);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Brands");
        query.whereEqualTo("isActive", true);
        query.whereEqualTo("productCategoryId",getIntent().getStringExtra("productCategoryId"));

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> brandList, ParseException e) {
                final ArrayList<ParseObject> brands = new ArrayList<>();
                // A failed query delivers no result list
                if (brandList != null) {
                    brands.addAll(brandList);
                }

                // The adapter and the click handler share the same brands list, so a click
                // position indexes the brand it shows. After a failed query the list is empty and
                // there is nothing to tap.
                BrandAdapter brandAdapter = new BrandAdapter(BrandAndProductActivity.this, brands);
                assert brandListView != null;
                brandListView.setAdapter(brandAdapter);
                brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Only the children currently attached to the list are reset. The tapped
                        // view then gets the outline.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).setBackground(gdUnSelected);
                        }
                        view.setBackground(gdSelected);

                        ParseObject brand = brands.get(position);
                        // Because toString is called on each value, every brand row must have
                        // redemptionLocation and expiryTime. couponExpireIn is read as an int and
                        // kept for the order screen, while the expiryTime text is only displayed
                        // as the validity line.
                        redemptionLocation = brand.get("redemptionLocation").toString();
                        expiryTime = brand.getInt("couponExpireIn");
                        expiryTimeText = brand.get("expiryTime").toString();
                        redemptionLocationTV.setText("- Redemption: " + redemptionLocation);
                        taxesTV.setText("- Inclusive of all taxes");
                        validityDateTV.setText("- Valid until: " + expiryTimeText);
                        // The three info lines become visible only after the first brand tap.
                        redemptionLocationTV.setVisibility(View.VISIBLE);
                        taxesTV.setVisibility(View.VISIBLE);
                        validityDateTV.setVisibility(View.VISIBLE);


                        // Each brand tap issues a new query. When it finishes, it replaces the
                        // product adapter and click handler with ones built from that brand's
                        // products, ordered from lowest to highest price.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Products");
                        query.whereEqualTo("isActive", true);
                        query.whereEqualTo("brandId",brands.get(position).getObjectId());
                        query.orderByAscending("price");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> productList, ParseException e) {
                                final ArrayList<ParseObject> products = new ArrayList<>();
                                if (productList != null) {
                                    products.addAll(productList);
                                }

                                ProductAdapter productAdapter = new ProductAdapter(BrandAndProductActivity.this, products);
                                productListView.setAdapter(productAdapter);
                                productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // products is the same list the adapter was built from, so
                                        // position maps to the product shown in that row.
                                        ParseObject product = products.get(position);
                                        Intent order = new Intent(BrandAndProductActivity.this, OrderActivity.class);
                                        order.putExtra("selectedProductPrice", product.getInt("price"));
                                        order.putExtra("selectedProductObjectId", product.getObjectId());
                                        // The category name is passed on unchanged from this
                                        // activity's own intent.
                                        order.putExtra("productCategory", getIntent().getStringExtra("productCategory"));
                                        order.putExtra("brand", product.get("brandName").toString());
                                        order.putExtra("productName", product.get("name").toString());
                                        order.putExtra("productDesc",product.get("desc").toString());
                                        order.putExtra("redemptionLocation",redemptionLocation);
                                        // expiryTime is declared as Number, so this call resolves
                                        // to the Serializable overload of putExtra. The receiving
                                        // screen must read it as a Serializable, not as an int
                                        // extra.
                                        order.putExtra("expiryTime",expiryTime);
                                        startActivity(order);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back and closes this screen. Other items go to the superclass,
        // and its answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
