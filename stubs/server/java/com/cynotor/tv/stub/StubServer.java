/*
 * Stand-in for the app's REST server (the paths of EndPoint, called as RestConnect does), which
 * can't be had here. It keeps devices, accounts, tokens, profiles, tickets, ratings, watched and
 * last-watch lists, notification read marks and banner events in memory, answers from the
 * catalogue in stubs/server/data/catalogue.json, and serves plain placeholder images and media.
 * Tests call StubServer.start(0) (base URL, for the tadotv.api.url property) and stop();
 * main(port) runs it by itself.
 */
package com.cynotor.tv.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern ID = Pattern.compile("/(\\d+)$");
    private static StubServer running;

    private final HttpServer http;
    private final String base;
    private final JsonObject cat;
    private final int pageSize;
    private final Map<Integer, JsonObject> titles = new LinkedHashMap<>();
    private final Map<Integer, Integer> seriesOf = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Owner> deviceOwners = new HashMap<>();
    private final Set<String> firstInstalled = new HashSet<>();
    private final Map<String, Integer> watchUids = new HashMap<>();
    private final Map<String, JsonArray> bannerEvents = new HashMap<>();
    private String more;

    private static class Session {
        final String device;
        final Account account;

        Session(String device, Account account) {
            this.device = device;
            this.account = account;
        }
    }

    private static class Account {
        String ref, ident;
        JsonObject profile;
        final Owner owner = new Owner();
    }

    /** What a device (signed out) or an account owns; tickets are always the device's. */
    private static class Owner {
        int tickets;
        final Map<Integer, Integer> ratings = new HashMap<>();
        final LinkedHashSet<Integer> watched = new LinkedHashSet<>();
        final JsonArray lastWatch = new JsonArray();
        final Set<Integer> read = new HashSet<>();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server once on 127.0.0.1 (port 0: a free one) and answers its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (running == null) running = new StubServer(port);
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The push token that a device last stored (device/store-token), or null. */
    public static synchronized String pushToken(String device) {
        JsonObject d = running.devices.get(device);
        return d != null && d.has("push") ? str(d.getAsJsonObject("push"), "token") : null;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in REST server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("/catalogue.json")) {
            cat = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        }
        pageSize = cat.get("page_size").getAsInt();
        for (JsonElement e : cat.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            titles.put(m.get("id").getAsInt(), m);
            if (!m.has("episodes")) continue;
            JsonArray eps = m.getAsJsonArray("episodes");
            for (JsonElement ep : eps) {
                JsonObject o = ep.getAsJsonObject();
                titles.put(o.get("id").getAsInt(), o);
                seriesOf.put(o.get("id").getAsInt(), m.get("id").getAsInt());
                o.addProperty("series_title", m.get("title").getAsString());
            }
            JsonObject total = new JsonObject();
            total.addProperty("short", eps.size() + " Eps");
            total.addProperty("long", eps.size() + " Episodes");
            m.add("total_episode", total);
            m.add("latest_episode", eps.get(eps.size() - 1).deepCopy());
        }
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        if (path.startsWith("img/")) {
            image(ex, path);
            return;
        }
        if (path.startsWith("media/")) {
            media(ex, path);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int id = -1;
        Matcher m = ID.matcher(path);
        if (m.find()) {
            id = Integer.parseInt(m.group(1));
            path = path.substring(0, m.start()) + "/#";
        }
        String key = ex.getRequestMethod() + " " + path;
        String token = ex.getRequestHeaders().getFirst("x-access-token");
        int status = 200;
        JsonObject reply = new JsonObject();
        more = "N";
        try {
            // Only device/save and home/movies go without a token.
            Session s = sessions.get(token);
            if (s == null && !key.equals("POST v1/device/save") && !key.equals("GET v1/home/movies")) {
                throw new Fail(401, "Unknown or expired token");
            }
            JsonElement body = "POST".equals(ex.getRequestMethod())
                    ? new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) : JsonNull.INSTANCE;
            String[] message = {"OK"};
            JsonElement data = route(key, s, token, ex.getRequestHeaders().getFirst("barrier"), id, query, body, message);
            reply.addProperty("message", message[0]);
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (RuntimeException e) {
            status = e instanceof Fail ? ((Fail) e).code : 400;
            reply.addProperty("message", e instanceof Fail ? e.getMessage() : "Bad request: " + e);
            reply.add("data", JsonNull.INSTANCE);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("more", more);
        reply.add("meta", meta);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(String key, Session s, String token, String barrier, int id, Map<String, String> q, JsonElement body,
                              String[] message) {
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (key) {
            case "POST v1/device/save": {
                String device = str(b, "id");
                devices.put(device, b);
                String t = deviceTokens.get(device);
                if (t == null) {
                    t = newToken();
                    deviceTokens.put(device, t);
                    sessions.put(t, new Session(device, null));
                }
                message[0] = "Device saved";
                return tokenData(t, 0);
            }
            case "POST v1/device/store-token":
                devices.computeIfAbsent(s.device, d -> new JsonObject()).add("push", b);
                message[0] = "Push token stored";
                return null;
            case "POST v1/auth/signin": {
                String ref = str(b, "ref");
                Account a = account(ref, ref.equals("phone") ? str(b, "access_token") : str(b, "id"));
                if (a == null) {
                    message[0] = "No account yet";
                    return tokenData(null, 0);
                }
                return login(s, a, message);
            }
            case "POST v1/auth/signup-fb":
                return signup(s, "facebook", str(b, "facebook_id"), b, message);
            case "POST v1/auth/signup-google":
                return signup(s, "google", str(b, "google_id"), b, message);
            case "POST v1/auth/signup-phone":
                return signup(s, "phone", str(b, "access_token"), b, message);
            case "GET v1/auth/signout":
                signedIn(s);
                sessions.remove(token);
                message[0] = "Signed out";
                return null;
            case "GET v1.5/account/profile":
                return signedIn(s).profile;
            case "POST v1/account/update":
            case "POST v1/preference/set-trailer":
            case "POST v1/preference/set-video-quality":
            case "POST v1/preference/set-subtitle-lang": {
                JsonObject profile = signedIn(s).profile;
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    if (profile.has(e.getKey()) && !e.getValue().isJsonNull()) profile.add(e.getKey(), e.getValue());
                }
                message[0] = "Saved";
                return key.startsWith("POST v1/account") ? profile : null;
            }
            case "GET v1/home/movies":
            case "GET v1.5/movie/timeline":
                return timeline();
            case "GET v1/movie":
                return page(list(m -> !m.has("comingsoon")), page);
            case "GET v1/movie/all":
                return page(list(m -> true), page);
            case "GET v1.5/movie/featured":
                return page(ids(cat.getAsJsonArray("featured")), page);
            case "GET v1/movie/comingsoon":
                return page(list(m -> m.has("comingsoon")), page);
            case "GET v1.5/movie/detail/#":
                return view(title(id));
            case "GET v1.5/movie/series-detail/#": {
                JsonObject series = series(id);
                JsonObject r = new JsonObject();
                r.add("series_poster", series.get("series_poster"));
                r.add("latest_episode", view(series.getAsJsonObject("latest_episode")));
                r.add("movie_list", page(episodes(series), page));
                r.addProperty("more", more);
                return r;
            }
            case "GET v1.5/movie/episode/#": {
                JsonObject series = series(seriesOf.getOrDefault(id, id));
                JsonObject r = new JsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement e : page(episodes(series), page)) {
                    // An episode row holds one artwork URL and one duration text.
                    JsonObject ep = e.getAsJsonObject(), row = new JsonObject();
                    for (String f : new String[]{"id", "title", "sequence_number"}) row.add(f, ep.get(f));
                    row.add("duration", ep.getAsJsonObject("duration").get("long"));
                    row.add("artwork", ep.getAsJsonObject("artwork").get("small"));
                    list.add(row);
                }
                r.add("episode_list", list);
                r.addProperty("more", more);
                return r;
            }
            case "GET v1.5/movie/segment": {
                JsonObject seg = null;
                for (JsonElement e : cat.getAsJsonArray("segments")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) seg = e.getAsJsonObject();
                }
                if (seg == null) throw new Fail(404, "No segment " + q.get("id"));
                List<String> except = Arrays.asList(q.getOrDefault("except", "").split(","));
                JsonArray left = new JsonArray();
                for (JsonElement e : ids(seg.getAsJsonArray("movies"))) {
                    if (!except.contains(e.getAsJsonObject().get("id").getAsString())) left.add(e);
                }
                return segment(seg, page(left, page));
            }
            case "GET v1.3/movie/tutorial":
                return story(cat.getAsJsonObject("tutorial"), "tutorial", null, null, null);
            case "GET v1.5/movie/player/#": {
                JsonObject plot = cat.getAsJsonObject("stories").getAsJsonObject(String.valueOf(id));
                if (plot == null) throw new Fail(404, "No story for title " + id);
                Owner o = device(s);
                int cost = cat.get("ticket_for_play").getAsInt();
                if (sha1(token + id + id).equalsIgnoreCase(barrier)) {
                    if (o.tickets < cost) throw new Fail(403, "Not enough tickets: " + o.tickets + " left, " + cost + " needed");
                    o.tickets -= cost;
                } else if (!sha1(token + id).equalsIgnoreCase(barrier)) {
                    throw new Fail(403, "Invalid barrier");
                }
                String uid = UUID.randomUUID().toString();
                watchUids.put(uid, id);
                Integer next = null;
                if (seriesOf.containsKey(id)) {
                    JsonArray eps = series(seriesOf.get(id)).getAsJsonArray("episodes");
                    for (int i = 0; i < eps.size() - 1; i++) {
                        if (eps.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                            next = eps.get(i + 1).getAsJsonObject().get("id").getAsInt();
                        }
                    }
                }
                return story(plot, String.valueOf(id), uid, next, title(id).get("series_title"));
            }
            case "POST v1.4/movie/play": {
                Owner o = owner(s);
                int stored = 0;
                for (JsonElement e : body.getAsJsonArray()) {
                    Integer title = watchUids.get(str(e.getAsJsonObject(), "watch_uid"));
                    if (title == null) continue;
                    JsonObject entry = e.getAsJsonObject().deepCopy();
                    entry.addProperty("title", title);
                    o.lastWatch.add(entry);
                    o.watched.remove(title);
                    o.watched.add(title);
                    stored++;
                }
                message[0] = stored + " of " + body.getAsJsonArray().size() + " plays stored";
                return null;
            }
            case "GET v1.5/movie/watched": {
                List<Integer> w = new ArrayList<>(owner(s).watched);
                JsonArray r = new JsonArray();
                for (int i = w.size() - 1; i >= 0; i--) r.add(view(titles.get(w.get(i))));
                return page(r, page);
            }
            case "POST v1/movie/rate": {
                int movie = b.get("movie_id").getAsInt();
                title(movie);
                owner(s).ratings.put(movie, b.get("rating").getAsInt());
                message[0] = "Rated";
                return rate(s, movie);
            }
            case "GET v1/movie/rate/#":
                title(id);
                return rate(s, id);
            case "GET v1/movie/sharelink/#": {
                JsonObject r = new JsonObject();
                r.addProperty("link", base + "share/" + title(id).get("id").getAsInt());
                return r;
            }
            case "POST v1.4/movie/track/banner/impression":
            case "POST v1.4/movie/track/banner/click":
            case "POST v1.4/movie/track/banner/close": {
                JsonArray events = bannerEvents.computeIfAbsent(key.substring(key.lastIndexOf('/') + 1), k -> new JsonArray());
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("device", s.device);
                    events.add(o);
                }
                message[0] = events.size() + " " + key.substring(key.lastIndexOf('/') + 1) + " events stored";
                return null;
            }
            case "GET v1.3/ticket/check": {
                int tickets = device(s).tickets, cost = cat.get("ticket_for_play").getAsInt();
                JsonObject r = new JsonObject();
                r.addProperty("ticket_amount", tickets);
                r.addProperty("ticket_for_play", cost);
                r.addProperty("ticket_caption", tickets < cost ? "You have " + tickets + " tickets; a play needs " + cost
                        : "A play uses " + cost + " of your " + tickets + " tickets");
                return r;
            }
            case "GET v1.3/ticket/first-install": {
                if (!firstInstalled.add(s.device)) {
                    message[0] = "Tickets were already given to this device";
                    return null;
                }
                int earned = cat.get("ticket_first_install").getAsInt();
                device(s).tickets += earned;
                JsonObject r = new JsonObject();
                r.addProperty("ticket_earned", earned);
                r.addProperty("ticket_caption", "You got " + earned + " free tickets");
                return r;
            }
            case "GET v1.5/activity": {
                Owner o = owner(s);
                JsonArray r = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("notifications")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.add("metadata", view(title(n.remove("movie").getAsInt())));
                    n.addProperty("is_new", o.read.contains(n.get("id").getAsInt()) ? 0 : 1);
                    r.add(n);
                }
                return page(r, page);
            }
            case "POST v1/activity/read": {
                int n = b.get("id").getAsInt();
                boolean known = false;
                for (JsonElement e : cat.getAsJsonArray("notifications")) known |= e.getAsJsonObject().get("id").getAsInt() == n;
                if (!known) throw new Fail(404, "No notification " + n);
                owner(s).read.add(n);
                message[0] = "Read";
                return null;
            }
            default:
                throw new Fail(404, "No such path: " + key);
        }
    }

    // Accounts and tokens

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject tokenData(String token, int accountExist) {
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("accountExist", accountExist);
        return r;
    }

    private Account account(String ref, String ident) {
        for (Account a : accounts) if (a.ref.equals(ref) && a.ident.equals(ident)) return a;
        return null;
    }

    private JsonObject login(Session s, Account a, String[] message) {
        String t = newToken();
        sessions.put(t, new Session(s.device, a));
        message[0] = "Signed in";
        return tokenData(t, 1);
    }

    private JsonObject signup(Session s, String ref, String ident, JsonObject b, String[] message) {
        if (ident.isEmpty()) throw new Fail(400, "Missing " + ref + " identity");
        if (account(ref, ident) != null) throw new Fail(409, "This " + ref + " account already exists");
        Account a = new Account();
        a.ref = ref;
        a.ident = ident;
        a.profile = cat.getAsJsonObject("profile").deepCopy();
        for (String f : new String[]{"fullname", "email", "gender", "birthday"}) a.profile.addProperty(f, str(b, f));
        accounts.add(a);
        return login(s, a, message);
    }

    private Account signedIn(Session s) {
        if (s.account == null) throw new Fail(403, "Sign in first");
        return s.account;
    }

    private Owner owner(Session s) {
        return s.account != null ? s.account.owner : device(s);
    }

    private Owner device(Session s) {
        return deviceOwners.computeIfAbsent(s.device, d -> new Owner());
    }

    private JsonObject rate(Session s, int movie) {
        JsonObject r = new JsonObject();
        r.addProperty("rating", owner(s).ratings.getOrDefault(movie, 0));
        return r;
    }

    // Catalogue

    private interface Filter {
        boolean keep(JsonObject m);
    }

    private JsonArray list(Filter f) {
        JsonArray r = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("movies")) if (f.keep(e.getAsJsonObject())) r.add(view(e.getAsJsonObject()));
        return r;
    }

    private JsonArray ids(JsonArray ids) {
        JsonArray r = new JsonArray();
        for (JsonElement e : ids) r.add(view(title(e.getAsInt())));
        return r;
    }

    private JsonObject title(int id) {
        JsonObject m = titles.get(id);
        if (m == null) throw new Fail(404, "No title " + id);
        return m;
    }

    private JsonObject series(int id) {
        JsonObject m = title(id);
        if (!m.has("episodes")) throw new Fail(404, "Title " + id + " is not a series");
        return m;
    }

    private JsonArray episodes(JsonObject series) {
        JsonArray r = new JsonArray();
        for (JsonElement e : series.getAsJsonArray("episodes")) r.add(view(e.getAsJsonObject()));
        return r;
    }

    /** A title as the app reads it: the catalogue entry less its episodes. */
    private static JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("episodes");
        return v;
    }

    /** One page of a list; sets more to "Y" when items follow it. */
    private JsonArray page(JsonArray all, int page) {
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) r.add(all.get(i));
        more = all.size() > page * pageSize ? "Y" : "N";
        return r;
    }

    private JsonObject segment(JsonObject seg, JsonArray movies) {
        JsonObject r = new JsonObject();
        for (String f : new String[]{"id", "name", "type"}) r.add(f, seg.get(f));
        r.add("movie_list", movies);
        r.addProperty("more", more);
        return r;
    }

    private JsonObject timeline() {
        JsonArray segments = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("segments")) {
            JsonObject seg = e.getAsJsonObject();
            segments.add(segment(seg, page(ids(seg.getAsJsonArray("movies")), 1)));
        }
        JsonObject featured = new JsonObject();
        featured.add("movie_list", ids(cat.getAsJsonArray("featured")));
        JsonObject r = new JsonObject();
        r.add("segment", segments);
        r.add("featured", featured);
        more = "N";
        return r;
    }

    /** A story as the players read it: its plot with the media URLs (and an episode's series title) of each clip, and its info. */
    private JsonObject story(JsonObject plot, String name, String uid, Integer next, JsonElement seriesTitle) {
        JsonObject moviePlot = plot.deepCopy();
        JsonArray quality = cat.getAsJsonArray("quality");
        JsonObject languages = cat.getAsJsonObject("subtitle_name");
        for (Map.Entry<String, JsonElement> e : moviePlot.entrySet()) {
            JsonObject clip = e.getValue().getAsJsonObject();
            String m = base + "media/" + name + "/" + clip.get("id").getAsString();
            clip.addProperty("url", m + "/auto.m3u8");
            clip.add("url_resource", urls(m, quality, ".m3u8"));
            clip.add("subtitle", urls(m, languages.keySet(), ".srt"));
            if (seriesTitle != null) clip.add("series_title", seriesTitle);
            if (clip.has("bridge_id")) {
                String bm = base + "media/" + name + "/" + clip.get("bridge_id").getAsString();
                clip.addProperty("bridge_url", bm + "/auto.m3u8");
                clip.add("bridge_url_resource", urls(bm, quality, ".m3u8"));
                clip.add("bridge_subtitle", urls(bm, languages.keySet(), ".srt"));
            }
        }
        JsonObject info = new JsonObject();
        info.add("quality", quality);
        JsonArray subtitles = new JsonArray();
        for (String l : languages.keySet()) subtitles.add(l);
        info.add("subtitle", subtitles);
        info.add("subtitle_name", languages);
        info.addProperty("watch_uid", uid);
        info.addProperty("next_episode", next);
        JsonObject r = new JsonObject();
        r.add("moviePlot", moviePlot);
        r.add("info", info);
        return r;
    }

    private static JsonObject urls(String prefix, Iterable<?> keys, String ext) {
        JsonObject r = new JsonObject();
        for (Object k : keys) {
            String key = k instanceof JsonElement ? ((JsonElement) k).getAsString() : (String) k;
            r.addProperty(key, prefix + "/" + key.toLowerCase() + ext);
        }
        return r;
    }

    // Placeholders

    /** A solid PNG whose colour follows its name, so that different pictures tell apart. */
    private static void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** An empty HLS playlist for a clip, or a one-cue SubRip file naming it. */
    private static void media(HttpExchange ex, String path) throws IOException {
        String text = path.endsWith(".srt") ? "1\n00:00:00,000 --> 00:00:02,000\n" + path.substring(6) + "\n"
                : "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-ENDLIST\n";
        send(ex, 200, path.endsWith(".srt") ? "application/x-subrip" : "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
