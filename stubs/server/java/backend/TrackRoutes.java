// Backend stand-in: ad-attribution routes (order states, Gism activation, purchase and registration
// reports) of the plain HTTP server for local runs and tests (not a real tracking or payment service).
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.require;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Order;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Order states answer data {pay_status "1" paid / "0" unpaid, money}. Each report the client sends
 * back is added to {@link Store#tracks}; a purchase report is taken for a paid order only.
 */
class TrackRoutes {

    private final BackendServer s;
    private final Store store;
    /** Devices whose Gism activation was counted; orders whose Gism purchase was handed out. */
    private final Set<String> launched = new HashSet<>(), gismPaid = new HashSet<>();

    TrackRoutes(BackendServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register() {
        s.route("/mobile/Tracks/youkuOrder", this::orderState);
        s.route("/mobile/toutiao/checkOrder", this::orderState);
        s.route("/mobile/Tracks/youkuAppActivationOff", this::gismActivation);
        s.route("/mobile/Tracks/youkuSdkOrder", this::gismOrder);
        s.route("/mobile/?ct=tracks&ac=sdkCallback", this::purchaseReport);
        s.route("/mobile/toutiao/activate", this::toutiaoReport);
    }

    private Order order(String oid) {
        Order o = store.order(oid);
        require(o != null, "订单不存在");
        return o;
    }

    private Reply orderState(Req r) {
        Order o = order(r.get("oid"));
        o.stateQueries++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pay_status", o.paid ? "1" : "0");
        data.put("money", o.money);
        return ok("success", data);
    }

    /** data {is_activation}: 1 counted now, 2 counted before, 4 no device id. */
    private Reply gismActivation(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_activation", activation(r.get("android_id")));
        return ok("success", data);
    }

    private String activation(String device) {
        if (device.isEmpty()) return "4";
        return launched.add(device) ? "1" : "2";
    }

    /**
     * data {is_activation, is_pay, time}: is_pay 1 = report the purchase (after time seconds when
     * is_activation is 1, the activation counted now), 0 = unpaid, 2 = reported before, 4 = unknown order.
     */
    private Reply gismOrder(Req r) {
        Order o = store.order(r.get("oid"));
        String pay = o == null ? "4" : !o.paid ? "0" : gismPaid.add(o.oid) ? "1" : "2";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_activation", "1".equals(pay) ? activation(r.get("android_id")) : "0");
        data.put("is_pay", pay);
        data.put("time", 1);
        return ok("success", data);
    }

    /** info: the client's purchase JSON {value, currency, success, orderNum}. */
    private Reply purchaseReport(Req r) {
        JsonObject info = JsonParser.parseString(r.get("info")).getAsJsonObject();
        Order o = order(info.has("orderNum") ? info.get("orderNum").getAsString() : "");
        require(o.paid, "订单未支付");
        store.tracks.add("sdkCallback " + o.oid);
        return ok("success", "");
    }

    /** type reg (uid, reg_type), or pay / reload_upload_pay (order_id) for a paid order. */
    private Reply toutiaoReport(Req r) {
        String type = r.get("type");
        if ("reg".equals(type)) {
            store.tracks.add("toutiao reg " + s.user(r).uid + " " + r.get("reg_type"));
        } else {
            require(order(r.get("order_id")).paid, "订单未支付");
            store.tracks.add("toutiao " + type + " " + r.get("order_id"));
        }
        return ok("success", "");
    }
}
