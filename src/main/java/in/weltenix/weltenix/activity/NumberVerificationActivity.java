/*
 * Confirms the signed-in user's mobile number by sending a typed passcode to the cloud function
 * verifyNumber, and lets the user resend the code or replace the number. Each of the three buttons
 * builds a string map keyed by the current user's object id, calls a cloud function in the
 * background and reacts in its callback with toasts. Verify and resend also show a progress
 * dialog, which their callbacks close first. A TRUE verification marks the user verified, saves
 * that, calls checkUser and opens the drawer screen. Every button path calls
 * ParseUser.getCurrentUser(), so a user must already be signed in when this screen opens.
 */
package in.weltenix.weltenix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import in.weltenix.weltenix.WeltenixNavigationDrawer;
import in.weltenix.weltenix.R;

import java.util.HashMap;
import java.util.Map;

public class NumberVerificationActivity extends AppCompatActivity {
    /**
     * The verify listener reads this field at click time. Its trimmed text decides whether to
     * send, but the untrimmed text is what gets sent.
     */
    EditText passcode;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verification);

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
                // which stops the search after the first TextView.
                i = toolbar.getChildCount();
            }
        }

        // Holds this activity so the listeners and dialog callbacks can show toasts and dialogs
        // with it.
        context = this;
        passcode = (EditText) findViewById(R.id.verifyPasscodeTxt);
        Button verifyBtn = (Button) findViewById(R.id.verifyBtn);
        setTitle("Verify");

        assert verifyBtn != null;
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this emptiness check trims, so ' 1234 ' passes and is sent with its spaces
                // as verificationCode.
                if (passcode.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Passcode cannot be empty", Toast.LENGTH_LONG).show();
                } else {

                    final ProgressDialog dialog = ProgressDialog.show(context, "Verifying..", "");
                    Map<String, String> passcodeDetails = new HashMap<>();
                    passcodeDetails.put("verificationCode", passcode.getText().toString());
                    passcodeDetails.put("userId", ParseUser.getCurrentUser().getObjectId());

                    // The Boolean result chooses the branch. TRUE is tested before the exception,
                    // so null or FALSE with no exception is reported as a wrong passcode, and any
                    // exception shows its message.
                    ParseCloud.callFunctionInBackground("verifyNumber", passcodeDetails, new FunctionCallback<Boolean>() {
                        @Override
                        public void done(Boolean object, ParseException e) {
                            dialog.dismiss();
                            if(Boolean.TRUE.equals(object)){
                                // The verified flag is set locally and saved without waiting.
                                // checkUser is then called with no callback, so its outcome is not
                                // reported here.
                                ParseUser.getCurrentUser().put("isMobileVerified", true);
                                ParseUser.getCurrentUser().saveInBackground();
                                Map<String, String> userDetails = new HashMap<>();
                                userDetails.put("userId", ParseUser.getCurrentUser().getObjectId());
                                // toString is called on the stored value, so the user object must
                                // already hold a non-null mobile field when verification succeeds.
                                userDetails.put("mobile", ParseUser.getCurrentUser().get("mobile").toString());
                                userDetails.put("email", ParseUser.getCurrentUser().getEmail());
                                ParseCloud.callFunctionInBackground("checkUser", userDetails);
                                Intent productCategoryIntent = new Intent(NumberVerificationActivity.this, WeltenixNavigationDrawer.class);
                                // This screen is not finished, so it stays on the back stack.
                                startActivity(productCategoryIntent);
                            } else if (e != null) {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Passcode is Incorrect", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        Button resendCodeBtn = (Button) findViewById(R.id.resendCodeBtn);
        assert resendCodeBtn != null;
        resendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> userDetails = new HashMap<>();
                userDetails.put("userId", ParseUser.getCurrentUser().getObjectId());
                final ProgressDialog dialog = ProgressDialog.show(context, "Resending Code...", "");
                // Success shows a confirmation. FALSE or null with no exception shows nothing, and
                // the dialog closes in every case because dismiss runs first.
                ParseCloud.callFunctionInBackground("resendCode", userDetails, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean object, ParseException e) {
                        dialog.dismiss();
                        if(Boolean.TRUE.equals(object)){
                            Toast.makeText(context, "The verification code has been sent to your registered mobile number.", Toast.LENGTH_LONG).show();
                        } else if (e != null) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        Button changeNumberBtn = (Button) findViewById(R.id.changeNumberBtn);
        assert changeNumberBtn != null;
        changeNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NumberVerificationActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent; setView hands the view to the dialog, which
                // supplies its container.
                View dialogView = inflater.inflate(R.layout.change_number_dialog, null);
                dialogBuilder.setView(dialogView);

                final EditText edt = (EditText) dialogView.findViewById(R.id.changeNumberText);

                dialogBuilder.setTitle("Change Number");
                dialogBuilder.setMessage("Kindly enter the updated number below");
                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The trimmed input must be exactly 10 characters. '0123456789' passes,
                        // while '12345' or an empty field only shows a toast, and no request is
                        // sent.
                        if(edt.getText().toString().trim().equals("") || edt.getText().toString().trim().length() != 10) {
                            Toast.makeText(context, "Kindly enter a valid mobile number.", Toast.LENGTH_LONG).show();
                        } else {
                            Map<String, String> userDetails = new HashMap<>();
                            userDetails.put("userId", ParseUser.getCurrentUser().getObjectId());
                            userDetails.put("mobile", edt.getText().toString().trim());
                            // Unlike verify and resend, no progress dialog is shown while this
                            // call runs.
                            ParseCloud.callFunctionInBackground("changeNumber", userDetails, new FunctionCallback<Boolean>() {
                                @Override
                                public void done(Boolean object, ParseException e) {
                                    // Any result without an exception counts as success, including
                                    // FALSE or null. Only in that case is the new number copied to
                                    // the local user and saved.
                                    if(e != null) {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "The verification code has been sent to your updated mobile number.", Toast.LENGTH_LONG).show();
                                        // edt is read again here, when the response arrives.
                                        // Updating the local mobile field means a later successful
                                        // verify sends checkUser the new number.
                                        ParseUser.getCurrentUser().put("mobile", edt.getText().toString().trim());
                                        ParseUser.getCurrentUser().saveInBackground();
                                    }
                                }
                            });
                        }
                    }
                });
                // The handler is empty; the button's default dismissal closes the dialog and
                // nothing is sent.
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });
    }
}
