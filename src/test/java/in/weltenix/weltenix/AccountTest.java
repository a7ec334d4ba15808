/*
 * Drives the account screens end to end against the Parse backend. Each test makes its own user
 * through newUser so emails and mobiles never collide, types into and clicks the real activities,
 * and waits for a toast or the next started activity. Results are then checked by reading the
 * server's rows with the master key. waitForInstallationOf, loginScreen and gift are small helpers
 * that several tests here reuse.
 */
package in.weltenix.weltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.parse.ParseUser;

import in.weltenix.weltenix.activity.LoginActivity;
import in.weltenix.weltenix.activity.MainActivity;
import in.weltenix.weltenix.activity.NumberVerificationActivity;
import in.weltenix.weltenix.activity.SignUpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    @Test
    public void launcherShowsLoginAndSignUpOrTheDrawerToAUserLoggedIn() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("in.weltenix.weltenix");
        // With nobody logged in, the launcher shows both buttons, and each click is checked by the
        // class of the activity it starts.
        MainActivity main = start(MainActivity.class, launcher);
        View root = main.findViewById(android.R.id.content);
        click(root, R.id.loginBtn);
        startNext(LoginActivity.class, main);
        click(root, R.id.signUpBtn);
        startNext(SignUpActivity.class, main);

        // Logging a user in before the second start makes getCurrentUser non-null, so MainActivity
        // must forward to the drawer and finish instead of staying.
        newUser("Asha", true);
        MainActivity loggedIn = start(MainActivity.class, new Intent());
        assertEquals(WeltenixNavigationDrawer.class.getName(), waitForStart(loggedIn).getComponent().getClassName());
        assertTrue(loggedIn.isFinishing());
    }

    @Test
    public void signUpChecksTheFormCreatesTheUserAndLinksTheInstallation() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        View root = signUp.findViewById(android.R.id.content);
        // The empty form is refused on the name first, and later a five-digit mobile is refused
        // even with every other field filled.
        click(root, R.id.signUpNewBtn);
        waitForToast("Name cannot be empty");
        // unique() keeps this email from matching an account left by an earlier run, which the
        // later duplicate check depends on.
        String email = "ravi" + unique() + "@example.com";
        type(root, R.id.signUpName, "Ravi");
        type(root, R.id.signUpPassword, "secret");
        type(root, R.id.signUpMobile, "98765");
        type(root, R.id.signUpEmail, email);
        click(root, R.id.signUpNewBtn);
        waitForToast("Kindly enter a valid Mobile Number");
        type(root, R.id.signUpMobile, "9876543210");
        click(root, R.id.signUpNewBtn);
        startNext(NumberVerificationActivity.class, signUp);

        JSONObject user = find("_User", "{\"email\":\"" + email + "\"}");
        assertEquals("Ravi", user.getString("name"));
        assertEquals("9876543210", user.getString("mobile"));
        // A fresh sign-up starts with isMobileVerified false, which is why it leads to number
        // verification rather than the drawer.
        assertFalse(user.getBoolean("isMobileVerified"));
        // Sign-up must also point this device's _Installation row at the new user, and that update
        // arrives asynchronously, so it is polled.
        waitForInstallationOf(user.getString("objectId"));

        // With the session cleared, submitting the unchanged form tries the same username again,
        // which the server rejects with the message checked below.
        ParseUser.logOut();
        click(root, R.id.signUpNewBtn);
        waitForToast("Account already exists for this username.");
    }

    @Test
    public void verifyingTheNumberMarksTheUserAndIssuesTheGiftsWaitingForIt() throws Exception {
        ParseUser user = newUser("Meera", false);
        // An OrderDetails row carrying this user's mobile and an empty email is a gift waiting for
        // the receiver to verify.
        rest("POST", "classes/OrderDetails", gift(user.getString("mobile"), ""));
        // The code comes from the Verification row written for this user, which is polled because
        // it appears after sign-up completes.
        String code = waitForRow("Verification", "{\"userId\":\"" + user.getObjectId() + "\"}").getString("code");
        NumberVerificationActivity verification = start(NumberVerificationActivity.class, new Intent());
        View root = verification.findViewById(android.R.id.content);
        // The wrong code always differs from the real one: "4321" when the real code is "1234",
        // otherwise "1234".
        type(root, R.id.verifyPasscodeTxt, code.equals("1234") ? "4321" : "1234");
        click(root, R.id.verifyBtn);
        waitForToast("Passcode is Incorrect");

        type(root, R.id.verifyPasscodeTxt, code);
        click(root, R.id.verifyBtn);
        startNext(WeltenixNavigationDrawer.class, verification);
        waitForRow("_User", "{\"objectId\":\"" + user.getObjectId() + "\",\"isMobileVerified\":true}");
        // Correct verification turns the waiting gift into an IssuedCoupons row for this user that
        // is still unredeemed and keeps the giver's name.
        JSONObject coupon = waitForRow("IssuedCoupons", "{\"userId\":\"" + user.getObjectId() + "\"}");
        assertEquals("Gita", coupon.getString("giverName"));
        assertFalse(coupon.getBoolean("isRedeemed"));
    }

    /** Waits until this device's installation points at the user. */
    static void waitForInstallationOf(String userId) throws Exception {
        waitForRow("_Installation", "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}}");
    }

    /** The login screen, with the user signed up and logged out. */
    static LoginActivity loginScreen(ParseUser user) throws Exception {
        // newUser leaves its user logged in, so the session is cleared before the login screen
        // starts.
        ParseUser.logOut();
        return start(LoginActivity.class, new Intent());
    }

    /** A gift as OrderActivity saves it, waiting for the receiver with that mobile or email. */
    static JSONObject gift(String mobile, String email) throws Exception {
        // org.json's lenient parser accepts the unquoted keys and single quotes. validityDate uses
        // Parse's REST encoding of a Date as a __type/iso object.
        return json("{productCategory:'Ice Cream',brand:'Scoop House',productName:'Sundae',productDesc:'Two scoops',"
                + "giverName:'Gita',receiverName:'You',message:'Enjoy',redemptionLocation:'Scoop House outlets',"
                + "isIssued:false,validityDate:{__type:'Date',iso:'2027-06-01T10:00:00.000Z'}}")
                .put("mobile", mobile).put("email", email);
    }

    @Test
    public void resendingTheCodeSaysSo() throws Exception {
        newUser("Kiran", false);
        NumberVerificationActivity verification = start(NumberVerificationActivity.class, new Intent());
        click(verification.findViewById(android.R.id.content), R.id.resendCodeBtn);
        // Only the toast is checked; no server row is read back for a resend.
        waitForToast("The verification code has been sent to your registered mobile number.");
    }

    @Test
    public void changingTheNumberNeedsTenDigitsAndUpdatesTheUser() throws Exception {
        ParseUser user = newUser("Dev", false);
        NumberVerificationActivity verification = start(NumberVerificationActivity.class, new Intent());
        click(verification.findViewById(android.R.id.content), R.id.changeNumberBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A five-digit number is refused. The dialog is fetched again after reopening, because the
        // positive button dismisses the first one.
        type(dialog.getWindow().getDecorView(), R.id.changeNumberText, "12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Kindly enter a valid mobile number.");

        click(verification.findViewById(android.R.id.content), R.id.changeNumberBtn);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ten digits made from 8000000000 plus the clock modulo 10^9, so a clock ending in
        // 123456789 gives 8123456789. This always differs from newUser's numbers, which start with
        // 9.
        String mobile = Long.toString(8000000000L + System.nanoTime() % 1000000000L);
        type(dialog.getWindow().getDecorView(), R.id.changeNumberText, mobile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The verification code has been sent to your updated mobile number.");
        // The server row must already hold the new number when the confirmation toast appears.
        waitForRow("_User", "{\"objectId\":\"" + user.getObjectId() + "\",\"mobile\":\"" + mobile + "\"}");
    }

    @Test
    public void loginChecksTheFormAndShowsServerErrors() throws Exception {
        ParseUser user = newUser("Lata", true);
        LoginActivity login = loginScreen(user);
        View root = login.findViewById(android.R.id.content);
        click(root, R.id.emailLoginBtn);
        waitForToast("Email cannot be empty");
        // The email is typed upper-case and stays that way, so the later successful login shows
        // that case does not matter.
        type(root, R.id.loginEmailTxt, user.getEmail().toUpperCase());
        type(root, R.id.loginPasswordTxt, "wrong");
        click(root, R.id.emailLoginBtn);
        waitForToast("Invalid username/password.");

        type(root, R.id.loginPasswordTxt, "secret");
        click(root, R.id.emailLoginBtn);
        startNext(WeltenixNavigationDrawer.class, login);
        // The session now belongs to the user who signed up, and the login also relinks the
        // installation.
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        waitForInstallationOf(user.getObjectId());
    }

    @Test
    public void forgotPasswordAsksTheServerToMailAReset() throws Exception {
        ParseUser user = newUser("Nina", true);
        LoginActivity login = loginScreen(user);
        View root = login.findViewById(android.R.id.content);
        click(root, R.id.forgotPasswordBtn);
        // Forgot password needs the email field too; once it is filled, only the success toast is
        // checked.
        waitForToast("Email cannot be empty");
        type(root, R.id.loginEmailTxt, user.getEmail());
        click(root, R.id.forgotPasswordBtn);
        waitForToast("Kindly check your mail for instructions");
    }
}
