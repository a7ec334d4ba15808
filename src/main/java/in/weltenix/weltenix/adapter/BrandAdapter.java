/*
 * Shows one logo image per brand. getView reuses or inflates a row, builds an image URL from the
 * brand's name field and lets Picasso load the image, scaled to fit inside the row's image view.
 */
package in.weltenix.weltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

import java.util.ArrayList;

public class BrandAdapter extends ArrayAdapter<ParseObject> {

    private final Context context;
    private final ArrayList<ParseObject> brands;

    public BrandAdapter(Context context, ArrayList<ParseObject> brands) {
        super(context, -1, brands);
        this.context = context;
        this.brands = brands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.brand_listview_item, parent, false);
        }
        // Spaces become underscores and the name is lowercased, so "Blue Sky" gives
        // .../blue_sky.png. Every brand here needs a name string.
        String imageURL = "https://images.example/" + brands.get(position).getString("name").replace(" ", "_").toLowerCase() + ".png";
        ImageView imageView = (ImageView) convertView.findViewById(R.id.brandNameImg);
        Picasso.with(context).load(imageURL).fit().centerInside().into(imageView);
        return convertView;
    }
}
