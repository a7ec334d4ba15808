package in.weltenix.weltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric against the backend that stubs/parse-server/start.sh started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.TestApplication.class)
public abstract class AppTest {
    /** The app's own Application, with the network permission that Parse.destroy needs granted. */
    public static class TestApplication extends WeltenixApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    static final String SERVER = "http://localhost:1337/parse/";

    @After
    public void resetParse() throws Exception {
        java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until the condition holds, failing after 30 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for two seconds, so that the answers to requests already sent arrive. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Starts the activity. Robolectric gives an activity's Resources the JVM's class loader, which
     * cannot make the framework's own drawables (a ProgressDialog's spinner): the app's is set.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        java.lang.reflect.Field classLoader = android.content.res.Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(activity.getResources(), activity.getClassLoader());
        java.lang.reflect.Field drawableInflater = android.content.res.Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        drawableInflater.set(activity.getResources(), null);
        return activity;
    }

    public static <T extends Activity> T startNext(Class<T> type, Activity from) throws Exception {
        Intent intent = waitForStart(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits until the list holds the item, lays the list out and taps the item. */
    public static void clickItem(final android.widget.AdapterView<?> list, final int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        layOut(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The drawer's layout: its main part (toolbar, content frame), then the list of sections. */
    public static ViewGroup drawerLayout(WeltenixNavigationDrawer drawer) {
        return (ViewGroup) ((ViewGroup) drawer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Chooses a section in the drawer and returns the fragment that it shows. */
    public static Fragment openSection(WeltenixNavigationDrawer drawer, int position) throws Exception {
        clickItem((ListView) drawerLayout(drawer).getChildAt(1), position);
        drawer.getSupportFragmentManager().executePendingTransactions();
        layOut(drawer.getWindow().getDecorView());
        int content = ((ViewGroup) drawerLayout(drawer).getChildAt(0)).getChildAt(1).getId();
        return drawer.getSupportFragmentManager().findFragmentById(content);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String unique() {
        return Long.toString(System.nanoTime(), 36);
    }

    /** Signs up and logs in a user whose email and mobile are unique. */
    public static ParseUser newUser(String name, boolean verified) throws Exception {
        ParseUser user = new ParseUser();
        String email = name.toLowerCase() + unique() + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret");
        user.put("name", name);
        user.put("mobile", Long.toString(9000000000L + System.nanoTime() % 1000000000L));
        user.put("isMobileVerified", verified);
        user.signUp();
        return user;
    }

    /** Ends the user's session on the server, so that each request that the app makes fails. */
    public static void endSession(ParseUser user) throws Exception {
        JSONObject session = find("_Session", "{\"sessionToken\":\"" + user.getSessionToken() + "\"}");
        rest("DELETE", "classes/_Session/" + session.getString("objectId"), null);
    }

    /** Calls the backend's REST API with the master key. */
    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "weltenix");
        connection.setRequestProperty("X-Parse-Master-Key", "weltenix-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    public static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** Waits for the first row of a class that matches the where clause, read with the master key. */
    public static JSONObject waitForRow(final String className, final String where) throws Exception {
        final JSONObject[] row = new JSONObject[1];
        waitFor(() -> (row[0] = find(className, where)) != null);
        return row[0];
    }

    /** The first row of a class that matches the where clause, read with the master key. */
    public static JSONObject find(String className, String where) throws Exception {
        String query = "classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8");
        return rest("GET", query, null).getJSONArray("results").optJSONObject(0);
    }
}
