/*
 * Routes each launch: a user with a stored Parse session goes to the navigation drawer and this
 * screen closes, while anyone else sees the launcher layout. Its two buttons open the login and
 * sign-up screens, and this screen stays beneath them on the back stack.
 */
package in.weltenix.weltenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.parse.ParseUser;

import in.weltenix.weltenix.R;
import in.weltenix.weltenix.WeltenixNavigationDrawer;

/**
 * Launcher. A user already logged in goes straight to the drawer; anyone else chooses between
 * logging in and signing up.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCurrentUser is non-null only when a session is stored on the device, so the first
        // launch after logging out always takes the layout path.
        if (ParseUser.getCurrentUser() != null) {
            startActivity(new Intent(this, WeltenixNavigationDrawer.class));
            // Finishing here keeps Back in the drawer from returning to a launcher that would just
            // forward again. The return skips inflating a layout for a screen already closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });

        Button signUpBtn = (Button) findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignUpActivity.class));
            }
        });
    }
}
