/*
 * Builds a help screen that shows the app name in a font loaded from assets, the installed version
 * read from the package manager, and a fixed list of six entries. Each entry's list position maps
 * to a URI, which is opened through an ACTION_VIEW intent. The inflated view is kept in a field,
 * so all of this setup runs only on the first onCreateView, and later calls return the same view.
 */
package in.weltenix.weltenix.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.adapter.AboutListAdapter;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    /**
     * Cached root view; it is non-null after the first onCreateView, which makes the inflation,
     * fonts, version text and list a one-time setup.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_help, container, false);

            TextView appNameTV = (TextView) view.findViewById(R.id.appName);
            TextView versionTV = (TextView) view.findViewById(R.id.version);

            ListView aboutListView = (ListView) view.findViewById(R.id.aboutList);
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/olivier_demo.ttf");

            appNameTV.setTypeface(myTypeface);

            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                // For example, versionName "1.2" and versionCode 5 give "Version: 1.2(5)".
                String versionText = "Version: " + pInfo.versionName + "(" + pInfo.versionCode + ")";
                versionTV.setText(versionText);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version label keeps whatever text the layout
                // gives it.
                e.printStackTrace();
            }

            // The order of these entries must match the case numbers in the click handler below,
            // so adding or moving an entry means changing both places.
            ArrayList<String> aboutList = new ArrayList<>();
            aboutList.add("Rate us on the Play Store");
            aboutList.add("Follow us on Facebook");
            aboutList.add("Follow us on Twitter");
            aboutList.add("Privacy Policy");
            aboutList.add("Terms & Conditions");
            aboutList.add("Sampleapp.example");
            final AboutListAdapter aboutListAdapter = new AboutListAdapter(getContext(), aboutList);
            aboutListView.setAdapter(aboutListAdapter);
            aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fallback for any position without a case; position 5 sets the same value
                    // explicitly.
                    String url = "http://www.sampleapp.example";
                    switch (position) {
                        case 0:
                            // A market: URI built from this package's own name, so it points at
                            // the store page of the installed app.
                            url = "market://details?id=" + getContext().getPackageName();
                            break;
                        case 1:
                            url = "https://www.facebook.com/sampleapp";
                            break;
                        case 2:
                            url = "https://www.twitter.com/sampleapp";
                            break;
                        case 3:
                            url = "http://www.sampleapp.example/privacy";
                            break;
                        case 4:
                            url = "http://www.sampleapp.example/terms";
                            break;
                        case 5:
                            url = "http://www.sampleapp.example";
                            break;
                    }
                    // ACTION_VIEW lets the system choose whichever app handles the URI's scheme.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        }

        return view;
    }
}
