// Part of the stand-in backend: the special users' hub (users with isSpecial 1, e.g. a company's staff). Which of the
// hub's modules are open is the user record's isOnlineShoppingOpen, isOneClickOrderOpen and isOnlineOrderOpen. The
// user's canteen (canteenStoreId: its set meals, store!iniHomePage / listIniStoreGoods) and online store
// (specialOnlineStoreId: store!iniOnlineHomePage / listIntOnlineGoods) are Shop's stores, with their goods categories,
// goods, offers and the user's cart there; the stores open to special users are those with special 1.
// The one-click dinner is Reservations'.
package standin.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Special {

    private final StandinBackend backend;

    private Special(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Special special = new Special(backend);
        backend.on("app-module!orderModuleContro", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            return StandinBackend.Reply.ok("", new JSONObject()
                    .put("isOnlineShoppingOpen", user.optInt("isOnlineShoppingOpen"))
                    .put("isOneClickOrderOpen", user.optInt("isOneClickOrderOpen"))
                    .put("isOnlineOrderOpen", user.optInt("isOnlineOrderOpen")));
        });
        backend.on("store!iniHomePage", call -> special.storeHome(call, "canteenStoreId"));
        backend.on("store!iniOnlineHomePage", call -> special.storeHome(call, "specialOnlineStoreId"));
        backend.on("store!listIniStoreGoods", special::goods);
        backend.on("store!listIntOnlineGoods", special::goods);
        backend.on("shopping!specialListOnlineStore", call -> {
            List<JSONObject> stores = new ArrayList<JSONObject>();
            for (JSONObject store : backend.table("store")) {
                if (store.optInt("special") == 1) {
                    stores.add(store);
                }
            }
            return StandinBackend.page(stores, call);
        });
    }

    /** The user's store that the user record's key names: as store!homePage answers, with the user's cart there. */
    private StandinBackend.Reply storeHome(StandinBackend.Call call, String key) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        JSONObject store = user == null ? null : backend.find("store", "storeId", user.optString(key));
        if (store == null) {
            return StandinBackend.Reply.fail("店铺不存在");
        }
        String storeId = store.optString("storeId");
        return StandinBackend.Reply.ok("", new JSONObject().put("storeInfo", store)
                .put("categorys", new JSONArray(backend.records("goodsCategory", "storeId", storeId)))
                .put("carts", new JSONArray(Shop.cart(backend, call.param("userId"), storeId)))
                .put("preferentials", new JSONArray(backend.records("preferential", "storeId", storeId)))
                .put("isCollected", Shop.collected(backend, call.param("userId"), storeId) ? 1 : 0));
    }

    /** data = the goods of the category, each with the quantity the user's cart (at any store) holds of it. */
    private StandinBackend.Reply goods(StandinBackend.Call call) throws Exception {
        JSONArray rows = new JSONArray();
        List<JSONObject> cart = backend.records("cart", "userId", call.param("userId"));
        for (JSONObject goods : backend.records("goods", "categoryId", call.param("categoryId"))) {
            rows.put(Shop.withCart(goods, cart));
        }
        return StandinBackend.Reply.ok("", rows);
    }
}
