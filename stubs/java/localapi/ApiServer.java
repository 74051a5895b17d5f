// Stand-in for the app's REST back end (wp-json/rmp/v1), which can't be had here: an in-memory
// server on 127.0.0.1 that starts from the plain data file stubs/data/server-data.json.
package localapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /**
     * Route keys are the HTTP method plus the path after this prefix, so "GET
     * /wp-json/rmp/v1/users" is matched in route as "GET users"; any other path gets a 404 error
     * without reaching route.
     */
    private static final String BASE = "/wp-json/rmp/v1/";
    /**
     * Paths under this prefix are answered from media, with the rest of the path as the file name;
     * storeImage builds its URLs with the same prefix.
     */
    private static final String UPLOADS = "/wp-content/uploads/";
    /**
     * A relative path, resolved against the working directory; reset reads it unless the
     * rmp.api.data property names another file.
     */
    private static final String DATA_FILE = "stubs/data/server-data.json";
    /** Users per page of the community list, as the app pages it. */
    private static final int PAGE_SIZE = 25;
    /**
     * The only type values toggleBookmark and getBookmarks accept; any other type is answered with
     * code 400.
     */
    private static final List<String> BOOKMARK_TYPES = Arrays.asList("favorite", "seen", "tosee");
    /**
     * The listing arrays addPictures may append to, checked after LISTING_KEYS maps a form slug
     * such as job_logo to logo.
     */
    private static final List<String> PICTURE_LISTS = Arrays.asList("gallery", "logo", "cover");
    /**
     * Serves as the empty split result for a null query, and through Gson as an empty JSON array
     * in defaults.
     */
    private static final String[] NONE = new String[0];
    /** Form field slugs whose value a listing keeps under another key. */
    private static final Map<String, String> LISTING_KEYS = new HashMap<>();
    /**
     * serializeNulls makes obj keep keys whose value is null, so envelopes always carry, for
     * example, "data": null instead of dropping the key.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /**
     * One shared source for auth tokens, password salts and the default seed of the users list.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // Read two at a time, form slug then listing key: job_title is stored as name,
        // job_location as formattedAddress. The array must keep an even length, since the loop
        // reads pairs[i + 1].
        String[] pairs = {"job_title", "name", "job_description", "description", "job_category", "categories",
                "region", "regions", "spot-type", "spot_type", "made-of", "made_of", "job_gallery", "gallery",
                "job_logo", "logo", "job_cover", "cover", "links", "social_networks", "job_date", "date",
                "job_website", "website", "job_city", "city", "job_location", "formattedAddress"};
        for (int i = 0; i < pairs.length; i += 2) LISTING_KEYS.put(pairs[i], pairs[i + 1]);
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static String url;

    // the state, rebuilt from the data file by reset()
    private static JsonObject data;
    /**
     * Listings keyed by their ID string; insertion order (the data file's first, then new ones) is
     * the order changedSince and regions walk.
     */
    private static Map<String, JsonObject> listings;
    private static Map<String, Account> users;
    /**
     * Auth token to user ID. Each login or registration adds an entry and only reset clears them,
     * so earlier tokens of a user keep working.
     */
    private static Map<String, String> tokens;
    /**
     * File name to image bytes, filled by storeImage and read by the uploads branch of handle.
     */
    private static Map<String, byte[]> media;
    /**
     * Both counters start just above the highest ID found in the data file, so new records get IDs
     * no loaded record has.
     */
    private static long nextUserId;
    private static long nextListingId;

    /**
     * Email, password data, network ID, packages and bookmarks are kept outside profile, so routes
     * that copy only profile (GET user, GET users) never send them.
     */
    private static final class Account {
        final JsonObject profile;
        final String email;
        String salt;
        String passwordHash;
        String networkId;
        final List<String> packages = new ArrayList<>();
        /**
         * Bookmark type to listing IDs, in the order they were bookmarked.
         */
        final Map<String, List<String>> bookmarks = new HashMap<>();

        Account(JsonObject profile, String email) {
            this.profile = profile;
            this.email = email;
        }

        String id() {
            // Every profile must carry "ID", since users is keyed by it and newAccount reads it
            // before storing the account.
            return profile.get("ID").getAsString();
        }

        boolean admin() {
            return profile.get("admin").getAsBoolean();
        }
    }

    /** An answer: HTTP status and JSON body. */
    private static final class Reply {
        /**
         * The HTTP status sent; result, auth and update always use 200 and put the outcome code in
         * the body.
         */
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private ApiServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and publishes its URL as rmp.api.url. */
    public static synchronized void start() {
        // A second call returns at once and keeps the first server and port.
        if (server != null) return;
        // State is loaded only when none exists yet, so a stop followed by start keeps the changes
        // earlier requests made.
        if (data == null) reset();
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system
            // default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the local API", e);
        }
        // Four daemon workers run exchanges; handle serializes all state access on the class lock,
        // so they overlap only in reading requests and writing replies.
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiServer::handle);
        // started from a daemon thread, the server's dispatcher thread is a daemon too and never holds the JVM open
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            // Waits until server.start has returned, so the server is accepting before its URL is
            // published.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The trailing slash lets callers append "wp-json/rmp/v1/..." directly; storeImage relies
        // on it when it appends the uploads path without its leading slash.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Lets other code in the same JVM find the chosen port without a reference to this class.
        System.setProperty("rmp.api.url", url);
    }

    public static synchronized String url() {
        return url;
    }

    public static synchronized void stop() {
        if (server == null) return;
        // A delay of 0 closes the server without waiting for exchanges in progress; the data maps
        // are kept, so a later start serves the same state.
        server.stop(0);
        executor.shutdownNow();
        server = null;
        // Cleared so url() gives null and the property is gone while the server is stopped.
        url = null;
        System.clearProperty("rmp.api.url");
    }

    /** Puts users, listings, bookmarks and pictures back to the data file's state (rmp.api.data overrides its path). */
    public static synchronized void reset() {
        String path = System.getProperty("rmp.api.data", DATA_FILE);
        try {
            // The whole file is read as UTF-8 and must hold a JSON object, otherwise
            // getAsJsonObject throws IllegalStateException.
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        // Fresh maps drop every token, so sessions opened before a reset are no longer recognised.
        listings = new LinkedHashMap<>();
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        media = new HashMap<>();
        nextUserId = 1;
        nextListingId = 1;
        for (JsonElement e : data.getAsJsonArray("listings")) {
            // A copy is shaped and stored, so later edits to listings leave the parsed data object
            // as read; listingShape fills any key the file leaves out.
            JsonObject listing = listingShape(e.getAsJsonObject().deepCopy());
            String id = listing.get("ID").getAsString();
            listings.put(id, listing);
            // IDs must be numeric strings; a highest ID of "12" makes the next new listing "13".
            nextListingId = Math.max(nextListingId, Long.parseLong(id) + 1);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject source = e.getAsJsonObject().deepCopy();
            // Password and email are removed from the copy before it becomes the profile, so
            // neither appears in profile JSON; a user entry lacking either fails here.
            String password = source.remove("password").getAsString();
            Account account = newAccount(source.remove("email").getAsString(), source);
            // The file's plain password is salted and hashed exactly as a registered one, so email
            // login works for loaded users.
            setPassword(account, password);
            nextUserId = Math.max(nextUserId, Long.parseLong(account.id()) + 1);
        }
    }

    // ==== HTTP ====

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Picture requests skip parameter parsing, routing and the JSON envelope.
            if (path.startsWith(UPLOADS)) {
                byte[] image;
                // media is written by other requests under the class lock, so the read takes the
                // same lock.
                synchronized (ApiServer.class) {
                    image = media.get(path.substring(UPLOADS.length()));
                }
                // The first byte picks the type, 0x89 being the first byte of the PNG signature
                // and anything else labelled JPEG; storeImage never stores an empty array, so
                // image[0] exists whenever image is found.
                send(ex, image == null ? 404 : 200, image != null && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg",
                        image == null ? new byte[0] : image);
                return;
            }
            // Query parameters come first and body fields are appended, so for a key sent in both
            // places one() returns the query value.
            Map<String, List<String>> params = parse(ex.getRequestURI().getRawQuery());
            // The body is read for every method; an empty body parses to no parameters.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (Map.Entry<String, List<String>> e : parse(body).entrySet()) {
                params.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
            }
            Reply reply;
            // Every route runs under the class lock, one request at a time, so the ID counters and
            // maps need no other locking.
            synchronized (ApiServer.class) {
                try {
                    // The key must match a case exactly, so a trailing slash or another method
                    // falls through to the default 404.
                    reply = !path.startsWith(BASE) ? error(404, "no route " + path)
                            : route(ex.getRequestMethod() + " " + path.substring(BASE.length()), params);
                } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                    // Bad input such as an unknown term ID, malformed JSON or a non-numeric value
                    // reaching Long.parseLong becomes an HTTP 200 envelope with code 400 and the
                    // exception message.
                    reply = result("error", 400, String.valueOf(e.getMessage()), null);
                }
            }
            send(ex, reply.status, "application/json; charset=UTF-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Any other runtime exception, a NullPointerException from a missing parameter for
            // instance, is answered as HTTP 500 with the exception's text.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Reply route(String route, Map<String, List<String>> p) {
        String token = one(p, "rmp_auth_token");
        switch (route) {
            case "POST register":
                return register(one(p, "email"), one(p, "password"));
            case "POST login":
                return login(one(p, "network"), one(p, "email"), one(p, "password"), one(p, "token"));
            case "POST users/lost_password":
                // Only checks that an account has this address: the reply's message says a mail
                // was sent, but no mail is sent here.
                return byEmail(one(p, "login")) == null ? auth("wrong_email", -1, "no account for this email", null)
                        : auth("success", 200, "reset mail sent", null);
            case "GET user":
                // String.valueOf turns a missing ID into "null", which is never a numeric key, so
                // the lookup answers 404.
                Account user = users.get(String.valueOf(one(p, "ID")));
                // Replies are serialized after the lock is released, so each returns a copy rather
                // than an object another request may change.
                return user == null ? error(404, "no user") : new Reply(200, user.profile.deepCopy());
            case "GET users":
                return getUsers(p);
            case "POST users/update":
                return updateUser(token, p);
            case "GET users/packages":
                Account account = byToken(token);
                return account == null ? error(401, "invalid token")
                        : new Reply(200, obj("status", "success", "code", 200, "message", "", "data", null,
                        "packagesId", account.packages));
            case "POST bookmarks":
                return toggleBookmark(byToken(token), one(p, "listing_id"), one(p, "type"));
            case "GET bookmarks":
                // Full listings are sent only when full is exactly "true"; any other value gives
                // IDs.
                return getBookmarks(byToken(token), one(p, "type"), "true".equals(one(p, "full")));
            case "GET listing":
                JsonObject listing = findListing(one(p, "listing_id"), one(p, "listing_slug"));
                return listing == null ? error(404, "no listing") : new Reply(200, listing.deepCopy());
            case "POST listing":
                return sendListing(byToken(token), p);
            case "POST listing/image":
                return addPictures(byToken(token), p);
            case "POST listing/gallery":
                return setGallery(byToken(token), p);
            case "POST media":
                return byToken(token) == null ? result("error", 401, "invalid token", null)
                        : result("success", 200, "media stored", storeImage(one(p, "image"), String.valueOf(one(p, "name"))));
            case "GET listing/getUpdatedHeader":
                // The header gives the count and byte size of the same JSON getUpdatedListings
                // would send as content; a missing or non-numeric lastUpdate is 0 and selects
                // every listing.
                List<JsonObject> changed = changedSince(toLong(one(p, "lastUpdate"), 0));
                return update(obj("nbUpdate", changed.size(), "size", GSON.toJson(changed).getBytes(StandardCharsets.UTF_8).length));
            case "GET listing/getUpdatedListings":
                List<JsonObject> content = changedSince(toLong(one(p, "lastUpdate"), 0));
                return update(obj("content", content, "nbSkatepark", content.size()));
            case "GET quick_search/fields":
                JsonArray fields = fieldsOf(one(p, "listing_type"));
                return fields == null ? error(404, "no form for this listing type") : result("success", 200, "", fields);
            case "GET quick_search/taxonomies":
                // A missing, non-numeric or zero limit means no limit.
                return taxonomies(one(p, "taxonomy"), one(p, "search_terms"), "true".equals(one(p, "show_empty")),
                        toLong(one(p, "limit"), 0));
            case "GET quick_search/social_networks":
                return new Reply(200, data.get("social_networks").deepCopy());
            case "GET quick_search/get_regions":
                return regions(one(p, "search_terms"));
            default:
                return error(404, "no route " + route);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, as for a 404 on a missing picture.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Parses a query string or a form body; a key may repeat. */
    private static Map<String, List<String>> parse(String raw) {
        // Insertion order is kept, which gives setGallery its picture order and addPictures its
        // order of lists.
        Map<String, List<String>> params = new LinkedHashMap<>();
        // A null string yields no pairs; split drops trailing empty strings.
        for (String pair : raw == null ? NONE : raw.split("&")) {
            // Skips the empty pieces left by "&&" or a leading "&".
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // URLDecoder also turns '+' into a space; a pair without '=' stores an empty string as
            // its value.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String one(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        // Only the first value of a repeated key is returned; a missing key gives null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static long toLong(String s, long fallback) {
        try {
            // Null input throws NullPointerException and text such as "abc" NumberFormatException,
            // both caught and answered with the fallback; " 42 " gives 42.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON object of key/value pairs; each value goes through Gson, null becoming JSON null. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        // Pairs must alternate String keys and values; Gson turns lists and arrays, NONE included,
        // into JSON arrays.
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    /** Adds the pairs whose key the object lacks. */
    private static JsonObject withDefaults(JsonObject o, Object... pairs) {
        for (Map.Entry<String, JsonElement> e : obj(pairs).entrySet()) {
            // A key already present is left as it is, even when its value is JSON null.
            if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static Reply error(int status, String message) {
        // The body repeats the HTTP status as its code.
        return new Reply(status, obj("status", "error", "code", status, "message", message));
    }

    /** The status/code/message/data envelope, sent with HTTP 200: callers read its code. */
    private static Reply result(String status, int code, String message, Object payload) {
        return new Reply(200, obj("status", status, "code", code, "message", message, "data", payload));
    }

    private static Reply auth(String status, int code, String message, JsonObject user) {
        // Failed attempts send "user": null, kept by serializeNulls.
        return new Reply(200, obj("status", status, "code", code, "message", message, "user", user));
    }

    private static Reply update(JsonObject payload) {
        return new Reply(200, obj("response", true, "error", null, "payload", payload));
    }

    // ==== users ====

    private static Account newAccount(String email, JsonObject profile) {
        // The profile must already hold "name"; its slug default follows it, so "Skate Crew" gives
        // "skate-crew".
        String name = profile.get("name").getAsString();
        // Defaults give every profile the keys that getUsers and updateUser read with getAsString
        // or getAsBoolean, which would fail on a missing key. The given profile object itself is
        // changed and stored.
        withDefaults(profile, "slug", slugify(name), "pictureUrl", "", "first_name", "", "last_name", "", "rmp_catchphrase", "",
                "banner_picture_url", "", "rmp_country_code", "", "facebook_link", "", "instagram_link", "", "twitter_link", "",
                "youtube_link", "", "mobileToken", "", "gender", 0, "private_account", false, "sports_practiced", NONE,
                "rmp_equipment_pictures", NONE, "date_of_birth", 0, "wax_points", 0, "social_links", NONE, "admin", false);
        Account account = new Account(profile, email);
        // An account with an ID already present replaces the earlier one.
        users.put(account.id(), account);
        return account;
    }

    private static void setPassword(Account account, String password) {
        // Each password gets a new salt, so the same password stored twice has two different
        // hashes.
        account.salt = randomToken();
        account.passwordHash = hash(account.salt + password);
    }

    /** The rule of the app's register form: 8 characters with a lower-case letter, an upper-case letter and a digit. */
    private static boolean isWeak(String password) {
        // The classes are ASCII only, so "Abcdefg1" passes, while "abcdefg1" (no upper case) and
        // "Abcdefgh" (no digit) fail; an accented letter counts for neither case.
        return password == null || password.length() < 8 || !password.matches(".*[a-z].*")
                || !password.matches(".*[A-Z].*") || !password.matches(".*[0-9].*");
    }

    private static Account byEmail(String email) {
        for (Account account : users.values()) {
            // Matches after trimming the given address and ignoring case; a null address finds no
            // account.
            if (email != null && email.trim().equalsIgnoreCase(account.email)) return account;
        }
        return null;
    }

    private static Account byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user's own view: the public profile plus email and auth token. */
    private static JsonObject ownView(Account account, String token) {
        // A null token mints and records a new one; a given token is sent back unchanged, as token
        // login and profile updates do.
        if (token == null) {
            token = randomToken();
            tokens.put(token, account.id());
        }
        // The copy carries email and token, so neither is written into the stored profile.
        JsonObject view = account.profile.deepCopy();
        view.addProperty("email", account.email);
        view.addProperty("rmp_auth_token", token);
        return view;
    }

    private static Reply register(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return auth("error", -2, "invalid email address", null);
        }
        // Checks run in this order, so an invalid address answers -2 before a duplicate -1 or a
        // weak password -3.
        if (byEmail(email) != null) return auth("error", -1, "email address already in use", null);
        if (isWeak(password)) return auth("error", -3, "password not strong enough", null);
        String address = email.trim();
        Account account = newAccount(address,
                obj("ID", String.valueOf(nextUserId++), "name", address.substring(0, address.indexOf('@'))));
        setPassword(account, password);
        return auth("success", 200, "registered", ownView(account, null));
    }

    private static Reply login(String network, String email, String password, String token) {
        // A token with this network resumes a session opened earlier; an unknown token gives -2.
        if (token != null && "ridemypark".equals(network)) {
            Account account = byToken(token);
            return account == null ? auth("error", -2, "session expired", null)
                    : auth("success", 200, "logged in", ownView(account, token));
        }
        if (token != null) {
            // Google or Facebook: the token names the user, whose account the first login creates
            String networkId = network + ":" + token;
            for (Account account : users.values()) {
                if (networkId.equals(account.networkId)) return auth("success", 200, "logged in", ownView(account, null));
            }
            String id = String.valueOf(nextUserId++);
            // The made-up address uses the reserved .invalid domain and 12 hex characters of the
            // network ID's hash, so it can't belong to a real mailbox.
            Account account = newAccount(network + "-" + hash(networkId).substring(0, 12) + "@users.invalid",
                    obj("ID", id, "name", "Rider " + id));
            account.networkId = networkId;
            return auth("success", 200, "registered", ownView(account, null));
        }
        Account account = byEmail(email);
        if (account == null) return auth("wrong_email", -1, "no account for this email", null);
        // The stored salt is prepended to the given password and the hash compared with the stored
        // one.
        if (account.passwordHash == null || password == null || !account.passwordHash.equals(hash(account.salt + password))) {
            return auth("wrong_password", 0, "wrong password", null);
        }
        // Each successful login mints a new token; the old ones stay valid.
        return auth("success", 200, "logged in", ownView(account, null));
    }

    private static Reply getUsers(Map<String, List<String>> p) {
        List<Account> found = new ArrayList<>();
        if (p.containsKey("user_ids")) {
            // IDs may come as repeated keys or comma lists: "user_ids=1,2&user_ids=5" is joined to
            // "1,2,5". Unknown IDs are skipped, and this lookup ignores privacy and paging.
            for (String id : String.join(",", p.get("user_ids")).split(",")) {
                if (users.containsKey(id.trim())) found.add(users.get(id.trim()));
            }
            return new Reply(200, obj("success", true, "page", 0, "seed", 0, "results", profiles(found)));
        }
        // A negative or missing page is page 0.
        int page = (int) Math.max(0, toLong(one(p, "page"), 0));
        long seed = toLong(one(p, "seed"), -1);
        // A missing or negative seed is replaced by a random one, returned in the reply so the
        // client can send it back for the following pages.
        if (seed < 0) seed = RANDOM.nextInt(Integer.MAX_VALUE);
        // Matching is a lower-case substring test over name, first and last name; an empty search
        // matches every public account.
        String search = one(p, "search") == null ? "" : one(p, "search").trim().toLowerCase();
        String country = one(p, "countryCode") == null ? "" : one(p, "countryCode");
        for (Account a : users.values()) {
            JsonObject u = a.profile;
            String names = (u.get("name").getAsString() + " " + u.get("first_name").getAsString() + " "
                    + u.get("last_name").getAsString()).toLowerCase();
            // Private accounts are left out of this list, though user_ids still returns them.
            if (!u.get("private_account").getAsBoolean() && names.contains(search)) found.add(a);
        }
        // the seed keeps one shuffled order over the pages of a search; the caller's country comes first
        Collections.shuffle(found, new Random(seed));
        if (!country.isEmpty()) {
            // List.sort is stable and false sorts before true, so same-country users move to the
            // front while each group keeps its shuffled order.
            found.sort(Comparator.comparing(a -> !country.equalsIgnoreCase(a.profile.get("rmp_country_code").getAsString())));
        }
        // Both bounds are clamped: with 30 users, page 1 holds entries 25 to 29 and page 2 is
        // empty.
        List<Account> pageUsers = found.subList(Math.min(found.size(), page * PAGE_SIZE),
                Math.min(found.size(), (page + 1) * PAGE_SIZE));
        return new Reply(200, obj("success", true, "page", page, "seed", seed, "results", profiles(pageUsers)));
    }

    private static JsonArray profiles(List<Account> accounts) {
        JsonArray array = new JsonArray();
        for (Account account : accounts) array.add(account.profile.deepCopy());
        return array;
    }

    /** Updates the user's profile fields, or one picture (picture_field + image). */
    private static Reply updateUser(String token, Map<String, List<String>> p) {
        Account account = byToken(token);
        if (account == null) return error(401, "invalid token");
        JsonObject u = account.profile;
        String field = one(p, "picture_field");
        if (field != null) {
            // The picture is named after the user, for example "user-7-1.png".
            String picture = storeImage(one(p, "image"), "user-" + account.id());
            JsonElement value = GSON.toJsonTree(picture);
            if (field.equals("profile_picture") || field.equals("banner_picture_url")) {
                // profile_picture is stored under pictureUrl; banner_picture_url keeps its own
                // key.
                u.addProperty(field.equals("profile_picture") ? "pictureUrl" : field, picture);
            } else if (field.startsWith("rmp_equipment_pictures")) {
                // "rmp_equipment_pictures/2" replaces the third picture; the answer holds the whole list
                JsonArray pictures = u.getAsJsonArray("rmp_equipment_pictures");
                int slash = field.indexOf('/');
                // Without a slash, or with a non-numeric index, the picture is appended; an index
                // past the end pads the list with empty strings, so "/3" on a one-item list fills
                // positions 1 and 2 with "".
                int index = (int) (slash < 0 ? pictures.size() : toLong(field.substring(slash + 1), pictures.size()));
                while (pictures.size() <= index) pictures.add("");
                pictures.set(index, value);
                value = pictures.deepCopy();
            } else {
                throw new IllegalArgumentException("unknown picture field " + field);
            }
            return new Reply(200, obj("status", "success", "code", 200, "message", "picture updated",
                    "field", field, "value", value));
        }
        // Every posted key is looked at; keys not listed below are ignored.
        for (String key : p.keySet()) {
            String value = one(p, key);
            switch (key) {
                case "name":
                    // Renaming refreshes the slug as well.
                    u.addProperty("slug", slugify(value));
                    u.addProperty(key, value);
                    break;
                case "first_name":
                case "last_name":
                case "rmp_catchphrase":
                case "rmp_country_code":
                case "facebook_link":
                case "instagram_link":
                case "twitter_link":
                case "youtube_link":
                case "mobileToken":
                    u.addProperty(key, value);
                    break;
                case "gender":
                case "date_of_birth":
                    // A non-numeric value stores 0.
                    u.addProperty(key, toLong(value, 0));
                    break;
                case "private_account":
                    // Only "true" or "1" make the account private; any other value makes it
                    // public.
                    u.addProperty(key, "true".equals(value) || "1".equals(value));
                    break;
                case "sports_practiced":
                    JsonArray sports = new JsonArray();
                    // "skate, ,bmx" is stored as ["skate", "bmx"].
                    for (String sport : value.split(",")) {
                        if (!sport.trim().isEmpty()) sports.add(sport.trim());
                    }
                    u.add(key, sports);
                    break;
                case "social_links":
                    // two parallel lists joined by '|': network names and their URLs
                    String[] networks = value.split("\\|", -1);
                    String[] urls = String.valueOf(one(p, "social_links_url")).split("\\|", -1);
                    JsonArray links = new JsonArray();
                    for (int i = 0; i < networks.length && i < urls.length; i++) {
                        if (!urls[i].isEmpty()) links.add(obj("network", networks[i], "url", urls[i]));
                    }
                    u.add(key, links);
                    break;
                default:
                    // the token, social_links_url, and what a user may not set (admin, wax_points, email...)
                    break;
            }
        }
        // The reply is the user's own view, with the token the request used.
        return new Reply(200, ownView(account, token));
    }

    // ==== bookmarks ====

    private static Reply toggleBookmark(Account account, String listingId, String type) {
        // Checks run in order (no account 401, bad type 400, unknown listing 404); failures still
        // go out as HTTP 200, with the code in the body.
        int code = account == null ? 401 : !BOOKMARK_TYPES.contains(type) ? 400
                : !listings.containsKey(String.valueOf(listingId)) ? 404 : 200;
        if (code != 200) return new Reply(200, obj("code", code, "bookmarked", false));
        List<String> list = account.bookmarks.computeIfAbsent(type, k -> new ArrayList<>());
        // remove answers true when the ID was there, so a toggle on a bookmarked listing removes
        // it, and otherwise it is added at the end.
        boolean bookmarked = !list.remove(listingId);
        if (bookmarked) {
            list.add(listingId);
            // a listing is either seen or still to see
            List<String> other = account.bookmarks.get("seen".equals(type) ? "tosee" : "tosee".equals(type) ? "seen" : "");
            if (other != null) other.remove(listingId);
        }
        return new Reply(200, obj("code", 200, "bookmarked", bookmarked));
    }

    private static Reply getBookmarks(Account account, String type, boolean full) {
        if (account == null) return error(401, "invalid token");
        if (!BOOKMARK_TYPES.contains(type)) return error(400, "unknown bookmark type");
        JsonArray body = new JsonArray();
        for (String id : account.bookmarks.getOrDefault(type, Collections.emptyList())) {
            // IDs are sent as they are; with full, each is replaced by a copy of its listing, and
            // IDs with no listing are skipped.
            if (!full) {
                body.add(id);
            } else if (listings.containsKey(id)) {
                body.add(listings.get(id).deepCopy());
            }
        }
        return new Reply(200, body);
    }

    // ==== listings ====

    private static JsonObject findListing(String id, String slug) {
        // An ID takes precedence: when given, the slug is not consulted, and a missing slug
        // matches nothing.
        if (id != null) return listings.get(id);
        for (JsonObject listing : listings.values()) {
            if (listing.get("slug").getAsString().equals(slug)) return listing;
        }
        return null;
    }

    /** Every key of a listing, with an empty value where the listing has none. */
    private static JsonObject listingShape(JsonObject l) {
        // Changes and returns the same object.
        return withDefaults(l, "name", "", "slug", "", "status", "publish", "pictureUrl", "", "latitude", "", "longitude", "",
                "type", "", "website", "", "formattedAddress", "", "description", "", "city", "", "jackspots_article", "",
                "categories", NONE, "spot_type", NONE, "made_of", NONE, "elements", NONE, "regions", NONE, "gallery", NONE,
                "social_networks", NONE, "sports", NONE, "logo", NONE, "cover", NONE, "average_rating", 0, "rating_count", 0,
                "date", 0, "claimable", false, "lastUpdate", 0);
    }

    /** The form of a listing type, each field with all the keys the app reads. */
    private static JsonArray fieldsOf(String listingType) {
        JsonObject forms = data.getAsJsonObject("fields");
        if (listingType == null || !forms.has(listingType)) return null;
        // A copy, so the defaults added below don't change the data file's forms.
        JsonArray fields = forms.getAsJsonArray(listingType).deepCopy();
        for (int i = 0; i < fields.size(); i++) {
            // The default priority is the field's 1-based position in its form.
            withDefaults(fields.get(i).getAsJsonObject(), "priority", i + 1, "required", false, "show_in_submit_form", true,
                    "show_in_admin", true, "conditional_logic", false, "conditions", NONE, "is_custom", false,
                    "placeholder", "", "description", "");
        }
        return fields;
    }

    /** Whether a field applies to a user with these packages: unconditional, or a group whose first condition matches one. */
    private static boolean appliesTo(JsonObject field, List<String> packages) {
        if (!field.get("conditional_logic").getAsBoolean()) return true;
        for (JsonElement group : field.getAsJsonArray("conditions")) {
            // Only the first condition of each group is read.
            JsonObject condition = group.getAsJsonArray().get(0).getAsJsonObject();
            boolean negate = "!=".equals(condition.get("operator").getAsString());
            for (String id : packages) {
                // With "==" a package equal to the value matches; with "!=" any package different
                // from it does. Value "7", "!=", packages ["3"] applies; a user with no packages
                // gets no conditional field.
                if (condition.get("value").getAsString().equals(id) != negate) return true;
            }
        }
        return false;
    }

    /** Stores a new listing, or updates the one named by job_id, from the values of its form's fields. */
    private static Reply sendListing(Account account, Map<String, List<String>> p) {
        if (account == null) return result("error", 401, "invalid token", null);
        String jobId = one(p, "job_id");
        JsonObject existing = jobId == null ? null : listings.get(jobId);
        // An unknown job_id is an error rather than a new listing.
        if (jobId != null && existing == null) return result("error", 404, "no listing " + jobId, null);
        if (existing != null && !account.admin() && !account.id().equals(existing.get("author_id").getAsString())) {
            return result("error", 403, "only the author may edit this listing", null);
        }
        // An edit keeps the stored listing type; a posted listing_type is then ignored.
        String listingType = existing != null ? existing.get("listing_type").getAsString() : one(p, "listing_type");
        JsonArray fields = fieldsOf(listingType);
        if (fields == null) return result("error", 400, "unknown listing type " + listingType, null);

        List<JsonObject> used = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            // Fields hidden from the submit form or not applying to the user's packages are
            // neither checked nor stored.
            if (!f.get("show_in_submit_form").getAsBoolean() || !appliesTo(f, account.packages)) continue;
            used.add(f);
            // A location field is complete only when both latitude and longitude are given,
            // whatever its own slug holds.
            boolean missing = "location".equals(f.get("type").getAsString()) ? blank(one(p, "latitude")) || blank(one(p, "longitude"))
                    : blank(one(p, f.get("slug").getAsString()));
            if (f.get("required").getAsBoolean() && missing) errors.add(f.get("label").getAsString());
        }
        // Code 504, with the labels of the missing required fields as data; nothing is stored.
        if (!errors.isEmpty()) return result("error", 504, "required fields are missing", errors);

        // a rider's new listing waits for a moderator; an admin's is published at once
        JsonObject listing = existing != null ? existing.deepCopy() : listingShape(obj("ID", String.valueOf(nextListingId++),
                "status", account.admin() ? "publish" : "pending", "listing_type", listingType, "author_id", account.id()));
        for (JsonObject f : used) {
            String slug = f.get("slug").getAsString();
            String type = f.get("type").getAsString();
            String key = LISTING_KEYS.getOrDefault(slug, slug);
            String value = one(p, slug);
            if ("location".equals(type)) {
                // The field's own value is the address text; with job_location it lands in
                // formattedAddress.
                if (!blank(value)) listing.addProperty(key, value);
                if (!blank(one(p, "latitude")) && !blank(one(p, "longitude"))) {
                    listing.addProperty("latitude", one(p, "latitude"));
                    listing.addProperty("longitude", one(p, "longitude"));
                }
                // region must be a JSON array text; it replaces regions.
                if (!blank(one(p, "region"))) listing.add("regions", JsonParser.parseString(one(p, "region")).getAsJsonArray());
            } else if (value == null) {
                // Fields not posted are skipped, so an edit keeps their stored values.
                continue;
            } else if ("term-select".equals(type)) {
                // A term ID or JSON array of IDs is stored as the terms' names.
                listing.add(key, termNames(f.get("taxonomy").getAsString(), JsonParser.parseString(value)));
            } else if ("links".equals(type)) {
                listing.add(key, JsonParser.parseString(value).getAsJsonArray());
            } else if ("date".equals(type)) {
                long date = toLong(value, 0);
                // Values above 100000000000 are taken as milliseconds: 1700000000000 becomes
                // 1700000000, while seconds pass unchanged.
                listing.addProperty(key, date > 100000000000L ? date / 1000 : date);
            } else if ("recurring-date".equals(type)) {
                String start = JsonParser.parseString(value).getAsJsonArray().get(0).getAsJsonObject().get("start").getAsString();
                // The first occurrence's start must have Timestamp's "yyyy-mm-dd hh:mm:ss" form,
                // read in the JVM's time zone; any other form throws and is answered 400.
                listing.addProperty(key, Timestamp.valueOf(start).getTime() / 1000);
            } else {
                listing.addProperty(key, value);
            }
        }
        // The slug is set only on creation, so an edit that renames a listing keeps its slug.
        if (existing == null) listing.addProperty("slug", uniqueSlug(listing.get("name").getAsString()));
        if ("spot".equals(listingType)) {
            // the marker's kind: Pumptrack over Street over Skatepark, as the app ranks spot types
            String spotTypes = listing.get("spot_type").toString();
            listing.addProperty("type", spotTypes.contains("\"Pumptrack\"") ? "Pumptrack"
                    : spotTypes.contains("\"Street\"") ? "Street" : "Skatepark");
        }
        // Stamped before storing, so the update routes report the change.
        touch(listing);
        listings.put(listing.get("ID").getAsString(), listing);
        return result("success", 200, existing == null ? "listing created" : "listing updated", listing.deepCopy());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Term ids (a number or an array of numbers) to the names of the taxonomy's terms. */
    private static JsonArray termNames(String taxonomy, JsonElement ids) {
        // A single ID is wrapped in an array so both forms go through one loop.
        JsonArray wanted = ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
        if (!ids.isJsonArray()) wanted.add(ids);
        JsonArray names = new JsonArray();
        for (JsonElement id : wanted) {
            String name = null;
            for (JsonElement term : data.getAsJsonObject("taxonomies").getAsJsonArray(taxonomy)) {
                if (term.getAsJsonObject().get("term_id").getAsString().equals(id.getAsString())) {
                    name = term.getAsJsonObject().get("name").getAsString();
                }
            }
            // An unknown ID throws IllegalArgumentException, which handle answers with code 400.
            if (name == null) throw new IllegalArgumentException("no term " + id + " in " + taxonomy);
            names.add(name);
        }
        return names;
    }

    /** Marks a listing changed: its lastUpdate (seconds) becomes later than every other one. */
    private static void touch(JsonObject listing) {
        // The stamp is at least now and one more than every other listing's: with another at 1000
        // and now at 900, it becomes 1001, so a client that last saw 1000 still gets it.
        long stamp = System.currentTimeMillis() / 1000;
        for (JsonObject l : listings.values()) {
            if (l != listing) stamp = Math.max(stamp, l.get("lastUpdate").getAsLong() + 1);
        }
        listing.addProperty("lastUpdate", stamp);
    }

    private static String slugify(String s) {
        // Lower-cases, turns each run of other characters into one dash and trims end dashes:
        // "Skate Park #1" gives "skate-park-1"; accented letters become dashes.
        String slug = s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        // A name with no ASCII letter or digit gets "item".
        return slug.isEmpty() ? "item" : slug;
    }

    private static String uniqueSlug(String name) {
        String slug = slugify(name);
        // Tries "skate-park", then "skate-park-2", "skate-park-3" and so on until no listing has
        // it.
        for (int n = 2; findListing(null, slug) != null; n++) slug = slugify(name) + "-" + n;
        return slug;
    }

    /** Adds base64 pictures to a listing: each key names the list (gallery, logo or cover). */
    private static Reply addPictures(Account account, Map<String, List<String>> p) {
        if (account == null) return result("error", 401, "invalid token", null);
        JsonObject listing = listings.get(String.valueOf(one(p, "listing_id")));
        if (listing == null) return result("error", 404, "no listing", null);
        List<String> added = new ArrayList<>();
        for (String key : p.keySet()) {
            // Every other key names a list and each of its values is one picture, so repeating a
            // key adds several.
            if (key.equals("rmp_auth_token") || key.equals("listing_id")) continue;
            String list = LISTING_KEYS.getOrDefault(key, key);
            // Keys are checked in posted order, so an unknown list name ends the request at that
            // key.
            if (!PICTURE_LISTS.contains(list)) return result("error", 400, "no picture list " + key, null);
            for (String image : p.get(key)) {
                String picture = storeImage(image, listing.get("slug").getAsString());
                listing.getAsJsonArray(list).add(picture);
                added.add(picture);
            }
        }
        if (added.isEmpty()) return result("error", 400, "no picture", null);
        // Stamped so the update routes pick up the new pictures.
        touch(listing);
        return result("success", 200, "pictures added", added);
    }

    /** Replaces a listing's gallery with the posted picture URLs, in their order. */
    private static Reply setGallery(Account account, Map<String, List<String>> p) {
        if (account == null) return result("error", 401, "invalid token", null);
        JsonObject listing = listings.get(String.valueOf(one(p, "listing_id")));
        if (listing == null) return result("error", 404, "no listing", null);
        if (!account.admin() && !account.id().equals(listing.get("author_id").getAsString())) {
            return result("error", 403, "only the author may edit this listing", null);
        }
        JsonArray gallery = new JsonArray();
        // Values of every other key are taken in posted order, so their key names don't matter.
        for (Map.Entry<String, List<String>> e : p.entrySet()) {
            if (e.getKey().equals("rmp_auth_token") || e.getKey().equals("listing_id")) continue;
            for (String picture : e.getValue()) gallery.add(picture);
        }
        listing.add("gallery", gallery);
        touch(listing);
        return result("success", 200, "gallery updated", gallery);
    }

    /** Keeps a base64 image and returns the URL this server serves it at; a URL is kept as it is. */
    private static String storeImage(String image, String name) {
        if (image == null || image.isEmpty()) throw new IllegalArgumentException("no image");
        // A URL is returned unchanged and nothing is stored.
        if (image.startsWith("http://") || image.startsWith("https://")) return image;
        // The MIME decoder skips line breaks; text that is not base64 throws
        // IllegalArgumentException, answered 400.
        byte[] bytes = Base64.getMimeDecoder().decode(image);
        if (bytes.length == 0) throw new IllegalArgumentException("empty image");
        // A trailing extension is dropped, the rest slugified, and the count of stored images plus
        // one appended: "photo.JPG" as the second stored image, a JPEG, becomes "photo-2.jpg".
        String file = slugify(name.replaceAll("\\.[A-Za-z]+$", "")) + "-" + (media.size() + 1)
                + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        media.put(file, bytes);
        // The URL points at this server's uploads path, which handle serves from media.
        return url + UPLOADS.substring(1) + file;
    }

    private static List<JsonObject> changedSince(long lastUpdate) {
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject l : listings.values()) {
            // Strictly later, so a client passing the newest stamp it has gets only newer changes.
            if (l.get("lastUpdate").getAsLong() > lastUpdate) changed.add(l);
        }
        return changed;
    }

    // ==== quick search ====

    private static Reply taxonomies(String taxonomy, String search, boolean showEmpty, long limit) {
        JsonObject all = data.getAsJsonObject("taxonomies");
        if (taxonomy == null || !all.has(taxonomy)) return error(404, "no taxonomy " + taxonomy);
        String wanted = search == null ? "" : search.trim().toLowerCase();
        JsonArray terms = new JsonArray();
        for (JsonElement e : all.getAsJsonArray(taxonomy)) {
            JsonObject term = e.getAsJsonObject().deepCopy();
            // Terms with a zero count are skipped unless show_empty is "true".
            if (!showEmpty && term.get("count").getAsLong() == 0) continue;
            if (!term.get("name").getAsString().toLowerCase().contains(wanted)) continue;
            // The limit counts matching terms; the walk stops once that many are kept.
            if (limit > 0 && terms.size() >= limit) break;
            // term_taxonomy_id defaults to the term's own term_id.
            terms.add(withDefaults(term, "taxonomy", taxonomy, "term_taxonomy_id", term.get("term_id"), "term_group", 0,
                    "parent", 0, "description", "", "filter", "raw"));
        }
        return result("success", 200, "", terms);
    }

    /** Region names (the data file's and the listings') that start with the search, then those containing it. */
    private static Reply regions(String search) {
        String wanted = search == null ? "" : search.trim().toLowerCase();
        List<String> names = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("regions")) names.add(e.getAsString());
        for (JsonObject l : listings.values()) {
            // Listings' regions are merged after the data file's, so duplicates collapse below.
            for (JsonElement e : l.getAsJsonArray("regions")) names.add(e.getAsString());
        }
        List<String> starting = new ArrayList<>();
        List<String> containing = new ArrayList<>();
        for (String name : names) {
            String lower = name.toLowerCase();
            // Duplicates are dropped by exact, case-sensitive name.
            if (starting.contains(name) || containing.contains(name)) continue;
            // An empty search matches every name as a prefix, so every name lands in starting.
            if (lower.startsWith(wanted)) {
                starting.add(name);
            } else if (lower.contains(wanted)) {
                containing.add(name);
            }
        }
        // Prefix matches come first, then the names that contain the search elsewhere.
        starting.addAll(containing);
        return result("success", 200, "", starting);
    }

    // ==== helpers ====

    private static String randomToken() {
        // 16 random bytes give 32 hex characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hash(String s) {
        try {
            // SHA-256 is a required algorithm on every Java platform, so the catch only satisfies
            // the checked exception; the result is 64 hex characters.
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // Formatter adds 256 to a negative byte for %x, so each byte gives exactly two lower-case
        // digits, (byte) -1 giving "ff".
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
