/*
 * Lists coupons waiting to be redeemed; each row shows the brand's outline logo, who gave the
 * coupon and when it expires. It uses the same row layout and date handling as the history list.
 * The validityDate value is turned into a string, parsed back and reformatted as day-month-year.
 */
package in.weltenix.weltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RedemptionCouponsAdapter extends ArrayAdapter<ParseObject> {

    private final Context context;
    private final ArrayList<ParseObject> redemptionCoupons;

    public RedemptionCouponsAdapter(Context context, ArrayList<ParseObject> redemptionCoupons) {
        super(context, -1, redemptionCoupons);
        this.context = context;
        this.redemptionCoupons = redemptionCoupons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.redemption_coupons_listview_item, parent, false);
        }

        // Each coupon must have validityDate, brand and giverName set, since each is dereferenced
        // with no null check.
        String date = redemptionCoupons.get(position).get("validityDate").toString();
        // Date.toString() always uses English names, so parse with an English locale
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd hh:mm:ss Z yyyy", Locale.US);
        Date newDate = null;
        try {
            newDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses the device's default locale, so 5 January 2015 prints as 05-Jan-2015 on an English
        // device.
        sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String validityDate = newDate == null ? date : sdf.format(newDate);

        // The brand name is lowercased with spaces turned to underscores, so "Blue Sky" loads
        // blue_sky_outline.png.
        String imageURL = "https://images.example/" + redemptionCoupons.get(position).getString("brand").replace(" ", "_").toLowerCase() + "_outline.png";
        ImageView imageView = (ImageView) convertView.findViewById(R.id.brandNameImg);
        Picasso.with(context).load(imageURL).fit().centerInside().into(imageView);

        TextView personTV = (TextView) convertView.findViewById(R.id.redemptionCouponPerson);
        personTV.setText("From: " + redemptionCoupons.get(position).get("giverName").toString());

        TextView dateTV = (TextView) convertView.findViewById(R.id.redemptionCouponDate);
        // Unlike the history list, these coupons show their expiry rather than a send or redeem
        // date.
        dateTV.setText("Expiry on: " + validityDate);

        return convertView;
    }

}
