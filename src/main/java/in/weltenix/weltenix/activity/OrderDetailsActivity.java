/*
 * Confirms a placed order from two intent extras. "productCategory" is turned into an image URL
 * that Picasso loads into the header, and "orderId" is printed below it. The toolbar's up arrow
 * behaves like the system Back key.
 */
package in.weltenix.weltenix.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

/**
 * Confirms the order just placed, from the "orderId" and "productCategory" extras.
 */
public class OrderDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
        setTitle("Order Placed");

        String productCategory = getIntent().getStringExtra("productCategory");
        // The image name is the category lowercased with spaces as underscores: "Ice Cream"
        // becomes ice_cream.png. The extra must be present, because replace is called on it
        // directly.
        String categoryImageUrl = "https://images.example/" + productCategory.replace(" ", "_").toLowerCase() + ".png";
        ImageView categoryImage = (ImageView) findViewById(R.id.productCategoryImg);
        // fit().centerInside() scales the image to the ImageView's measured size without cropping,
        // so the view must have a layout size.
        Picasso.with(getBaseContext()).load(categoryImageUrl).fit().centerInside().into(categoryImage);

        TextView orderIdTV = (TextView) findViewById(R.id.orderId);
        orderIdTV.setText("Order Id: " + getIntent().getStringExtra("orderId"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up pops back to whichever screen started this one rather than a fixed parent, so no
            // parent activity has to be declared.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
