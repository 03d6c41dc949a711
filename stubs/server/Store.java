// Stand-in for the app's backend (not the real service): the in-memory store of StubServer, seeded from stubs/server/data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Users, sessions, verify codes and orders made by requests, and the content read from the data files. */
public class Store {

    /** A user as the app's User bean reads it; password fields are transient so they never leave the server. */
    public static class User {
        public int id;
        public String addr, addr_city_code, birth_day, inviter_phone, name, phone_city_code, vip_expire_time;
        public String register_time, phone_number, session_id;
        public int sex;
        public Integer school_id, default_class_id;
        public transient String salt, passwordHash;
    }

    /** The latest code sent to a phone. */
    public static class Code {
        public String phone, code, sign;
        public long expire; // epoch seconds, sent as expire_time
    }

    /** A WeChat prepay order. Nothing in the server sets paid; only a test may. */
    public static class Order {
        public String prepay_id;
        public int user_id;
        public JsonObject vip_package;
        public int fee;
        public volatile boolean paid;
        public boolean granted;
    }

    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** session_id -> user id */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** phone -> latest code */
    public final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** prepay_id -> order */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** file name without ".json" -> content (kewen, words, shufa, guoxue, app, classes) */
    public final Map<String, JsonObject> data = new ConcurrentHashMap<>();
    int nextUserId = 10001;
    /** feedback reports (SubmitUserFeedback), each with its user_id (0 for a visitor) */
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** Writing competitions: entry id -> the entry (join_info) a user made; work file name -> the uploaded picture. */
    public final Map<Integer, JsonObject> matchJoins = new ConcurrentHashMap<>();
    public final Map<String, byte[]> works = new ConcurrentHashMap<>();
    int nextJoinId = 1;

    Store(File dir) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new UncheckedIOException(new IOException("no data folder " + dir.getAbsolutePath()));
        for (File f : files) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                data.put(f.getName().replace(".json", ""), JsonParser.parseString(text).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        complete();
    }

    public JsonObject get(String file) {
        JsonObject o = data.get(file);
        return o == null ? new JsonObject() : o;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone_number.equals(phone)) return u;
        return null;
    }

    /** Media names the data leaves out are named after their key (e.g. bishun_5929.mp4), and fields the beans read as non-null get defaults. */
    private void complete() {
        gradeTerms(obj(get("kewen"), "ml"));
        gradeTerms(obj(get("guoxue"), "ml"));
        for (Entry<String, JsonElement> jc : obj(get("shufa"), "ml").entrySet()) gradeTerms(jc.getValue().getAsJsonObject());
        for (Entry<String, JsonElement> e : obj(get("kewen"), "yuedu").entrySet())
            for (JsonElement row : e.getValue().getAsJsonArray()) row.getAsJsonObject().addProperty("course_num", e.getKey());
        for (Entry<String, JsonElement> e : obj(get("words"), "sz").entrySet()) {
            JsonObject w = e.getValue().getAsJsonObject();
            String id = hex(e.getKey());
            w.addProperty("shengzi", e.getKey());
            for (String f : new String[]{"zuci", "duyin", "bushou", "jiegou"}) if (!w.has(f)) w.addProperty(f, "");
            if (!w.has("bihua")) w.addProperty("bihua", 0);
            if (!w.has("sfxs_list")) w.add("sfxs_list", new JsonArray());
            for (JsonElement s : w.getAsJsonArray("sfxs_list")) {
                JsonObject sf = s.getAsJsonObject();
                sf.addProperty("shengzi", e.getKey());
                fill(sf, id + "_" + sf.get("type").getAsInt(), "big_pic_url:png", "small_pic_url:png");
            }
            fill(w, id, "bishun_url:mp4", "bishun_pic_url:png", "duyin_url:mp3", "ziyuan_url:mp4", "yanbian_url:mp4",
                    "gushi_url:mp4", "banshu_url:mp4", "zhongxingbi_url:mp4", "yingbikaishu_url:mp4", "yingbixingshu_url:mp4",
                    "qianbikaishu_url:mp4", "maobiouti_url:mp4", "maobiyanti_url:mp4", "sz_pic_url:png");
        }
        for (Entry<String, JsonElement> e : obj(get("words"), "py").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            p.addProperty("pinyin", e.getKey());
            fill(p, hex(e.getKey()), "duyin_url:mp3", "write_url:mp4", "image_url:png");
        }
        Map<String, String> names = new ConcurrentHashMap<>();
        for (Entry<String, JsonElement> g : obj(get("kewen"), "ml").entrySet())
            for (JsonElement row : g.getValue().getAsJsonArray()) names.put(row.getAsJsonObject().get("course_num").getAsString(), row.getAsJsonObject().get("course_name").getAsString());
        for (Entry<String, JsonElement> e : obj(get("kewen"), "kc").entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            String cn = e.getKey();
            if (!k.has("dianzikewen_url_list")) {
                JsonArray pages = new JsonArray();
                pages.add("kb_" + cn + "_1.png");
                pages.add("kb_" + cn + "_2.png");
                k.add("dianzikewen_url_list", pages);
            }
            if (!k.has("songdu_list")) {
                JsonObject s = new JsonObject();
                s.addProperty("songdu_url", "01-" + names.getOrDefault(cn, cn) + "_1.mp4"); // the app titles a video by the name between "-" and "_"
                fill(s, cn, "gendu_url:mp4", "langdu_url:mp4");
                JsonArray a = new JsonArray();
                a.add(s);
                k.add("songdu_list", a);
            }
            for (String f : new String[]{"rendu_list", "ciyu_list"}) if (!k.has(f)) k.add(f, new JsonArray());
            if (k.has("tingxie_list"))
                for (JsonElement t : k.getAsJsonArray("tingxie_list"))
                    fill(t.getAsJsonObject(), hex(t.getAsJsonObject().get("shengci").getAsString()), "duyin_url:mp3");
        }
        for (Entry<String, JsonElement> e : obj(get("shufa"), "kc").entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            k.addProperty("course_num", e.getKey());
            for (String list : new String[]{"sample_list", "point_list"}) {
                if (!k.has(list)) continue;
                for (JsonElement s : k.getAsJsonArray(list)) {
                    JsonObject o = s.getAsJsonObject();
                    if (o.has("shengzi")) fill(o, hex(o.get("shengzi").getAsString()), "zhongxingbi_url:mp4", "maobiouti_url:mp4", "maobiyanti_url:mp4");
                    else fill(o, hex(o.get("point").getAsString()), "pinyin_url:mp4", "maobi_url:mp4", "yingbi_url:mp4");
                }
            }
        }
        for (Entry<String, JsonElement> e : obj(get("guoxue"), "kc").entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            k.addProperty("course_num", e.getKey());
            fill(k, e.getKey(), "songdu_url:mp4", "gendu_url:mp4", "langdu_url:mp4", "gushi_url:mp4");
        }
    }

    /** ml is grade_term -> rows; each row gets its grade_term. */
    private static void gradeTerms(JsonObject ml) {
        for (Entry<String, JsonElement> g : ml.entrySet())
            for (JsonElement row : g.getValue().getAsJsonArray()) row.getAsJsonObject().addProperty("grade_term", g.getKey());
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    /** Each field "name_url:ext" left out becomes "name_<id>.ext". */
    private static void fill(JsonObject o, String id, String... fields) {
        for (String f : fields) {
            String[] p = f.split(":");
            if (!o.has(p[0])) o.addProperty(p[0], p[0].replace("_url", "") + "_" + id + "." + p[1]);
        }
    }

    /** Code points in hex joined by "_", so media names stay ASCII: "天空" -> "5929_7a7a". */
    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> b.append(b.length() > 0 ? "_" : "").append(Integer.toHexString(c)));
        return b.toString();
    }
}
