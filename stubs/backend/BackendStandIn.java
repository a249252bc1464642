package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: the mobile API that the app posts its
 * forms to, served on a loopback port from data.json beside this file and from the state it keeps
 * while running (tokens, favourites and likes, posts, leads, messages, the push flag). It also
 * serves the images in files/ and, for the social platforms' sign-in, a plain page that links to
 * the callback URL each login activity waits for.
 */
public class BackendStandIn implements HttpHandler {
    public static final String API = "/Api/Mobile/";
    private static final Map<String, String> PLATFORM_NAMES = new HashMap<>();

    static {
        PLATFORM_NAMES.put("facebook", "Facebook");
        PLATFORM_NAMES.put("twitter", "Twitter");
        PLATFORM_NAMES.put("linkedin", "LinkedIn");
        PLATFORM_NAMES.put("pinterest", "Pinterest");
        PLATFORM_NAMES.put("instagram", "Instagram");
    }

    private final HttpServer server;
    private final File dir;
    private final String base;
    private JSONObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<Integer> favorites = new HashSet<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> leads = new ArrayList<>();
    private final List<Map<String, String>> received = new ArrayList<>();
    private int nextShareId;
    private long loaded;

    /**
     * Serves the data in dir (data.json and files/) on a free loopback port.
     */
    public BackendStandIn(File dir) throws IOException, JSONException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this);
        load();
        server.start();
    }

    /**
     * The URL the app's TKService.URL is to point at.
     */
    public String getApiUrl() {
        return base + API;
    }

    /**
     * Reads data.json again and drops everything the running server kept.
     */
    public synchronized void load() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
        data = new JSONObject(text.replace("{base}", base));
        tokens.clear();
        favorites.clear();
        posts.clear();
        leads.clear();
        received.clear();
        nextShareId = 1;
        loaded = System.currentTimeMillis();
        JSONArray leadData = data.getJSONArray("leads");
        for (int i = 0; i < leadData.length(); i++) {
            leads.add(leadData.getJSONObject(i));
        }
        JSONArray postData = data.getJSONArray("posts");
        for (int i = 0; i < postData.length(); i++) {
            JSONObject post = postData.getJSONObject(i);
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.add(Calendar.DAY_OF_YEAR, post.getInt("days_from_now"));
            JSONObject item = item(post.getInt("media_id"));
            addPost(item, post.getString("platform"), post.getString("caption"), post.getString("optimize"),
                    format("yyyy-MM-dd", day.getTime()) + " " + post.getString("time") + ":00");
        }
    }

    /**
     * Everything the app has sent as messages (submitmessage), push settings and tokens, in order.
     */
    public synchronized List<Map<String, String>> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(new File(dir, "files"), path.substring("/files/".length()));
            send(exchange, file.isFile() ? 200 : 404, "image/png", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        try {
            Object answer = path.startsWith(API) ? answer(path.substring(API.length()), params) : error("Not found");
            boolean page = answer instanceof String;
            send(exchange, 200, page ? "text/html" : "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String endpoint, Map<String, String> params) throws JSONException {
        switch (endpoint) {
            case "login":
                for (JSONObject user : list(data.getJSONArray("users"))) {
                    if (user.getString("username").equals(params.get("username"))
                            && user.getString("password").equals(params.get("password"))) {
                        return credentials(user.getString("user_id"));
                    }
                }
                return new JSONObject().put("success", false);
            case "refreshcredentials":
                String refreshed = tokens.remove(params.get("token"));
                if (refreshed == null || !refreshed.equals(params.get("user_id"))) {
                    return error("Invalid token");
                }
                if (!params.containsKey("keywords_last_updated")) {
                    return error("Missing keywords_last_updated");
                }
                JSONObject renewed = credentials(refreshed);
                // The keywords are sent again only to an app that got them before they last changed.
                if (Long.parseLong(params.get("keywords_last_updated")) * 1000 >= loaded) {
                    renewed.getJSONObject("data").remove("keywords");
                }
                return renewed;
            case "twitterwebview":
                return signInPage("twitterresponse", "expiration=" + format("yyyy-MM-dd", new Date()));
            case "linkedinwebview":
                return signInPage("linkedincallback", "state=" + UUID.randomUUID() + "&code=" + UUID.randomUUID());
            case "pinterestwebview":
                return signInPage("pinterestcallback", "state=" + UUID.randomUUID() + "&code=" + UUID.randomUUID());
            case "instagramwebview":
                return signInPage("instagramcallback", "access_token=" + UUID.randomUUID() + "&instagram_id=42");
            case "twitterresponse":
            case "linkedincallback":
            case "pinterestcallback":
            case "instagramcallback":
                return "<html><body>Signed in.</body></html>";
        }
        String userId = tokens.get(params.get("token"));
        if (userId == null || !userId.equals(params.get("user_id"))) {
            return error("Invalid token");
        }
        JSONObject ok = new JSONObject().put("success", true);
        switch (endpoint) {
            case "getlibrary":
                JSONArray items = new JSONArray();
                for (JSONObject item : list(data.getJSONArray("library"))) {
                    items.put(new JSONObject(item.toString()).put("favorite", favorites.contains(item.getInt("id"))));
                }
                return new JSONObject().put("data", items);
            case "getposts":
                return new JSONObject().put("data", new JSONArray(posts));
            case "favoritemedia":
                JSONObject liked = item(Integer.parseInt(params.get("media_id")));
                boolean like = "1".equals(params.get("like"));
                if (like != favorites.contains(liked.getInt("id"))) {
                    if (like) {
                        favorites.add(liked.getInt("id"));
                    } else {
                        favorites.remove(liked.getInt("id"));
                    }
                    liked.put("likes", liked.getInt("likes") + (like ? 1 : -1));
                }
                return ok;
            case "getplatformshare":
                return new JSONObject().put("data", shareData(item(Integer.parseInt(params.get("media_id")))));
            case "getplatformpostdata":
                return new JSONObject().put("data", new JSONObject().put("file",
                        item(Integer.parseInt(params.get("media_id"))).getString("detailImage")));
            case "receivepost":
                return receivePost(params);
            case "deletepost":
                for (JSONObject post : posts) {
                    if (String.valueOf(post.getInt("share_id")).equals(params.get("share_id"))) {
                        posts.remove(post);
                        return ok;
                    }
                }
                return error("No such post");
            case "getcalendarstats":
                int ideal = 0;
                for (JSONObject post : posts) {
                    ideal += "optimize".equals(post.getString("post_type")) ? 1 : 0;
                }
                return new JSONObject().put("data", new JSONObject().put("shares", countPosts(false))
                        .put("scheduled", countPosts(true)).put("ideal", ideal));
            case "getprofilestats":
                return new JSONObject().put("data", new JSONObject().put("favorites", favorites.size())
                        .put("shares", countPosts(false)).put("scheduled", countPosts(true)));
            case "getleads":
                return new JSONObject().put("data", new JSONArray(leads));
            case "savelead":
                lead(params.get("lead_id")).put("saved", true);
                return ok;
            case "deletelead":
                leads.remove(lead(params.get("lead_id")));
                return ok;
            case "getdeeplinkdata":
                return new JSONObject().put("data", data.getJSONArray("links"));
            case "notificationcenterretrieve":
                return new JSONObject().put("data", data.getJSONArray("notifications"));
            case "getprivacypolicy":
                return new JSONObject().put("data", new JSONObject().put("text", data.getString("privacy_policy")));
            case "gettermsandconditions":
                return new JSONObject().put("data", new JSONObject().put("text", data.getString("terms")));
            case "gettutorials":
                JSONArray tutorials = new JSONArray();
                for (int i = 0; i < data.getJSONArray("tutorials").length(); i++) {
                    tutorials.put(new JSONObject().put("file", base + "/files/" + data.getJSONArray("tutorials").getString(i)));
                }
                return new JSONObject().put("data", tutorials);
            case "getpinboards":
                return new JSONObject().put("data", data.getJSONObject("pinterest"));
            case "getfacebookpages":
                return new JSONObject().put("data", data.getJSONArray("facebook_pages"));
            case "submitmessage":
            case "setpushnotificationson":
            case "setpushnotificationsoff":
            case "setpushnotificationvalues":
            case "setplatformtoken":
            case "setfacebooktoken":
                params.put("endpoint", endpoint);
                received.add(params);
                return ok;
            default:
                return error("Unknown endpoint " + endpoint);
        }
    }

    private JSONObject credentials(String userId) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        Calendar expiration = Calendar.getInstance();
        expiration.add(Calendar.HOUR_OF_DAY, 1);
        return new JSONObject().put("success", true).put("data", new JSONObject()
                .put("user_id", userId)
                .put("token", token)
                .put("token_expiration", format("yyyy-MM-dd HH:mm:ss", expiration.getTime()))
                .put("keywords", data.getJSONObject("keywords")));
    }

    /**
     * One post per endpoint, now, at the next ideal time (tomorrow 17:00 UTC) or at the UTC date
     * and time given.
     */
    private JSONObject receivePost(Map<String, String> params) throws JSONException {
        JSONObject item = item(Integer.parseInt(params.get("post_id")));
        String platform = null;
        JSONObject platforms = item.getJSONObject("platforms");
        for (Iterator<String> keys = platforms.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (platforms.getString(key).equals(params.get("platform_id"))) {
                platform = key;
            }
        }
        if (platform == null) {
            return error("The item can't be shared there");
        }
        String dateTime;
        if (params.containsKey("date")) {
            dateTime = params.get("date") + " " + params.get("time") + ":00";
        } else if ("optimize".equals(params.get("optimize"))) {
            Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            dateTime = format("yyyy-MM-dd", tomorrow.getTime()) + " 17:00:00";
        } else {
            dateTime = format("yyyy-MM-dd HH:mm:ss", new Date());
        }
        JSONArray endpoints = new JSONArray(params.get("endpoints"));
        for (int i = 0; i < endpoints.length(); i++) {
            addPost(item, platform, params.get("caption"), params.get("optimize"), dateTime);
        }
        return new JSONObject().put("success", true);
    }

    private void addPost(JSONObject item, String platform, String caption, String type, String dateTime) throws JSONException {
        posts.add(new JSONObject()
                .put("post_id", item.getInt("id"))
                .put("share_id", nextShareId++)
                .put("date_time", dateTime)
                .put("caption", caption)
                .put("post_type", type)
                .put("platform_name", PLATFORM_NAMES.get(platform))
                .put("preview_data", shareData(item)));
    }

    private int countPosts(boolean scheduled) throws JSONException {
        String now = format("yyyy-MM-dd HH:mm:ss", new Date());
        int count = 0;
        for (JSONObject post : posts) {
            count += (post.getString("date_time").compareTo(now) > 0) == scheduled ? 1 : 0;
        }
        return count;
    }

    private JSONObject shareData(JSONObject item) throws JSONException {
        return new JSONObject()
                .put("suggestedText", item.getString("suggestedText"))
                .put("image", item.getString("detailImage"))
                .put("title", item.getString("name"))
                .put("description", item.getString("description"))
                .put("aspectRatio", item.getString("thumbnailRatio"));
    }

    private JSONObject item(int id) throws JSONException {
        for (JSONObject item : list(data.getJSONArray("library"))) {
            if (item.getInt("id") == id) {
                return item;
            }
        }
        throw new JSONException("No item " + id);
    }

    private JSONObject lead(String id) throws JSONException {
        for (JSONObject lead : leads) {
            if (lead.getString("leadId").equals(id)) {
                return lead;
            }
        }
        throw new JSONException("No lead " + id);
    }

    private String signInPage(String callback, String query) {
        return "<html><body><a href=\"" + getApiUrl() + callback + "?" + query + "\">Sign in</a></body></html>";
    }

    private static JSONObject error(String description) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("description", description));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
