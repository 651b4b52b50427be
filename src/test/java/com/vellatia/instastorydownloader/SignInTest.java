/*
 * These tests check LoginWithFB against standIn. A failed sign-in leaves the login page in place.
 * A successful one stores the session in Prefs and InstaAction and hands over to AllStoryActivity.
 * They also check how navigations to the app store and to the Facebook dialog are rerouted.
 * Finally they check the parsing rules of InstaAction.extractAndSetCookies and setCsrf.
 */
package com.vellatia.instastorydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vellatia.instastorydownloader.activities.AllStoryActivity;
import com.vellatia.instastorydownloader.activities.LoginWithFB;
import com.vellatia.instastorydownloader.utils.InstaAction;
import com.vellatia.instastorydownloader.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends HostTest {

    @Test
    public void signingInStoresTheSessionAndOpensTheStoryTray() throws Exception {
        LoginWithFB login = Robolectric.buildActivity(LoginWithFB.class).setup().get();
        WebView webView = login.findViewById(R.id.webView);
        assertEquals("https://www.instagram.com/accounts/signup/", shadowOf(webView).getLastLoadedUrl());

        // A wrong password leaves no session, so the navigation to the login page below goes
        // through: nothing starts and that page stays loaded.
        assertFalse(standIn.signIn("vella_reader", "wrong password"));
        navigate(login, "https://www.instagram.com/accounts/login/");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());

        assertTrue(standIn.signIn("vella_reader", "stories-please"));
        navigate(login, "https://www.instagram.com/");
        assertEquals("true", Prefs.getStringPreference(login, "value"));
        // 101 is the user id that standIn's data gives this account.
        assertEquals("101", Prefs.getStringPreference(login, "userid"));
        assertEquals(InstaAction.getSessionid(), Prefs.getStringPreference(login, "sessionid"));
        // The session id is checked by its length of 32 characters, not by its value.
        assertEquals(32, InstaAction.getSessionid().length());
        assertEquals(InstaAction.getCsrf(), Prefs.getStringPreference(login, "csrf"));
        // The stored cookie string holds the token in "name=value; " form, the same form
        // getCookies returns in cookieRules.
        assertTrue(Prefs.getStringPreference(login, "cooki").contains("csrftoken=" + InstaAction.getCsrf() + "; "));
        assertEquals(AllStoryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // finish has run, so Back does not return to the sign-in screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void storeLinksOpenTheMarketAndTheFacebookDialogOpensTheLoginPage() {
        LoginWithFB login = Robolectric.buildActivity(LoginWithFB.class).setup().get();
        // A store web link becomes an ACTION_VIEW intent with the market scheme that keeps only
        // the id parameter; hl=en is dropped.
        navigate(login, "https://play.google.com/store/apps/details?id=com.instagram.android&hl=en");
        Intent market = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.instagram.android", market.getDataString());

        // The Facebook OAuth dialog is swapped for the login page in the same WebView, and the
        // screen stays open.
        navigate(login, "https://m.facebook.com/v2.2/dialog/oauth?channel=x");
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void cookieRules() {
        LoginWithFB login = Robolectric.buildActivity(LoginWithFB.class).setup().get();
        InstaAction.extractAndSetCookies("mid=m1; csrftoken=tok; rur=ATN; ds_user_id=7; sessionid=s%3Aabc", login);
        // rur is dropped while mid, csrftoken, ds_user_id and sessionid keep their input order,
        // each followed by "; ". The session value stays URL-encoded.
        assertEquals("mid=m1; csrftoken=tok; ds_user_id=7; sessionid=s%3Aabc; ", InstaAction.getCookies());
        assertEquals("tok", InstaAction.getCsrf());
        assertEquals("7", Prefs.getStringPreference(login, "userid"));
        assertEquals("s%3Aabc", Prefs.getStringPreference(login, "sessionid"));

        // No csrftoken keeps the token; a sessionid without a value is stored as "1.0".
        InstaAction.extractAndSetCookies("sessionid=; ds_user_id=8", login);
        assertEquals("tok", InstaAction.getCsrf());
        assertEquals("1.0", InstaAction.getSessionid());
        // ds_user_id is still updated from this partial input.
        assertEquals("8", InstaAction.getDs_user_id());

        // setCsrf prefers its first argument and otherwise parses csrftoken from the cookie
        // string. With neither, the token becomes null.
        InstaAction.setCsrf("given", "csrftoken=parsed;");
        assertEquals("given", InstaAction.getCsrf());
        InstaAction.setCsrf(null, "csrftoken=parsed;");
        assertEquals("parsed", InstaAction.getCsrf());
        InstaAction.setCsrf(null, null);
        assertNull(InstaAction.getCsrf());
    }
}
