// Part of the stand-in for the social network's API server (see ApiServer), for running and testing the phone client on this machine.
package kxstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's world, kept in memory: users, friends' news, message threads, system
 * messages, birthdays, gardens and ranches. Every answer is built from it and every post changes it.
 */
final class State {
    static final class User {
        final String uid, email, password, name;
        String note = "";
        long noteTime;
        int cash = 500;
        boolean garden, ranch;
        final List<News> news = new ArrayList<>();
        final List<Crop> crops = new ArrayList<>();
        final List<Animal> animals = new ArrayList<>();
        final List<Product> products = new ArrayList<>();

        User(String uid, String email, String password, String name) {
            this.uid = uid; this.email = email; this.password = password; this.name = name;
        }
    }

    static final class News { int ntype; String intro, id, thumb; long time; }
    static final class Crop { int farmnum, cropsid, status, shared, stealed; String name, sharename = ""; long start, htime; }
    static final class Animal { long id; int status, bproduct; String name, pname, skey; long start, htime; }
    static final class Product { int type, pnum, stealed; String skey, name; long htime; }
    static final class Post { String id, fuid, text; long time; }
    /** kind: 0 inbox, 1 comments received, 2 comments sent, 3 board received, 4 board sent. */
    static final class Topic { String id, box, appid = "", title = "", thumb, ref; int kind, unread; List<String> members; final List<Post> posts = new ArrayList<>(); }
    static final class SysMsg { String smid, box, appid, content, fuid; int action; long time; boolean seen; }
    static final class Birthday { String smid, box, fuid, description; long bday, time; int presentSent; }

    /** Notice mtype of each thread kind (MessageCanvas.loadUnreadCounts). */
    private static final int[] KIND_MTYPE = { 1, 3, 6, 2, 5 };
    private static final List<String> PATHS = Arrays.asList("/home/index.php", "/msg/index.php",
            "/home/update_status.php", "/msg/inbox2.php", "/msg/post.php", "/record/post.php", "/photo/post.php",
            "/msg/view.php", "/comment/index.php", "/comment/send.php", "/comment/index_view.php",
            "/comment/send_view.php", "/comment/reply.php", "/comment/uindex.php", "/comment/uindex_view.php",
            "/comment/usend.php", "/comment/usend_view.php", "/comment/post.php", "/msg/sys.php", "/msg/birthday.php",
            "/msg/send_gift.php", "/house/garden/getfriendmature.php", "/house/ranch/getfriendproduct2.php",
            "/house/garden/index.php", "/house/garden/havest.php", "/house/ranch/index.php", "/house/ranch/havest.php",
            "/house/ranch/product.php");

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Topic> threads = new ArrayList<>();
    final List<SysMsg> sysMsgs = new ArrayList<>();
    final List<Birthday> birthdays = new ArrayList<>();
    final List<byte[]> photos = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Random random = new Random();
    private int topics, posts, smids;
    private String img;

    static long now() { return System.currentTimeMillis() / 1000; }

    // ---- answers ----

    synchronized JSONObject answer(String path, Map<String, String> p, byte[] body, String base) {
        img = base + "/img/";
        long now = now();
        tick(now);
        if (path.equals("/login/login.php")) return login(p);
        // Paths outside this list get a 404 from ApiServer, and login is the only path answered
        // without a verify token.
        if (!PATHS.contains(path)) return null;
        String me = p.containsKey("uid") ? p.get("uid") : "";
        // A token matches only the uid it was issued for, and tokens never expire while the server
        // runs. A wrong or missing verify gives ret -3.
        if (!me.equals(tokens.get(p.get("verify")))) return o("ret", -3, "uid", me);
        User u = users.get(me);
        int n = num(p.get("n"), 10);
        JSONObject r = new JSONObject();
        JSONArray a = new JSONArray();
        switch (path) {
        case "/home/index.php":
            List<User> fs = friends(me);
            fs.sort(Comparator.comparingLong((User f) -> f.news.isEmpty() ? 0 : f.news.get(0).time).reversed());
            for (User f : fs) {
                // The limit n counts friends, not news items: each friend entry carries all of
                // that friend's news.
                if (f.news.isEmpty() || a.length() >= n) continue;
                JSONArray items = new JSONArray();
                for (News x : f.news)
                    items.put(o("ntype", x.ntype, "intro", x.intro, "ctime", t(x.time), "id", x.id,
                            "thumbnail", x.thumb != null ? thumb(x.thumb) : logo(f.uid)));
                a.put(o("fuid", f.uid, "fname", f.name, "items", items));
            }
            r = o("realname", u.name, "note", u.note, "notetime", t(u.noteTime), "logo", logo(me), "n", a.length(), "news", a);
            break;
        case "/msg/index.php":
            int[] c = new int[7];
            // Thread kinds map to notice types through KIND_MTYPE, and unseen system messages
            // count as type 4. For example, two inbox threads with one unread post each give mtype
            // 1 a count of 2.
            for (Topic th : threads) if (th.box.equals(me)) c[KIND_MTYPE[th.kind]] += th.unread;
            for (SysMsg s : sysMsgs) if (s.box.equals(me) && !s.seen) c[4]++;
            for (int i = 1; i <= 6; i++)
                if (p.get("mtype") == null || p.get("mtype").equals("" + i)) a.put(o("mtype", i, "n", c[i]));
            r = o("n", a.length(), "notices", a);
            break;
        case "/home/update_status.php":
        case "/record/post.php":
            String text = p.containsKey("state") ? p.get("state") : p.get("reccont");
            if (text == null) return fail(me, null);
            u.note = text;
            u.noteTime = now;
            break;
        case "/photo/post.php":
            if (body.length == 0) return fail(me, null);
            photos.add(body);
            System.out.println("kxstub: photo " + photos.size() + " stored (" + body.length + " bytes, title "
                    + p.get("title") + ", file " + p.get("srcfilename") + ")");
            break;
        case "/msg/inbox2.php":
            for (Topic th : list(me, 0, n)) {
                JSONArray ids = new JSONArray(), names = new JSONArray();
                for (String m : th.members) if (!m.equals(me)) { ids.put(m); names.put(users.get(m).name); }
                Post last = th.posts.get(th.posts.size() - 1);
                String f = ids.length() > 0 ? ids.getString(0) : me;
                a.put(o("fuids", ids, "fnames", names, "mid", th.id, "flogo", logo(f), "fuid", f, "msgnum", th.posts.size(),
                        "unread", th.unread, "mtype", th.unread > 0 ? 1 : 0, "abscont", last.text, "ctime", t(last.time)));
            }
            r = o("n", a.length(), "msgs", a);
            break;
        case "/msg/view.php": {
            Topic th = find(me, p.get("mid"), 0);
            if (th == null) return fail(me, null);
            JSONArray ids = new JSONArray(), names = new JSONArray();
            for (String m : th.members) { ids.put(m); names.put(users.get(m).name); }
            for (Post x : tail(th, n))
                a.put(o("flogo", logo(x.fuid), "mid", x.id, "fuid", x.fuid, "fname", users.get(x.fuid).name, "abscont", x.text, "ctime", t(x.time)));
            // Viewing a thread clears its whole unread count, even when n shows only the last few
            // posts.
            th.unread = 0;
            r = o("n", a.length(), "msgnum", th.posts.size(), "mid", th.id, "fnames", names, "fuids", ids, "usernum", th.members.size(), "msgs", a);
            break;
        }
        case "/msg/post.php": {
            Topic th = find(me, p.get("mid"), 0);
            if (th == null || p.get("msgcont") == null) return fail(me, null);
            post(th, me, p.get("msgcont"), now);
            break;
        }
        case "/comment/index.php":
        case "/comment/send.php":
        case "/comment/uindex.php":
        case "/comment/usend.php": {
            int kind = path.equals("/comment/index.php") ? 1 : path.equals("/comment/send.php") ? 2 : path.equals("/comment/uindex.php") ? 3 : 4;
            for (Topic th : list(me, kind, n)) {
                Post first = th.posts.get(0), last = th.posts.get(th.posts.size() - 1);
                // A sent board thread names the friend whose board it is (ref).
                String f = kind == 4 ? th.ref : first.fuid;
                JSONObject e = o("flogo", logo(f), "thread_cid", th.id, "fuid", f, "fname", users.get(f).name,
                        "mtype", th.unread > 0 ? 1 : 0, "cnum", th.posts.size(), "abscont", first.text, "ctime", t(first.time),
                        "abscont_last", last.text, "ctime_last", t(last.time));
                if (kind != 4) e.put("fuid_last", last.fuid).put("fname_last", users.get(last.fuid).name);
                if (kind == 1 || kind == 3) e.put("unread", th.unread);
                if (kind <= 2) e.put("appid", th.appid).put("title", th.title);
                if (kind == 1) e.put("thumbnail", th.thumb != null ? thumb(th.thumb) : logo(me));
                if (kind == 2 && th.thumb != null) e.put("thumbnail", thumb(th.thumb));
                a.put(e);
            }
            r = o("n", a.length(), "comments", a);
            break;
        }
        case "/comment/index_view.php":
        case "/comment/send_view.php":
        case "/comment/uindex_view.php":
        case "/comment/usend_view.php": {
            int kind = path.startsWith("/comment/index") ? 1 : path.startsWith("/comment/send") ? 2 : path.startsWith("/comment/uindex") ? 3 : 4;
            Topic th = find(me, p.get("thread_cid"), kind);
            if (th == null) return fail(me, null);
            for (Post x : tail(th, n)) {
                JSONObject e = o("cid", x.id, "fuid", x.fuid, "fname", users.get(x.fuid).name, "abscont", x.text, "ctime", t(x.time));
                if (kind >= 3) e.put("flogo", logo(x.fuid));
                if (kind <= 2 && th.thumb != null && x == th.posts.get(0)) e.put("thumbUrl", thumb(th.thumb));
                a.put(e);
            }
            r = o("n", a.length(), "thread_cid", th.id, "mtype", th.unread > 0 ? 1 : 0, "cnum", th.posts.size(),
                    "more", th.posts.size() > n ? 1 : 0, "comments", a);
            if (kind <= 2) r.put("appid", th.appid).put("title", th.title);
            if (kind != 2 && kind != 4) r.put("flogo", logo(th.posts.get(0).fuid));
            th.unread = 0;
            break;
        }
        case "/comment/reply.php": {
            Topic th = find(me, p.get("thread_cid"), -1);
            if (th == null || th.kind == 0 || p.get("replycont") == null) return fail(me, null);
            post(th, me, p.get("replycont"), now);
            break;
        }
        case "/comment/post.php": {
            User owner = users.get(p.get("ouid"));
            if (owner == null || p.get("content") == null) return fail(me, null);
            String id = String.valueOf(p.get("id"));
            Topic th = null;
            // Commenting on the same news item again reuses the sender's existing sent-comment
            // thread, found by its ref.
            for (Topic x : threads) if (x.box.equals(me) && x.kind == 2 && id.equals(x.ref)) th = x;
            if (th == null) {
                News news = null;
                for (News x : owner.news) if (id.equals(x.id)) news = x;
                th = thread(me, 2, num(p.get("type"), 0) + "", owner.name + "\uff1a" + (news == null ? "" : news.intro.split("\n")[0]),
                        news != null && news.ntype == 1 ? news.thumb : null);
                th.ref = id;
            }
            post(th, me, p.get("content"), now);
            break;
        }
        case "/msg/sys.php":
            for (SysMsg s : sysMsgs) {
                if (!s.box.equals(me) || a.length() >= n) continue;
                JSONObject e = o("appid", s.appid, "content", s.content, "smid", s.smid, "action", s.action, "ctime", t(s.time));
                if (s.fuid != null) e.put("flogo", logo(s.fuid));
                a.put(e);
                // Listing marks each returned system message seen, which drops it from the type 4
                // count in /msg/index.php.
                s.seen = true;
            }
            r = o("n", a.length(), "sysmsgs", a);
            break;
        case "/msg/birthday.php":
            for (Birthday b : birthdays)
                if (b.box.equals(me) && a.length() < n)
                    a.put(o("flogo", logo(b.fuid), "smid", b.smid, "fuid", b.fuid, "fname", users.get(b.fuid).name, "bday", t(b.bday),
                            "description", b.description, "presentSent", b.presentSent, "ctime", t(b.time)));
            r = o("n", a.length(), "sysmsgs", a);
            break;
        case "/msg/send_gift.php": {
            Birthday gift = null;
            for (Birthday b : birthdays) if (b.box.equals(me) && b.smid.equals(p.get("smid")) && b.fuid.equals(p.get("fuid"))) gift = b;
            if (gift == null) return fail(me, null);
            gift.presentSent = 1;
            break;
        }
        case "/house/garden/getfriendmature.php":
        case "/house/ranch/getfriendproduct2.php":
            boolean garden = path.startsWith("/house/garden");
            for (User f : friends(me)) {
                if (a.length() >= n) break;
                int mature = 0;
                long mtime = Long.MAX_VALUE;
                if (garden) for (Crop x : f.crops) {
                    if (x.status == 2 && x.stealed == 0 && x.shared == 0) mature++;
                    if (x.status == 1) mtime = Math.min(mtime, x.htime);
                } else {
                    for (Product x : f.products) if (x.stealed == 0 && x.pnum > 1) { mature++; mtime = Math.min(mtime, x.htime); }
                    for (Animal x : f.animals) { if (x.bproduct == 2) mature++; if (x.bproduct > 0) mtime = Math.min(mtime, x.htime); }
                }
                // mature is a flag: the ranch list labels a friend "可收获" only for mature 1 with mtime set.
                JSONObject e = o("flogo", logo(f.uid), "fuid", f.uid, "fname", f.name, "mature", Math.min(mature, 1));
                if (mtime != Long.MAX_VALUE) e.put("mtime", t(mtime));
                a.put(e);
            }
            r = o("n", a.length(), "friends", a);
            break;
        case "/house/garden/index.php":
        case "/house/ranch/index.php": {
            User owner = owner(u, p.get("fuid"));
            boolean isGarden = path.startsWith("/house/garden");
            if (owner == null || !(isGarden ? owner.garden : owner.ranch)) return o("ret", -7, "uid", me);
            r = o("cash", "" + owner.cash, "ranktip", owner.name + "\u7684\u91d1\u5e01\uff1a" + owner.cash, "tcharms", "" + owner.cash / 10,
                    "fname", owner.name, "fuid", owner.uid, "flogo", logo(owner.uid));
            if (isGarden) {
                for (Crop x : owner.crops)
                    a.put(o("cropsid", x.cropsid, "farmnum", x.farmnum, "name", x.name, "growdesc", growdesc(x, now), "status", x.status,
                            "shared", x.shared, "growper", x.status == 0 ? "0%" : percent(x.status == 2 ? 1 : 0, x.start, x.htime, now),
                            "sharename", x.sharename, "stealed", x.stealed, "htime", t(x.htime)));
                r.put("n", a.length()).put("crops", a);
            } else {
                JSONArray products = new JSONArray();
                for (Animal x : owner.animals)
                    a.put(o("animalsid", x.id, "name", x.name, "growper", percent(x.status == 2 || x.bproduct == 2 ? 1 : 0, x.start, x.htime, now),
                            "growdesc", growdesc(x, now), "status", x.status, "bproduct", x.bproduct, "htime", t(x.htime)));
                for (Product x : owner.products)
                    products.put(o("name", x.name, "skey", x.skey, "type", x.type, "pnum", x.pnum, "htime", t(x.htime),
                            "pdesc", "\u5171" + x.pnum + "\u4e2a" + x.name + (x.stealed == 1 ? "\uff0c\u88ab\u5077\u8fc7" : ""), "stealed", x.stealed));
                r.put("n", a.length() + products.length()).put("animals", a).put("products", products);
            }
            break;
        }
        case "/house/garden/havest.php": {
            User owner = owner(u, p.get("fuid"));
            Crop x = null;
            if (owner != null && owner.garden) for (Crop y : owner.crops) if (("" + y.farmnum).equals(p.get("farmnum"))) x = y;
            if (x == null) return fail(me, "\u6ca1\u6709\u8fd9\u5757\u5730");
            if (x.status == 0) return fail(me, "\u8fd9\u5757\u5730\u662f\u7a7a\u7684");
            if (x.status == 1) return fail(me, x.name + "\u8fd8\u6ca1\u6709\u6210\u719f");
            if (owner == u) {
                // The owner gets 10 units at 5 coins each, or 8 units after a theft, so a stolen
                // crop yields 40 coins instead of 50. A friend gets 10 coins for a theft, and the
                // crop stays for its owner.
                int k = x.stealed == 1 ? 8 : 10;
                u.cash += k * 5;
                x.status = 0;
                x.stealed = 0;
                r.put("retdesc", "\u6536\u83b7\u4e86" + k + "\u4e2a" + x.name + "\uff0c\u5f97\u5230" + k * 5 + "\u91d1\u5e01");
            } else {
                if (x.stealed == 1 || x.shared == 1) return fail(me, "\u5df2\u7ecf\u5077\u8fc7\u4e86");
                x.stealed = 1;
                u.cash += 10;
                r.put("retdesc", "\u5077\u5230\u4e862\u4e2a" + x.name);
            }
            break;
        }
        case "/house/ranch/havest.php":
        case "/house/ranch/product.php": {
            User owner = owner(u, p.get("fuid"));
            if (owner == null || !owner.ranch) return fail(me, "\u6ca1\u6709\u7267\u573a");
            String skey = p.get("skey");
            if (path.endsWith("havest.php") && skey != null && skey.length() > 0) {
                Product x = null;
                for (Product y : owner.products) if (y.skey.equals(skey) && ("" + y.type).equals(p.get("type"))) x = y;
                if (x == null) return fail(me, "\u6ca1\u6709\u8fd9\u4e2a\u4ea7\u54c1");
                if (owner == u) {
                    owner.products.remove(x);
                    u.cash += x.pnum * 5;
                    r.put("retdesc", "\u6536\u83b7\u4e86" + x.pnum + "\u4e2a" + x.name + "\uff0c\u5f97\u5230" + x.pnum * 5 + "\u91d1\u5e01");
                } else {
                    if (x.stealed == 1 || x.pnum <= 1) return fail(me, "\u5df2\u7ecf\u5077\u8fc7\u4e86");
                    x.pnum--;
                    x.stealed = 1;
                    r.put("retdesc", "\u5077\u5230\u4e861\u4e2a" + x.name);
                }
                break;
            }
            Animal x = null;
            for (Animal y : owner.animals) if (("" + y.id).equals(p.get("animalsid"))) x = y;
            if (x == null) return fail(me, "\u6ca1\u6709\u8fd9\u53ea\u52a8\u7269");
            if (path.endsWith("havest.php")) {
                if (owner != u) return fail(me, "\u4e0d\u80fd\u6536\u83b7\u597d\u53cb\u7684" + x.name);
                if (x.status != 2) return fail(me, x.name + "\u8fd8\u6ca1\u6709\u957f\u5927");
                owner.animals.remove(x);
                u.cash += 100;
                r.put("retdesc", "\u6536\u83b7\u4e86\u4e00\u53ea" + x.name + "\uff0c\u5f97\u5230100\u91d1\u5e01");
            } else {
                if (x.bproduct != 2) return fail(me, x.name + "\u8fd8\u4e0d\u80fd\u751f\u4ea7");
                // Production adds 3 to the product with the animal's skey, creating it at 0 first,
                // and restarts a four-hour cycle. For example, at now = 1000 the next htime is
                // 15400, when tick makes bproduct 2 again.
                Product y = product(owner, x.skey, x.pname, 0, 0, now);
                y.pnum += 3;
                y.htime = now;
                x.bproduct = 1;
                x.start = now;
                x.htime = now + 4 * 3600;
                r.put("retdesc", x.name + "\u751f\u4ea7\u4e863\u4e2a" + x.pname);
            }
            break;
        }
        }
        if (!r.has("ret")) r.put("ret", 1);
        return r.put("uid", me);
    }

    private JSONObject login(Map<String, String> p) {
        User u = null;
        if ("auto".equals(p.get("login"))) {
            u = users.get(p.get("uid"));
            if (u == null || !u.uid.equals(tokens.get(p.get("verify")))) return o("ret", -3);
        } else {
            for (User x : users.values()) if (x.email.equalsIgnoreCase(String.valueOf(p.get("email")).trim())) u = x;
            if (u == null) return o("ret", -2);
            if (!u.password.equals(unhex(p.get("password")))) return o("ret", -1);
        }
        // The token is a random non-negative long in hex. Each login adds one, and earlier tokens
        // stay valid.
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, u.uid);
        return o("ret", 1, "uid", u.uid, "verify", token, "wapverify", u.uid + "_" + token);
    }

    // ---- state helpers ----

    /** Lets time pass: growing crops ripen, grown animals and products get ready. */
    private void tick(long now) {
        // tick runs on every request, so ripening happens only when some request arrives. A
        // harvested crop stays at status 0, since there is no planting.
        for (User u : users.values()) {
            for (Crop x : u.crops) if (x.status == 1 && now >= x.htime) x.status = 2;
            for (Animal x : u.animals) {
                if (x.status == 1 && x.bproduct == 1 && now >= x.htime) x.bproduct = 2;
                if (x.status == 1 && x.bproduct == 0 && now >= x.htime) x.status = 2;
            }
        }
    }

    private List<User> friends(String me) {
        // Every other user counts as a friend; there is no friend list.
        List<User> l = new ArrayList<>(users.values());
        l.remove(users.get(me));
        return l;
    }

    private User owner(User me, String fuid) {
        return fuid == null || fuid.length() == 0 ? me : users.get(fuid);
    }

    private List<Topic> list(String box, int kind, int n) {
        List<Topic> l = new ArrayList<>();
        for (Topic th : threads) if (th.box.equals(box) && th.kind == kind) l.add(th);
        l.sort(Comparator.comparingLong((Topic th) -> th.posts.get(th.posts.size() - 1).time).reversed());
        return l.subList(0, Math.min(n, l.size()));
    }

    private Topic find(String box, String id, int kind) {
        for (Topic th : threads) if (th.box.equals(box) && th.id.equals(id) && (kind < 0 || th.kind == kind)) return th;
        return null;
    }

    private static List<Post> tail(Topic th, int n) {
        return th.posts.subList(Math.max(0, th.posts.size() - n), th.posts.size());
    }

    private Topic thread(String box, int kind, String appid, String title, String thumb) {
        Topic th = new Topic();
        th.id = (kind == 0 ? "m" : "c") + ++topics;
        th.box = box; th.kind = kind; th.appid = appid; th.title = title; th.thumb = thumb;
        threads.add(th);
        return th;
    }

    private Post post(Topic th, String fuid, String text, long time) {
        Post x = new Post();
        x.id = "p" + ++posts;
        x.fuid = fuid; x.text = text; x.time = time;
        th.posts.add(x);
        // A post by anyone other than the box owner raises unread; the owner's own posts never do.
        if (!fuid.equals(th.box)) th.unread++;
        return x;
    }

    private Product product(User u, String skey, String name, int pnum, int stealed, long time) {
        for (Product x : u.products) if (x.skey.equals(skey)) return x;
        Product x = new Product();
        x.skey = skey; x.name = name; x.type = 1; x.pnum = pnum; x.stealed = stealed; x.htime = time;
        u.products.add(x);
        return x;
    }

    private static String growdesc(Crop x, long now) {
        if (x.status == 0) return "\u7a7a\u5730";
        if (x.status == 2) return x.stealed == 1 ? "\u5df2\u6210\u719f\uff0c\u88ab\u5077\u8fc7" : "\u5df2\u6210\u719f";
        return "\u8fd8\u8981" + hours(x.htime, now) + "\u5c0f\u65f6\u6210\u719f";
    }

    private static String growdesc(Animal x, long now) {
        if (x.status == 2) return "\u5df2\u957f\u5927\uff0c\u53ef\u4ee5\u6536\u83b7";
        if (x.bproduct == 2) return "\u53ef\u4ee5\u751f\u4ea7" + x.pname;
        if (x.bproduct == 1) return "\u6b63\u5728\u751f\u4ea7" + x.pname + "\uff0c\u8fd8\u8981" + hours(x.htime, now) + "\u5c0f\u65f6";
        return "\u8fd8\u8981" + hours(x.htime, now) + "\u5c0f\u65f6\u957f\u5927";
    }

    /**
     * Hours are rounded up and are at least 1: 3601 seconds left gives 2, and a time already past
     * gives 1.
     */
    private static long hours(long htime, long now) { return Math.max(1, (htime - now + 3599) / 3600); }

    private static String percent(int done, long start, long end, long now) {
        if (done == 1) return "100%";
        // Progress is capped at 99% until done. For example, start 0, end 7200 and now 3600 give
        // 50%.
        return (end <= start ? 0 : Math.min(99, Math.max(0, (now - start) * 100 / (end - start)))) + "%";
    }

    private String logo(String uid) { return img + "u" + uid + ".png"; }
    private String thumb(String key) { return img + "t" + key + ".png"; }
    private static String t(long time) { return String.valueOf(time); }

    private static JSONObject fail(String me, String desc) {
        JSONObject r = o("ret", 0, "uid", me);
        return desc == null ? r : r.put("retdesc", desc);
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    /** The client sends the password as lowercase hex of its UTF-8 bytes. */
    private static String unhex(String s) {
        // Odd-length or non-hex input gives null, which matches no password.
        if (s == null || s.length() % 2 != 0) return null;
        byte[] b = new byte[s.length() / 2];
        try {
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    // ---- seed ----

    State() {
        long now = now();
        User me = user("1001", "user@example.com", "secret1", "\u738b\u5c0f\u660e", true, true);
        User lei = user("1002", "lilei@example.com", "secret2", "\u674e\u96f7", true, true);
        User mei = user("1003", "hanmeimei@example.com", "secret3", "\u97e9\u6885\u6885", true, false);
        User wei = user("1004", "zhangwei@example.com", "secret4", "\u5f20\u4f1f", false, true);
        User fang = user("1005", "liufang@example.com", "secret5", "\u5218\u82b3", false, false);
        User jing = user("1006", "chenjing@example.com", "secret6", "\u9648\u9759", false, false);
        me.note = "\u4eca\u5929\u5929\u6c14\u4e0d\u9519";
        me.noteTime = now - 7200;
        lei.note = "\u5728\u5199\u4ee3\u7801";
        lei.noteTime = now - 3600;

        news(lei, 1, "\u4e0a\u4f20\u4e86\u7167\u7247\n\u6625\u6e38", "n1", "n1", now - 1800);
        news(lei, 3, "\u5468\u672b\u53bb\u722c\u5c71", "n2", null, now - 86400);
        news(mei, 3, "\u5728\u56fe\u4e66\u9986\u770b\u4e66", "n3", null, now - 3000);
        news(mei, 2, "\u5199\u4e86\u65e5\u8bb0\n\u65b0\u7684\u4e00\u5e74", "n4", null, now - 90000);
        news(wei, 2, "\u5199\u4e86\u65e5\u8bb0\n\u5468\u672b", "n5", null, now - 5400);
        // News without an id: the client opens the friend's page for it instead of a comment box.
        news(fang, 1018, "\u8f6c\u5e16\u4e86\n\u5bb6\u5e38\u83dc\u505a\u6cd5", null, null, now - 7000);
        news(fang, 4, "\u66f4\u65b0\u4e86\u8d44\u6599", "n7", null, now - 100000);
        news(jing, 5, "\u52a0\u5165\u4e86\u4e00\u4e2a\u7fa4", "n8", null, now - 9000);
        news(jing, 6, "\u6362\u4e86\u65b0\u5934\u50cf", "n9", null, now - 120000);

        Topic th = thread("1001", 0, "", "", null);
        th.members = Arrays.asList("1001", "1002");
        post(th, "1002", "\u5468\u672b\u4e00\u8d77\u53bb\u722c\u5c71\u5417\uff1f", now - 18000);
        post(th, "1001", "\u597d\u554a\uff0c\u51e0\u70b9\uff1f", now - 14400);
        post(th, "1002", "\u65e9\u4e0a\u516b\u70b9\uff0c\u5c71\u811a\u89c1", now - 3600);
        th.unread = 1;
        th = thread("1001", 0, "", "", null);
        th.members = Arrays.asList("1001", "1003", "1004");
        post(th, "1003", "\u4e0b\u5468\u540c\u5b66\u805a\u4f1a", now - 50000);
        post(th, "1004", "\u6211\u53c2\u52a0", now - 40000);
        th.unread = 0;
        th = thread("1001", 0, "", "", null);
        th.members = Arrays.asList("1001", "1005");
        post(th, "1005", "\u6709\u7a7a\u56de\u4e2a\u6d88\u606f", now - 600);

        th = thread("1001", 1, "1", "\u6211\u7684\u7167\u7247\uff1a\u6d77\u8fb9", "c1");
        post(th, "1002", "\u62cd\u5f97\u771f\u597d", now - 20000);
        post(th, "1003", "\u597d\u7f8e", now - 1200);
        th.unread = 1;
        th = thread("1001", 1, "2", "\u6211\u7684\u65e5\u8bb0\uff1a\u65b0\u5de5\u4f5c", null);
        post(th, "1004", "\u52a0\u6cb9\uff01", now - 30000);
        th.unread = 0;
        th = thread("1001", 2, "1", "\u674e\u96f7\u7684\u7167\u7247\uff1a\u6625\u6e38", "n1");
        th.ref = "n1";
        post(th, "1001", "\u597d\u7fa1\u6155", now - 1500);
        post(th, "1002", "\u4e0b\u6b21\u4e00\u8d77", now - 900);
        th = thread("1001", 2, "2", "\u5f20\u4f1f\u7684\u65e5\u8bb0\uff1a\u5468\u672b", null);
        th.ref = "n5";
        post(th, "1001", "\u5199\u5f97\u597d", now - 5000);
        th = thread("1001", 3, "", "", null);
        post(th, "1002", "\u597d\u4e45\u4e0d\u89c1", now - 60000);
        post(th, "1001", "\u6700\u8fd1\u6709\u70b9\u5fd9", now - 55000);
        th.unread = 0;
        th = thread("1001", 3, "", "", null);
        post(th, "1005", "\u8bb0\u5f97\u770b\u6211\u7684\u65b0\u5e16\u5b50", now - 2400);
        th = thread("1001", 4, "", "", null);
        th.ref = "1003";
        post(th, "1001", "\u751f\u65e5\u5feb\u4e50\uff01", now - 4000);
        post(th, "1003", "\u8c22\u8c22\uff01", now - 3500);

        sys("1002", "1002", "\u674e\u96f7\u9001\u7ed9\u4f60\u4e00\u4efd\u793c\u7269", 1, now - 8000);
        sys("1000", "1003", "\u97e9\u6885\u6885\u52a8\u4e86\u4f60\u4e00\u4e0b", 1, now - 20000);
        sys("2", null, "\u4f60\u7684\u65e5\u8bb0\u88ab\u63a8\u8350\u5230\u9996\u9875", 0, now - 90000);
        birthday("1003", 0, "\u4eca\u5929\u8fc7\u751f\u65e5", now);
        birthday("1004", 3, "3\u5929\u540e\u8fc7\u751f\u65e5", now);

        crop(me, 1, 101, "\u767d\u83dc", 2, 0, 0, now - 7200, now - 600);
        crop(me, 2, 102, "\u756a\u8304", 1, 0, 0, now - 3600, now + 7200);
        crop(me, 3, 103, "\u8304\u5b50", 2, 1, 0, now - 9000, now - 1800);
        crop(me, 4, 104, "\u7389\u7c73", 1, 0, 1, now - 1800, now + 3600).sharename = lei.name;
        crop(me, 5, 105, "\u841d\u535c", 0, 0, 0, now - 9000, now - 3600);
        crop(lei, 1, 106, "\u897f\u74dc", 2, 0, 0, now - 9000, now - 900);
        crop(lei, 2, 101, "\u767d\u83dc", 2, 1, 0, now - 9000, now - 2000);
        crop(lei, 3, 107, "\u571f\u8c46", 1, 0, 0, now - 3000, now + 5400);
        crop(lei, 4, 104, "\u7389\u7c73", 1, 0, 1, now - 1800, now + 3600).sharename = me.name;
        crop(mei, 1, 108, "\u8349\u8393", 2, 0, 0, now - 9000, now - 300);
        crop(mei, 2, 105, "\u841d\u535c", 1, 0, 0, now - 1000, now + 9000);

        animal(me, 5001, "\u9e21", "\u9e21\u86cb", "egg", 1, 2, now - 14400, now - 600);
        animal(me, 5002, "\u5976\u725b", "\u725b\u5976", "milk", 1, 1, now - 3600, now + 10800);
        animal(me, 5003, "\u732a", "\u732a\u8089", "pork", 2, 0, now - 90000, now - 3600);
        animal(lei, 5101, "\u7f8a", "\u7f8a\u6bdb", "wool", 1, 2, now - 14400, now - 1200);
        animal(lei, 5102, "\u5154\u5b50", "\u5154\u6bdb", "fur", 1, 0, now - 3600, now + 18000);
        animal(wei, 5201, "\u9e2d\u5b50", "\u9e2d\u86cb", "duck_egg", 1, 1, now - 3600, now + 7200);
        product(me, "egg", "\u9e21\u86cb", 6, 0, now - 5000);
        product(me, "milk", "\u725b\u5976", 2, 1, now - 20000);
        product(lei, "wool", "\u7f8a\u6bdb", 4, 0, now - 4000);
        product(lei, "fur", "\u5154\u6bdb", 3, 1, now - 30000);
        product(wei, "duck_egg", "\u9e2d\u86cb", 5, 0, now - 6000);
    }

    private User user(String uid, String email, String password, String name, boolean garden, boolean ranch) {
        User u = new User(uid, email, password, name);
        u.garden = garden;
        u.ranch = ranch;
        users.put(uid, u);
        return u;
    }

    private void news(User u, int ntype, String intro, String id, String thumb, long time) {
        News x = new News();
        x.ntype = ntype; x.intro = intro; x.id = id; x.thumb = thumb; x.time = time;
        u.news.add(x);
    }

    private void sys(String appid, String fuid, String content, int action, long time) {
        SysMsg s = new SysMsg();
        s.smid = "s" + ++smids;
        // Every seeded system message and birthday goes to the box of user 1001.
        s.box = "1001"; s.appid = appid; s.fuid = fuid; s.content = content; s.action = action; s.time = time;
        sysMsgs.add(s);
    }

    private void birthday(String fuid, int inDays, String description, long now) {
        // bday is the start of the coming birthday in the client's zone (MiscUtil.toCalendar, UTC+8); the
        // client counts the days left from it and sets the reminder at noon of that day.
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DAY_OF_MONTH, inDays);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Birthday b = new Birthday();
        b.smid = "s" + ++smids;
        b.box = "1001"; b.fuid = fuid; b.description = description; b.bday = c.getTimeInMillis() / 1000; b.time = now - 3600;
        birthdays.add(b);
    }

    private Crop crop(User u, int farmnum, int cropsid, String name, int status, int stealed, int shared, long start, long htime) {
        Crop x = new Crop();
        x.farmnum = farmnum; x.cropsid = cropsid; x.name = name; x.status = status; x.stealed = stealed; x.shared = shared;
        x.start = start; x.htime = htime;
        u.crops.add(x);
        return x;
    }

    private void animal(User u, long id, String name, String pname, String skey, int status, int bproduct, long start, long htime) {
        Animal x = new Animal();
        x.id = id; x.name = name; x.pname = pname; x.skey = skey; x.status = status; x.bproduct = bproduct;
        x.start = start; x.htime = htime;
        u.animals.add(x);
    }
}
