// Stand-in of the app's server (not the real one): the merchant area requests.
package standin.server;

import com.google.gson.JsonObject;

final class MerchantArea extends Area {

    MerchantArea(Db db) {
        super(db);
    }

    /** The store of an approved merchant, else a refusal. */
    static int shopOf(Db db, int uid) {
        for (com.google.gson.JsonElement e : db.list("applies")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "uid") == uid && i(a, "check_status") == 1) {
                return i(a, "shop_id");
            }
        }
        throw Res.refuse("您还不是入驻商家");
    }

    @Override
    void routes() {
    }
}
