/*
 * Each test gets a fresh standIn built from the data file in @Before, and JUnit's @After stops it
 * even when the test throws. Downloads go through the shadow below, which runs
 * DownloadManager.Request's real folder method. The protected helpers drive the app the way a user
 * would. They run the main looper until a condition holds, wait for a progress dialog to close,
 * and hand URLs straight to the sign-in WebView's client. Subclasses call these between actions
 * and assertions, so background AsyncTask work finishes first.
 */
package com.vellatia.instastorydownloader;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.squareup.picasso.PicassoProvider;
import com.vellatia.instastorydownloader.activities.LoginWithFB;

import instagram.InstagramStandIn;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The Android host's part, shared by the tests and the start example: the Instagram stand-in on
 * this machine (the shipped data file, or the one -Dinstagram.data names), the content provider
 * Robolectric does not create, Android's own download folder rule, and the main looper run until
 * background work is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTest.FrameworkRequest.class)
public abstract class HostTest {
    /**
     * Robolectric's own shadow refuses a folder outside Android's standard ones at any target SDK;
     * Android's method, run here instead, does so only from target SDK 29 on. The app targets 28,
     * where external storage is legacy.
     */
    @Implements(DownloadManager.Request.class)
    public static class FrameworkRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // @Direct runs the framework's own method body instead of dispatching back to this
            // shadow, which would call itself again.
            return reflector(RequestReflector.class, request).setDestinationInExternalPublicDir(dirType, subPath);
        }

        @ForType(DownloadManager.Request.class)
        interface RequestReflector {
            @Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
        }
    }

    protected InstagramStandIn standIn;

    @Before
    public void startHost() throws Exception {
        // The path is relative to the working directory, and -Dinstagram.data replaces it for a
        // whole run.
        standIn = new InstagramStandIn(new File(System.getProperty("instagram.data", "stubs/instagram.json")));
        // Without this, Picasso.get(), which the adapters call, would have no context under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // External storage is legacy for an app that targets SDK 28.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    @After
    public void stopHost() {
        // Each test therefore starts from a new standIn built from the file, with no sign-in left
        // over.
        standIn.stop();
    }

    /** Runs the main looper, 10 ms at a time, until done holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // That is at most 1000 rounds of 10 ms of looper time plus 10 ms of real sleep. The real
        // sleep lets AsyncTask worker threads progress. On timeout it returns silently, so callers
        // assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits until the screen's progress dialog, if any, has closed: its background work is done. */
    protected static void waitForDialogToClose() throws InterruptedException {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // This is also true when no dialog was shown or the latest one is another kind, such
            // as an alert. So it waits only while a ProgressDialog is on screen.
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    /** A navigation of the sign-in screen's WebView, as Android hands it to the page's client. */
    protected static void navigate(LoginWithFB login, String url) {
        WebView webView = login.findViewById(R.id.webView);
        // The client is called directly and nothing is loaded by this call; the boolean it returns
        // is ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Signs in as a person would: the stand-in's sign-in page, then a navigation of the app. */
    protected void signIn(String username, String password) throws Exception {
        // The order matters: the screen exists first, then standIn records the sign-in, then the
        // home-page navigation lets the app pick up the session.
        LoginWithFB login = Robolectric.buildActivity(LoginWithFB.class).setup().get();
        standIn.signIn(username, password);
        navigate(login, "https://www.instagram.com/");
    }
}
