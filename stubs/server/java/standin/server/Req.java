// Stand-in of the app's server (not the real one): one request's parameters and who sends it.
package standin.server;

import java.util.Map;

final class Req {
    private final Db db;
    private final Map<String, String> p;
    /** The multipart field "file" of an upload, or null. */
    final Multipart.Part file;

    Req(Db db, Map<String, String> params, Multipart.Part file) {
        this.db = db;
        this.p = params;
        this.file = file;
    }

    boolean has(String key) {
        return p.containsKey(key) && !p.get(key).isEmpty();
    }

    String s(String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    int i(String key) {
        return (int) d(key);
    }

    double d(String key) {
        try {
            return Double.parseDouble(s(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int page() {
        return Math.max(1, i("page"));
    }

    /**
     * The signed-in user. With a token, uid and token must match a session (else 501, which logs the app out);
     * calls that send only uid are taken at their word when uid names a user (else 201 asking to log in).
     */
    int user() {
        int uid = has("uid") ? i("uid") : -1;
        if (p.containsKey("token")) {
            if (!db.sessionMatches(uid, s("token"))) {
                throw new Res.Refusal(new Res(501, "登录已失效，请重新登录", null));
            }
            return uid;
        }
        if (uid <= 0 || db.user(uid) == null) {
            throw Res.refuse("请先登录");
        }
        return uid;
    }

    /** The user a read is personalised for (is_collect, follow state), or -1; a bad token still answers 501. */
    int viewer() {
        int uid = has("uid") ? i("uid") : -1;
        if (p.containsKey("token") && !s("token").isEmpty() && !db.sessionMatches(uid, s("token"))) {
            throw new Res.Refusal(new Res(501, "登录已失效，请重新登录", null));
        }
        return uid > 0 && db.user(uid) != null ? uid : -1;
    }
}
