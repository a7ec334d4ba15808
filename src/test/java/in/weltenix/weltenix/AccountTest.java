package in.weltenix.weltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import in.weltenix.weltenix.activity.LoginActivity;
import in.weltenix.weltenix.activity.MainActivity;
import in.weltenix.weltenix.activity.SignUpActivity;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void launcherShowsLoginAndSignUp() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View root = main.findViewById(android.R.id.content);
        click(root, R.id.loginBtn);
        startNext(LoginActivity.class, main);
        click(root, R.id.signUpBtn);
        startNext(SignUpActivity.class, main);
    }
}
