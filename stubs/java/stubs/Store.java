// Stand-in for the game's backend (not the real server), used by tests and the README start: the in-memory store and its answers.
package stubs;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds the seed data and what requests change, and computes every answer from them. Each answer
 * is a Map or List that Gson writes in the shapes the app's models read. Lists page by "page"
 * (first page 1) and "limit".
 */
final class Store {

    /** Seconds a first player waits for an opponent: play_time = join time + this. */
    static final int WAIT_SECONDS = 120;

    static final class User {
        int id, deposit_bal, won_bal, bonus_bal, is_block, is_active;
        String full_name, username, password, email, mobile, country_code, profile_img, date_created;
    }

    static final class Follow {
        int follower_id, following_id;
    }

    static final class Contest {
        int id, match_fee, prize, table_size;
    }

    /** One round on a contest. A round with parti2_id 0 is waiting; one with winner_id set is done. */
    static final class Match {
        int id, contest_id, match_fee, prize, parti1_id, parti1_color, parti2_id, parti2_color, won_color, winner_id;
        long play_time;
        String start_time, end_time;
    }

    /** type 1 = money in (+), 0 = money out (-); status 0 pending, 1 completed, 2 rejected. */
    static final class Txn {
        int id, user_id, amount, type, status;
        String remark, date_created;
        transient byte[] proof;
    }

    static final class Notice {
        String title, image, date_created;
    }

    static final class PaymentMode {
        String title, description, account_name, account_number, label_trans_no, label_trans_proof, label_trans_amt;
    }

    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Follow> follows = new ArrayList<>();
        List<Contest> contests = new ArrayList<>();
        List<Match> matches = new ArrayList<>();
        List<Txn> transactions = new ArrayList<>();
        List<Notice> notifications = new ArrayList<>();
        List<PaymentMode> payment_modes = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Seed db;
    private final Random random = new Random();
    /** Uploaded profile photos by path, kept in memory. */
    final Map<String, byte[]> photos = new HashMap<>();

    Store(Seed seed) {
        this.db = seed;
    }

    // ---- users ----

    Object login(Map<String, String> p) {
        User u = first(db.users, x -> x.username.equals(p.get("username")));
        if (u == null || !u.password.equals(p.get("password"))) return result(fail("Invalid username or password"));
        if (u.is_block == 1) return result(fail("Your account is blocked"));
        if (u.is_active == 0) return result(fail("Your account is not active"));
        return result(userRow(u, "Login successful"));
    }

    Object profile(Map<String, String> p) {
        User u = user(p.get("id"));
        return result(u == null ? fail("User not found") : userRow(u, "User found"));
    }

    Object updateProfile(Map<String, String> p) {
        User u = user(p.get("id"));
        if (u == null) return result(fail("User not found"));
        String name = p.get("full_name"), password = p.get("password");
        if (name != null && !name.isBlank()) {
            u.full_name = name.trim();
            return result(userRow(u, "Name updated"));
        }
        if (password != null && !password.isEmpty()) {
            u.password = password;
            return result(userRow(u, "Password updated"));
        }
        return result(fail("Nothing to update"));
    }

    Object updatePhoto(Map<String, String> p) {
        User u = user(p.get("id"));
        if (u == null) return result(fail("User not found"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.getOrDefault("profile_img", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return result(fail("Invalid image"));
        u.profile_img = "uploads/profile/" + u.id + "_" + (photos.size() + 1) + ".jpg";
        photos.put(u.profile_img, image);
        return result(userRow(u, "Photo updated"));
    }

    Object summary(Map<String, String> p) {
        User u = user(p.get("user_id"));
        User viewer = user(p.get("viewer_id"));
        return summaryOf(u, viewer == null ? 0 : viewer.id);
    }

    Object myRank(Map<String, String> p) {
        User u = user(p.get("user_id"));
        return summaryOf(u, u == null ? 0 : u.id);
    }

    private Object summaryOf(User u, int viewerId) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (u == null) {
            out.put("success", 0);
            return out;
        }
        Stats s = stats(u.id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", u.id);
        d.put("full_name", u.full_name);
        d.put("username", u.username);
        d.put("profile_img", nz(u.profile_img));
        d.put("followers", count(db.follows, f -> f.following_id == u.id));
        d.put("following", count(db.follows, f -> f.follower_id == u.id));
        d.put("is_following", follows(viewerId, u.id) ? 1 : 0);
        d.put("tot_played", s.played);
        d.put("tot_prize_won", s.prize);
        d.put("win_rate", s.winRate());
        d.put("skill_score", s.skillScore());
        d.put("account_created", u.date_created);
        out.put("success", 1);
        out.put("data", d);
        return out;
    }

    // ---- social ----

    Object users(Map<String, String> p) {
        int viewer = num(p.get("user_id"));
        List<Object> rows = new ArrayList<>();
        for (User u : page(filter(db.users, x -> x.id != viewer), p)) {
            Map<String, Object> r = person(u);
            // The follow row's ids, 0 when the viewer does not follow this user.
            boolean following = follows(viewer, u.id);
            r.put("is_following", following ? 1 : 0);
            r.put("follower_id", following ? viewer : 0);
            r.put("following_id", following ? u.id : 0);
            rows.add(r);
        }
        return envelope("users", rows);
    }

    /** Followers of user_id, newest first; is_following_back tells whether user_id follows them. */
    Object followers(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        List<Object> rows = new ArrayList<>();
        for (Follow f : page(newestFirst(filter(db.follows, x -> x.following_id == uid)), p)) {
            User u = user(f.follower_id);
            Map<String, Object> r = person(u);
            int back = follows(uid, u.id) ? 1 : 0;
            r.put("is_following_back", back);
            r.put("is_following", back);
            r.put("follower_id", f.follower_id);
            r.put("following_id", f.following_id);
            rows.add(r);
        }
        return envelope("followers", rows);
    }

    Object following(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        List<Object> rows = new ArrayList<>();
        for (Follow f : page(newestFirst(filter(db.follows, x -> x.follower_id == uid)), p)) {
            Map<String, Object> r = person(user(f.following_id));
            r.put("is_following", 1);
            r.put("follower_id", f.follower_id);
            r.put("following_id", f.following_id);
            rows.add(r);
        }
        return envelope("following", rows);
    }

    /** Toggles follower_id -> following_id: success 2 when it made the row, 1 when it removed it. */
    Object postFollowing(Map<String, String> p) {
        User a = user(p.get("follower_id")), b = user(p.get("following_id"));
        if (a == null || b == null) return result(fail("User not found"));
        if (a.id == b.id) return result(fail("You cannot follow yourself"));
        Follow existing = first(db.follows, f -> f.follower_id == a.id && f.following_id == b.id);
        Map<String, Object> r = new LinkedHashMap<>();
        if (existing != null) {
            db.follows.remove(existing);
            r.put("success", 1);
            r.put("msg", "You unfollowed " + b.full_name);
        } else {
            Follow f = new Follow();
            f.follower_id = a.id;
            f.following_id = b.id;
            db.follows.add(f);
            r.put("success", 2);
            r.put("msg", "You are following " + b.full_name);
        }
        return result(r);
    }

    /** Active, unblocked users ranked by wins, then prize won, then id. */
    Object leaderboard(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        List<User> ranked = filter(db.users, u -> u.is_block == 0 && u.is_active == 1);
        Map<Integer, Stats> stats = new HashMap<>();
        for (User u : ranked) stats.put(u.id, stats(u.id));
        ranked.sort(Comparator.comparingInt((User u) -> -stats.get(u.id).won)
                .thenComparingInt(u -> -stats.get(u.id).prize)
                .thenComparingInt(u -> u.id));
        List<Object> board = new ArrayList<>();
        Map<String, Object> summary = null;
        for (int i = 0; i < ranked.size(); i++) {
            User u = ranked.get(i);
            Stats s = stats.get(u.id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("user_id", u.id);
            r.put("full_name", u.full_name);
            r.put("tot_played", s.played);
            r.put("tot_won", s.won);
            r.put("tot_prize_won", s.prize);
            r.put("win_rate", s.winRate());
            r.put("rank", i + 1);
            board.add(r);
            if (u.id == uid) {
                summary = new LinkedHashMap<>(r);
                summary.put("user_id", String.valueOf(u.id));
                summary.put("profile_img", nz(u.profile_img));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("leaderboard", board);
        if (summary != null) {
            out.put("summary", summary);
            Map<String, Object> r = new LinkedHashMap<>(summary);
            r.keySet().retainAll(List.of("tot_played", "tot_won", "win_rate", "tot_prize_won"));
            r.put("success", 1);
            r.put("msg", "Rank " + summary.get("rank"));
            out.put("result", List.of(r));
        }
        return out;
    }

    // ---- wallet ----

    Object transactions(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        return envelope("transaction", page(newestFirst(filter(db.transactions, t -> t.user_id == uid)), p));
    }

    Object withdraw(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) return result(fail("User not found"));
        int amount = (int) Math.floor(dbl(p.get("amount")));
        if (amount <= 0) return result(fail("Enter a valid amount"));
        if (amount > u.won_bal) return result(fail("Withdraw amount is more than your winning balance"));
        u.won_bal -= amount;
        addTxn(u.id, amount, 0, 0, "Withdraw to " + p.getOrDefault("payment_getway", "") + " "
                + p.getOrDefault("reg_number", ""));
        return result(userRow(u, "Withdraw request submitted"));
    }

    /** A deposit with an offline payment proof: recorded as pending, the balance is not changed. */
    Object addMoney(Map<String, String> p, byte[] proof) {
        User u = user(p.get("user_id"));
        if (u == null) return result(fail("User not found"));
        int amount = num(p.get("amount"));
        if (amount <= 0) return result(fail("Enter a valid amount"));
        if (proof == null || proof.length == 0) return result(fail("Attach the payment proof"));
        Txn t = addTxn(u.id, amount, 1, 0, "Deposit via " + p.getOrDefault("note", "") + " (" + p.getOrDefault("transaction_id", "") + ")");
        t.proof = proof;
        return result(userRow(u, "Deposit request submitted, it will be added after verification"));
    }

    Object paymentModes() {
        return envelope("payment_mode", db.payment_modes);
    }

    Object notifications(Map<String, String> p) {
        return envelope("notification", page(db.notifications, p));
    }

    /** One info page as {"result":[{"success":1,"<key>":"<html>"}]}. */
    Object infoPage(String key) {
        Map<String, Object> r = new LinkedHashMap<>();
        String html = db.pages.get(key);
        r.put("success", html == null ? 0 : 1);
        r.put(key, html);
        return result(r);
    }

    // ---- Skill Color contests ----

    /** Contests with no round waiting for an opponent. */
    Object upcoming(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Contest c : page(filter(db.contests, c -> waiting(c.id) == null), p)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", c.id);
            r.put("match_fee", String.valueOf(c.match_fee));
            r.put("prize", String.valueOf(c.prize));
            r.put("table_size", String.valueOf(c.table_size));
            r.put("last_won_colors", lastWonColors(c.id));
            rows.add(r);
        }
        return result(rows);
    }

    /** Rounds waiting for a second player, is_joined 1 on the asking user's own; id is the contest id. */
    Object ongoing(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        long now = now();
        List<Object> rows = new ArrayList<>();
        for (Match m : page(newestFirst(filter(db.matches, m -> m.parti2_id == 0)), p)) {
            User one = user(m.parti1_id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", m.contest_id);
            r.put("match_fee", String.valueOf(m.match_fee));
            r.put("prize", String.valueOf(m.prize));
            r.put("start_time", m.start_time);
            r.put("play_time", (int) m.play_time);
            r.put("current_time", (int) now);
            r.put("is_joined", m.parti1_id == uid ? 1 : 0);
            r.put("parti1_id", m.parti1_id);
            r.put("parti1_name", one.full_name);
            r.put("parti1_pic", nz(one.profile_img));
            r.put("parti1_color", m.parti1_color);
            r.put("parti1_status", 1);
            r.put("parti2_id", 0);
            r.put("parti2_name", "");
            r.put("parti2_pic", "");
            r.put("parti2_color", 0);
            r.put("parti2_status", 0);
            r.put("table_joined", "1");
            r.put("table_size", contest(m.contest_id).table_size);
            r.put("last_won_colors", lastWonColors(m.contest_id));
            rows.add(r);
        }
        return result(rows);
    }

    /** The asking user's finished rounds, newest first; id is the round id. */
    Object completed(Map<String, String> p) {
        return result(finishedRounds(p, "play_time"));
    }

    Object predictionHistory(Map<String, String> p) {
        return result(finishedRounds(p, "start_time"));
    }

    /** dateKey "play_time" carries the end of the round, "start_time" its start. */
    private List<Object> finishedRounds(Map<String, String> p, String dateKey) {
        int uid = num(p.get("user_id"));
        List<Object> rows = new ArrayList<>();
        for (Match m : page(newestFirst(filter(db.matches, m -> m.winner_id != 0 && plays(m, uid))), p)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", m.id);
            r.put("match_fee", String.valueOf(m.match_fee));
            r.put("prize", String.valueOf(m.prize));
            r.put(dateKey, dateKey.equals("play_time") ? m.end_time : m.start_time);
            r.put("won_color", m.won_color);
            r.put("is_joined", 1);
            r.put("win", m.winner_id == uid ? 1 : 0);
            r.put("winner_name", user(m.winner_id).full_name);
            rows.add(r);
        }
        return rows;
    }

    Object statistics(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        List<Object> rows = new ArrayList<>();
        for (Match m : page(newestFirst(filter(db.matches, m -> m.winner_id != 0 && plays(m, uid))), p)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", m.id);
            r.put("match_fee", String.valueOf(m.match_fee));
            r.put("play_time", m.end_time);
            r.put("won_prize", m.winner_id == uid ? String.valueOf(m.prize) : "0");
            r.put("win", m.winner_id == uid ? 1 : 0);
            rows.add(r);
        }
        return envelope("statistics", rows);
    }

    /** parti1 opens a round on contest match_id; parti2 joins the round waiting there. */
    Object join(Map<String, String> p) {
        return p.containsKey("parti1") ? joinFirst(p) : joinSecond(p);
    }

    private Object joinFirst(Map<String, String> p) {
        User u = user(p.get("parti1"));
        Contest c = contest(num(p.get("match_id")));
        if (u == null || c == null) return result(fail("Contest not found"));
        if (waiting(c.id) != null) return result(fail("A player is already waiting in this contest, join it from Ongoing"));
        if (!pay(u, c.match_fee)) return result(fail("Insufficient balance, add money to join"));
        addTxn(u.id, c.match_fee, 0, 1, "Joined contest #" + c.id);
        Match m = new Match();
        m.id = db.matches.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        m.contest_id = c.id;
        m.match_fee = c.match_fee;
        m.prize = c.prize;
        m.parti1_id = u.id;
        m.parti1_color = num(p.get("parti1_color"));
        m.start_time = LocalDateTime.now().format(DATE);
        m.play_time = now() + WAIT_SECONDS;
        db.matches.add(m);
        Map<String, Object> r = ok("You joined contest #" + c.id + ", waiting for an opponent");
        r.put("current_time", (int) now());
        r.put("play_time", (int) m.play_time);
        return result(r);
    }

    private Object joinSecond(Map<String, String> p) {
        User u = user(p.get("parti2"));
        Match m = waiting(num(p.get("match_id")));
        if (u == null || m == null) return result(fail("This contest is no longer open"));
        if (m.parti1_id == u.id) return result(fail("You cannot play against yourself"));
        if (!pay(u, m.match_fee)) return result(fail("Insufficient balance, add money to join"));
        addTxn(u.id, m.match_fee, 0, 1, "Joined contest #" + m.contest_id);
        m.parti2_id = u.id;
        m.parti2_color = num(p.get("parti2_color"));
        // The result: a random colour (1 red, 2 green) is drawn and the player who picked it wins.
        // If both picked the same colour, that colour is the result and the first player wins.
        m.won_color = m.parti1_color == m.parti2_color ? m.parti1_color : 1 + random.nextInt(2);
        m.winner_id = m.won_color == m.parti1_color ? m.parti1_id : m.parti2_id;
        m.end_time = LocalDateTime.now().format(DATE);
        user(m.winner_id).won_bal += m.prize;
        addTxn(m.winner_id, m.prize, 1, 1, "Won contest #" + m.contest_id);
        Map<String, Object> r = ok(m.winner_id == u.id ? "You won " + m.prize : "You lost, better luck next time");
        r.put("current_time", (int) now());
        r.put("play_time", (int) m.play_time);
        r.put("winner_id", m.winner_id);
        r.put("won_color", m.won_color);
        return result(r);
    }

    /** The latest round on contest match_id, with both players and, once decided, the result. */
    Object searchParticipant(Map<String, String> p) {
        int contestId = num(p.get("match_id"));
        Match m = db.matches.stream().filter(x -> x.contest_id == contestId)
                .max(Comparator.comparingInt(x -> x.id)).orElse(null);
        if (m == null) return result(new ArrayList<>());
        User one = user(m.parti1_id), two = user(m.parti2_id);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", "1");
        r.put("parti1_id", m.parti1_id);
        r.put("parti1_name", one.full_name);
        r.put("parti1_pic", nz(one.profile_img));
        r.put("parti1_color", m.parti1_color);
        r.put("parti2_id", m.parti2_id);
        r.put("parti2_name", two == null ? "" : two.full_name);
        r.put("parti2_pic", two == null ? "" : nz(two.profile_img));
        r.put("parti2_color", m.parti2_color);
        r.put("won_color", m.won_color);
        r.put("winner_id", m.winner_id);
        return result(r);
    }

    // ---- helpers ----

    private static final class Stats {
        int played, won, prize;

        double winRate() {
            return played == 0 ? 0 : Math.round(won * 10000.0 / played) / 100.0;
        }

        /** 100 a win and 10 a round played. */
        int skillScore() {
            return won * 100 + played * 10;
        }
    }

    private Stats stats(int uid) {
        Stats s = new Stats();
        for (Match m : db.matches) {
            if (m.winner_id == 0 || !plays(m, uid)) continue;
            s.played++;
            if (m.winner_id == uid) {
                s.won++;
                s.prize += m.prize;
            }
        }
        return s;
    }

    private static boolean plays(Match m, int uid) {
        return m.parti1_id == uid || m.parti2_id == uid;
    }

    private Match waiting(int contestId) {
        return first(db.matches, m -> m.contest_id == contestId && m.parti2_id == 0);
    }

    private List<Integer> lastWonColors(int contestId) {
        return newestFirst(filter(db.matches, m -> m.contest_id == contestId && m.won_color != 0))
                .stream().limit(5).map(m -> m.won_color).collect(Collectors.toList());
    }

    /** Takes the fee from the deposit balance, then the bonus, then the winnings. */
    private static boolean pay(User u, int fee) {
        if (u.deposit_bal + u.bonus_bal + u.won_bal < fee) return false;
        int d = Math.min(fee, u.deposit_bal);
        u.deposit_bal -= d;
        fee -= d;
        int b = Math.min(fee, u.bonus_bal);
        u.bonus_bal -= b;
        u.won_bal -= fee - b;
        return true;
    }

    private Txn addTxn(int userId, int amount, int type, int status, String remark) {
        Txn t = new Txn();
        t.id = db.transactions.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        t.user_id = userId;
        t.amount = amount;
        t.type = type;
        t.status = status;
        t.remark = remark;
        t.date_created = LocalDateTime.now().format(DATE);
        db.transactions.add(t);
        return t;
    }

    private boolean follows(int a, int b) {
        return first(db.follows, f -> f.follower_id == a && f.following_id == b) != null;
    }

    private User user(String id) {
        return user(num(id));
    }

    private User user(int id) {
        return first(db.users, u -> u.id == id);
    }

    private Contest contest(int id) {
        return first(db.contests, c -> c.id == id);
    }

    private static Map<String, Object> userRow(User u, String msg) {
        Map<String, Object> r = ok(msg);
        r.put("id", u.id);
        r.put("full_name", u.full_name);
        r.put("username", u.username);
        r.put("email", u.email);
        r.put("mobile", u.mobile);
        r.put("country_code", u.country_code);
        r.put("profile_img", nz(u.profile_img));
        r.put("deposit_bal", u.deposit_bal);
        r.put("won_bal", u.won_bal);
        r.put("bonus_bal", u.bonus_bal);
        r.put("is_block", u.is_block);
        r.put("is_active", u.is_active);
        return r;
    }

    private static Map<String, Object> person(User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", u.id);
        r.put("full_name", u.full_name);
        r.put("username", u.username);
        r.put("profile_img", nz(u.profile_img));
        return r;
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 1);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 0);
        r.put("msg", msg);
        return r;
    }

    /** {"result":[row]} or, for a list, {"result":list}. */
    private static Map<String, Object> result(Object rowOrList) {
        return Map.of("result", rowOrList instanceof List ? rowOrList : List.of(rowOrList));
    }

    private static Map<String, Object> envelope(String key, Object list) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put(key, list);
        return out;
    }

    /** Page "page" (first page 1) of "limit" items, 10 when absent. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int limit = p.containsKey("limit") ? Math.max(num(p.get("limit")), 0) : 10;
        int from = (Math.max(num(p.get("page")), 1) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> T first(List<T> list, Predicate<T> match) {
        return list.stream().filter(match).findFirst().orElse(null);
    }

    private static <T> int count(List<T> list, Predicate<T> match) {
        return (int) list.stream().filter(match).count();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
