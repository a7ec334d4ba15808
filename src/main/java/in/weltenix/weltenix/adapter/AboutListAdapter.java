/*
 * Shows a list of plain strings, one per row. getView inflates about_listview_item only when no
 * recycled row is given, then writes the string at that position into the row's text view.
 */
package in.weltenix.weltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.weltenix.weltenix.R;

import java.util.ArrayList;

public class AboutListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> abouts;

    public AboutListAdapter(Context context, ArrayList<String> abouts) {
        // -1 passes ArrayAdapter no layout resource, since getView inflates its own row and the
        // base class never builds one.
        super(context, -1, abouts);
        this.context = context;
        this.abouts = abouts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.about_listview_item, parent, false);
        }
        TextView aboutTV = (TextView) convertView.findViewById(R.id.aboutListItemText);
        aboutTV.setText(abouts.get(position));
        return convertView;
    }
}
