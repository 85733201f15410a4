// Part of the stand-in backend: pre-purchase (预购) at the property's stores. A store's home page (property-store!
// homePage) is Shop's store with its ads ("storeAds": category 0 the banner, 1 the scrolling texts, 2 the pre-sale
// picture), its pre-sales ("storePresale"), its goods categories and, as next-day goods, its goods. Next-day goods
// go into Shop's cart; the order made of it ("presaleOrder", paid through Pay) is delivered the next day in one of
// the store's deliveryTimes. The user's pre-purchase orders (listUserPresales) are listed by status: 0 waiting for
// payment, 1 ongoing (paid), 2 failed. Money is in cents.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PrePurchase {

    private final StandinBackend backend;

    private PrePurchase(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final PrePurchase pre = new PrePurchase(backend);
        backend.on("property-store!homePage", pre::home);
        backend.on("property-store!nextDayModule", call -> {
            if (backend.find("store", "storeId", call.param("storeId")) == null) {
                return StandinBackend.Reply.fail("店铺不存在");
            }
            List<JSONObject> cart = Shop.cart(backend, call.param("userId"), call.param("storeId"));
            JSONArray goods = new JSONArray();
            for (JSONObject g : backend.records("goods", "storeId", call.param("storeId"))) {
                goods.put(Shop.withCart(g, cart));
            }
            return StandinBackend.Reply.ok("", new JSONObject().put("goodsList", goods).put("carts", new JSONArray(cart)));
        });
        backend.on("property-store!listDeilveryTime", call -> {
            JSONObject store = backend.find("store", "storeId", call.param("storeId"));
            JSONArray times = store == null ? null : store.optJSONArray("deliveryTimes");
            JSONArray rows = new JSONArray();
            for (int i = 0; times != null && i < times.length(); i++) {
                rows.put(new JSONObject().put("time", times.getString(i)));
            }
            return StandinBackend.Reply.ok("", rows);
        });
        backend.on("property-store!submitOrderNextDay", call -> {
            List<JSONObject> carts = Shop.cart(backend, call.param("userId"), call.param("storeId"));
            JSONObject store = backend.find("store", "storeId", call.param("storeId"));
            if (carts.isEmpty() || store == null) {
                return StandinBackend.Reply.fail("购物车是空的");
            }
            return StandinBackend.Reply.ok("", pre.amounts(carts, store).put("carts", new JSONArray(carts))
                    .put("defaultAddress", Shop.defaultAddress(backend, call.param("userId"))));
        });
        backend.on("property-store!confirmOrderNextDay", pre::confirm);
        backend.on("property-store!listUserPresales", call -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject order : backend.records("presaleOrder", "userId", call.param("userId"))) {
                if (call.param("status") == null || call.param("status").equals(order.optString("status"))) {
                    mine.add(order);
                }
            }
            return StandinBackend.page(mine, call);
        });
        Pay.orders("presaleOrder", order -> order.put("status", 1).put("statusText", "预购中"));
    }

    private StandinBackend.Reply home(StandinBackend.Call call) throws Exception {
        String storeId = call.param("storeId");
        JSONObject store = backend.find("store", "storeId", storeId);
        if (store == null) {
            return StandinBackend.Reply.fail("店铺不存在");
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("storeInfo", store)
                .put("listStoreAds", new JSONArray(backend.records("storeAds", "storeId", storeId)))
                .put("listStorePresale", new JSONArray(backend.records("storePresale", "storeId", storeId)))
                .put("listGoodsCategory", new JSONArray(backend.records("goodsCategory", "storeId", storeId)))
                .put("nextDayGoodsList", new JSONArray(backend.records("goods", "storeId", storeId))));
    }

    /** Places the next-day order from the user's cart at the store (the cart empties, the stock goes down). */
    private StandinBackend.Reply confirm(StandinBackend.Call call) throws Exception {
        String userId = call.param("userId");
        List<JSONObject> carts = Shop.cart(backend, userId, call.param("storeId"));
        JSONObject store = backend.find("store", "storeId", call.param("storeId"));
        if (carts.isEmpty() || store == null) {
            return StandinBackend.Reply.fail("购物车是空的");
        }
        JSONObject address = backend.find("address", "addressId", call.param("addressId"));
        if (address == null || !userId.equals(address.optString("userId"))) {
            return StandinBackend.Reply.fail("请选择收货地址");
        }
        JSONArray goodsList = new JSONArray();
        int quantity = 0;
        for (JSONObject line : carts) {
            JSONObject goods = backend.find("goods", "goodsId", line.optString("goodsId"));
            goods.put("inventory", goods.optInt("inventory") - line.optInt("quantity"));
            goodsList.put(new JSONObject(goods.toString()).put("cartQuantity", line.optInt("quantity")));
            quantity += line.optInt("quantity");
        }
        JSONObject first = carts.get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        JSONObject order = amounts(carts, store).put("orderId", backend.newId()).put("userId", userId)
                .put("storeId", store.optString("storeId")).put("storeName", store.optString("name"))
                .put("name", carts.size() > 1 ? first.optString("goodsName") + "等" + quantity + "件" : first.optString("goodsName"))
                .put("resIcon", first.optString("goodsIconUrl")).put("spec", "")
                .put("price", first.optInt("goodsPrice")).put("curCount", quantity).put("minCount", 1)
                .put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("endTime", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()))
                .put("status", 0).put("statusText", "待付款").put("isSupportWelfare", 1).put("paid", false)
                .put("goodsList", goodsList).put("deliveryTime", call.param("deliveryTime"))
                .put("addressId", address.optString("addressId")).put("address", address.optString("address"))
                .put("remark", call.param("remark"))
                .put("createTime", StandinBackend.now());
        backend.table("presaleOrder").add(0, order);
        backend.table("cart").removeAll(carts);
        return StandinBackend.Reply.ok("下单成功", order);
    }

    /** The goods amount, the store's delivery fee and what is to be paid (realAmount) of the cart. */
    private JSONObject amounts(List<JSONObject> carts, JSONObject store) throws Exception {
        int goodsAmount = 0;
        int quantity = 0;
        for (JSONObject line : carts) {
            goodsAmount += line.optInt("quantity") * line.optInt("goodsPrice");
            quantity += line.optInt("quantity");
        }
        int fee = store.optInt("deliveryFee");
        return new JSONObject().put("goodsAmount", goodsAmount).put("quantityAmount", quantity).put("preferentialAmount", 0)
                .put("couponAmount", 0).put("deliveryFee", fee).put("orderAmount", goodsAmount + fee)
                .put("realAmount", goodsAmount + fee);
    }
}
