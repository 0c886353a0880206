// Backend stand-in: in-memory state of the plain HTTP server for local runs and tests (not a real
// payment or account service). SMS codes are random and printed on the console.
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Accounts, SMS codes, image captchas, reported roles, device activations, orders, attribution reports
 * and open-API tokens.
 * Every method holds the store's lock, the same lock the server holds while it answers a request.
 */
public class Store {

    /** Code lifetime: 10 minutes. */
    private static final long CODE_MILLIS = 10 * 60 * 1000L;
    static final ZoneId CHINA = ZoneId.of("GMT+8");

    public static final class Account {
        public final int uid;
        public String userName, showName, headPic = "", password = "", phone = "", token = "";
        public boolean guest;
        /** Device key of a guest (anyLogin's account), WeChat / QQ unionid (or openid). */
        public String deviceKey = "", wxId = "", qqId = "";
        public String realName = "", idCard = "";
        public String alipayAccount = "", alipayName = "", alipayIdCard = "";
        public long coins;
        /** Wallet, withdrawals, claimed CDKs and bag (WalletRoutes). */
        public final WalletRoutes.Wallet wallet = new WalletRoutes.Wallet();
        /** Vouchers and welfare stamps of the cashier: ticket id → name. */
        public final Map<Integer, String> vouchers = new LinkedHashMap<>(), stamps = new LinkedHashMap<>();
        /** Saw the activity picture pop-up (setAlertStatus); the reports of closed activity pages. */
        public boolean alerted;
        public final List<Map<String, String>> activityReports = new ArrayList<>();

        Account(int uid) {
            this.uid = uid;
        }

        /** Whole years since the birth date in the ID (digits 7-14, yyyyMMdd); -1 without an ID. */
        public int age() {
            if (idCard.length() != 18) return -1;
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now(CHINA)).getYears();
        }

        public boolean adult() {
            return age() >= 18;
        }
    }

    public static final class Role {
        /** upType of the last report: 0 entering the game, 1 role created or level up, 3 logout. */
        public String serverId, roleId, roleName, level, upType;
    }

    /** An order: what the client asked to pay; paid at once by coin pay, otherwise only when a test sets it
     *  (the billing stand-ins never pay). */
    public static final class Order {
        public final String oid;
        public final int uid;
        public String payType, money, serverId, sign, ticketId;
        public boolean paid;
        /** How many times a client asked the order's state. */
        public volatile int stateQueries;

        Order(String oid, int uid) {
            this.oid = oid;
            this.uid = uid;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptcha;
    private final Map<Integer, Map<String, Role>> roles = new HashMap<>();
    /** Device (Android ID) → the fields of its last activation report. */
    private final Map<String, Map<String, String>> activations = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** What the attribution routes were told, one line each ("sdkCallback OID", "toutiao reg UID 0"). */
    public final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());
    /** Customer-service forms (ServiceRoutes), oldest first; read them under the store's lock. */
    public final List<Map<String, String>> forms = new ArrayList<>();
    /** Open-API access token → {openid, unionid, client id}. */
    final Map<String, String[]> openTokens = new HashMap<>();

    /** A new account, uids from 10001 up, with a fresh token. */
    public synchronized Account create(boolean guest) {
        Account a = new Account(10001 + accounts.size());
        a.guest = guest;
        a.token = hex(16);
        accounts.put(a.uid, a);
        return a;
    }

    public synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    /** The first account that matches, or null. */
    public synchronized Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) return a;
        }
        return null;
    }

    /** The account when uid and token belong together, else null. */
    public synchronized Account session(String uid, String token) {
        Account a = uid.matches("\\d{1,9}") ? accounts.get(Integer.parseInt(uid)) : null;
        return a != null && !token.isEmpty() && token.equals(a.token) ? a : null;
    }

    /** Sends (prints) a new random 6-digit code to the phone. */
    public synchronized void sendCode(String phone) {
        String code = digits(6);
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis() + CODE_MILLIS);
        System.out.println("[sms] " + phone + " " + code);
    }

    /** True when code is the phone's unexpired code; a right code is used up. */
    public synchronized boolean useCode(String phone, String code) {
        Long until = codeTimes.get(phone);
        boolean ok = until != null && until > System.currentTimeMillis() && code.equals(codes.get(phone));
        if (ok) {
            codes.remove(phone);
            codeTimes.remove(phone);
        }
        return ok;
    }

    /** The last code sent to the phone and not used yet (for tests), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A new captcha: returns its key; the answer is 4 random digits. */
    public synchronized String newCaptcha() {
        String key = hex(8);
        lastCaptcha = digits(4);
        captchas.put(key, lastCaptcha);
        return key;
    }

    public synchronized String captchaAnswer(String key) {
        return captchas.get(key);
    }

    /** True when answer solves the captcha; use removes it (a sent code spends it). */
    public synchronized boolean checkCaptcha(String key, String answer, boolean use) {
        boolean ok = !answer.isEmpty() && answer.equals(captchas.get(key));
        if (ok && use) captchas.remove(key);
        return ok;
    }

    /** The answer of the last captcha handed out (for tests). */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Keeps the role, one per server and role id of the account. */
    public synchronized void putRole(int uid, Role role) {
        roles.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(role.serverId + "/" + role.roleId, role);
    }

    /** The roles reported for the account. */
    public synchronized List<Role> roles(int uid) {
        Map<String, Role> r = roles.get(uid);
        return r == null ? new ArrayList<Role>() : new ArrayList<>(r.values());
    }

    /** Keeps the device's activation report. */
    public synchronized void activate(String androidId, Map<String, String> fields) {
        activations.put(androidId, new HashMap<>(fields));
    }

    /** The fields of the device's last activation report, or null. */
    public synchronized Map<String, String> activation(String androidId) {
        return activations.get(androidId);
    }

    /** A new unpaid order of the account, id HS + time + 4 digits. */
    public synchronized Order newOrder(int uid) {
        Order o = new Order("HS" + System.currentTimeMillis() + digits(4), uid);
        orders.put(o.oid, o);
        return o;
    }

    public synchronized Order order(String oid) {
        return orders.get(oid);
    }

    /** Every order, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    public synchronized String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
}
