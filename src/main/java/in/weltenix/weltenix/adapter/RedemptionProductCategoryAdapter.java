/*
 * Shows redemption product categories from RedemptionProductCategory model objects. Each row has
 * the category name, a count and an image named after the category. One font, loaded in the
 * constructor, is applied to both text views on every getView call, and recycled rows are reused
 * when given.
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

import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.model.RedemptionProductCategory;

import java.util.ArrayList;

public class RedemptionProductCategoryAdapter extends ArrayAdapter<RedemptionProductCategory> {

    private final Context context;
    private final ArrayList<RedemptionProductCategory> productCategories;
    /**
     * Loaded through getContext(), which returns the context passed to super, so it matches the
     * context field.
     */
    Typeface cabanaTypeFace;

    public RedemptionProductCategoryAdapter(Context context, ArrayList<RedemptionProductCategory> productCategories) {
        super(context, -1, productCategories);
        this.context = context;
        this.productCategories = productCategories;
        cabanaTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Cabana-Regular.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.redemption_product_category_listview_item, parent, false);
        }

        // The same name feeds both the label and the image URL below.
        String categoryName = productCategories.get(position).getProductCategory();
        TextView categoryNameTV = (TextView) convertView.findViewById(R.id.redemptionProductCategoryName);
        categoryNameTV.setText(categoryName);
        categoryNameTV.setTypeface(cabanaTypeFace);

        TextView categoryCountTV = (TextView) convertView.findViewById(R.id.redemptionProductCategoryCount);
        // This getCount is the model's getter, not ArrayAdapter's getCount row count. toString
        // turns its value into the text that is displayed.
        categoryCountTV.setText(productCategories.get(position).getCount().toString());
        categoryCountTV.setTypeface(cabanaTypeFace);

        // "Gift Cards", for example, gives .../gift_cards.png.
        String imageURL = "https://images.example/" + categoryName.replace(" ", "_").toLowerCase() + ".png";
        ImageView imageView = (ImageView) convertView.findViewById(R.id.productCategoryImg);
        Picasso.with(context).load(imageURL).fit().centerInside().into(imageView);

        return convertView;
    }

}
