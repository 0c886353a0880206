// Backend stand-in: in-memory state of the plain HTTP server for local runs and tests (not a real
// payment or account service). Codes are random and printed on the console.
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Accounts, SMS codes, image captchas, reported roles, device activations and open-API tokens.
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
        public String serverId, roleId, roleName, level;
        public long updateTime;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptcha;
    private final Map<Integer, Map<String, Role>> roles = new HashMap<>();
    private final Map<String, Integer> activations = new HashMap<>();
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

    /** Counts a device activation; returns how many times the device was activated. */
    public synchronized int activate(String androidId) {
        return activations.merge(androidId, 1, Integer::sum);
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
