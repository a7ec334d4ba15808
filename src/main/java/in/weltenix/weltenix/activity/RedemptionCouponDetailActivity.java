/*
 * Shows one issued coupon, looked up in Parse's IssuedCoupons class by the objectId passed in the
 * intent. onCreate binds the views and loads the fonts up front. A background query then fills
 * them in its callback with the category and brand outline images, a QR code of the coupon code,
 * the text fields and a reformatted validity date.
 */
package in.weltenix.weltenix.activity;

import android.graphics.Bitmap;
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

import net.glxn.qrgen.android.QRCode;

public class RedemptionCouponDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_coupon_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the custom font to the toolbar title
        final Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        // Only the first TextView child is styled, because pushing i to getChildCount() ends the
        // loop; the font is final so the query callback can reuse it for the message.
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
        final ImageView productCategoryImg = (ImageView) findViewById(R.id.productCategoryImg);
        final ImageView brandImg = (ImageView) findViewById(R.id.brandNameImg);
        final ImageView qrCodeImg = (ImageView) findViewById(R.id.qrCodeImage);
        final TextView messageTV = (TextView) findViewById(R.id.message);
        final TextView categoryTV = (TextView) findViewById(R.id.productCategoryName);
        final TextView couponCodeTV = (TextView) findViewById(R.id.couponCode);
        final TextView validityDateTV = (TextView) findViewById(R.id.validatyDate);
        final TextView descriptionTV = (TextView) findViewById(R.id.productDesc);
        final TextView quantityTV = (TextView) findViewById(R.id.quantity);
        final TextView giverNameTV = (TextView) findViewById(R.id.giverName);
        final TextView redeemableAtTV = (TextView) findViewById(R.id.redeemableAt);
        // The fonts are loaded before the query and captured by the callback, so each is read from
        // assets once per screen.
        final Typeface ralewayMediumTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/raleway-medium-webfont.ttf");
        final Typeface ralewayRegularTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/raleway-regular-webfont.ttf");
        final Typeface ralewaySemiboldTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/raleway-semibold-webfont.ttf");
        final Typeface avenirTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/AvenirLTStd-BookOblique.otf");

        String selectedRedemptionCoupon = getIntent().getStringExtra("selectedRedemptionCoupon");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("IssuedCoupons");
        // Matching on objectId returns at most one object, and the callback uses the first.
        query.whereEqualTo("objectId", selectedRedemptionCoupon);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> orderedCouponsList, ParseException e) {
                // A failed query delivers no result list, and an unknown id an empty one
                if (orderedCouponsList == null || orderedCouponsList.isEmpty()) {
                    return;
                }
                ParseObject order = orderedCouponsList.get(0);
                // The coupon must hold productCategory, brand, message, productName, productDesc,
                // giverName, redemptionLocation and validityDate, since each is read with
                // toString().
                String productCategory = order.get("productCategory").toString();
                // The outline image name comes from the category: "Gift Cards" becomes
                // gift_cards_outline.png.
                String imgUrl = "https://images.example/" + productCategory.replace(" ", "_").toLowerCase() + "_outline.png";
                Picasso.with(RedemptionCouponDetailActivity.this.getBaseContext()).load(imgUrl).fit().centerInside().into(productCategoryImg);
                imgUrl = "https://images.example/" + order.get("brand").toString().replace(" ", "_").toLowerCase() + "_outline.png";
                Picasso.with(RedemptionCouponDetailActivity.this.getBaseContext()).load(imgUrl).fit().centerInside().into(brandImg);
                // A QR image is drawn only for a non-empty code; otherwise the view keeps its
                // layout default.
                if(order.get("couponCode") != null && !order.get("couponCode").toString().equals("")) {
                    Bitmap myBitmap = QRCode.from(order.get("couponCode").toString()).bitmap();
                    qrCodeImg.setImageBitmap(myBitmap);
                }
                messageTV.setText(order.get("message").toString());
                messageTV.setTypeface(olivierTypeFace);

                // A missing code shows as "Code: " rather than "Code: null".
                couponCodeTV.setText("Code: " + (order.get("couponCode") == null ? "" : order.get("couponCode")));
                couponCodeTV.setTypeface(ralewayMediumTypeFace);

                categoryTV.setText(order.get("productName").toString());
                categoryTV.setTypeface(ralewaySemiboldTypeFace);

                descriptionTV.setText(order.get("productDesc").toString());
                descriptionTV.setTypeface(avenirTypeFace);

                // Fixed at 1, the same quantity OrderActivity saves for each order.
                quantityTV.setText("Quantity: 1");
                quantityTV.setTypeface(ralewayMediumTypeFace);

                giverNameTV.setText("From: " + order.get("giverName").toString());
                giverNameTV.setTypeface(ralewayMediumTypeFace);

                redeemableAtTV.setText("Redemption Location: " + order.get("redemptionLocation").toString());
                redeemableAtTV.setTypeface(ralewayMediumTypeFace);

                // The stored date is turned into its toString() text and parsed back with the
                // matching English pattern.
                String date = order.get("validityDate").toString();
                // Date.toString() always uses English names, so parse with an English locale
                SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd hh:mm:ss Z yyyy", Locale.US);
                Date newDate = null;
                try {
                    newDate = format.parse(date);
                } catch (java.text.ParseException e1) {
                    e1.printStackTrace();
                }

                format = new SimpleDateFormat("dd-MMM-yyyy");
                // If parsing fails, newDate stays null and the raw toString() text is shown
                // instead of the dd-MMM-yyyy form.
                String timeText = newDate == null ? date : format.format(newDate);
                validityDateTV.setText("Valid until: " + timeText);
                validityDateTV.setTypeface(ralewayRegularTypeFace);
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
