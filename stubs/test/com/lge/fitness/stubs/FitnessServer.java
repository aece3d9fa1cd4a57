/*
 * Stand-in for the fitness data server (the paths server/ServerCommand defines), a small working
 * replacement on 127.0.0.1 in the same JVM as the account stand-in, whose login sessions it reads
 * (X-Login-Session). It keeps each user's records per kind: POST and PUT store (a record with the
 * key of one already stored replaces it), GET answers the kind's list from what was stored, within
 * searchStartTime..searchEndTime where given, DELETE removes. The country list, the app unique id,
 * the user numbers, the notices and the app version are given to it; the app version is, unless
 * given, the app's own (its manifest's versionName), so the server has no newer one.
 *
 * A user is known once given (addUser) or registered through the app (POST /user, numbered after
 * the numbers given); /login answers a known user's userNo, ERR.406.08 for another signed-in
 * account, 401 without a live session. The summary searches (daily, weekly, monthly, hourly, by
 * date) are not kept: they answer 404.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessServer {

    /** A kind of record: its path, the list it answers in, the field that keys it and its time field. */
    private static final String[][] KINDS = {
        // path, list root, list, key, time
        { "user/bmi", "userBMIListRoot", "userBMIList", "measurementTime", "measurementTime" },
        { "user/device", "userFitnessDeviceListRoot", "userFitnessDeviceList", "fitnessDeviceNo", null },
        { "dailygoal", "dailyGoalListRoot", "dailyGoalList", "goalTime", "goalTime" },
        { "activity", "activityListRoot", "activityList", "startTime", "startTime" },
        { "workout", "workoutListRoot", "workoutList", "workoutId", "startTime" },
        { "mybest", "myBestRecordListRoot", "myBestRecordList", "recordType", null },
        { "heartrategoal", "heartRateGoalListRoot", "heartRateGoalList", "measurementTime", "measurementTime" },
        { "vo2max", "vo2maxListRoot", "vo2maxList", "measurementTime", "measurementTime" },
    };

    private final HttpServer server;
    private final AccountServer accounts;
    /** Account id → kind path ("user" for the profile) → records. */
    private final Map<String, Map<String, List<JSONObject>>> records = new ConcurrentHashMap<>();
    private final Map<String, String> userNos = new ConcurrentHashMap<>();
    private final List<String> countries = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private String appUniqueId = "app-1";
    private String appVersion = ownVersion();
    private int lastUserNo;

    public FitnessServer(AccountServer accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The app's address for this server (system property fitness.server.url). */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setCountries(String... codes) {
        countries.clear();
        countries.addAll(Arrays.asList(codes));
    }

    public void setAppUniqueId(String id) {
        appUniqueId = id;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** The version of the app installed (the versionName of its manifest). */
    private static String ownVersion() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addNotice(JSONObject notice) {
        notices.add(notice);
    }

    /** A user the server knows, with its number and profile (userRoot). */
    public synchronized void addUser(String accountId, int userNo, JSONObject profile) {
        userNos.put(accountId, String.valueOf(userNo));
        lastUserNo = Math.max(lastUserNo, userNo);
        store(accountId, "user", null, profile);
    }

    /** A record of the kind (its path, e.g. "workout"), as the app would have sent it. */
    public void addRecord(String accountId, String kind, JSONObject record) {
        store(accountId, kind, key(kind), record);
    }

    /** The records kept for the account, of the kind. */
    public List<JSONObject> records(String accountId, String kind) {
        return kinds(accountId).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private Map<String, List<JSONObject>> kinds(String accountId) {
        return records.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    private static String[] kind(String kind) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) {
                return k;
            }
        }
        return null;
    }

    private static String key(String kind) {
        return kind(kind) == null ? null : kind(kind)[3];
    }

    private synchronized void store(String accountId, String kind, String key, JSONObject record) {
        List<JSONObject> list = records(accountId, kind);
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
            JSONObject r = it.next();
            if (key == null || r.optString(key).equals(record.optString(key))) {
                it.remove();
            }
        }
        list.add(record);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            Map<String, String> q = AccountServer.params(ex.getRequestURI().getRawQuery());
            byte[] body = FirmwareServer.readAll(ex.getRequestBody());
            JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (path.equals("country")) {
                JSONArray list = new JSONArray();
                for (String c : countries) {
                    list.put(new JSONObject().put("countryCode", c));
                }
                AccountServer.reply(ex, 200, new JSONObject().put("countryListRoot", new JSONObject().put("countryList", list)));
                return;
            } else if (path.startsWith("app/")) {
                AccountServer.reply(ex, 200, new JSONObject().put("appRoot", new JSONObject()
                        .put("appUniqueId", appUniqueId).put("appVersion", appVersion)));
                return;
            }
            String user = accounts.userOf(ex.getRequestHeaders().getFirst("X-Login-Session"));
            if (user == null) {
                AccountServer.reply(ex, 401, error("ERR.401.01", "no login session"));
                return;
            }
            if (path.equals("login")) {
                String no = userNos.get(user);
                AccountServer.reply(ex, no == null ? 406 : 200, no == null ? error("ERR.406.08", "user not found")
                        : new JSONObject().put("userRoot", new JSONObject().put("userNo", no)));
                return;
            } else if (path.equals("logout") || path.equals("question/email")) {
                FirmwareServer.send(ex, 204, new byte[0]);
                return;
            } else if (path.equals("notice")) {
                JSONArray list = new JSONArray();
                for (JSONObject n : notices) {
                    if (n.optInt("noticeSeq") >= Integer.parseInt(q.getOrDefault("searchStartNoticeSeq", "0"))) {
                        list.put(n);
                    }
                }
                AccountServer.reply(ex, 200, new JSONObject().put("noticeListRoot", new JSONObject().put("noticeList", list)));
                return;
            } else if (path.equals("user")) {
                user(ex, user, method, in);
                return;
            }
            String[] k = null;
            String rest = "";
            for (String[] c : KINDS) {
                if (path.equals(c[0]) || path.equals(c[0] + "/list") || path.startsWith(c[0] + "/")
                        && (method.equals("DELETE") || method.equals("PUT"))) {
                    k = c;
                    rest = path.equals(c[0]) || path.endsWith("/list") ? "" : path.substring(c[0].length() + 1);
                    break;
                }
            }
            if (k == null) {
                AccountServer.reply(ex, 404, error("ERR.404.00", "not kept: " + path));
                return;
            }
            final String[] kind = k;
            if (method.equals("GET")) {
                search(ex, user, k, q);
            } else if (method.equals("DELETE")) {
                String id = rest.endsWith("/id") ? rest.substring(0, rest.length() - 3) : rest;
                synchronized (this) {
                    records(user, k[0]).removeIf(r -> id.isEmpty() || r.optString(kind[3]).equals(id)
                            || kind[0].equals("activity") && r.optString("workoutId").equals(id));
                }
                FirmwareServer.send(ex, 204, new byte[0]);
            } else {
                // The body is {root:{...}}: one record, or a list of records under the root.
                JSONObject root = in.getJSONObject(in.keys().next());
                JSONArray list = root.optJSONArray(k[2]);
                for (int i = 0; list == null ? i < 1 : i < list.length(); i++) {
                    store(user, k[0], k[3], list == null ? root : list.getJSONObject(i));
                }
                FirmwareServer.send(ex, 204, new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            FirmwareServer.send(ex, 500, new byte[0]);
        }
    }

    private void user(HttpExchange ex, String user, String method, JSONObject in) throws IOException, JSONException {
        List<JSONObject> profile = records(user, "user");
        if (method.equals("GET")) {
            AccountServer.reply(ex, profile.isEmpty() ? 406 : 200, profile.isEmpty() ? error("ERR.406.08", "user not found")
                    : new JSONObject().put("userRoot", profile.get(0)));
            return;
        }
        if (method.equals("DELETE")) {
            records.remove(user);
            userNos.remove(user);
        } else {
            JSONObject fields = in.getJSONObject("userRoot");
            JSONObject p = profile.isEmpty() ? new JSONObject() : profile.get(0);
            for (Iterator<String> it = fields.keys(); it.hasNext();) {
                String f = it.next();
                p.put(f, fields.get(f));
            }
            store(user, "user", null, p);
            synchronized (this) {
                if (!userNos.containsKey(user)) {
                    userNos.put(user, String.valueOf(++lastUserNo));
                }
            }
        }
        FirmwareServer.send(ex, 204, new byte[0]);
    }

    private void search(HttpExchange ex, String user, String[] k, Map<String, String> q) throws IOException, JSONException {
        String from = q.getOrDefault("searchStartTime", "");
        String to = q.getOrDefault("searchEndTime", "99999999999999");
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (JSONObject r : records(user, k[0])) {
                String t = k[4] == null ? null : r.optString(k[4]);
                if (t == null || t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                    list.put(r);
                }
            }
        }
        AccountServer.reply(ex, 200, new JSONObject().put(k[1], new JSONObject().put(k[2], list)));
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
