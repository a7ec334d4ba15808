/*
 * Shows products as rows of name, description and price, taken from a ParseObject's name, desc and
 * price fields. The constructor loads two fonts from assets once. getView applies those fonts to
 * every row it fills and reuses a recycled row when one is given.
 */
package in.weltenix.weltenix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import in.weltenix.weltenix.R;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<ParseObject> {

    private final Context context;
    private final ArrayList<ParseObject> products;
    /**
     * Shared by every row; loading the fonts here rather than in getView avoids reading the font
     * asset once per row.
     */
    private final Typeface productTypeface;
    private final Typeface descTypeface;


    public ProductAdapter(Context context, ArrayList<ParseObject> products) {
        super(context, -1, products);
        this.context = context;
        this.products = products;
        productTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/raleway-medium-webfont.ttf");
        descTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-BookOblique.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.product_listview_item, parent, false);
        }

        TextView productNameTV = (TextView) convertView.findViewById(R.id.productName);
        productNameTV.setText(products.get(position).getString("name"));
        productNameTV.setTypeface(productTypeface);

        TextView productDescTV = (TextView) convertView.findViewById(R.id.productDesc);
        productDescTV.setText(products.get(position).getString("desc"));
        productDescTV.setTypeface(descTypeface);

        TextView productPriceTV = (TextView) convertView.findViewById(R.id.productPrice);
        // The Number is appended through its own toString, so an integer 499 shows as the U+20B9
        // sign followed by 499, and a missing price shows as the text null.
        String pricetext = "\u20B9" + products.get(position).getNumber("price");
        productPriceTV.setText(pricetext);
        productPriceTV.setTypeface(productTypeface);
        return convertView;
    }



}
