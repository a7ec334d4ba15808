/*
 * Lets a new user register. onCreate styles the toolbar, binds four input fields and attaches a
 * click handler. The handler validates the fields in a fixed order and shows a toast for the first
 * failure. When every check passes, it shows a progress dialog and signs up a Parse user in the
 * background. The callback either links this device's Parse installation to the new user and opens
 * NumberVerificationActivity, or shows the error message. The up arrow in the action bar behaves
 * like the back button.
 */
package in.weltenix.weltenix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import in.weltenix.weltenix.R;

public class SignUpActivity extends AppCompatActivity {

    EditText name;
    EditText password;
    EditText mobile;
    EditText email;
    /**
     * Holds the activity so the anonymous click listener can hand it to Toast and ProgressDialog,
     * where "this" would mean the listener itself.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Typeface myTypeface = Typeface.createFromAsset(this.getBaseContext().getAssets(), "fonts/olivier_demo.ttf");

        // Apply the custom font to the toolbar title only
        for (int j=0; j<toolbar.getChildCount(); ++j) {

            if(toolbar.getChildAt(j) instanceof TextView) {

                TextView tv = (TextView)toolbar.getChildAt(j);

                tv.setTypeface(myTypeface);

                tv.setTextSize(25f);

                // Setting j to the child count ends the loop, so only the first TextView child
                // gets the font and the 25sp size.
                j = toolbar.getChildCount();

            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Sign Up");

        name = (EditText) findViewById(R.id.signUpName);
        mobile = (EditText) findViewById(R.id.signUpMobile);
        password = (EditText) findViewById(R.id.signUpPassword);
        email = (EditText) findViewById(R.id.signUpEmail);
        Button signUp = (Button) findViewById(R.id.signUpNewBtn);
        context = this;

        assert signUp != null;
        // Checks run top to bottom and stop at the first one that fails, so each tap shows at most
        // one toast. The empty checks trim first, so input made only of spaces counts as empty.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validations
                if (name.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Name cannot be empty", Toast.LENGTH_LONG)
                            .show();
                } else if (password.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Password cannot be empty", Toast.LENGTH_LONG)
                            .show();
                } else if (mobile.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Mobile cannot be empty", Toast.LENGTH_LONG)
                            .show();
                } else if (email.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Email cannot be empty", Toast.LENGTH_LONG)
                            .show();
                }  else if (mobile.getText().length() != 10) {
                    // Counts the raw, untrimmed text, so the entry must be exactly ten characters
                    // long.
                    Toast.makeText(context, "Kindly enter a valid Mobile Number", Toast.LENGTH_LONG)
                            .show();
                }else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    // The trimmed address must match Android's built-in email pattern as a whole.
                    Toast.makeText(context, "Kindly enter a valid Email Id", Toast.LENGTH_LONG)
                            .show();
                } else {

                    // Final so the sign-up callback can dismiss it once the request finishes.
                    final ProgressDialog dialog = ProgressDialog.show(context, "Signing Up..", "");


                    ParseUser user = new ParseUser();
                    user.setUsername(email.getText().toString().toLowerCase().trim());
                    user.setEmail(email.getText().toString().toLowerCase().trim());
                    // Stored exactly as typed, without the trim used in the empty check above.
                    user.setPassword(password.getText().toString());
                    user.put("name", name.getText().toString());
                    user.put("mobile", mobile.getText().toString());
                    // Every new account starts unverified; the user is sent on to
                    // NumberVerificationActivity after a successful sign-up.
                    user.put("isMobileVerified", false);
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Dismissed before branching so the dialog closes on both success and
                            // failure.
                            dialog.dismiss();
                            if (e == null) {
                                // After a successful sign-up, getCurrentUser is the new user. The
                                // installation save is not awaited, so the app moves to the next
                                // screen whatever that save's outcome.
                                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                installation.put("user", ParseUser.getCurrentUser());
                                installation.saveInBackground();
                                Intent numberVerificationIntent = new Intent(SignUpActivity.this,
                                        NumberVerificationActivity.class);
                                startActivity(numberVerificationIntent);
                            } else {
                                // Shows Parse's own error text as it is.
                                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the toolbar is handled as a back press and returns to the previous
            // screen.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
