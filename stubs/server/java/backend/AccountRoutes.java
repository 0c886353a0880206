// Backend stand-in: login, session and role routes of the plain HTTP server for local runs and tests
// (not a real account service), with the WeChat and QQ open APIs the login calls.
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.rawJson;
import static backend.BackendServer.refuse;
import static backend.BackendServer.require;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every login replies with the account in data (uid, userName, showName, headPic, token, reg "1" when
 * the account was just created, password when the server made it up, time = seconds until the
 * bind-phone reminder, guests only) and a top-level sdkLoginInfo {uid, u_token, time, sign, age}:
 * time in epoch seconds, sign = md5(uid + u_token + time + loginKey) in lowercase hex, age in years
 * (0 without a real name). Each login gives the account a new token, which is also the u_token.
 */
class AccountRoutes {
    static final String PHONE = "1\\d{10}";

    private final BackendServer s;
    private final Store store;
    private final Settings settings;

    AccountRoutes(BackendServer s) {
        this.s = s;
        this.store = s.store;
        this.settings = s.settings;
    }

    void register() {
        s.route("/mobile/activation/getLoginBtn", this::loginButtons);
        s.route("/mobile/activation/index", this::activate);
        s.route("/mobile/login/anyLogin", this::guestLogin);
        s.route("/mobile/?ct=sendCode&ac=sendSdkLoginCode", this::sendLoginCode);
        s.route("/mobile/appGame/sdkMobileLogin", this::phoneLogin);
        s.route("/mobile/appGame/mobileLogin", this::passwordLogin);
        s.route("/mobile/?ct=captcha", this::captcha);
        s.route("/mobile/?ct=captcha&ac=checkCode", this::checkCaptcha);
        s.route("/mobile/?ct=sendCode&ac=sendMobileCode", this::sendRegisterCode);
        s.route("/mobile/appGame/mobileReg", this::register);
        s.route("/mobile/appGame/oneClickLogin", this::oneClickLogin);
        s.route("/mobile/appGame/thirdLogin", this::thirdLogin);
        s.route("/mobile/appGame/getGameLoginInfo", this::gameLoginInfo);
        s.route("/mobile/role/reportUserRoleInfo", this::reportRole);
        s.route("/sns/oauth2/access_token", this::wxAccessToken);
        s.route("/sns/userinfo", this::wxUserInfo);
        s.route("/user/get_user_info", this::qqUserInfo);
        s.route("/oauth2.0/me", this::qqMe);
    }

    private Reply loginButtons(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("btns", settings.loginButtons);
        return ok("success", data);
    }

    private Reply activate(Req r) {
        String device = r.get("android_id").isEmpty() ? r.get("ANDROIDID") : r.get("android_id");
        store.activate(device, r.params);
        return ok("success", "");
    }

    /** Guest: one account per device key (account), checked by the client's sign. */
    private Reply guestLogin(Req r) {
        String key = r.get("account");
        require(!key.isEmpty(), "设备信息获取失败");
        require(BackendServer.md5(key + r.get("mid") + r.get("password") + r.get("gid") + r.get("ts")
                + settings.guestSignSalt).equals(r.get("sign")), "签名错误");
        Account a = store.find(x -> x.guest && key.equals(x.deviceKey));
        boolean created = a == null;
        if (created) {
            a = newAccount(true, "yk");
            a.deviceKey = key;
            a.password = r.get("password");
        }
        return login(a, created, null);
    }

    private Reply sendLoginCode(Req r) {
        store.sendCode(decryptPhone(r.get("mobile")));
        return ok("验证码已发送", "");
    }

    /** Phone + SMS code; a new phone gets a new account with a made-up password. */
    private Reply phoneLogin(Req r) {
        String phone = decryptPhone(r.get("mobile"));
        require(store.useCode(phone, r.get("vcode")), "验证码错误");
        return loginByPhone(phone);
    }

    private Reply passwordLogin(Req r) {
        String name = r.get("account");
        Account a = store.find(x -> name.equals(x.userName) || name.equals(x.phone));
        require(a != null && !a.password.isEmpty() && a.password.equals(r.get("password")), "账号或密码错误");
        return login(a, false, null);
    }

    /** data {img: "data:image/png;base64,…", imgkey}: 4 digits to read. */
    private Reply captcha(Req r) {
        String key = store.newCaptcha();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPicture(store.captchaAnswer(key))));
        data.put("imgkey", key);
        return ok("success", data);
    }

    private Reply checkCaptcha(Req r) {
        require(store.checkCaptcha(r.get("img_code_key"), r.get("img_code"), false), "图形验证码错误");
        return ok("验证通过", "");
    }

    private Reply sendRegisterCode(Req r) {
        String phone = r.get("mobile");
        require(phone.matches(PHONE), "手机号码格式错误");
        require(store.find(x -> phone.equals(x.phone)) == null, "该手机号已注册");
        require(store.checkCaptcha(r.get("img_code_key"), r.get("img_code"), true), "图形验证码错误");
        store.sendCode(phone);
        return ok("验证码已发送", "");
    }

    /** Registration with phone (account), SMS code (vcode) and the player's password. */
    private Reply register(Req r) {
        String phone = r.get("account"), password = r.get("password");
        require(phone.matches(PHONE), "手机号码格式错误");
        require(store.find(x -> phone.equals(x.phone)) == null, "该手机号已注册");
        require(password.length() >= 6 && password.length() <= 20, "密码长度为6-20位");
        require(store.useCode(phone, r.get("vcode")), "验证码错误");
        Account a = newAccount(false, "hs");
        a.phone = phone;
        a.password = password;
        return login(a, true, null);
    }

    /** The JVerification stand-in's token is "jverify:" + the line number (maybe with +86). */
    private Reply oneClickLogin(Req r) {
        String token = r.get("loginToken"), digits = token.replaceAll("\\D", "");
        String phone = digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
        require(token.startsWith("jverify:") && phone.matches(PHONE), "一键登录失败，请使用其他方式登录");
        return loginByPhone(phone);
    }

    /** WeChat (regType 3) or QQ (4): account is the user-info JSON with openid and unionid. */
    private Reply thirdLogin(Req r) {
        boolean wx = "3".equals(r.get("regType"));
        require(wx || "4".equals(r.get("regType")), "登录方式错误");
        JsonObject info;
        try {
            info = JsonParser.parseString(r.get("account")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw refuse(400, "登录信息错误");
        }
        String openid = text(info, "openid"), unionid = text(info, "unionid");
        require(!openid.isEmpty(), "登录信息错误");
        String id = unionid.isEmpty() ? openid : unionid;
        Account a = store.find(x -> id.equals(wx ? x.wxId : x.qqId));
        boolean created = a == null;
        if (created) {
            a = newAccount(false, "hs");
            if (wx) a.wxId = id;
            else a.qqId = id;
            String name = text(info, "nickname");
            a.showName = name.isEmpty() ? a.userName : name;
            String head = text(info, wx ? "headimgurl" : "figureurl_qq_2");
            if (!head.isEmpty()) a.headPic = head;
        }
        return login(a, created, null);
    }

    /** A stored session (uid, token) → a fresh sdkLoginInfo in data. */
    private Reply gameLoginInfo(Req r) {
        return ok("success", loginInfo(s.user(r)));
    }

    /**
     * sign = md5(appid + serverId + userId + roleId + roleLevel + moneyNum + updateTime + cpId +
     * roleName + upType + loginKey), as the channel adapter builds it. Signed with the login key, so
     * it is taken without a session (the logout report comes after the session is gone).
     */
    private Reply reportRole(Req r) {
        String sign = BackendServer.md5(r.get("appid") + r.get("serverId") + r.get("userId") + r.get("roleId")
                + r.get("roleLevel") + r.get("moneyNum") + r.get("updateTime") + r.get("cpId") + r.get("roleName")
                + r.get("upType") + settings.loginKey);
        require(sign.equals(r.get("sign")), "签名错误");
        Account a = r.get("userId").matches("\\d{1,9}") ? store.account(Integer.parseInt(r.get("userId"))) : null;
        require(a != null, "用户不存在");
        Store.Role role = new Store.Role();
        role.serverId = r.get("serverId");
        role.roleId = r.get("roleId");
        role.roleName = r.get("roleName");
        role.level = r.get("roleLevel");
        role.upType = r.get("upType");
        store.putRole(a.uid, role);
        return ok("success", "");
    }

    /** Any code gives a token of this machine's WeChat user (Settings.wxNickname). */
    private Reply wxAccessToken(Req r) {
        if (r.get("code").isEmpty()) return rawJson(error("errcode", 40029, "errmsg", "invalid code"));
        String token = store.hex(16);
        String[] user = {"o" + BackendServer.md5(r.get("appid") + settings.wxNickname).substring(0, 27),
                "u" + BackendServer.md5(settings.wxNickname).substring(0, 27), r.get("appid")};
        store.openTokens.put(token, user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("expires_in", 7200);
        m.put("refresh_token", store.hex(16));
        m.put("openid", user[0]);
        m.put("scope", "snsapi_userinfo");
        m.put("unionid", user[1]);
        return rawJson(m);
    }

    private Reply wxUserInfo(Req r) {
        String[] user = store.openTokens.get(r.get("access_token"));
        if (user == null || !user[0].equals(r.get("openid"))) return rawJson(error("errcode", 40001, "errmsg", "invalid credential"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("openid", user[0]);
        m.put("nickname", settings.wxNickname);
        m.put("sex", 1);
        m.put("province", "");
        m.put("city", "");
        m.put("country", "CN");
        m.put("headimgurl", settings.baseUrl + "/img/wx-avatar.png");
        m.put("privilege", new String[0]);
        m.put("unionid", user[1]);
        return rawJson(m);
    }

    /** The QQ app gave the token and openid; this call ties them together for oauth2.0/me. */
    private Reply qqUserInfo(Req r) {
        String openid = r.get("openid"), token = r.get("access_token");
        if (openid.isEmpty() || token.isEmpty()) return rawJson(error("ret", 100016, "msg", "access token check failed"));
        store.openTokens.put(token, new String[]{openid, "UID_" + BackendServer.md5(openid).toUpperCase(), r.get("oauth_consumer_key")});
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put("msg", "");
        m.put("nickname", settings.qqNickname);
        m.put("gender", "男");
        m.put("figureurl_qq_1", settings.baseUrl + "/img/qq-avatar.png");
        m.put("figureurl_qq_2", settings.baseUrl + "/img/qq-avatar.png");
        return rawJson(m);
    }

    /** JSONP: callback( {"client_id":…,"openid":…,"unionid":…} ); */
    private Reply qqMe(Req r) {
        String[] user = store.openTokens.get(r.get("access_token"));
        Map<String, Object> m = new LinkedHashMap<>();
        if (user == null) {
            m = error("error", 100016, "error_description", "access token check failed");
        } else {
            m.put("client_id", user[2]);
            m.put("openid", user[0]);
            if ("1".equals(r.get("unionid"))) m.put("unionid", user[1]);
        }
        return BackendServer.raw("text/plain; charset=utf-8",
                ("callback( " + BackendServer.GSON.toJson(m) + " );").getBytes(StandardCharsets.UTF_8));
    }

    private Reply loginByPhone(String phone) {
        Account a = store.find(x -> phone.equals(x.phone));
        String made = null;
        if (a == null) {
            a = newAccount(false, "hs");
            a.phone = phone;
            a.password = made = store.hex(4);
        }
        return login(a, made != null, made);
    }

    /** A new account named PREFIX + uid, shown under that name, with the server's avatar. */
    private Account newAccount(boolean guest, String prefix) {
        Account a = store.create(guest);
        a.userName = a.showName = prefix + a.uid;
        a.headPic = settings.baseUrl + "/img/avatar.png";
        return a;
    }

    /** The login reply (see the class comment); a new token each time. */
    private Reply login(Account a, boolean created, String madePassword) {
        a.token = store.hex(16);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", String.valueOf(a.uid));
        data.put("userName", a.userName);
        data.put("showName", a.showName);
        data.put("headPic", a.headPic);
        data.put("token", a.token);
        data.put("reg", created ? "1" : "0");
        if (madePassword != null) data.put("password", madePassword);
        if (a.guest) data.put("time", String.valueOf(settings.bindPhoneAfterSeconds));
        return ok("登录成功", data).with("sdkLoginInfo", loginInfo(a));
    }

    private Map<String, Object> loginInfo(Account a) {
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("u_token", a.token);
        m.put("time", time);
        m.put("sign", BackendServer.md5(a.uid + a.token + time + settings.loginKey));
        m.put("age", Math.max(a.age(), 0));
        return m;
    }

    /**
     * The client encrypts the phone with AES/ECB/PKCS5Padding, key = the server's date (yyyyMMdd,
     * GMT+8) + "18300000" as UTF-8, Base64. Yesterday's key is taken too (a form filled before midnight).
     */
    private static String decryptPhone(String mobile) {
        for (int back = 0; back < 2; back++) {
            try {
                String key = LocalDate.now(Store.CHINA).minusDays(back).format(DateTimeFormatter.BASIC_ISO_DATE) + "18300000";
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                String phone = new String(c.doFinal(Base64.getMimeDecoder().decode(mobile)), StandardCharsets.UTF_8);
                if (phone.matches(PHONE)) return phone;
            } catch (Exception e) {
                // not this day's key
            }
        }
        throw refuse(400, "手机号码格式错误");
    }

    /** Digits 0-9 in a 3x5 dot font, rows top down. */
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A 120x48 PNG of the digits, each slightly shifted, over a few noise lines. */
    private static byte[] captchaPicture(String digits) {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 48);
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(0, random.nextInt(48), 120, random.nextInt(48));
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            int x = 10 + i * 27, y = 6 + random.nextInt(8);
            g.setColor(Color.getHSBColor(random.nextFloat(), 0.8f, 0.5f));
            for (int dot = 0; dot < 15; dot++) {
                if (glyph.charAt(dot) == '1') g.fillRect(x + dot % 3 * 6, y + dot / 3 * 6, 6, 6);
            }
        }
        g.dispose();
        return BackendServer.png(img);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : "";
    }

    private static Map<String, Object> error(String codeName, int code, String msgName, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(codeName, code);
        m.put(msgName, msg);
        return m;
    }
}
