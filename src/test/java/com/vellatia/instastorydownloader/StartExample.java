/*
 * The app runs headless from its launcher intent, and each screen is printed as text so that a
 * session can be scripted with system properties. show builds an activity through Robolectric,
 * skips any activity that finishes while starting in favour of the one it started, and prints the
 * result. follow waits for background work, then moves to the activity the last step started or
 * prints the current one again. tap finds a view by resource name and clicks it, types into it, or
 * taps one of its rows. print walks the content view and writes visible texts, WebView addresses
 * and one line per list row. It then adds a showing dialog and any new toast.
 */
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
 * stand-in and followed by one navigation. Then -Dtaps lists what a person does, separated by ';':
 * "id" taps that view, "id:N" row N of that list or grid, "id=text" types text into it. Each screen
 * reached is printed after each step.
 */
public class StartExample extends HostTest {
    /**
     * This counts the toasts already printed. A toast is reported only when the shown count rises
     * above it, so the same toast is never printed twice.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        String user = System.getProperty("instagram.user");
        // Only the sign-in screen can be signed in; if the launcher already opens the story tray,
        // the user property is ignored.
        if (screen instanceof LoginWithFB && user != null) {
            // The printed boolean tells whether standIn accepted the password; a missing password
            // property becomes the empty string.
            System.out.println("> sign in as " + user + ": " + standIn.signIn(user, System.getProperty("instagram.password", "")));
            navigate((LoginWithFB) screen, "https://www.instagram.com/");
            screen = follow(screen);
        }
        // An unset taps property splits into one empty step, which the blank check skips, as it
        // does the middle of "a;;b".
        for (String step : System.getProperty("taps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                // The lookahead split keeps the separator, and the limit 2 leaves any later ':' or
                // '=' inside the text. So "listView:2" gives ["listView", ":2"] and
                // "search_et=cat" gives ["search_et", "=cat"].
                screen = follow(tap(screen, step.trim().split("(?=[=:])", 2)));
            }
        }
    }

    private static Activity tap(Activity screen, String[] step) throws InterruptedException {
        // Ids are looked up by resource name in the app's package, so steps use the same names as
        // R.id.
        View view = screen.findViewById(screen.getResources().getIdentifier(step[0], "id", screen.getPackageName()));
        // A plain tap uses row 0. ":2" gives row 2, and a non-number after ':' throws
        // NumberFormatException.
        int row = step.length > 1 && step[1].startsWith(":") ? Integer.parseInt(step[1].substring(1)) : 0;
        // Typing is checked first and sets the text directly, without key events. For an
        // AdapterView, performItemClick with a null view calls the item click listener with row as
        // both position and id.
        if (step.length > 1 && step[1].startsWith("=")) {
            ((TextView) view).setText(step[1].substring(1));
        } else if (view instanceof AdapterView) {
            ((AdapterView<?>) view).performItemClick(null, row, row);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // The row is scrolled into view first, because an off-screen row has no view holder to
            // click.
            list.scrollToPosition(row);
            waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        } else {
            view.performClick();
        }
        return screen;
    }

    /** Once from's work is done, shows the screen that it started, if any, or from again. */
    private Activity follow(Activity from) throws Exception {
        waitForDialogToClose();
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a component, such as the market ACTION_VIEW, cannot be built as an
        // activity here. It is only printed, and the current screen stays.
        if (next != null && next.getComponent() != null) {
            return show(next);
        }
        if (next != null) {
            System.out.println("  starts: " + next);
        }
        print(from);
        return from;
    }

    /** Starts the screen of intent, follows where it hands over, and prints what it shows. */
    private Activity show(Intent intent) throws Exception {
        // The class is loaded by name, and asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent keeps its extras, so a screen opened by AllStoryActivity receives
        // uname and pkId.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitForDialogToClose();
        // An activity that finishes in onCreate, as AllStoryActivity does when signed out, is
        // passed over. The screen it started is shown instead, and this repeats for a chain of
        // hand-overs.
        if (screen.isFinishing()) {
            System.out.println(type.getSimpleName() + " hands over and closes.");
            return show(shadowOf(screen).getNextStartedActivity());
        }
        print(screen);
        return screen;
    }

    private void print(Activity screen) {
        // Half a second of looper time lets posted layout and image callbacks run, so the printed
        // views are current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // AppCompat screens report their title through the support action bar, and other
        // activities through getTitle.
        CharSequence title = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        System.out.println("== " + screen.getClass().getSimpleName() + " (title: " + title + ")");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Texts and web pages in screen order; each row of a list on one line. */
    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
        } else if (view instanceof WebView) {
            System.out.println(indent + "web page: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Inside a list each child is one row, flattened to its texts joined by " | ". A row
            // without text, such as an ad row, prints its class name instead.
            boolean list = group instanceof AdapterView || group instanceof RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) {
                    String texts = texts(group.getChildAt(i));
                    System.out.println(indent + "row: " + (texts.isEmpty() ? group.getChildAt(i).getClass().getSimpleName() : texts));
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
            // The separator goes only between two non-empty texts, so empty children add nothing:
            // "a", "", "b" give "a | b".
            texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return texts.toString();
    }
}
