package com.vellatia.instastorydownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vellatia.instastorydownloader.activities.LoginWithFB;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would: the manifest's launcher activity, on the Instagram stand-in.
 * With -Dinstagram.user and -Dinstagram.password, the sign-in screen is signed in through the
 * stand-in and followed by one navigation. Each screen reached is printed.
 */
public class StartExample extends HostTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = show(launch);
        String user = System.getProperty("instagram.user");
        if (screen instanceof LoginWithFB && user != null) {
            System.out.println("Signing in as " + user + ": " + standIn.signIn(user, System.getProperty("instagram.password", "")));
            navigate((LoginWithFB) screen, "https://www.instagram.com/");
            if (screen.isFinishing()) {
                show(shadowOf(screen).getNextStartedActivity());
            }
        }
    }

    /** Starts the screen of intent, follows where it hands over, and prints what it shows. */
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitForDialogToClose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (screen.isFinishing()) {
            System.out.println(type.getSimpleName() + " hands over and closes.");
            return show(shadowOf(screen).getNextStartedActivity());
        }
        CharSequence title = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        System.out.println("== " + type.getSimpleName() + " (title: " + title + ")");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        return screen;
    }

    /** Texts and web pages in screen order; each row of a list on one line. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "web page: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = group instanceof AdapterView || group instanceof RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) {
                    System.out.println(indent + "row: " + texts(group.getChildAt(i)));
                } else {
                    print(group.getChildAt(i), indent);
                }
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return texts.toString();
    }
}
