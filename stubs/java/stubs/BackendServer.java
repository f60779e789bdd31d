// Stand-in for the game's backend (not the real server), used by tests and the README start: the HTTP side.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the app's API paths on 127.0.0.1 at a free port, from a Store loaded from the seed file.
 * GET reads the query, POST a form-urlencoded or multipart body. Purchase keys are not checked.
 */
public final class BackendServer {

    private static final String API = "/optimized_api/";

    private final HttpServer http;
    private final Path seedJson;
    private Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(HttpServer http, Path seedJson) throws IOException {
        this.http = http;
        this.seedJson = seedJson;
        reset();
    }

    public static BackendServer start(Path seedJson) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BackendServer server = new BackendServer(http, seedJson);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** Drops everything stored since the start and loads the seed file again. */
    public synchronized void reset() throws IOException {
        try (Reader in = Files.newBufferedReader(seedJson, StandardCharsets.UTF_8)) {
            store = new Store(new Gson().fromJson(in, Store.Seed.class));
        }
    }

    /** For example "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts on the seed file given (stubs/seed.json by default) and prints the base URL. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(Paths.get(args.length > 0 ? args[0] : "stubs/seed.json"));
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = type.startsWith("multipart/form-data")
                    ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p)
                    : null;
            if (file == null) parseForm(new String(body, StandardCharsets.UTF_8), p);

            String path = ex.getRequestURI().getPath();
            Object answer;
            synchronized (this) {
                answer = path.startsWith(API) ? answer(path.substring(API.length()), p, file) : null;
            }
            byte[] out = gson.toJson(answer == null ? Map.of("success", 0, "msg", "Not found") : answer)
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private Object answer(String name, Map<String, String> p, byte[] file) {
        switch (name) {
            case "get_user_login": return store.login(p);
            case "get_user_profile": return store.profile(p);
            case "update_user_profile": return store.updateProfile(p);
            case "update_user_photo": return store.updatePhoto(p);
            case "get_user_summary": return store.summary(p);
            case "get_my_rank": return store.myRank(p);
            case "get_users": return store.users(p);
            case "get_followers": return store.followers(p);
            case "get_following": return store.following(p);
            case "post_following": return store.postFollowing(p);
            case "get_leaderboard": return store.leaderboard(p);
            case "get_all_transaction": return store.transactions(p);
            case "get_statistics": return store.statistics(p);
            case "post_withdraw": return store.withdraw(p);
            case "add_money": return store.addMoney(p, file);
            case "get_payment_mode": return store.paymentModes();
            case "get_notification": return store.notifications(p);
            case "get_faq": return store.infoPage("faq");
            case "get_about_us": return store.infoPage("about_us");
            case "get_terms_condition": return store.infoPage("terms_condition");
            case "get_privacy_policy": return store.infoPage("privacy_policy");
            case "get_legal_policy": return store.infoPage("legal_policy");
            case "get_rules": return store.infoPage("rules");
            case "get_contest_upcoming": return store.upcoming(p);
            case "get_contest_ongoing": return store.ongoing(p);
            case "get_contest_completed": return store.completed(p);
            case "get_prediction_history": return store.predictionHistory(p);
            case "post_join_contest": return store.join(p);
            case "search_participant": return store.searchParticipant(p);
            default: return null;
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into p and returns the bytes of the file part (empty when none). */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            String head = part.substring(0, headEnd);
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                file = bytes;
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
