/*
 * Shows the details of one received coupon, whose id arrives in the selectedOrderId extra.
 * onCreate restyles the toolbar title, looks up the views and loads four fonts, then queries
 * IssuedCoupons by object id in the background. The callback fills the category and brand images
 * and the text lines from the first matching row, and shows the redemption date reformatted. The
 * Up arrow returns to the previous screen.
 */
package in.weltenix.weltenix.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryWeltenixRedeemedDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_weltenix_redeemed_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
        // Final so the query callback, which runs later, can also use it to style the message.
        final Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView mTitleTextView = (TextView) toolbar.getChildAt(i);
                mTitleTextView.setTypeface(olivierTypeFace);
                mTitleTextView.setTextSize(25);
                // Stops at the first TextView, so only the title gets the font.
                i = toolbar.getChildCount();
            }
        }

        final ImageView productCategoryImg = (ImageView) findViewById(R.id.productCategoryImg);
        final ImageView brandImg = (ImageView) findViewById(R.id.brandNameImg);
        final TextView messageTV = (TextView) findViewById(R.id.message);
        final TextView categoryTV = (TextView) findViewById(R.id.productCategoryName);
        final TextView validityDateTV = (TextView) findViewById(R.id.validatyDate);
        final TextView descriptionTV = (TextView) findViewById(R.id.productDesc);
        final TextView quantityTV = (TextView) findViewById(R.id.quantity);
        final TextView giverNameTV = (TextView) findViewById(R.id.giverName);
        // The fonts are loaded once here and captured by the callback, which applies each one as
        // it fills its view.
        final Typeface ralewayMediumTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/raleway-medium-webfont.ttf");
        final Typeface ralewayRegularTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/raleway-regular-webfont.ttf");
        final Typeface ralewaySemiboldTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/raleway-semibold-webfont.ttf");
        final Typeface avenirTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/AvenirLTStd-BookOblique.otf");

        String selectedOrderId = getIntent().getStringExtra("selectedOrderId");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("IssuedCoupons");
        // Matches on objectId, so at most one row comes back.
        query.whereEqualTo("objectId", selectedOrderId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // A failed query delivers no result list, and an unknown id an empty one
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                ParseObject couponDetails = objects.get(0);
                String productCategory = couponDetails.get("productCategory").toString();
                // A category of "Gift Cards" gives gift_cards_outline.png. The brand image below
                // is named the same way from the brand field.
                String imageUrl = "https://d1jluvj7wtvlsf.cloudfront.net/" + productCategory.replace(" ","_").toLowerCase() +"_outline.png";
                Picasso.with(getBaseContext())
                        .load(imageUrl)
                        .fit().centerInside()
                        .into(productCategoryImg);


                String imgUrl = "https://d1jluvj7wtvlsf.cloudfront.net/" + couponDetails.get("brand").toString().replace(" ","_").toLowerCase() +"_outline.png";
                Picasso.with(getBaseContext())
                        .load(imgUrl)
                        .fit().centerInside()
                        .into(brandImg);

                // Each value is read with toString, so the row must have message, productName,
                // productDesc and giverName set.
                messageTV.setText(couponDetails.get("message").toString());
                messageTV.setTypeface(olivierTypeFace);
                categoryTV.setText(couponDetails.get("productName").toString());
                categoryTV.setTypeface(ralewaySemiboldTypeFace);
                descriptionTV.setText(couponDetails.get("productDesc").toString());
                descriptionTV.setTypeface(avenirTypeFace);
                // The quantity is fixed text, not read from the row.
                quantityTV.setText("Quantity: " + "1");
                quantityTV.setTypeface(ralewayMediumTypeFace);
                giverNameTV.setText("From: "+couponDetails.get("giverName").toString());
                giverNameTV.setTypeface(ralewayMediumTypeFace);


                // The stored redemption date is parsed as text in the Date.toString layout, with
                // the English names that Date.toString always uses, and then reformatted as day,
                // abbreviated month and four-digit year in the device's default locale, so month
                // names follow the device language.
                String date = couponDetails.get("redemptionDate").toString();
                SimpleDateFormat curFormater = new SimpleDateFormat("EEE MMM dd hh:mm:ss Z yyyy", Locale.US);
                Date newDate= null;
                try {
                    newDate = curFormater.parse(date);
                } catch (java.text.ParseException e1) {
                    e1.printStackTrace();
                }
                SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy");
                // If parsing failed, the stored text is shown as it is instead of the reformatted
                // date.
                String newDateStr = newDate == null ? date : postFormater.format(newDate);
                validityDateTV.setText("Redeemed on: " + newDateStr);
                validityDateTV.setTypeface(ralewayRegularTypeFace);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                // Up closes this screen like Back. Other menu items go to the superclass, and its
                // answer is returned.
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
