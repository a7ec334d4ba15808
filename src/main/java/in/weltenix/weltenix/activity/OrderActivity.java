/*
 * Collects a gift recipient's details and a message for the product described by the launching
 * intent, opens a Razorpay checkout, and saves the order to Parse in two steps once a payment id
 * arrives. onCreate copies the product extras into fields, makes the mobile and email inputs
 * exclude each other, and lets either be filled from the contacts picker, whose result comes back
 * through onActivityResult. The order button validates the form before opening checkout.
 * onPaymentSuccess saves an Orders record and, only after that save succeeds, an OrderDetails
 * record that points at its objectId, then opens the order detail screen.
 */
package in.weltenix.weltenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;

import in.weltenix.weltenix.R;

import java.util.Calendar;

import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {
    /**
     * These inputs are read both during validation and when the saved records are built, so they
     * must stay bound to the same views after onCreate.
     */
    private EditText receiverName, receiverMobile, receiverEmail, sendersMsg;
    private ImageView phoneButton, emailButton;
    /**
     * Price in whole rupees from the launching intent, or 0 when the extra is missing; checkout
     * multiplies it by 100, and both Parse records store it unscaled.
     */
    private int selectedProductPrice;
    private String selectedProductObjectId, brand, productName, redemptionLocation, productDesc;
    /**
     * Months added to the payment time to build the validity date; a missing extra gives 0, so the
     * order is valid only until the moment of payment.
     */
    private int expiryTimeInMonths;
    /**
     * Request codes that let onActivityResult tell a phone pick from an email pick.
     */
    static final int PICK_CONTACT_PHONE = 1;
    static final int PICK_CONTACT_EMAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply the custom font to the toolbar title
        Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        // Only the first TextView child gets the font: assigning getChildCount() to i ends the
        // loop right after the match.
        for(int i = 0;i < toolbar.getChildCount();i++){
            if(toolbar.getChildAt(i) instanceof TextView){
                TextView textView = (TextView) toolbar.getChildAt(i);
                textView.setTypeface(olivierTypeFace);
                textView.setTextSize(25);
                i = toolbar.getChildCount();
            }
        }
        // Keeps the soft keyboard hidden when the screen opens, even though the layout starts with
        // edit fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("To,");
        // The launching intent must carry this extra, because replace is called on it directly;
        // "Gift Cards" becomes "gift_cards" in the image file name.
        String productCategory = getIntent().getStringExtra("productCategory").replace(" ", "_").toLowerCase();
        // Final so the order button's listener can reuse the same URL as the checkout image.
        final String categoryImageUrl = "https://images.example/" + productCategory + ".png";
        ImageView categoryImage = (ImageView) findViewById(R.id.productCategoryImg);
        Picasso.with(getBaseContext()).load(categoryImageUrl).fit().centerInside().into(categoryImage);
        final String your_public_key = "YOUR_RAZORPAY_KEY_ID";
        // One Checkout instance per screen, opened later from the order button's listener.
        final Checkout razorpayCheckout = new Checkout();
        razorpayCheckout.setPublicKey(your_public_key);

        sendersMsg = (EditText) findViewById(R.id.senderMessage);
        receiverName = (EditText) findViewById(R.id.receiverName);
        receiverMobile = (EditText) findViewById(R.id.receiverMobile);
        receiverEmail = (EditText) findViewById(R.id.receiverEmail);
        // Mobile and email exclude each other: any text in one field disables the other field and
        // its contact button, and clearing it back to empty re-enables them.
        receiverMobile.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    receiverEmail.setEnabled(false);
                    // emailButton is assigned further down in onCreate; this runs only on a later
                    // text change, by which time the field is set.
                    emailButton.setEnabled(false);
                } else {
                    receiverEmail.setEnabled(true);
                    emailButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        receiverEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    receiverMobile.setEnabled(false);
                    phoneButton.setEnabled(false);
                } else {
                    receiverMobile.setEnabled(true);
                    phoneButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Kept in fields because onPaymentSuccess runs later and needs these values for the saved
        // records.
        selectedProductPrice = getIntent().getIntExtra("selectedProductPrice", 0);
        selectedProductObjectId = getIntent().getStringExtra("selectedProductObjectId");
        brand = getIntent().getStringExtra("brand");
        productName = getIntent().getStringExtra("productName");
        productDesc = getIntent().getStringExtra("productDesc");
        redemptionLocation = getIntent().getStringExtra("redemptionLocation");
        expiryTimeInMonths = getIntent().getIntExtra("expiryTime", 0);

        phoneButton = (ImageView) findViewById(R.id.phoneBookButton);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker over phone rows; the chosen row's URI returns to
                // onActivityResult under PICK_CONTACT_PHONE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT_PHONE);
            }
        });

        emailButton = (ImageView) findViewById(R.id.emailBookButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the phone picker, but over email rows, and the result returns under
                // PICK_CONTACT_EMAIL.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT_EMAIL);
            }
        });

        Button orderBtn = (Button) findViewById(R.id.orderBtn);
        assert orderBtn != null;
        orderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failure is shown. Example: with a
                // message, a name, mobile "98765" and an empty email, the first three checks pass
                // and the mobile-length check stops the order.
                if(sendersMsg.getText().toString().trim().equals("")) {
                    Toast.makeText(OrderActivity.this, "Message cannot be empty", Toast.LENGTH_LONG).show();
                } else if(receiverName.getText().toString().trim().equals("")) {
                    Toast.makeText(OrderActivity.this, "Name cannot be empty", Toast.LENGTH_LONG).show();
                } else if (receiverEmail.getText().toString().trim().equals("") && receiverMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(OrderActivity.this, "Email and Mobile cannot be empty", Toast.LENGTH_LONG).show();
                } else if (receiverEmail.getText().toString().trim().equals("") && receiverMobile.getText().length() != 10) {
                    Toast.makeText(OrderActivity.this, "Kindly enter a valid mobile number", Toast.LENGTH_LONG).show();
                } else if(receiverMobile.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(receiverEmail.getText().toString().trim()).matches()) {
                    Toast.makeText(OrderActivity.this, "Kindly enter a valid Email Id", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The fixed options are parsed from a lenient JSON string with unquoted
                        // keys and single quotes, which org.json accepts; amount, name and prefill
                        // are added afterwards.
                        JSONObject options = new JSONObject("{description: 'Weltenix'," +
                                "image: '" + categoryImageUrl + "'," +
                                "currency: 'INR'" +
                                "}");
                        // The amount is sent in paise as a string: a price of 499 becomes "49900".
                        options.put("amount", Integer.toString(selectedProductPrice * 100));
                        options.put("name", "Weltenix");
                        JSONObject preFill = new JSONObject();
                        // Prefill uses the signed-in Parse user's own email, mobile and name, not
                        // the receiver's; String.valueOf turns a missing field into the text
                        // "null".
                        preFill.put("email", String.valueOf(ParseUser.getCurrentUser().getEmail()));
                        preFill.put("contact", String.valueOf(ParseUser.getCurrentUser().get("mobile")));
                        preFill.put("name", String.valueOf(ParseUser.getCurrentUser().get("name")));
                        options.put("prefill", preFill);
                        razorpayCheckout.open(OrderActivity.this, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT_PHONE) :
                // Declared in the phone case but also used by the email case, since all cases of a
                // switch share one scope.
                Cursor c = null;
                String cNumber = "";
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // Queries the picked row itself; its _ID is then used to look up the phone row
                    // with that id.
                    c =  getContentResolver().query(contactData, null, null, null, null);

                    if (c != null && c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as text and compared with "1"; any other value
                        // leaves the mobile field unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone._ID + " = " + id, null, null);
                            if (phones != null) {
                                if (phones.moveToFirst()) {
                                    cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // Strip formatting and country/trunk prefixes to get a 10 digit number
                                    cNumber = cNumber.replace(" ", "").replace("-", "").replace("+", "").replace("(", "").replace(")", "");
                                    // Only numbers longer than 10 characters are trimmed. Example:
                                    // "+91 98765-43210" strips to "919876543210" and loses the
                                    // leading 91; "098765 43210" strips to 11 characters starting
                                    // with 0 and keeps the last 10. Longer numbers with any other
                                    // prefix are kept whole.
                                    if(cNumber.length() > 10) {
                                        if (cNumber.startsWith("91")) {
                                            cNumber = cNumber.substring(2);
                                        } else if (cNumber.startsWith("0")) {
                                            cNumber = cNumber.substring(cNumber.length() - 10);
                                        }
                                    }
                                }
                                // Written even when the phone cursor had no rows; cNumber is then
                                // "", which clears the field and, through the watcher, re-enables
                                // email.
                                receiverMobile.setText(cNumber);
                                phones.close();
                            }
                        }
                    }
                    // Closed outside the row checks, so the contact cursor is released even when
                    // it held no rows.
                    if (c != null) {
                        c.close();
                    }
                }

                break;
            case(PICK_CONTACT_EMAIL) :
                String cEmail = "";
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    c =  getContentResolver().query(contactData, null, null, null, null);
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {

                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email._ID + " = " + id, null, null);
                        if(emails!=null){

                            // Walks every matching row and keeps the last address, so when several
                            // rows match, the final one wins.
                            while (emails.moveToNext())
                            {
                                cEmail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            }
                            emails.close();
                        }

                            // Set whenever the contact row was found, so a contact with no
                            // matching email row clears the field to "".
                            receiverEmail.setText(cEmail);
                        }
                    if (c != null) {
                        c.close();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given a payment id, shows a progress dialog and saves the order in two chained background
     * saves. Every failure path dismisses the dialog, and only when both saves succeed does
     * OrderDetailsActivity open with the new order's objectId.
     */
    public void onPaymentSuccess(String razorpayPaymentId) {
        final ProgressDialog dialog = ProgressDialog.show(OrderActivity.this, "Payment Successful", "Ordering...");
        final Calendar calendar = Calendar.getInstance();
        // The validity date is now plus expiryTimeInMonths; Calendar clamps the day of month when
        // the target month is shorter.
        calendar.add(Calendar.MONTH, expiryTimeInMonths);

        try {
            final ParseObject order = new ParseObject("Orders");
            order.put("price", selectedProductPrice);
            order.put("message", sendersMsg.getText().toString());
            order.put("userId", ParseUser.getCurrentUser().getObjectId());
            order.put("paymentId", razorpayPaymentId);
            order.put("brand", brand);
            // The current user must have a name field, because toString() is called on it; a
            // missing one throws into the outer catch before any save starts.
            order.put("giverName", ParseUser.getCurrentUser().get("name").toString());
            order.put("receiverName", receiverName.getText().toString());
            order.put("validityDate", calendar.getTime());
            // OrderDetails needs the objectId that Parse assigns to this order, so it is built
            // only inside this callback, after the save succeeds.
            order.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null) {
                        final ParseObject orderDetails = new ParseObject("OrderDetails");
                        orderDetails.put("orderId", order.getObjectId());
                        orderDetails.put("productId", selectedProductObjectId);
                        orderDetails.put("price", selectedProductPrice);
                        // Each order holds a single unit, so quantity is 1 and total equals price.
                        orderDetails.put("quantity", 1);
                        orderDetails.put("total", selectedProductPrice);
                        orderDetails.put("mobile", receiverMobile.getText().toString());
                        orderDetails.put("email", receiverEmail.getText().toString());
                        orderDetails.put("productCategory", getIntent().getStringExtra("productCategory"));
                        orderDetails.put("brand", brand);
                        orderDetails.put("productDesc", productDesc);
                        orderDetails.put("productName", productName);
                        orderDetails.put("giverName", ParseUser.getCurrentUser().get("name").toString());
                        orderDetails.put("receiverName", receiverName.getText().toString());
                        orderDetails.put("message", sendersMsg.getText().toString());
                        // Stored as false when the order is created; nothing in this screen sets
                        // it to true.
                        orderDetails.put("isIssued", false);
                        // Reuses the Calendar time from above, so both records carry the same
                        // validity date.
                        orderDetails.put("validityDate", calendar.getTime());
                        orderDetails.put("redemptionLocation", redemptionLocation);
                        orderDetails.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    dialog.dismiss();
                                    // The next screen receives the same objectId that is stored in
                                    // OrderDetails.orderId.
                                    Intent orderDetailIntent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
                                    orderDetailIntent.putExtra("orderId", order.getObjectId());
                                    orderDetailIntent.putExtra("productCategory", getIntent().getStringExtra("productCategory"));
                                    startActivity(orderDetailIntent);
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(OrderActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        dialog.dismiss();
                        Toast.makeText(OrderActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            // Reached only for failures while building the Orders record; errors from the
            // background saves arrive in the callbacks instead.
            dialog.dismiss();
            Log.e("com.merchant", e.getMessage(), e);
        }
    }

    /**
     * Shows the error code and response text in a short toast; any exception raised while doing so
     * is logged rather than passed on.
     */
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("com.merchant", e.getMessage(), e);
        }
    }

    /**
     * The toolbar's up arrow hides the keyboard and then acts as back; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                super.onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
