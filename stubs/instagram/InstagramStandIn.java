/*
 * Stand-in for Instagram's server, which can't be reached here. It serves on 127.0.0.1 what the
 * app asks Instagram for, computed from a JSON data file of accounts, whom each follows and each
 * account's stories (ages in minutes before now). Its sign-in is a plain stand-in too: it checks a
 * password from the data file and sets the cookies of a signed-in account into Android's cookie
 * store. A JVM-wide https handler sends the app's Instagram addresses here and leaves other hosts
 * alone.
 */
package instagram;

import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramStandIn {
    private static final String PORT = "instagram.standin.port";
    private static final String INSTALLED = "instagram.standin.installed";
    private static final int DAY_MINUTES = 24 * 60;
    // An MP4 file's opening "ftyp" box: the bytes served for every video.
    private static final byte[] VIDEO = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    private final JSONArray accounts;
    private final HttpServer server;
    private final String base;
    /** Session id handed out at sign-in, to the signed-in account's pk. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public InstagramStandIn(File data) throws IOException, JSONException {
        accounts = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("accounts");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        System.setProperty(PORT, String.valueOf(port));
        pointInstagramHere();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Instagram's sign-in: with the right password, the cookies of a signed-in account are set for
     * https://www.instagram.com, as its page does. Wrong ones set nothing.
     */
    public boolean signIn(String username, String password) throws JSONException {
        JSONObject account = account("username", username);
        if (account == null || !account.optString("password").equals(password) || password.isEmpty()) {
            return false;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account.getString("pk"));
        CookieManager cookies = CookieManager.getInstance();
        String url = "https://www.instagram.com";
        cookies.setCookie(url, "csrftoken=" + UUID.randomUUID().toString().replace("-", ""));
        cookies.setCookie(url, "mid=" + UUID.randomUUID().toString().substring(0, 8));
        cookies.setCookie(url, "ds_user_id=" + account.getString("pk"));
        cookies.setCookie(url, "sessionid=" + session);
        return true;
    }

    /**
     * Points https://www.instagram.com and https://i.instagram.com at this machine's stand-in, once
     * for the JVM; the port is read on each request, so a later stand-in takes over.
     */
    private static void pointInstagramHere() throws IOException {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        // Made before the factory is set, this URL keeps the JDK's own https handler.
        final URL jdkHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (url.getHost().equals("www.instagram.com") || url.getHost().equals("i.instagram.com")) {
                    return new URL("http://127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
                }
                return new URL(jdkHttps, url.toExternalForm()).openConnection();
            }
        });
        System.setProperty(INSTALLED, "true");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            if (path.startsWith("/media/")) {
                type = path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
                body = path.endsWith(".mp4") ? VIDEO : image(path);
            } else if (path.equals("/web/search/topsearch/")) {
                body = search(query(exchange.getRequestURI().getRawQuery()).get("query"));
            } else if (path.equals("/api/v1/feed/reels_tray/")) {
                body = tray(exchange.getRequestHeaders().getFirst("Cookie"));
            } else if (path.matches("/api/v1/feed/user/\\d+/reel_media/")) {
                // Answered whether or not the request carries a session cookie; Instagram's
                // private API wants a signed-in session for reel media.
                body = reelMedia(account("pk", path.split("/")[5]));
            } else {
                type = "text/html";
                body = profilePage(account("username", path.replace("/", "")));
            }
            if (body == null) {
                status = path.endsWith("reels_tray/") ? 403 : 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        // Like a server that prefers deflate: deflate when the request accepts it, else gzip if accepted.
        String accepted = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
        String encoding = accepted.contains("deflate") ? "deflate" : accepted.contains("gzip") ? "gzip" : null;
        if (encoding != null) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream zip = encoding.equals("gzip") ? new GZIPOutputStream(zipped) : new DeflaterOutputStream(zipped)) {
                zip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The profile page: its script names the page by the account's pk. */
    private byte[] profilePage(JSONObject account) throws JSONException {
        if (account == null) {
            return null;
        }
        // Only the shared-data fields shown here are sent; Instagram's real profile page carries
        // far more markup and data.
        return ("<html><head><title>@" + account.getString("username") + "</title></head><body><script>window._sharedData = "
                + "{\"config\":{},\"logging_page_id\":\"profilePage_" + account.getString("pk") + "\",\"country_code\":\"US\"};</script></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Accounts whose username or full name holds the query, in any case. */
    private byte[] search(String query) throws JSONException {
        JSONArray users = new JSONArray();
        String wanted = query == null ? "" : query.toLowerCase();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").toLowerCase().contains(wanted) || account.optString("full_name").toLowerCase().contains(wanted)) {
                users.put(new JSONObject().put("user", user(account)));
            }
        }
        // Returns only a users list; Instagram's topsearch also returns places and hashtags.
        return new JSONObject().put("users", users).toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The accounts with live stories that the signed-in account follows; each expires a day after
     * its newest story. Only the session that sign-in handed out, with its own ds_user_id, is let in.
     */
    private byte[] tray(String cookieHeader) throws JSONException {
        Map<String, String> cookies = query(cookieHeader == null ? "" : cookieHeader.replace(" ", "").replace(';', '&'));
        String pk = sessions.get(String.valueOf(cookies.get("sessionid")));
        if (pk == null || !pk.equals(cookies.get("ds_user_id"))) {
            return null;
        }
        JSONArray follows = account("pk", pk).optJSONArray("follows");
        JSONArray tray = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; follows != null && i < follows.length(); i++) {
            JSONObject account = account("username", follows.getString(i));
            JSONArray stories = account == null ? null : live(account);
            if (stories != null && stories.length() > 0) {
                int newest = DAY_MINUTES;
                for (int j = 0; j < stories.length(); j++) {
                    newest = Math.min(newest, stories.getJSONObject(j).getInt("minutes_ago"));
                }
                // Tray entries carry only id, expiring_at and user, where Instagram's hold many
                // more fields.
                tray.put(new JSONObject().put("id", account.getLong("pk"))
                        .put("expiring_at", now + (DAY_MINUTES - newest) * 60L).put("user", user(account)));
            }
        }
        return new JSONObject().put("tray", tray).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An account's live stories: images with their candidates, videos with a thumbnail too. */
    private byte[] reelMedia(JSONObject account) throws JSONException {
        if (account == null) {
            return null;
        }
        JSONArray stories = live(account);
        JSONArray items = new JSONArray();
        for (int i = 0; i < stories.length(); i++) {
            String name = base + "/media/" + account.getString("pk") + "_" + i;
            JSONObject item = new JSONObject();
            if ("video".equals(stories.getJSONObject(i).optString("media"))) {
                item.put("video_versions", new JSONArray().put(new JSONObject().put("url", name + ".mp4")));
                name += "_thumb";
            }
            // Items give only their URL lists; Instagram's also state media_type and taken_at, and
            // a width and height for each candidate.
            items.put(item.put("image_versions2", new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("url", name + ".jpg")))));
        }
        return new JSONObject().put("items", items).toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONArray live(JSONObject account) throws JSONException {
        JSONArray all = account.optJSONArray("stories");
        JSONArray live = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("minutes_ago") < DAY_MINUTES) {
                live.put(all.getJSONObject(i));
            }
        }
        return live;
    }

    private JSONObject user(JSONObject account) throws JSONException {
        return new JSONObject().put("pk", account.getLong("pk")).put("username", account.getString("username"))
                .put("full_name", account.optString("full_name")).put("profile_pic_url", base + "/media/" + account.getString("username") + ".jpg")
                .put("is_private", account.optBoolean("is_private")).put("is_verified", account.optBoolean("is_verified"));
    }

    private JSONObject account(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** A plain JPEG in one colour, taken from the file's name. */
    private static byte[] image(String path) throws IOException {
        // Instagram serves the real photo; here every image, profile pictures included, is a
        // generated 64 by 64 square.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length == 2 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
