// Backend stand-in: what a real backend would configure, for the plain HTTP server of local runs and
// tests (not a real payment or account service). Tests may change any field while the server runs.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Settings {

    /** http://127.0.0.1:PORT, the base of the pictures and pages this server serves. */
    public final String baseUrl;
    /** The aggregator's LOGIN_KEY: signs sdkLoginInfo and the role report. */
    public String loginKey = "example-login-key";
    /** Salt of the guest login's sign, md5(account + mid + password + gid + ts + salt). */
    public String guestSignSalt = "YOUR_SIGN_SALT";
    /** Login buttons of the login dialog: wx, qq, mobile, any; 0 hides one. */
    public final Map<String, Integer> loginButtons = new LinkedHashMap<>();
    /** Seconds after a guest login until the bind-phone reminder. */
    public int bindPhoneAfterSeconds = 120;
    /** Real name asked for after login; force: the real-name dialog can't be closed. */
    public boolean realNameRequired = true;
    public boolean realNameForce = false;
    public String realNameTip = "根据国家规定，游戏用户需要进行实名认证";
    /** Play time left to a player without a real name, and to a minor, in seconds, and its notices. */
    public int noRealNamePlaySeconds = 3600;
    public String noRealNameTip = "您的体验时间已到，根据国家规定需完成实名认证才能继续游戏";
    public int minorPlaySeconds = 3600;
    public String minorTip = "根据防沉迷规定，未成年人今日游戏时间已到，请注意休息";
    public boolean minorsMayPay = false;
    public String minorPayTip = "根据防沉迷规定，暂不向未成年人提供充值服务";
    /** The WeChat / QQ user this machine's open APIs log in. */
    public String wxNickname = "微信玩家", qqNickname = "QQ玩家";
    /** Customer service: label → value (a number or an address). */
    public final Map<String, String> customerService = new LinkedHashMap<>();
    /** The new-registration prize float: {icon, image} pictures, or null for none. */
    public Map<String, String> newRegPrize;
    /** Notices (title, releaseTime, url) and user-centre icons (name, icon, url, open_width, open_height). */
    public final List<Map<String, Object>> notices = new ArrayList<>();
    public final List<Map<String, Object>> icons = new ArrayList<>();
    /** Pay methods of the cashier, id → name: 3 Alipay, 2 WeChat, 888 platform coins; the recommended one's id (0 none). */
    public final Map<Integer, String> payMethods = new LinkedHashMap<>();
    public int recommendedPay = 3;
    /** Pages served as HTML: path → body. */
    public final Map<String, String> pages = new LinkedHashMap<>();
    /** Activities of the activity list (see activity()); the timed float {iconImg, url, shutDownTime}
     *  and the new-registration icon float {icon, image}, null for none. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    public Map<String, Object> timeFloat;
    public Map<String, String> newRegIcon;
    /** The latest version (its text; the SDK updates when it is a number above its own), forced or not,
     *  and its summary; its package is served at /pkg/game-VERSION.apk. */
    public String version = "1";
    public boolean versionForced = false;
    public String versionSummary = "1. 新增限时活动\n2. 修复已知问题";

    Settings(String baseUrl) {
        this.baseUrl = baseUrl;
        loginButtons.put("wx", 1);
        loginButtons.put("qq", 1);
        loginButtons.put("mobile", 1);
        loginButtons.put("any", 1);
        payMethods.put(3, "支付宝");
        payMethods.put(2, "微信支付");
        payMethods.put(888, "平台币");
        customerService.put("客服QQ", "800000000");
        customerService.put("客服电话", "400-000-0000");
        customerService.put("在线客服", page("/page/service", "在线客服", "客服在线时间：9:00-22:00"));
        page("/agreement.html", "用户协议", "欢迎使用本游戏平台。注册或登录即表示您同意本协议。");
        notice("开服公告", "2024-01-01 10:00", "新服今日 10:00 开启，欢迎各位玩家。");
        notice("维护公告", "2024-01-08 06:00", "服务器将于 06:00-08:00 维护。");
        icon("福利", "gift", "/page/icon/gift", "每日登录即可领取福利。");
        icon("攻略", "guide", "/page/icon/guide", "新手攻略：先完成主线任务。");
    }

    /** Adds a page; returns its address. */
    public String page(String path, String title, String text) {
        pages.put(path, "<h3>" + title + "</h3><p>" + text + "</p>");
        return baseUrl + path;
    }

    public void notice(String title, String releaseTime, String text) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("title", title);
        n.put("releaseTime", releaseTime);
        n.put("url", page("/page/notice/" + (notices.size() + 1), title, text));
        notices.add(n);
    }

    /** An icon with the picture /img/PICTURE.png opening a page at 80% of the screen. */
    public void icon(String name, String picture, String path, String text) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("name", name);
        i.put("icon", baseUrl + "/img/" + picture + ".png");
        i.put("url", page(path, name, text));
        i.put("open_width", 80);
        i.put("open_height", 80);
        icons.add(i);
    }

    /** An activity (type 1) whose float shows /img/PICTURE.png, 80 x 80 dp at top/left percent of the screen,
     *  for countdown seconds, opening a page at 80% of the screen and reporting its closing; the other
     *  keys (enforce_open_level, activity_type, isAlert, alert_time, …) can be changed on the map. */
    public Map<String, Object> activity(String id, String picture, int countdown, int top, int left) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("activity_id", id);
        a.put("activity_type", 1);
        a.put("icon", baseUrl + "/img/" + picture + ".png");
        a.put("url", page("/page/activity/" + id, "限时活动", "活动期间登录即可领取奖励。"));
        a.put("countdown", countdown);
        a.put("is_show_countdown", 1);
        a.put("width", "80.00");
        a.put("height", "80.00");
        a.put("position_top", top + ".00");
        a.put("position_left", left + ".00");
        a.put("open_width", 80);
        a.put("open_height", 80);
        a.put("enforce_open_level", 0);
        a.put("enforce_open_time", 0);
        a.put("isAlert", 0);
        a.put("alert_time", 0);
        a.put("is_monitor_click", 1);
        a.put("monitor_click_url", baseUrl + "/mobile/r/activityClick");
        activities.add(a);
        return a;
    }
}
