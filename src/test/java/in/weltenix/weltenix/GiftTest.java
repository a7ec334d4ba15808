/*
 * Walks the gifting flow against the Parse backend and expects it to hold one active "Ice Cream"
 * category whose brands and products the assertions count. The tests cover the drawer's sections,
 * the category list, the brand and product screens, the order form and its contact pickers, and
 * payment. They check each intent a screen starts and the rows the server saved. Order screens
 * start directly, through orderForm, with the extras a product tap passes, and a local
 * ContentProvider answers the contact pickers.
 */
package in.weltenix.weltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.razorpay.Checkout;

import in.weltenix.weltenix.activity.BrandAndProductActivity;
import in.weltenix.weltenix.activity.OrderActivity;
import in.weltenix.weltenix.activity.OrderDetailsActivity;
import in.weltenix.weltenix.fragment.HelpFragment;
import in.weltenix.weltenix.fragment.HistoryFragment;
import in.weltenix.weltenix.fragment.ProductCategoryFragment;
import in.weltenix.weltenix.fragment.RedemptionFragment;
import in.weltenix.weltenix.fragment.SettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GiftTest extends AppTest {

    @Test
    public void drawerOpensOnHomeAndShowsEachSection() throws Exception {
        newUser("Uma", true);
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        // Before any section is chosen, the drawer already shows the category list.
        assertTrue(drawer.getSupportFragmentManager().getFragments().get(0) instanceof ProductCategoryFragment);
        assertTrue(drawer.getToolbar().getBackground() instanceof BitmapDrawable);
        ListView sections = (ListView) drawerLayout(drawer).getChildAt(1);
        // Position 0 has an empty title yet opens a ProductCategoryFragment, just as Home does.
        String[] titles = {"", "Home", "History", "Weltenix Received", "Settings", "About"};
        Class<?>[] fragments = {ProductCategoryFragment.class, ProductCategoryFragment.class, HistoryFragment.class,
                RedemptionFragment.class, SettingsFragment.class, HelpFragment.class};
        // Walking backwards ends on position 0, so Back is pressed with the category list showing.
        for (int i = titles.length - 1; i >= 0; i--) {
            assertEquals(titles[i], sections.getAdapter().getItem(i));
            assertTrue(fragments[i].isInstance(openSection(drawer, i)));
        }
        drawer.onBackPressed();
        // Back from the drawer does not just finish. It starts the device's home screen through
        // ACTION_MAIN with CATEGORY_HOME.
        Intent home = waitForStart(drawer);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void categoriesListTheActiveOnesAndOpenTheirBrands() throws Exception {
        newUser("Ira", true);
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        ListView categories = (ListView) drawer.findViewById(R.id.productCategoryList);
        clickItem(categories, 0);
        // clickItem has already waited for the adapter, so the count is read after loading and
        // must be exactly one active category.
        assertEquals(1, categories.getAdapter().getCount());
        Intent brands = waitForStart(drawer);
        assertEquals(BrandAndProductActivity.class.getName(), brands.getComponent().getClassName());
        assertEquals("Ice Cream", brands.getStringExtra("productCategory"));
        // The id extra must equal the category's objectId on the server, looked up by its Name.
        assertEquals(category().getString("objectId"), brands.getStringExtra("productCategoryId"));
    }

    static JSONObject category() throws Exception {
        return find("ProductCategory", "{\"Name\":\"Ice Cream\"}");
    }

    @Test
    public void brandShowsItsTermsAndActiveProductsCheapestFirstAndAProductOpensTheOrder() throws Exception {
        // The brand screen starts directly with the two extras a category tap passes.
        Intent intent = new Intent().putExtra("productCategory", "Ice Cream")
                .putExtra("productCategoryId", category().getString("objectId"));
        BrandAndProductActivity activity = start(BrandAndProductActivity.class, intent);
        TwoWayView brands = (TwoWayView) activity.findViewById(R.id.brandListView);
        waitFor(() -> brands.getAdapter() != null);
        assertEquals(2, brands.getAdapter().getCount());
        // The brand's position is found from the first item's name rather than assumed, and 1 is
        // used when the name does not match.
        int scoopHouse = "Scoop House".equals(((ParseObject) brands.getAdapter().getItem(0)).getString("name")) ? 0 : 1;
        clickItem(brands, scoopHouse);
        // Choosing the brand fills its terms. Validity is shown in months, and the same 6 comes
        // through as expiryTime below.
        assertEquals("- Redemption: Scoop House outlets", text(activity.getWindow().getDecorView(), R.id.redemptionLocationText));
        assertEquals("- Valid until: 6 months from purchase", text(activity.getWindow().getDecorView(), R.id.validityDateText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.taxText).getVisibility());

        ListView products = (ListView) activity.findViewById(R.id.productListView);
        // Products are listed cheapest first, so tapping position 0 opens the product priced 100
        // while the dearer one sits at position 1.
        clickItem(products, 0);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("Sundae", ((ParseObject) products.getAdapter().getItem(1)).getString("name"));
        Intent order = waitForStart(activity);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(100, order.getIntExtra("selectedProductPrice", 0));
        assertEquals("Single Scoop", order.getStringExtra("productName"));
        assertEquals("Scoop House", order.getStringExtra("brand"));
        assertEquals("Ice Cream", order.getStringExtra("productCategory"));
        assertEquals("Scoop House outlets", order.getStringExtra("redemptionLocation"));
        assertEquals(6, order.getIntExtra("expiryTime", 0));
    }

    @Test
    public void brandsProductsAndAPaidOrderThatTheServerRefusesShowNothingOrSayWhy() throws Exception {
        ParseUser user = newUser("Ned", true);
        Intent intent = new Intent().putExtra("productCategory", "Ice Cream")
                .putExtra("productCategoryId", category().getString("objectId"));
        BrandAndProductActivity loaded = start(BrandAndProductActivity.class, intent);
        TwoWayView brands = (TwoWayView) loaded.findViewById(R.id.brandListView);
        waitFor(() -> brands.getAdapter() != null);
        // Once the session is deleted, every request fails. A second brand screen gets an empty
        // adapter instead of none.
        endSession(user);
        TwoWayView none = (TwoWayView) start(BrandAndProductActivity.class, intent).findViewById(R.id.brandListView);
        waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
        // The first screen's brands were loaded before the session ended, but the products request
        // made by this tap fails and yields an empty list.
        clickItem(brands, 0);
        ListView products = (ListView) loaded.findViewById(R.id.productListView);
        waitFor(() -> products.getAdapter() != null);
        assertEquals(0, products.getAdapter().getCount());

        // Checkout is told to answer as paid, so the error comes from saving with the ended
        // session, and the server's message is toasted.
        Checkout.answerNextOpenPaid("pay_2");
        click(filledForm(orderForm(), "9123456780"), R.id.orderBtn);
        waitForToast("Invalid session token");
        // The latest dialog is no longer showing once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static OrderActivity orderForm() throws Exception {
        return start(OrderActivity.class, new Intent().putExtra("productCategory", "Ice Cream")
                .putExtra("selectedProductPrice", 100).putExtra("selectedProductObjectId", "p1")
                .putExtra("brand", "Scoop House").putExtra("productName", "Single Scoop")
                .putExtra("productDesc", "One scoop").putExtra("redemptionLocation", "Scoop House outlets")
                .putExtra("expiryTime", (Number) 6));
    }

    @Test
    public void orderFormChecksItsFieldsAndMobileAndEmailExcludeEachOther() throws Exception {
        newUser("Om", true);
        View form = orderForm().getWindow().getDecorView();
        // Fields are checked in the order message, receiver name, then mobile or email, and each
        // step fills one field to reach the next error.
        click(form, R.id.orderBtn);
        waitForToast("Message cannot be empty");
        type(form, R.id.senderMessage, "Enjoy");
        click(form, R.id.orderBtn);
        waitForToast("Name cannot be empty");
        type(form, R.id.receiverName, "Tara");
        click(form, R.id.orderBtn);
        waitForToast("Email and Mobile cannot be empty");
        // A typed mobile disables the email field and its contact button, and a typed email then
        // does the reverse.
        type(form, R.id.receiverMobile, "98765");
        assertFalse(form.findViewById(R.id.receiverEmail).isEnabled());
        assertFalse(form.findViewById(R.id.emailBookButton).isEnabled());
        click(form, R.id.orderBtn);
        waitForToast("Kindly enter a valid mobile number");
        type(form, R.id.receiverMobile, "");
        type(form, R.id.receiverEmail, "tara@");
        assertFalse(form.findViewById(R.id.receiverMobile).isEnabled());
        assertTrue(form.findViewById(R.id.receiverEmail).isEnabled());
        click(form, R.id.orderBtn);
        waitForToast("Kindly enter a valid Email Id");
    }

    /** The phone's contacts: one contact, whose phone and email rows have the id 7. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "has_phone_number", "data1"});
            // Only a null selection or one for id 7 returns the row. The data1 value is a phone
            // number when the URI path contains "phones" and an email otherwise.
            if (selection == null || selection.equals("_id = 7")) {
                cursor.addRow(new Object[]{"7", "1", uri.getPath().contains("phones") ? "+91 98765-43210" : "tara@example.com"});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickersFillTheReceiversMobileAndEmail() throws Exception {
        newUser("Jai", true);
        // Registering under the contacts authority routes content URIs of that authority to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        OrderActivity order = orderForm();
        View form = order.getWindow().getDecorView();
        click(form, R.id.phoneBookButton);
        pick(order, "content://com.android.contacts/data/phones/7");
        // The provider's number, with its country code and separators, is reduced to the ten
        // digits asserted here.
        assertEquals("9876543210", text(form, R.id.receiverMobile));
        // Clearing the mobile re-enables the email field and its contact button, which the next
        // click needs.
        type(form, R.id.receiverMobile, "");
        click(form, R.id.emailBookButton);
        pick(order, "content://com.android.contacts/data/emails/7");
        assertEquals("tara@example.com", text(form, R.id.receiverEmail));
    }

    static void pick(Activity activity, String contact) {
        // Takes the intent started for a result, checks it is a pick, and answers RESULT_OK with
        // the contact's URI as the system picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(contact)));
    }

    /**
     * Fills only the fields the order form requires and leaves the email empty, so the mobile is
     * the receiver's contact.
     */
    static View filledForm(OrderActivity order, String mobile) {
        View form = order.getWindow().getDecorView();
        type(form, R.id.senderMessage, "Happy birthday");
        type(form, R.id.receiverName, "Tara");
        type(form, R.id.receiverMobile, mobile);
        return form;
    }

    @Test
    public void unpaidOrderSaysPaymentFailedAndSavesNothing() throws Exception {
        ParseUser user = newUser("Sam", true);
        // No paid answer was prepared, so checkout reports failure with code 0 and no Orders row
        // is saved for the user.
        click(filledForm(orderForm(), "9123456780"), R.id.orderBtn);
        waitForToast("Payment failed: 0 No payment service is reachable");
        assertNull(find("Orders", "{\"userId\":\"" + user.getObjectId() + "\"}"));
    }

    @Test
    public void paidOrderSavesTheGiftAndConfirmsIt() throws Exception {
        ParseUser user = newUser("Ben", true);
        OrderActivity order = orderForm();
        Checkout.answerNextOpenPaid("pay_1");
        click(filledForm(order, "9123456780"), R.id.orderBtn);
        Intent confirmation = waitForStart(order);
        // The Orders row keeps the payment id, the price from the extras, and the logged-in user's
        // name as giver.
        JSONObject saved = find("Orders", "{\"userId\":\"" + user.getObjectId() + "\"}");
        assertEquals("pay_1", saved.getString("paymentId"));
        assertEquals(100, saved.getInt("price"));
        assertEquals("Tara", saved.getString("receiverName"));
        assertEquals("Ben", saved.getString("giverName"));
        // The OrderDetails row links to the Orders row through orderId and holds the receiver's
        // mobile and the gift's text.
        JSONObject details = find("OrderDetails", "{\"orderId\":\"" + saved.getString("objectId") + "\"}");
        assertEquals("9123456780", details.getString("mobile"));
        assertEquals("Single Scoop", details.getString("productName"));
        assertEquals("Happy birthday", details.getString("message"));
        assertEquals("Scoop House outlets", details.getString("redemptionLocation"));

        // The confirmation intent captured from the order screen carries the saved order's
        // objectId, which the details screen shows.
        OrderDetailsActivity shown = start(OrderDetailsActivity.class, confirmation);
        assertEquals("Order Id: " + saved.getString("objectId"), text(shown.getWindow().getDecorView(), R.id.orderId));
    }
}
