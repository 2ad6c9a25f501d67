/*
 * Runs the app from launch to home screen under Robolectric with native graphics. The first Intent
 * started is built as the login screen, and the sign-in goes through its filled form against the
 * stub server. The next Intent builds the real MainActivity, and the test waits for the today
 * group and the first banner image. It then prints the visible text and renders the window to a
 * PNG.
 */
package com.brirenix.ccme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.ccme.widgets.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the launcher activity against the stub API server, signs in through the
 * login screen with the sample user, prints the home screen and writes target/home.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends StubTest {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launch is expected to start the login screen; its Intent is read from the
        // application's shadow so LoginActivity is built with the same extras.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) loginActivity.findViewById(R.id.login_password)).setText(PASSWORD);
        loginActivity.findViewById(R.id.login_sign_in).performClick();
        // The sign-in answer is delivered on the main looper, so it is idled until the login
        // screen finishes; the next started Intent is then the main screen's.
        idleUntil(loginActivity::isFinishing);

        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final View home = activity.findViewById(R.id.fragment_banner_content);
        idleUntil(() -> activity.findViewById(R.id.fragment_home_group_today).getVisibility() == View.VISIBLE);
        final ViewPager banners = ((BannerView) activity.findViewById(R.id.fragment_banner_banner)).getViewPager();
        // Each poll also moves the main looper clock on by 100 ms, so delayed messages posted to
        // it can run. Until the pager has a child, getChildAt gives null and the
        // NullPointerException counts as not yet.
        idleUntil(() -> {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) banners.getChildAt(0)).getDrawable() != null;
        });

        System.out.println("Home screen of " + activity.getTitle() + ":");
        print(home);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the configured w360dp-h640dp
        // screen, and native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Walks the views depth first and prints only TextViews, which include subclasses such as
     * EditText and Button. An invisible or gone view hides its whole subtree, and other leaf views
     * print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
