// Part of the stand-in backend: the shop. Stores (the "store" table: mode 1 is a store without online sales),
// their goods categories ("goodsCategory"), goods ("goods") and offers ("preferential": amount off above a sum),
// each user's cart per store ("cart"), and goods orders ("order"), made from the cart at the address chosen
// (addresses are the generic "address" table) and paid through Pay. Money is in cents.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Shop {

    private final StandinBackend backend;

    private Shop(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Shop shop = new Shop(backend);
        backend.on("shopping!homePage", call -> StandinBackend.Reply.ok("",
                new JSONObject().put("storeChoiceness", shop.recommends())));
        backend.on("shopping!listOnlineStore", shop::onlineStores);
        backend.on("store!homePage", shop::storeHome);
        backend.on("store!listGoods", shop::goods);
        backend.on("goods!goodsDetail", call -> {
            JSONObject goods = backend.find("goods", "goodsId", call.param("goodsId"));
            return goods == null ? StandinBackend.Reply.fail("商品不存在")
                    : StandinBackend.Reply.ok("", withCart(goods, cart(backend, call.param("userId"), goods.optString("storeId"))));
        });
        backend.on("shopping-cart!addOne", call -> shop.changeCart(call, Integer.parseInt(call.param("count"))));
        backend.on("shopping-cart!removeOne", call -> shop.changeCart(call, -1));
        backend.on("shopping-cart!removeAll", call -> {
            backend.table("cart").removeAll(cart(backend, call.param("userId"), call.param("storeId")));
            return StandinBackend.Reply.ok("购物车已清空", "");
        });
        backend.on("goods-order!submitOrder", shop::preview);
        backend.on("goods-order!confirmOrder", shop::confirm);
        backend.on("goods-order!listOrder", shop::orders);
        // once paid, an order waits to be received (delivered) or picked up
        Pay.orders("order", order -> {
            boolean pickup = order.optInt("deliveryCategory") == 2;
            order.put("orderStatus", 23).put("orderStatusText", pickup ? "待取货" : "待收货");
            Orders.follow(order, "订单已支付", pickup ? "请到店出示取货码取货" : "等待商家配送");
        });
    }

    /** Online stores with three goods or more, each with its first three. */
    private JSONArray recommends() throws Exception {
        JSONArray rows = new JSONArray();
        String[] nth = {"One", "Two", "Three"};
        for (JSONObject store : backend.table("store")) {
            List<JSONObject> goods = backend.records("goods", "storeId", store.optString("storeId"));
            if (store.optInt("mode") == 1 || goods.size() < 3) {
                continue;
            }
            JSONObject row = new JSONObject().put("storeId", store.optString("storeId")).put("storeName", store.optString("name"))
                    .put("icon", store.optString("iconUrl")).put("lan", store.opt("lan")).put("lon", store.opt("lon"));
            for (int i = 0; i < 3; i++) {
                row.put("goods" + nth[i] + "Id", goods.get(i).optString("goodsId")).put("goods" + nth[i] + "Name", goods.get(i).optString("name"))
                        .put("goods" + nth[i] + "Icon", goods.get(i).optString("iconUrl")).put("goods" + nth[i] + "Price", goods.get(i).optInt("price"));
            }
            rows.put(row);
        }
        return rows;
    }

    private StandinBackend.Reply onlineStores(StandinBackend.Call call) {
        List<JSONObject> stores = new ArrayList<JSONObject>();
        for (JSONObject store : backend.table("store")) {
            if (store.optInt("mode") != 1) {
                stores.add(store);
            }
        }
        return StandinBackend.page(stores, call);
    }

    /** The store, its goods categories and offers, the user's cart there and whether the user collected it. */
    private StandinBackend.Reply storeHome(StandinBackend.Call call) throws Exception {
        String storeId = call.param("storeId");
        JSONObject store = backend.find("store", "storeId", storeId);
        if (store == null) {
            return StandinBackend.Reply.fail("店铺不存在");
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("storeInfo", store)
                .put("categorys", new JSONArray(backend.records("goodsCategory", "storeId", storeId)))
                .put("carts", new JSONArray(cart(backend, call.param("userId"), storeId)))
                .put("preferentials", new JSONArray(backend.records("preferential", "storeId", storeId)))
                .put("dynamics", new JSONArray(backend.records("storeDynamic", "storeId", storeId)))
                .put("isCollected", collected(backend, call.param("userId"), storeId) ? 1 : 0));
    }

    /** Whether the user keeps the store as a favourite. */
    static boolean collected(StandinBackend backend, String userId, String storeId) {
        for (JSONObject c : backend.records("storeCollect", "storeId", storeId)) {
            if (c.optString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private StandinBackend.Reply goods(StandinBackend.Call call) throws Exception {
        JSONArray rows = new JSONArray();
        List<JSONObject> cart = cart(backend, call.param("userId"), call.param("storeId"));
        for (JSONObject goods : backend.records("goods", "storeId", call.param("storeId"))) {
            if (goods.optString("categoryId").equals(call.param("categoryId"))) {
                rows.put(withCart(goods, cart));
            }
        }
        return StandinBackend.Reply.ok("", rows);
    }

    /** A copy of the goods with the quantity and the id of its line among the user's cart lines given. */
    static JSONObject withCart(JSONObject goods, List<JSONObject> cart) throws Exception {
        JSONObject copy = new JSONObject(goods.toString());
        for (JSONObject line : cart) {
            if (line.optString("goodsId").equals(goods.optString("goodsId"))) {
                copy.put("cartQuantity", line.optInt("quantity")).put("currentCartId", line.optString("cartId"));
            }
        }
        return copy;
    }

    /** Adds count (or takes one off) of the goods to the user's cart at the store; data: the cart's totals. */
    private StandinBackend.Reply changeCart(StandinBackend.Call call, int count) throws Exception {
        String userId = call.param("userId");
        String storeId = call.param("storeId");
        JSONObject goods = backend.find("goods", "goodsId", call.param("goodsId"));
        if (goods == null) {
            return StandinBackend.Reply.fail("商品不存在");
        }
        JSONObject line = null;
        for (JSONObject l : cart(backend, userId, storeId)) {
            if (l.optString("goodsId").equals(goods.optString("goodsId"))) {
                line = l;
            }
        }
        if (line == null && count > 0) {
            line = new JSONObject().put("cartId", backend.newId()).put("userId", userId).put("storeId", storeId)
                    .put("goodsId", goods.optString("goodsId")).put("goodsName", goods.optString("name"))
                    .put("goodsPrice", goods.optInt("price")).put("goodsIconUrl", goods.optString("iconUrl"))
                    .put("minAmount", goods.optInt("minAmount")).put("quantity", 0);
            backend.table("cart").add(line);
        }
        if (line != null) {
            line.put("quantity", line.optInt("quantity") + count);
            if (line.optInt("quantity") <= 0) {
                backend.table("cart").remove(line);
            }
        }
        int quantity = 0;
        int money = 0;
        for (JSONObject l : cart(backend, userId, storeId)) {
            quantity += l.optInt("quantity");
            money += l.optInt("quantity") * l.optInt("goodsPrice");
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("quantityAmount", quantity).put("moneyAmount", money));
    }

    /** The order the user's cart at the store makes, with the user's default address, before it is placed. */
    private StandinBackend.Reply preview(StandinBackend.Call call) throws Exception {
        List<JSONObject> carts = cart(backend, call.param("userId"), call.param("storeId"));
        JSONObject store = backend.find("store", "storeId", call.param("storeId"));
        if (carts.isEmpty() || store == null) {
            return StandinBackend.Reply.fail("购物车是空的");
        }
        JSONObject order = amounts(carts, store, store.optInt("isDelivery") == 1);
        return StandinBackend.Reply.ok("", order.put("carts", new JSONArray(carts))
                .put("defaultAddress", defaultAddress(backend, call.param("userId"))));
    }

    /** The user's first default address, or JSONObject.NULL when it has none. */
    static Object defaultAddress(StandinBackend backend, String userId) {
        for (JSONObject address : backend.records("address", "userId", userId)) {
            if (address.optInt("isDefault") == 1) {
                return address;
            }
        }
        return JSONObject.NULL;
    }

    /** Goods, offer and delivery fee (when delivered) of the cart; realAmount is what is to be paid. */
    private JSONObject amounts(List<JSONObject> carts, JSONObject store, boolean delivered) throws Exception {
        int goodsAmount = 0;
        int quantity = 0;
        for (JSONObject line : carts) {
            goodsAmount += line.optInt("quantity") * line.optInt("goodsPrice");
            quantity += line.optInt("quantity");
        }
        int off = 0;
        for (JSONObject offer : backend.records("preferential", "storeId", store.optString("storeId"))) {
            if (offer.optInt("amount") <= goodsAmount) {
                off = Math.max(off, offer.optInt("subtract"));
            }
        }
        int fee = delivered ? store.optInt("deliveryFee") : 0;
        return new JSONObject().put("goodsAmount", goodsAmount).put("quantityAmount", quantity).put("preferentialAmount", off)
                .put("couponAmount", 0).put("deliveryFee", fee).put("orderAmount", goodsAmount + fee)
                .put("realAmount", goodsAmount - off + fee);
    }

    /** Places the order from the user's cart at the store (the cart empties, the stock goes down); it waits for payment. */
    private StandinBackend.Reply confirm(StandinBackend.Call call) throws Exception {
        String userId = call.param("userId");
        List<JSONObject> carts = cart(backend, userId, call.param("storeId"));
        JSONObject store = backend.find("store", "storeId", call.param("storeId"));
        if (carts.isEmpty() || store == null) {
            return StandinBackend.Reply.fail("购物车是空的");
        }
        int category = Integer.parseInt(call.param("deliveryCategory"));
        JSONObject address = backend.find("address", "addressId", call.param("addressId"));
        if (category == 0 && (address == null || !userId.equals(address.optString("userId")))) {
            return StandinBackend.Reply.fail("请选择收货地址");
        }
        JSONArray goodsList = new JSONArray();
        for (JSONObject line : carts) {
            JSONObject goods = backend.find("goods", "goodsId", line.optString("goodsId"));
            goods.put("inventory", goods.optInt("inventory") - line.optInt("quantity"));
            goodsList.put(new JSONObject(goods.toString()).put("cartQuantity", line.optInt("quantity")));
        }
        JSONObject order = amounts(carts, store, category == 0);
        String id = backend.newId();
        order.put("orderId", id).put("orderNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
                .put("userId", userId).put("storeId", store.optString("storeId")).put("storeName", store.optString("name"))
                .put("categoryText", store.optString("categoryText"))
                .put("category", 0).put("type", 0).put("settlementCycle", 0).put("isSupportWelfare", 1)
                .put("orderStatus", 0).put("orderStatusText", "待付款")
                .put("storePreferentialAmount", order.optInt("preferentialAmount")).put("couponPreferentialAmount", 0)
                .put("goodsList", goodsList).put("firstGoodsName", carts.get(0).optString("goodsName"))
                .put("goodsNumber", order.optInt("quantityAmount")).put("deliveryCategory", category)
                .put("deliveryTime", call.param("deliveryTime")).put("remark", call.param("remark"))
                .put("createTime", StandinBackend.now());
        if (address != null && category == 0) {
            order.put("addressId", address.optString("addressId")).put("name", address.optString("name"))
                    .put("phone", address.optString("phone")).put("address", address.optString("address"));
        } else {
            order.put("name", call.param("consignee")).put("phone", call.param("consignee_phone"));
        }
        // the detail shows the receiver's phone as userPhone; the order's history starts here
        order.put("userPhone", order.optString("phone"));
        Orders.follow(order, "订单已提交", "请尽快完成支付");
        backend.table("order").add(0, order);
        backend.table("cart").removeAll(carts);
        return StandinBackend.Reply.ok("下单成功", order);
    }

    /** The user's orders: status 0 those waiting for payment, 1 those waiting to be picked up (23), 2 all. */
    private StandinBackend.Reply orders(StandinBackend.Call call) {
        String status = call.param("status");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject order : backend.records("order", "userId", call.param("userId"))) {
            int orderStatus = order.optInt("orderStatus");
            if ("2".equals(status) || ("0".equals(status) && orderStatus == 0) || ("1".equals(status) && orderStatus == 23)) {
                mine.add(order);
            }
        }
        return StandinBackend.page(mine, call);
    }

    /** The user's cart lines at the store. */
    static List<JSONObject> cart(StandinBackend backend, String userId, String storeId) {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (JSONObject line : backend.records("cart", "storeId", storeId)) {
            if (line.optString("userId").equals(userId)) {
                lines.add(line);
            }
        }
        return lines;
    }
}
