// Backend stand-in: cashier and order routes of the plain HTTP server for local runs and tests, with the
// wap pay pages it hands out. It is not a real payment service: the Alipay and WeChat pages never take
// money, so their orders stay unpaid unless a test sets Store.Order.paid.
package backend;

import static backend.BackendServer.html;
import static backend.BackendServer.ok;
import static backend.BackendServer.require;
import static backend.BackendServer.validMoney;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;
import backend.Store.Order;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pay calls carry uid and token (status 201 otherwise) and money in yuan. The wap pay routes answer
 * data {oid, payUrl}: the Alipay page's address holds biz_content {"out_trade_no","total_amount"} URL
 * encoded, as the client reads the order id from it; the pages send the player on to the
 * alipays:// or weixin:// app link.
 */
class PayRoutes {

    private final BackendServer s;
    private final Store store;
    private final Settings settings;

    PayRoutes(BackendServer s) {
        this.s = s;
        this.store = s.store;
        this.settings = s.settings;
    }

    void register() {
        s.route("/mobile/appGame/getPaymentList", this::paymentList);
        s.route("/mobile/appGame/alipayWapPay", r -> wapPay(r, "AliPay"));
        s.route("/mobile/appGame/wxWapPay", r -> wapPay(r, "wxPay"));
        s.route("/mobile/appGame/coinPay", this::coinPay);
        s.route("/gateway.do", this::alipayPage);
        s.route("/pay/wx", this::wxPage);
    }

    /** data {list: {paymentMethodList: [{id, name, logo, rec, total (coins only)}], voucherList, welfareStampsList}}. */
    private Reply paymentList(Req r) {
        Account a = s.user(r);
        List<Map<String, Object>> methods = new ArrayList<>();
        for (Map.Entry<Integer, String> e : settings.payMethods.entrySet()) {
            Map<String, Object> m = ticket(e.getKey(), e.getValue(), "pay-" + e.getKey());
            m.put("rec", e.getKey() == settings.recommendedPay ? 1 : 0);
            if (e.getKey() == 888) m.put("total", String.valueOf(a.coins));
            methods.add(m);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("paymentMethodList", methods);
        list.put("voucherList", tickets(a.vouchers, "voucher"));
        list.put("welfareStampsList", tickets(a.stamps, "stamp"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok("success", data);
    }

    private List<Map<String, Object>> tickets(Map<Integer, String> tickets, String picture) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : tickets.entrySet()) list.add(ticket(e.getKey(), e.getValue(), picture));
        return list;
    }

    private Map<String, Object> ticket(int id, String name, String picture) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("logo", settings.baseUrl + "/img/" + picture + ".png");
        return m;
    }

    /** A new unpaid order of the account from the request; ticket_id must be one of its vouchers or stamps. */
    private Order order(Req r, String payType) {
        Account a = s.user(r);
        require(validMoney(r.get("money")), "金额错误");
        String ticket = r.get("ticket_id");
        require(ticket.isEmpty() || ticket.matches("\\d{1,9}") && (a.vouchers.containsKey(Integer.parseInt(ticket))
                || a.stamps.containsKey(Integer.parseInt(ticket))), "优惠券不可用");
        Order o = store.newOrder(a.uid);
        o.payType = payType;
        o.money = r.get("money");
        o.serverId = r.get("serverId");
        o.sign = r.get("sign");
        o.ticketId = ticket;
        return o;
    }

    private Reply wapPay(Req r, String payType) throws UnsupportedEncodingException {
        Order o = order(r, payType);
        String url = "AliPay".equals(payType)
                ? settings.baseUrl + "/gateway.do?method=alipay.trade.wap.pay&biz_content=" + URLEncoder.encode(
                "{\"out_trade_no\":\"" + o.oid + "\",\"total_amount\":\"" + o.money + "\"}", "UTF-8")
                : settings.baseUrl + "/pay/wx?prepay_id=" + o.oid;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("oid", o.oid);
        data.put("payUrl", url);
        return ok("success", data);
    }

    /** Pays whole yuan from the account's coins (1 coin = 1 yuan) at once; refused when they are short. */
    private Reply coinPay(Req r) {
        Account a = s.user(r);
        require(r.get("money").matches("\\d{1,7}"), "平台币只能支付整元金额");
        long money = Long.parseLong(r.get("money"));
        require(a.coins >= money, "平台币余额不足");
        Order o = order(r, "coin");
        a.coins -= money;
        o.paid = true;
        return ok("支付成功", o.oid);
    }

    private Reply alipayPage(Req r) throws UnsupportedEncodingException {
        return page("支付宝支付", "alipays://platformapi/startapp?saId=10000007&biz_content=" + URLEncoder.encode(r.get("biz_content"), "UTF-8"));
    }

    private Reply wxPage(Req r) {
        return page("微信支付", "weixin://wap/pay?prepayid%3D" + r.get("prepay_id"));
    }

    /** A page that opens the pay app's link at once. */
    private static Reply page(String title, String link) {
        return html("<title>" + title + "</title>",
                "<a href=\"" + link + "\">" + title + "</a><script>location.href='" + link + "';</script>");
    }
}
