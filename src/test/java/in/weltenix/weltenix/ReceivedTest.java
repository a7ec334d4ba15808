/*
 * Exercises, under Robolectric, the screens a signed-in user reaches from the navigation drawer:
 * gift history (sent orders and redeemed coupons), received coupons grouped by category, coupon
 * detail with its QR code, settings with log out, and about. Each test first seeds rows through
 * rest calls on the Parse REST class paths (Orders, OrderDetails, IssuedCoupons). It then starts
 * an activity or opens a drawer section by index, and asserts on rendered text or on the Intent
 * that a click starts. sentAndRedeemed is the shared fixture for the history and detail tests. row
 * reads list rows only once their adapter has loaded enough items.
 */
package in.weltenix.weltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.parse.ParseUser;

import in.weltenix.weltenix.activity.HistoryWeltenixRedeemedDetailActivity;
import in.weltenix.weltenix.activity.HistoryWeltenixSentDetailActivity;
import in.weltenix.weltenix.activity.MainActivity;
import in.weltenix.weltenix.activity.RedemptionCouponDetailActivity;
import in.weltenix.weltenix.activity.RedemptionCouponsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ReceivedTest extends AppTest {

    /**
     * A user who sent one gift and was given one, which a merchant then marked redeemed; returns
     * the order and the coupon.
     */
    static JSONObject[] sentAndRedeemed(ParseUser user) throws Exception {
        // The order carries the user's objectId, which is what puts it on that user's Sent tab.
        JSONObject order = rest("POST", "classes/Orders", json("{brand:'Scoop House',receiverName:'Tara',price:100}")
                .put("userId", user.getObjectId()));
        // This detail row is linked to the order through orderId and addressed to a different
        // mobile. Its price and receiverName are what the sent detail screen later shows as
        // "Price" and "To: Tara".
        rest("POST", "classes/OrderDetails", AccountTest.gift("9000000001", "").put("orderId", order.getString("objectId"))
                .put("price", 100).put("receiverName", "Tara"));
        // A second gift, addressed to the user's own mobile and tied to no order: this is the one
        // the user receives.
        rest("POST", "classes/OrderDetails", AccountTest.gift(user.getString("mobile"), ""));
        // The test never posts the coupon itself; it polls IssuedCoupons until a row with this
        // userId appears, created in response to the gift above.
        JSONObject coupon = waitForRow("IssuedCoupons", "{\"userId\":\"" + user.getObjectId() + "\"}");
        // Marking the coupon redeemed with a fixed redemption date lets the "Redeemed on:"
        // assertions compare against a known day-month-year string.
        rest("PUT", "classes/IssuedCoupons/" + coupon.getString("objectId"),
                json("{isRedeemed:true,redemptionDate:{__type:'Date',iso:'2027-01-15T10:00:00.000Z'}}"));
        return new JSONObject[]{order, coupon};
    }

    /**
     * Lists fill asynchronously, so this waits until the adapter exists and holds more than
     * position items. It then builds a fresh row view (no recycled view) and reads the text of the
     * given child id.
     */
    static String row(ListView list, int position, int id) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void historyShowsSentOrdersThenRedeemedCouponsAndOpensEach() throws Exception {
        ParseUser user = newUser("Hari", true);
        JSONObject[] rows = sentAndRedeemed(user);
        // Drawer sections are opened by index in these tests: 2 is history, 3 the category list, 4
        // settings and 5 about.
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        View history = openSection(drawer, 2).getView();
        ViewPager pager = (ViewPager) history.findViewById(R.id.viewPager);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        SmartTabLayout tabs = (SmartTabLayout) history.findViewById(R.id.viewPagerTab);
        // Tab order matters below: page 0 is read as the Sent list and page 1 as the Redeemed
        // list.
        assertEquals("Sent", ((android.widget.TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("Redeemed", ((android.widget.TextView) tabs.getTabAt(1)).getText().toString());

        ListView sent = (ListView) pages.getPage(0).getView().findViewById(R.id.history_list);
        assertEquals("To: Tara", row(sent, 0, R.id.redemptionCouponPerson));
        assertTrue(row(sent, 0, R.id.redemptionCouponDate).startsWith("Sent on: "));
        clickItem(sent, 0);
        // waitForStart yields the Intent the click asked the drawer to start, so the target class
        // and extras can be checked without running that activity.
        Intent sentDetail = waitForStart(drawer);
        assertEquals(HistoryWeltenixSentDetailActivity.class.getName(), sentDetail.getComponent().getClassName());
        assertEquals(rows[0].getString("objectId"), sentDetail.getStringExtra("selectedOrderId"));

        ListView redeemed = (ListView) pages.getPage(1).getView().findViewById(R.id.history_list);
        // The giver name comes from the gift data rather than from the signed-in user, who is Hari
        // here.
        assertEquals("From: Gita", row(redeemed, 0, R.id.redemptionCouponPerson));
        assertEquals("Redeemed on: 15-Jan-2027", row(redeemed, 0, R.id.redemptionCouponDate));
        clickItem(redeemed, 0);
        Intent redeemedDetail = waitForStart(drawer);
        assertEquals(HistoryWeltenixRedeemedDetailActivity.class.getName(), redeemedDetail.getComponent().getClassName());
        // The redeemed detail receives the coupon's objectId, not an order's, although the extra
        // is still named selectedOrderId.
        assertEquals(rows[1].getString("objectId"), redeemedDetail.getStringExtra("selectedOrderId"));
    }

    @Test
    public void sentGiftDetailShowsTheOrderDetails() throws Exception {
        JSONObject order = sentAndRedeemed(newUser("Gita", true))[0];
        View shown = start(HistoryWeltenixSentDetailActivity.class,
                new Intent().putExtra("selectedOrderId", order.getString("objectId"))).getWindow().getDecorView();
        // Details load after the activity starts; waiting for the order id to be filled avoids
        // reading the other fields before they are set.
        waitFor(() -> !text(shown, R.id.orderId).isEmpty());
        assertEquals("Order Id: " + order.getString("objectId"), text(shown, R.id.orderId));
        assertEquals("To: Tara", text(shown, R.id.giverName));
        assertEquals("Price: \u20B9100", text(shown, R.id.productPrice));
        assertEquals("Sundae", text(shown, R.id.productCategoryName));
        assertTrue(text(shown, R.id.validatyDate).startsWith("Sent on: "));
    }

    @Test
    public void redeemedCouponDetailShowsTheCoupon() throws Exception {
        JSONObject coupon = sentAndRedeemed(newUser("Gita", true))[1];
        View shown = start(HistoryWeltenixRedeemedDetailActivity.class,
                new Intent().putExtra("selectedOrderId", coupon.getString("objectId"))).getWindow().getDecorView();
        waitFor(() -> !text(shown, R.id.giverName).isEmpty());
        assertEquals("From: Gita", text(shown, R.id.giverName));
        assertEquals("Enjoy", text(shown, R.id.message));
        assertEquals("Two scoops", text(shown, R.id.productDesc));
        assertEquals("Redeemed on: 15-Jan-2027", text(shown, R.id.validatyDate));
    }

    @Test
    @Config(qualifiers = "fr")
    public void detailScreensReadTheirDatesInAnotherLanguage() throws Exception {
        JSONObject[] rows = sentAndRedeemed(newUser("Gita", true));
        View sent = start(HistoryWeltenixSentDetailActivity.class,
                new Intent().putExtra("selectedOrderId", rows[0].getString("objectId"))).getWindow().getDecorView();
        View redeemed = start(HistoryWeltenixRedeemedDetailActivity.class,
                new Intent().putExtra("selectedOrderId", rows[1].getString("objectId"))).getWindow().getDecorView();
        View coupon = start(RedemptionCouponDetailActivity.class,
                new Intent().putExtra("selectedRedemptionCoupon", rows[1].getString("objectId"))).getWindow().getDecorView();
        waitFor(() -> !text(sent, R.id.validatyDate).isEmpty() && !text(redeemed, R.id.validatyDate).isEmpty()
                && !text(coupon, R.id.validatyDate).isEmpty());
        // The order is created during the test, so its expected sent date is computed from the
        // current time with the default locale rather than written out.
        assertEquals("Sent on: " + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(sent, R.id.validatyDate));
        assertEquals("Redeemed on: 15-janv.-2027", text(redeemed, R.id.validatyDate));
        assertEquals("Valid until: 01-juin-2027", text(coupon, R.id.validatyDate));
    }

    @Test
    public void detailScreensOfAMissingRowStayEmptyAndACouponWithoutCodeShowsNoQrCode() throws Exception {
        ParseUser user = newUser("Ila", true);
        // An IssuedCoupons row posted directly, with blank recipient values from the gift helper,
        // so it has no coupon code.
        JSONObject noCode = rest("POST", "classes/IssuedCoupons", AccountTest.gift("", "").put("userId", user.getObjectId()));
        View coupon = start(RedemptionCouponDetailActivity.class,
                new Intent().putExtra("selectedRedemptionCoupon", noCode.getString("objectId"))).getWindow().getDecorView();
        waitFor(() -> !text(coupon, R.id.giverName).isEmpty());
        // With no code, the label alone is shown and no QR image is set, so the drawable stays
        // null.
        assertEquals("Code: ", text(coupon, R.id.couponCode));
        assertNull(((ImageView) coupon.findViewById(R.id.qrCodeImage)).getDrawable());

        // One Intent carries both extra names, so the same Intent works for all three detail
        // screens; the id "missing" matches no row.
        Intent missing = new Intent().putExtra("selectedOrderId", "missing").putExtra("selectedRedemptionCoupon", "missing");
        View[] screens = {start(HistoryWeltenixSentDetailActivity.class, missing).getWindow().getDecorView(),
                start(HistoryWeltenixRedeemedDetailActivity.class, missing).getWindow().getDecorView(),
                start(RedemptionCouponDetailActivity.class, missing).getWindow().getDecorView()};
        // settle lets the three lookups finish; each screen must still show an empty giver name
        // rather than fail.
        settle();
        for (View screen : screens) {
            assertEquals("", text(screen, R.id.giverName));
        }
    }

    @Test
    public void listsThatArriveAfterTheirScreenIsGoneAreLeftAlone() throws Exception {
        newUser("Yash", true);
        // Built through an ActivityController rather than start, so the test can drive the drawer
        // through pause, stop and destroy itself.
        ActivityController<WeltenixNavigationDrawer> drawer = Robolectric.buildActivity(WeltenixNavigationDrawer.class).setup();
        ViewPager tabs = (ViewPager) openSection(drawer.get(), 2).getView().findViewById(R.id.viewPager);
        // Each tab chosen loads its list again; the drawer is gone before the last lists arrive.
        for (int i = 1; i <= 6; i++) {
            // i % 2 gives 1, 0, 1, 0, 1, 0, so six tab changes each start another list load.
            tabs.setCurrentItem(i % 2);
        }
        drawer.pause().stop().destroy();
        settle();
    }

    @Test
    public void giftsSentToTheMobileOrEmailAreCountedByCategory() throws Exception {
        ParseUser user = newUser("Rani", true);
        rest("POST", "classes/OrderDetails", AccountTest.gift(user.getString("mobile"), ""));
        rest("POST", "classes/OrderDetails", AccountTest.gift("", user.getEmail()));
        rest("POST", "classes/OrderDetails", AccountTest.gift(user.getString("mobile"), "").put("productCategory", "Spa"));
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        ListView categories = (ListView) openSection(drawer, 3).getView().findViewById(R.id.redemptionProductCategoryList);
        waitFor(() -> categories.getAdapter() != null);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Ice Cream", row(categories, 0, R.id.redemptionProductCategoryName));
        assertEquals("2", row(categories, 0, R.id.redemptionProductCategoryCount));
        assertEquals("1", row(categories, 1, R.id.redemptionProductCategoryCount));
        clickItem(categories, 0);
        Intent coupons = waitForStart(drawer);
        assertEquals(RedemptionCouponsActivity.class.getName(), coupons.getComponent().getClassName());
        // The category list hands the chosen category name, not an id, to the coupons screen.
        assertEquals("Ice Cream", coupons.getStringExtra("selectedProductCategory"));
    }

    @Test
    public void couponsOfACategoryListTheGiverAndExpiryAndOpenTheCoupon() throws Exception {
        ParseUser user = newUser("Veer", true);
        rest("POST", "classes/OrderDetails", AccountTest.gift(user.getString("mobile"), ""));
        JSONObject coupon = waitForRow("IssuedCoupons", "{\"userId\":\"" + user.getObjectId() + "\"}");
        RedemptionCouponsActivity activity = start(RedemptionCouponsActivity.class,
                new Intent().putExtra("selectedProductCategory", "Ice Cream"));
        ListView coupons = (ListView) activity.findViewById(R.id.redemptionCouponsList);
        assertEquals("From: Gita", row(coupons, 0, R.id.redemptionCouponPerson));
        // The expiry shown is the coupon's validity date from the gift data, in day-month-year
        // form.
        assertEquals("Expiry on: 01-Jun-2027", row(coupons, 0, R.id.redemptionCouponDate));
        clickItem(coupons, 0);
        Intent detail = waitForStart(activity);
        assertEquals(RedemptionCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(coupon.getString("objectId"), detail.getStringExtra("selectedRedemptionCoupon"));

        // Once the session is ended, the same category query must still set an adapter, with zero
        // rows, instead of leaving the list without one.
        endSession(user);
        ListView none = (ListView) start(RedemptionCouponsActivity.class,
                new Intent().putExtra("selectedProductCategory", "Ice Cream")).findViewById(R.id.redemptionCouponsList);
        waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void couponDetailShowsItsCodeAndAQrCodeOfIt() throws Exception {
        ParseUser user = newUser("Zoya", true);
        // Addressed by email only, so the issued coupon is looked up through the user's email.
        rest("POST", "classes/OrderDetails", AccountTest.gift("", user.getEmail()));
        JSONObject coupon = waitForRow("IssuedCoupons", "{\"userId\":\"" + user.getObjectId() + "\"}");
        RedemptionCouponDetailActivity activity = start(RedemptionCouponDetailActivity.class,
                new Intent().putExtra("selectedRedemptionCoupon", coupon.getString("objectId")));
        View shown = activity.getWindow().getDecorView();
        waitFor(() -> !text(shown, R.id.couponCode).isEmpty());
        String code = coupon.getString("couponCode");
        assertEquals("Code: " + code, text(shown, R.id.couponCode));
        assertEquals("From: Gita", text(shown, R.id.giverName));
        assertEquals("Redemption Location: Scoop House outlets", text(shown, R.id.redeemableAt));
        assertEquals("Valid until: 01-Jun-2027", text(shown, R.id.validatyDate));

        // The QR image is checked by decoding it. getPixels copies the ARGB pixels row by row with
        // a stride of one width. RGBLuminanceSource and HybridBinarizer turn them into the binary
        // image that QRCodeReader decodes, and the decoded text must equal the coupon code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(code, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void settingsShowTheUserAndLogOutReturnsToTheLauncher() throws Exception {
        ParseUser user = newUser("Mira", true);
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        View settings = openSection(drawer, 4).getView();
        assertEquals("Mira", text(settings, R.id.nameEditText));
        assertEquals(user.getString("mobile"), text(settings, R.id.mobileEditText));
        assertEquals(user.getEmail(), text(settings, R.id.emailEditText));
        // Logging out must clear the current Parse user, open MainActivity and close the progress
        // dialog it showed.
        click(settings, R.id.logoutBtn);
        MainActivity main = startNext(MainActivity.class, drawer);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(main.isFinishing());
        // ShadowDialog.getLatestDialog is the most recent dialog created, here the one shown
        // during log out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutThatTheServerRefusesSaysWhyAndStillReturnsToTheLauncher() throws Exception {
        ParseUser user = newUser("Tia", true);
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        View settings = openSection(drawer, 4).getView();
        // Ending the session first makes the server refuse the log out, which the screen reports
        // with the server's message in a toast.
        endSession(user);
        click(settings, R.id.logoutBtn);
        waitForToast("Invalid session token");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even after the refusal, the app still moves to MainActivity and that activity is not
        // finishing.
        assertFalse(startNext(MainActivity.class, drawer).isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachLink() throws Exception {
        newUser("Ajay", true);
        WeltenixNavigationDrawer drawer = start(WeltenixNavigationDrawer.class, new Intent());
        View about = openSection(drawer, 5).getView();
        assertEquals("Weltenix", text(about, R.id.appName));
        // The version string joins the version name and the version code in parentheses.
        assertEquals("Version: 1.0(1)", text(about, R.id.version));
        String[] links = {"market://details?id=in.weltenix.weltenix", "https://www.facebook.com/sampleapp",
                "https://www.twitter.com/sampleapp", "http://www.sampleapp.example/privacy",
                "http://www.sampleapp.example/terms", "http://www.sampleapp.example"};
        // Rows of the about list map by position to the links array: each click must start an
        // ACTION_VIEW Intent for the link at the same index.
        for (int i = 0; i < links.length; i++) {
            clickItem((ListView) about.findViewById(R.id.aboutList), i);
            Intent link = waitForStart(drawer);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(links[i], link.getDataString());
        }
    }
}
