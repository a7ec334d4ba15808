/*
 * Shows the logged-in user's name, mobile number and email in styled fields, and logs the user out
 * on request. No view is cached here, so the fields are filled from the current user each time the
 * view is created. Logout runs in the background behind a progress dialog. Its callback then
 * restarts the app at MainActivity in a new task.
 */
package in.weltenix.weltenix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.activity.MainActivity;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Both typefaces are loaded from assets on every view creation; the bold one goes to the
        // labels and the regular one to the editable fields.
        final Typeface ralewayBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/raleway-bold-webfont.ttf");
        final Typeface ralewayRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/raleway-regular-webfont.ttf");

        TextView nameTV = (TextView) view.findViewById(R.id.nameLabel);
        TextView mobileTV = (TextView) view.findViewById(R.id.mobileLabel);
        TextView emailTV = (TextView) view.findViewById(R.id.emailLabel);

        nameTV.setTypeface(ralewayBoldTypeface);
        mobileTV.setTypeface(ralewayBoldTypeface);
        emailTV.setTypeface(ralewayBoldTypeface);

        EditText nameET = (EditText) view.findViewById(R.id.nameEditText);
        EditText mobileET = (EditText) view.findViewById(R.id.mobileEditText);
        EditText emailET = (EditText) view.findViewById(R.id.emailEditText);

        nameET.setTypeface(ralewayRegularTypeface);
        mobileET.setTypeface(ralewayRegularTypeface);
        emailET.setTypeface(ralewayRegularTypeface);

        // Precondition: a user is logged in and has name and mobile fields, because the results of
        // get are converted to text directly.
        nameET.setText(ParseUser.getCurrentUser().get("name").toString());
        mobileET.setText(ParseUser.getCurrentUser().get("mobile").toString());
        emailET.setText(ParseUser.getCurrentUser().getEmail());

        Button logout = (Button) view.findViewById(R.id.logoutBtn);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog covers the screen until the logout callback dismisses it.
                final ProgressDialog dialog = ProgressDialog.show(getContext(), "", "Logging out..");
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        dialog.dismiss();
                        // A failed logout only shows the error message; the app still goes on to
                        // MainActivity.
                        if (e != null) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // MainActivity is started once logout has finished, so it sees no user.
                        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                        // setFlags replaces any existing flags, and the two addFlags calls that
                        // follow add to that value, so all three flags end up set.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // CLEAR_TOP removes any activities above an existing MainActivity
                        // instance, and NO_HISTORY keeps MainActivity off the back stack once the
                        // user leaves it.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                    }
                });
            }
        });

        return view;
    }
}
