/*
 * Talks to Instagram over HTTP using a login session kept in static fields. The cookie extractors
 * fill cookies, csrf, sessionId and ds_user_id from a cookie string or from a response's
 * set-cookie headers, and the String variant also saves them through Prefs. getUserList and
 * stories send only ds_user_id and sessionid as a cookie to the mobile API, read the reply with
 * buildResultString and parse it. They return the results and also leave them in the shared static
 * collections. A session must therefore be extracted before either fetch, and each fetch
 * overwrites the previous results.
 */
package com.vellatia.instastorydownloader.utils;

import android.util.Log;

import com.vellatia.instastorydownloader.activities.LoginWithFB;
import com.vellatia.instastorydownloader.model.UserModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class InstaAction {

    /**
     * stories returns this same instance, so a later call clears the list that earlier callers
     * hold.
     */
    public static ArrayList<String> storyList = new ArrayList<>();
    /**
     * One UserModel per reels tray entry from the last getUserList call, in reply order.
     */
    public static ArrayList<UserModel> userModel = new ArrayList<>();
    /**
     * Username to profile picture URL, taken from the last reels tray that parsed completely.
     */
    public static HashMap<String, String> userMap = new HashMap<>();
    /**
     * Thumbnail URL to video URL for the video items of the last stories call, so a thumbnail
     * taken from storyList can be mapped back to its video.
     */
    public static HashMap<String, String> videoMap = new HashMap<>();
    /**
     * Filtered cookie string in which each kept "name=value" is followed by "; ", sent as the
     * Cookie header by addPostHeaders.
     */
    private static String cookies;
    private static String csrf;
    private static String sessionId;
    private static String ds_user_id;
    private static final String USER_AGENT = "Mozilla/5.0";

    InstaAction() {
    }

    /**
     * Keeps only pieces whose trimmed text starts with one of five prefixes; this is a prefix
     * match, so a longer name that begins the same way is also kept.
     */
    public static void extractAndSetCookies(String cookieString, LoginWithFB loginWithFB) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String split : cookieString.split(";")) {
            for (String trim : split.split(";")) {
                trim = trim.trim();
                if (trim.startsWith("mid") || trim.startsWith("s_network") || trim.startsWith("csrftoken") || trim.startsWith("sessionid") || trim.startsWith("ds_user_id")) {
                    stringBuilder.append(trim);
                    stringBuilder.append("; ");
                    // The value is taken only when splitting on "=" gives exactly two parts, so
                    // "sessionid=abc" gives "abc", while "sessionid=" or a value containing "="
                    // falls back to "1.0".
                    if (trim.startsWith("sessionid")) {
                        String[] temp = trim.split("=");
                        if (temp.length == 2)
                            sessionId = temp[1];
                        else
                            sessionId = "1.0";
                    }
                    // Same rule as for sessionid; when neither cookie appears in the string, the
                    // earlier static values stay unchanged.
                    if (trim.startsWith("ds_user_id")) {
                        String[] temp = trim.split("=");
                        if (temp.length == 2)
                            ds_user_id = temp[1];
                        else
                            ds_user_id = "1.0";
                    }
                }
            }
        }
        String allCookies = stringBuilder.toString();
        stringBuilder.setLength(0);
        setCookies(allCookies);
        // The regex can stop at the token's end because every kept piece, including the last, is
        // followed by ";".
        setCsrf(null, allCookies);
        // The session is persisted under the keys "cooki", "csrf", "userid" and "sessionid" so it
        // can be read back later through Prefs.
        Prefs.setStringPreference(loginWithFB, InstaAction.getCookies(), "cooki");
        Prefs.setStringPreference(loginWithFB, InstaAction.getCsrf(), "csrf");
        Prefs.setStringPreference(loginWithFB, InstaAction.getDs_user_id(), "userid");
        Prefs.setStringPreference(loginWithFB, InstaAction.getSessionid(), "sessionid");
    }

    public static String getCookies() {
        return cookies;
    }

    public static void setCookies(String mcookies) {
        cookies = mcookies;
    }

    /**
     * Same filtering as extractAndSetCookies(String, LoginWithFB), but reads every "set-cookie"
     * header of a response. Pieces are not trimmed; only the leading name=value part of each header
     * has no leading space. Throws NullPointerException when the header map has no "set-cookie" entry.
     */
    public static void extractAndSetCookies(HttpURLConnection conn) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : conn.getHeaderFields().get("set-cookie")) {
            for (String trim : str.split(";")) {
                if (trim.startsWith("mid") || trim.startsWith("s_network") || trim.startsWith("csrftoken") || trim.startsWith("sessionid") || trim.startsWith("ds_user_id")) {
                    stringBuilder.append(trim);
                    stringBuilder.append("; ");
                    if (trim.startsWith("sessionid")) {
                        String[] temp = trim.split("=");
                        if (temp.length == 2)
                            sessionId = temp[1];
                        else
                            sessionId = "1.0";
                    }
                    if (trim.startsWith("ds_user_id")) {
                        String[] temp = trim.split("=");
                        if (temp.length == 2)
                            ds_user_id = temp[1];
                        else
                            ds_user_id = "1.0";
                    }
                }
            }
        }
        String allCookies = stringBuilder.toString();
        stringBuilder.setLength(0);
        // Unlike the String variant, nothing is saved to Prefs here, so this session exists only
        // in memory.
        setCookies(allCookies);
        setCsrf(null, allCookies);
    }

    /**
     * Returns the whole body as one string with line breaks dropped, because readLine strips them
     * and nothing is put back between lines. The response code is read first only so it can be
     * printed; HttpURLConnection.getInputStream throws IOException on error statuses, and callers
     * catch it.
     */
    public static String buildResultString(HttpURLConnection con) throws Exception {

        int responseCode = con.getResponseCode();
        System.out.println("Response Code : " + responseCode);


        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

        // The body is decompressed only when the server declares gzip; otherwise the plain reader
        // opened above is used.
        if ("gzip".equals(con.getContentEncoding())) {
            in = new BufferedReader(new InputStreamReader(new GZIPInputStream(con.getInputStream())));
        }

        StringBuilder response = new StringBuilder();
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
        }

        System.out.println(response.toString());
        return response.toString();

    }

    /**
     * Builds headers for a form-encoded POST, taking the CSRF token and Cookie header from the
     * static session, so a cookie extractor must have run first. Headers must be set before the
     * connection is opened. The same connection is returned for chaining.
     */
    public static HttpURLConnection addPostHeaders(HttpURLConnection httpURLConnection) {
        httpURLConnection.setRequestProperty("Origin", "https://www.instagram.com");
        httpURLConnection.setRequestProperty("accept-encoding", "gzip");
        httpURLConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
        httpURLConnection.setRequestProperty("x-requested-with", "XMLHttpRequest");
        httpURLConnection.setRequestProperty("x-csrftoken", getCsrf());
        httpURLConnection.setRequestProperty("x-instagram-ajax", "1");
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Accept", "*/*");
        httpURLConnection.setRequestProperty("Referer", "https://www.instagram.com/");
        httpURLConnection.setRequestProperty("Cookie", getCookies());
        httpURLConnection.setRequestProperty("authority", "https://www.instagram.com/");
        httpURLConnection.setRequestProperty("Connection", "keep-alive");
        return httpURLConnection;
    }

    public static String getUserId(String username) throws Exception {
        // The username is URL-encoded into the profile path, and the fetch gives up after 25
        // seconds.
        Document doc = Jsoup.connect("https://www.instagram.com/" + URLEncoder.encode(username, "UTF-8")).timeout(25000).get();
        return getIdFromHtml(doc.toString());
    }

    /**
     * Example: "...logging_page_id\":\"profilePage_12345\",\"x..." is clipped to start at the
     * marker, cut before the first "\",\"", and stripped of the marker, leaving "12345". When the
     * marker is missing, the sentinel "abab" passes through unchanged.
     */
    private static String getIdFromHtml(String html) {
        String search1 = "logging_page_id\":\"profilePage_";
        String search2 = "\",\"";
        html = clipString(html, search1);
        html = filterString(html, search1, search2);
        html = html.replace(search1, "");
        System.out.println(html);
        return html;
    }

    /**
     * Returns the input from the first occurrence of search1 to its end, or "abab" when the input
     * is null or lacks search1.
     */
    public static String clipString(String input, String search1) {
        if (input == null || !input.contains(search1))
            return "abab";
        else
            return input
                    .substring(input.indexOf(search1), input.length());
    }

    public static String filterString(String input, String search1, String search2) {
        if (input == null || !input.contains(search1))
            return "abab";
        // Accepts only when search1 comes before the first search2; a missing search2 has index
        // -1, so it also yields "abab". Passing the markers swapped makes getSubString cut from
        // search1 up to search2.
        if (input.indexOf(search1) < input.indexOf(search2))
            return getSubString(input, search2, search1);
        else
            return "abab";
    }

    /**
     * Returns the text from the first search2 up to the first search1, so callers pass the end
     * marker first; a StringIndexOutOfBoundsException is thrown when that end comes before the
     * start.
     */
    public static String getSubString(String input, String search1, String search2) {
        int start = input.indexOf(search1);
        int end = input.indexOf(search2);
        Log.d("message", input.substring(end, start));
        return input.substring(end, start);
    }

    /**
     * An explicit token wins; with no token but a cookie string, the token is parsed from the
     * string; with both null, it is cleared.
     */
    public static void setCsrf(String csrf, String cookieString) {
        if (csrf == null && cookieString == null) {
            InstaAction.csrf = null;
        } else if (csrf == null) {
            Matcher matcher = Pattern.compile("csrftoken=(.*?);").matcher(cookieString);
            // When the string has no "csrftoken=...;" part, csrf keeps its previous value.
            if (matcher.find()) {
                InstaAction.csrf = matcher.group(1);
            }
        } else {
            InstaAction.csrf = csrf;
        }
    }

    public static String getCsrf() {
        return csrf;
    }

    public static void setSessionId(String sessionId) {
        InstaAction.sessionId = sessionId;
    }

    public static void setDs_user_id(String ds_user_id) {
        InstaAction.ds_user_id = ds_user_id;
    }

    public static String getDs_user_id() {
        return ds_user_id;
    }

    public static String getSessionid() {
        return sessionId;
    }

    /**
     * Fetches the reels tray for the session user and returns username to profile picture URL. It
     * also refills userModel and, on full success, userMap.
     */
    public static Map<String, String> getUserList() {

        URL obj = null;
        try {
            obj = new URL("https://i.instagram.com/api/v1/feed/reels_tray/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        URLConnection urlConnection = null;
        try {
            urlConnection = obj.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpURLConnection httpsURLConnection = (HttpURLConnection) urlConnection;
        try {
            httpsURLConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        httpsURLConnection.setRequestProperty("accept-encoding", "gzip");
        // Together with the User-Agent below, these headers present the request as coming from the
        // mobile client that this endpoint expects.
        httpsURLConnection.setRequestProperty("x-ig-capabilities", "3w==");
        httpsURLConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
        httpsURLConnection.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
        httpsURLConnection.setRequestProperty("Accept", "*/*");
        httpsURLConnection.setRequestProperty("Referer", "https://www.instagram.com/");
        httpsURLConnection.setRequestProperty("authority", "i.instagram.com/");

        // Only ds_user_id and sessionid are sent, not the full filtered cookie string or the CSRF
        // token.
        httpsURLConnection.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid() + ";");

        try {
            httpsURLConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each failure before parsing is only printed; a null or unreadable response makes the
        // JSON parse below throw, and that is caught.
        String response = null;
        try {
            response = InstaAction.buildResultString(httpsURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> objListMap = new HashMap<>();
        userModel.clear();
        try {
            JSONObject jsonResult = new JSONObject(response);
            JSONArray jsonArr = jsonResult.getJSONArray("tray");
            for (int j = 0; j < jsonArr.length(); j++) {
                JSONObject result = jsonArr.getJSONObject(j);
                JSONObject result1 = result.getJSONObject("user");
                // If a username appears twice, the later entry's picture wins.
                objListMap.put(result1.get("username").toString(), result1.get("profile_pic_url").toString());
                // Gson maps the whole tray entry into UserModel, not just its "user" object.
                UserModel userModel1 = new Gson().fromJson(jsonArr.getJSONObject(j).toString(), UserModel.class);
                userModel.add(userModel1);
            }
            // userMap is replaced only after every entry has parsed. On an exception it keeps its
            // previous contents, while userModel and the returned map hold the entries parsed
            // before the failure.
            userMap.clear();
            userMap.putAll(objListMap);
        } catch (Exception e) {
            Log.e("InstaAction", "Exception:");
            e.printStackTrace();
        }
        return objListMap;
    }

    /**
     * Resolves the profile id and then fetches that user's current story items. On any failure
     * storyList is returned empty.
     */
    public static ArrayList<String> stories(String username) {
        // Cleared up front so that any failure below returns an empty list.
        storyList.clear();
        try {
            // The id comes from scraping the profile page; when it can't be found, "abab" ends up
            // in the path and the request is made anyway.
            URL obj = new URL("https://i.instagram.com/api/v1/feed/user/" + InstaAction.getUserId(username) + "/reel_media/");
            HttpURLConnection httpsURLConnection = (HttpURLConnection) obj.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("accept-encoding", "gzip");
            httpsURLConnection.setRequestProperty("x-ig-capabilities", "3w==");
            httpsURLConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
            httpsURLConnection.setRequestProperty("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
            httpsURLConnection.setRequestProperty("Accept", "*/*");
            httpsURLConnection.setRequestProperty("Referer", "https://www.instagram.com/");
            httpsURLConnection.setRequestProperty("authority", "i.instagram.com/");

            httpsURLConnection.setRequestProperty("Cookie", "ds_user_id=" + getDs_user_id() + "; sessionid=" + getSessionid() + ";");
            String result = InstaAction.buildResultString(httpsURLConnection);
            Log.i("result", result.toLowerCase());
            List objListStories = new ArrayList<String>();
            List objListVideo = new ArrayList<String>();
            List objListThum = new ArrayList<String>();
            JSONObject jsonObject;
            try {
                videoMap.clear();
                JSONObject jsonResult = new JSONObject(result);
                JSONArray jsonArray = jsonResult.getJSONArray("items");
                Log.i("video_versions", jsonArray.toString());
                for (int j = 0; j < jsonArray.length(); j++) {
                    jsonObject = jsonArray.getJSONObject(j);
                    // optJSONArray gives null when the key is absent, so only items with
                    // "video_versions" are treated as videos.
                    JSONArray jsonArray2 = jsonObject.optJSONArray("video_versions");
                    if (jsonArray2 != null) {
                        // For a video, the first video version is the download URL, and the last
                        // image candidate serves as its thumbnail.
                        objListVideo.add(jsonArray2.getJSONObject(0).getString("url"));
                        JSONObject jsonObject2 = jsonObject.getJSONObject("image_versions2");
                        JSONArray candidates = jsonObject2.getJSONArray("candidates");
                        objListThum.add(candidates.getJSONObject(candidates.length() - 1).getString("url"));
                        videoMap.put(candidates.getJSONObject(candidates.length() - 1).getString("url"), jsonArray2.getJSONObject(0).getString("url"));
                    } else {
                        // For an image, the first candidate is taken as the story URL.
                        JSONObject jsonObject2 = jsonObject.getJSONObject("image_versions2");
                        JSONArray candidates = jsonObject2.getJSONArray("candidates");
                        String url = candidates.getJSONObject(0).getString("url");
                        objListStories.add(url);
                    }
                }
                // Images come first, then video thumbnails, so the list does not follow the item
                // order; videoMap links each thumbnail to its video.
                storyList.clear();
                storyList.addAll(objListStories);
                storyList.addAll(objListThum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storyList;
    }

}
