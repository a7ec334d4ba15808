/*
 * Shows product categories as rows, each with a name in a custom font and an image whose URL is
 * built from that name. The font is loaded once in the constructor. getView reuses or inflates the
 * row, fills it in and sets a minimum height.
 */
package in.weltenix.weltenix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

import java.util.ArrayList;

public class ProductCategoryAdapter extends ArrayAdapter<ParseObject> {

    private final Context context;
    private final ArrayList<ParseObject> productCategories;
    private final Typeface myTypeface;


    public ProductCategoryAdapter(Context context, ArrayList<ParseObject> productCategories) {
        super(context, -1, productCategories);
        this.context = context;
        this.productCategories = productCategories;
        myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Cabana-Regular.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_category_listview_item, parent, false);
        }

        // The key is "Name" with a capital N, unlike the lowercase keys the other adapters read.
        // The same string drives both the label and the image URL.
        String name = productCategories.get(position).getString("Name");
        TextView productCategoryName = (TextView) convertView.findViewById(R.id.productCategoryName);
        productCategoryName.setText(name);
        productCategoryName.setTypeface(myTypeface);

        // "Home Decor", for example, gives .../home_decor.png.
        String imageURL = "https://images.example/" + name.replace(" ", "_").toLowerCase() + ".png";
        ImageView imageView = (ImageView) convertView.findViewById(R.id.productCategoryImg);
        Picasso.with(context).load(imageURL).fit().centerInside().into(imageView);

        // The value is in pixels, so every row is at least 300 px tall whatever the screen
        // density.
        convertView.setMinimumHeight(300);
        return convertView;
    }
}
