/*
 * Signs a user in with email and password through Parse, and can request a password reset for the
 * same email field. onCreate styles the toolbar, binds the two inputs and wires two buttons. Each
 * button's listener reads the fields at click time, validates them, shows a progress dialog and
 * calls Parse in the background. Each callback closes the dialog and reports the outcome with a
 * toast. A successful login links the device's installation record to the user and opens the
 * navigation drawer screen, and the toolbar's home arrow acts as back.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import in.weltenix.weltenix.WeltenixNavigationDrawer;
import in.weltenix.weltenix.R;

public class LoginActivity extends AppCompatActivity {
    /**
     * Both click listeners read these fields each time they fire, so they see the text as it is at
     * click time.
     */
    EditText loginEmailTxt, loginPasswordTxt;
    /**
     * Holds this activity so the anonymous listeners can use it for toasts and progress dialogs;
     * it is assigned before any listener can run.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the custom font to the toolbar title (first TextView child only)
        Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        for(int i = 0; i < toolbar.getChildCount(); i++){
            if(toolbar.getChildAt(i) instanceof TextView){
                TextView t = (TextView) toolbar.getChildAt(i);
                t.setTypeface(olivierTypeFace);
                t.setTextSize(25);
                // Setting i to the child count makes the loop's increment carry it past the bound,
                // which ends the loop at the first TextView.
                i = toolbar.getChildCount();
            }
        }

        setTitle("Login");

        loginEmailTxt = (EditText) findViewById(R.id.loginEmailTxt);
        loginPasswordTxt = (EditText) findViewById(R.id.loginPasswordTxt);

        Button loginBtn = (Button) findViewById(R.id.emailLoginBtn);
        context = this;

        assert loginBtn != null;
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use trimmed text, so input of only spaces counts as empty. Email is
                // checked before password, so at most one toast appears per click.
                if (loginEmailTxt.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Email cannot be empty", Toast.LENGTH_LONG).show();
                } else if (loginPasswordTxt.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Password cannot be empty", Toast.LENGTH_LONG).show();
                } else {

                    final ProgressDialog dialog = ProgressDialog.show(context, "", "Logging In..");
                    ParseUser.logInInBackground(loginEmailTxt.getText().toString().toLowerCase().trim(), loginPasswordTxt.getText().toString(), new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            // The dialog is dismissed before branching, so it closes on both the
                            // error path and the success path.
                            dialog.dismiss();
                            if (e != null) {
                                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                // Stores the signed-in user under the 'user' key of this device's
                                // installation record. The save runs in the background and the
                                // screen change does not wait for it.
                                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                installation.put("user", ParseUser.getCurrentUser());
                                installation.saveInBackground();
                                Intent productCategoryIntent = new Intent(LoginActivity.this, WeltenixNavigationDrawer.class);
                                // No finish() follows, so this screen stays on the back stack
                                // beneath the drawer screen.
                                startActivity(productCategoryIntent);
                            }
                        }
                    });
                }
            }
        });

        Button forgotPassword = (Button) findViewById(R.id.forgotPasswordBtn);

        assert forgotPassword != null;
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginEmailTxt.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Email cannot be empty", Toast.LENGTH_LONG).show();
                } else {

                    // Only the email is required here, and it is lowercased and trimmed the same
                    // way as for login.
                    final ProgressDialog dialog = ProgressDialog.show(context, "Resetting password...", "");
                    ParseUser.requestPasswordResetInBackground(loginEmailTxt.getText().toString().toLowerCase().trim(), new RequestPasswordResetCallback() {
                        @Override
                        public void done(ParseException e) {
                            dialog.dismiss();
                            // A null exception is the only success signal; any error shows its own
                            // message instead.
                            if (e == null) {
                                Toast.makeText(getBaseContext(), "Kindly check your mail for instructions", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }

            }
        });

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            // The up arrow enabled at the end of onCreate is handled as a plain back press.
            case android.R.id.home:
                super.onBackPressed();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }


}
