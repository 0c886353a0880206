// Backend stand-in: wallet, withdrawal, CDK and bag routes of the plain HTTP server for local runs and
// tests (not a real payment service: a withdrawal only changes the records and balances kept here).
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.require;
import static backend.BackendServer.validMoney;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet holds money in yuan earned in activities. A withdrawal goes to the bound Alipay account
 * as a record waiting for review (status 0); the review may fail it (status 5, reason in remark).
 * A waiting record can be cancelled and a failed one turned into platform coins, both at 1.5 coins
 * a yuan rounded half-even (as the client shows it); editing the Alipay details of a failed record
 * hands it to review again. The CDK card lists the CDKs the account has not claimed; each is
 * claimed once, with a new random code.
 */
class WalletRoutes {
    /** The CDK card: its id, the dialog's title and its CDKs (id → name). */
    static final String CDK_CARD = "1", CDK_TITLE = "可领取的CDK";
    static final Map<String, String> CDKS = new LinkedHashMap<>();

    static {
        CDKS.put("101", "新手礼包CDK");
        CDKS.put("102", "VIP专属礼包CDK");
    }

    /** An account's wallet and bag (Store.Account.wallet); tests may change any field. */
    public static final class Wallet {
        public BigDecimal money = BigDecimal.ZERO;
        public final List<Record> records = new ArrayList<>();
        /** Claimed CDK id → its code. */
        public final Map<String, String> cdks = new HashMap<>();
        /** Bag: activity tickets {name, time} and goods got with points {name, score, time}. */
        public final List<Map<String, String>> tickets = new ArrayList<>(), goods = new ArrayList<>();
    }

    /** A withdrawal record, in the fields the client reads. */
    public static final class Record {
        public int id, status;
        public String opera_name, remark = "", real_name, account, money, create_time;

        void set(int status, String operaName) {
            this.status = status;
            this.opera_name = operaName;
        }
    }

    private final BackendServer s;
    private int lastRecord;

    WalletRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route("/?ct=azmember&ac=getMoney", this::money);
        s.route("/?ct=azmember&ac=getWalletList", this::cdkCard);
        s.route("/?ct=azmember&ac=receiveCDKCards", this::claimCdk);
        s.route("/?ct=azmember&ac=getWalletDetailList", this::records);
        s.route("/?ct=azmember&ac=withdraw", this::withdraw);
        s.route("/?ct=azmember&ac=withdrawToCancel", r -> toCoins(r, 0, 2, "已取消，已兑换为平台币"));
        s.route("/?ct=azmember&ac=withdrawToCoin", r -> toCoins(r, 5, 6, "已兑换为平台币"));
        s.route("/?ct=azmember&ac=myActivityTicketList", r -> bag(s.user(r).wallet.tickets));
        s.route("/?ct=azmember&ac=myIntegralGoodsList", r -> bag(s.user(r).wallet.goods));
    }

    /** data {money}, two decimals. */
    private Reply money(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", s.user(r).wallet.money.setScale(2, RoundingMode.DOWN).toPlainString());
        return ok("success", data);
    }

    /** data {id, title, list: [{id, name}]}: the CDKs not claimed yet. */
    private Reply cdkCard(Req r) {
        Wallet w = s.user(r).wallet;
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : CDKS.entrySet()) {
            if (w.cdks.containsKey(e.getKey())) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", e.getKey());
            m.put("name", e.getValue());
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", CDK_CARD);
        data.put("title", CDK_TITLE);
        data.put("list", list);
        return ok("success", data);
    }

    /** id (the card) + cdk → data {cdkCode}. */
    private Reply claimCdk(Req r) {
        Wallet w = s.user(r).wallet;
        String cdk = r.get("cdk");
        require(CDK_CARD.equals(r.get("id")) && CDKS.containsKey(cdk), "CDK不存在");
        require(!w.cdks.containsKey(cdk), "该CDK已领取");
        String code = s.store.hex(6).toUpperCase();
        w.cdks.put(cdk, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cdkCode", code);
        return ok("领取成功", data);
    }

    /** data {list}: the records, newest first. */
    private Reply records(Req r) {
        List<Record> list = new ArrayList<>(s.user(r).wallet.records);
        Collections.reverse(list);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok("success", data);
    }

    /** money: more than 0, at most two decimals and the balance; an Alipay account must be bound. */
    private Reply withdraw(Req r) {
        Account a = s.user(r);
        require(validMoney(r.get("money")), "请输入正确的提现金额");
        BigDecimal money = new BigDecimal(r.get("money"));
        require(!a.alipayAccount.isEmpty(), "请先绑定支付宝");
        require(money.compareTo(a.wallet.money) <= 0, "余额不足");
        a.wallet.money = a.wallet.money.subtract(money);
        Record rec = new Record();
        rec.id = ++lastRecord;
        rec.set(0, "审核中");
        rec.real_name = a.alipayName;
        rec.account = a.alipayAccount;
        rec.money = money.setScale(2).toPlainString();
        rec.create_time = LocalDateTime.now(Store.CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        a.wallet.records.add(rec);
        return ok("提现申请已提交，请等待审核", "");
    }

    /** Turns the account's record in one of the two states into coins. */
    private Reply toCoins(Req r, int state1, int state2, String operaName) {
        Account a = s.user(r);
        Record rec = record(a, r.get("wallet_to_cash_record_id"));
        require(rec.status == state1 || rec.status == state2, "该提现记录不可操作");
        rec.set(4, operaName);
        a.coins += new BigDecimal(rec.money).multiply(new BigDecimal("1.5")).setScale(0, RoundingMode.HALF_EVEN).longValue();
        return ok("兑换成功", "");
    }

    /** The account's record of that id; refused when there is none. */
    static Record record(Account a, String id) {
        for (Record rec : a.wallet.records) {
            if (String.valueOf(rec.id).equals(id)) return rec;
        }
        throw BackendServer.refuse(400, "提现记录不存在");
    }

    /** A failed record of the account goes to review again with the new Alipay details (name, account). */
    static void resubmit(Account a, Req r) {
        Record rec = record(a, r.get("wallet_to_cash_record_id"));
        require(rec.status == 5 || rec.status == 6, "该提现记录不可修改");
        rec.set(0, "审核中");
        rec.remark = "";
        rec.real_name = r.get("name");
        rec.account = r.get("account");
    }

    private static Reply bag(List<Map<String, String>> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok("success", data);
    }
}
