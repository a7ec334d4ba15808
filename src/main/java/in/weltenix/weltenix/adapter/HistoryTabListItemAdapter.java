/*
 * Lists orders either as redeemed coupons or as sent gifts; the choice is made once by the
 * isReedemed flag passed to the constructor. For each row, getView picks the matching date field,
 * reformats it, loads the brand's outline logo with Picasso, and fills in the other person's name
 * and a date label. Both modes share one row layout.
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

public class HistoryTabListItemAdapter extends ArrayAdapter<ParseObject> {

    private final Context context;
    private final ArrayList<ParseObject> orders;
    /**
     * Must not be null, because it is unboxed on every getView call. True selects redemptionDate
     * and giverName; false selects the creation date and receiverName.
     */
    private final Boolean isReedemed;

    public HistoryTabListItemAdapter(Context context, ArrayList<ParseObject> orders, Boolean isReedemed) {
        super(context, -1, orders);
        this.context = context;
        this.orders = orders;
        this.isReedemed = isReedemed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.redemption_coupons_listview_item, parent, false);
        }

        String date;
        if(isReedemed) {
            // The value is turned into a string here and parsed back below so it can be shown in a
            // shorter format.
            date = orders.get(position).get("redemptionDate").toString();
        } else {
            date = orders.get(position).getCreatedAt().toString();
        }

        // Date.toString() always uses English names, so parse with an English locale
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd hh:mm:ss Z yyyy", Locale.US);
        Date newDate = null;
        try {
            newDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses the device's default locale, so 5 January 2015 appears as 05-Jan-2015 on an English
        // device.
        sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = newDate == null ? date : sdf.format(newDate);


        // The brand name is mapped the same way as elsewhere, with an outline suffix, so "Blue
        // Sky" becomes blue_sky_outline.png.
        String imageURL = "https://images.example/" + orders.get(position).getString("brand").replace(" ", "_").toLowerCase() + "_outline.png";
        ImageView imageView = (ImageView) convertView.findViewById(R.id.brandNameImg);
        Picasso.with(context).load(imageURL).fit().centerInside().into(imageView);

        TextView personTV = (TextView) convertView.findViewById(R.id.redemptionCouponPerson);
        if(isReedemed) {
            // The brand, giverName and receiverName fields are dereferenced with no null check, so
            // each order must have the ones its mode reads.
            personTV.setText("From: " + orders.get(position).get("giverName").toString());
        } else {
            personTV.setText("To: " + orders.get(position).get("receiverName").toString());
        }

        TextView dateTV = (TextView) convertView.findViewById(R.id.redemptionCouponDate);
        if(isReedemed) {
            dateTV.setText("Redeemed on: " + formattedDate);
        } else {
            dateTV.setText("Sent on: " + formattedDate);
        }

        return convertView;
    }
}
