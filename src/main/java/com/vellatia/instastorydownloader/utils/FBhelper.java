/*
 * Two cookie helpers for the sign-in WebView, keeping no state between calls.
 */
package com.vellatia.instastorydownloader.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookie helpers of the sign-in screen.
 */
public class FBhelper {

    /**
     * Lets the WebView keep the cookies that the sign-in pages set.
     */
    public void createCookieManager(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * A cookie string belongs to a signed-in account when it holds a sessionid with a value. No
     * cookie at all (null) is not signed in.
     */
    public boolean validateCookie(String cookie) {
        if (cookie == null) {
            return false;
        }
        for (String part : cookie.split(";")) {
            // The limit 2 keeps any '=' inside a value. For "a=1; sessionid=x=y" the second part
            // gives ["sessionid", "x=y"], which counts. A part with no '=' gives one element,
            // which the length check rejects.
            String[] pair = part.trim().split("=", 2);
            if (pair[0].equals("sessionid") && pair.length == 2 && !pair[1].isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
