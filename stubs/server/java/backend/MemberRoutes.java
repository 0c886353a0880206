// Backend stand-in: member routes (bindings, password reset, real name, user centre) of the plain
// HTTP server for local runs and tests (not a real account or payment service).
package backend;

import static backend.AccountRoutes.PHONE;
import static backend.BackendServer.ok;
import static backend.BackendServer.promotion;
import static backend.BackendServer.require;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls made while logged in carry uid and token; a wrong pair is refused with status 201. Every
 * binding checks the SMS code printed on the console.
 */
class MemberRoutes {

    private final BackendServer s;
    private final Store store;
    private final Settings settings;

    MemberRoutes(BackendServer s) {
        this.s = s;
        this.store = s.store;
        this.settings = s.settings;
    }

    void register() {
        s.route("/?ct=azmember&ac=getMemberInfo", this::memberInfo);
        s.route("/mobile/?ct=sendCode&ac=bindPhoneSendCode", this::guestBindCode);
        s.route("/mobile/any/bindPhoneAccount", this::guestBindPhone);
        s.route("/?ct=azmember&ac=bindPhoneSendCode", this::bindCode);
        s.route("/?ct=azmember&ac=bindPhone", this::bindPhone);
        s.route("/?ct=azservice&ac=mobileEditPasswdSendCode", this::passwordCode);
        s.route("/?ct=azservice&ac=mobileEditPasswd", this::resetPassword);
        s.route("/?ct=azmember&ac=bindAlipaySendCode", this::alipayCode);
        s.route("/?ct=azmember&ac=bindAlipay", this::bindAlipay);
        s.route("/?ct=azmember&ac=editBindAlipay", this::bindAlipay);
        s.route("/?ct=azmember&ac=getUserBindAlipayInfo", this::alipayInfo);
        s.route("/mobile/index/getIdCardConfigByApp", this::realNameConfig);
        s.route("/?ct=azmember&ac=getUserRealNameAndIdcard", this::realName);
        s.route("/mobile/index/getNoIdCardAlertTime", this::playTime);
        s.route("/mobile/index/judgePayStatus", this::payStatus);
        s.route("/mobile/index/bindIdCard", this::bindIdCard);
        s.route("/?ct=azgame&ac=getCustomerService", this::customerService);
        s.route("/mobile/appGame/getNewRegActPrizeTips", r -> promotion(settings.newRegPrize));
        s.route("/mobile/appGame/getNewsPageList", this::notices);
        s.route("/mobile/?ct=AppGame&ac=getIconList", this::icons);
    }

    /** data {uid, userName, showName, bindPhone, mobile (masked), fcm (real name), bindAlipay, coin}. */
    private Reply memberInfo(Req r) {
        Account a = s.user(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", a.uid);
        data.put("userName", a.userName);
        data.put("showName", a.showName);
        data.put("bindPhone", a.phone.isEmpty() ? 0 : 1);
        data.put("mobile", a.phone.isEmpty() ? "" : a.phone.substring(0, 3) + "****" + a.phone.substring(7));
        data.put("fcm", a.idCard.isEmpty() ? 0 : 1);
        data.put("bindAlipay", a.alipayAccount.isEmpty() ? 0 : 1);
        data.put("coin", a.coins);
        return ok("success", data);
    }

    /** Guest: as bindCode, after the image captcha (spent here). */
    private Reply guestBindCode(Req r) {
        return sendBindCode(s.user(r), r.get("mobile"), r);
    }

    private Reply guestBindPhone(Req r) {
        return bind(s.user(r), r.get("mobile"), r.get("vcode"));
    }

    private Reply bindCode(Req r) {
        return sendBindCode(s.user(r), r.get("phone"), null);
    }

    private Reply bindPhone(Req r) {
        return bind(s.user(r), r.get("phone"), r.get("code"));
    }

    /** A code to a phone no other account has; with captcha, only once the captcha is solved. */
    private Reply sendBindCode(Account a, String phone, Req captcha) {
        require(phone.matches(PHONE), "手机号码格式错误");
        Account owner = store.find(x -> phone.equals(x.phone));
        require(owner == null || owner == a, "该手机号已绑定其他账号");
        require(captcha == null || store.checkCaptcha(captcha.get("img_code_key"), captcha.get("img_code"), true), "图形验证码错误");
        store.sendCode(phone);
        return ok("验证码已发送", "");
    }

    /** Binds the phone (replacing a bound one). */
    private Reply bind(Account a, String phone, String code) {
        require(phone.matches(PHONE), "手机号码格式错误");
        Account owner = store.find(x -> phone.equals(x.phone));
        require(owner == null || owner == a, "该手机号已绑定其他账号");
        require(store.useCode(phone, code), "验证码错误");
        a.phone = phone;
        return ok("绑定成功", "");
    }

    /** Password reset, for a phone bound to an account only; no session needed. */
    private Reply passwordCode(Req r) {
        String phone = r.get("mobile");
        require(phone.matches(PHONE), "手机号码格式错误");
        require(store.find(x -> phone.equals(x.phone)) != null, "该手机号未绑定账号");
        store.sendCode(phone);
        return ok("验证码已发送", "");
    }

    private Reply resetPassword(Req r) {
        String phone = r.get("mobile"), password = r.get("password");
        Account a = store.find(x -> phone.equals(x.phone));
        require(a != null, "该手机号未绑定账号");
        require(password.length() >= 6 && password.length() <= 20, "密码长度为6-20位");
        require(store.useCode(phone, r.get("code")), "验证码错误");
        a.password = password;
        return ok("密码修改成功", "");
    }

    /** The code goes to the account's bound phone. */
    private Reply alipayCode(Req r) {
        Account a = s.user(r);
        checkAlipay(r);
        require(!a.phone.isEmpty(), "请先绑定手机");
        store.sendCode(a.phone);
        return ok("验证码已发送至" + a.phone.substring(0, 3) + "****" + a.phone.substring(7), "");
    }

    /** Binds or (edit) replaces the Alipay account: name, account, idcard, code; with a failed withdrawal's
     * wallet_to_cash_record_id, that withdrawal goes to review again. */
    private Reply bindAlipay(Req r) {
        Account a = s.user(r);
        checkAlipay(r);
        require(!a.phone.isEmpty() && store.useCode(a.phone, r.get("code")), "验证码错误");
        if (!r.get("wallet_to_cash_record_id").isEmpty()) WalletRoutes.resubmit(a, r);
        a.alipayAccount = r.get("account");
        a.alipayName = r.get("name");
        a.alipayIdCard = r.get("idcard").toUpperCase();
        return ok("绑定成功", "");
    }

    private static void checkAlipay(Req r) {
        require(!r.get("account").isEmpty(), "请输入支付宝账号");
        require(!r.get("name").isEmpty(), "请输入姓名");
        require(validId(r.get("idcard")), "请输入正确的身份证号");
    }

    /** data {account, real_name, idcard}; status 400 when none is bound. */
    private Reply alipayInfo(Req r) {
        Account a = s.user(r);
        require(!a.alipayAccount.isEmpty(), "未绑定支付宝");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", a.alipayAccount);
        data.put("real_name", a.alipayName);
        data.put("idcard", a.alipayIdCard);
        return ok("success", data);
    }

    /** data {is_open, is_force, tip}. */
    private Reply realNameConfig(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_open", settings.realNameRequired ? 1 : 0);
        data.put("is_force", settings.realNameForce ? 1 : 0);
        data.put("tip", settings.realNameTip);
        return ok("success", data);
    }

    /** data {realname, idcard, is_adult}, name and ID masked; idcard "" = no real name. */
    private Reply realName(Req r) {
        Account a = s.user(r);
        String name = a.realName.isEmpty() ? "" : a.realName.charAt(0) + a.realName.substring(1).replaceAll(".", "*");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("realname", name);
        data.put("idcard", a.idCard.isEmpty() ? "" : a.idCard.substring(0, 3) + "***********" + a.idCard.substring(14));
        data.put("is_adult", a.adult() ? 1 : 0);
        return ok("success", data);
    }

    /** data {time, tip}: seconds of play left without a real name, or to a minor; -1 = no limit. */
    private Reply playTime(Req r) {
        Account a = s.user(r);
        Map<String, Object> data = new LinkedHashMap<>();
        boolean real = !a.idCard.isEmpty();
        data.put("time", !real ? settings.noRealNamePlaySeconds : a.adult() ? -1 : settings.minorPlaySeconds);
        data.put("tip", !real ? settings.noRealNameTip : a.adult() ? "" : settings.minorTip);
        return ok("success", data);
    }

    /** data {is_pay:1}, or {is_pay:0, is_real:0|1, tip}. */
    private Reply payStatus(Req r) {
        Account a = s.user(r);
        Map<String, Object> data = new LinkedHashMap<>();
        boolean real = !a.idCard.isEmpty();
        if (!real && settings.realNameRequired) {
            data.put("is_pay", 0);
            data.put("is_real", 0);
            data.put("tip", settings.realNameTip);
        } else if (real && !a.adult() && !settings.minorsMayPay) {
            data.put("is_pay", 0);
            data.put("is_real", 1);
            data.put("tip", settings.minorPayTip);
        } else {
            data.put("is_pay", 1);
        }
        return ok("success", data);
    }

    /** realname + idNumber (18 characters with a real birth date); once per account. */
    private Reply bindIdCard(Req r) {
        Account a = s.user(r);
        require(a.idCard.isEmpty(), "该账号已完成实名认证");
        String name = r.get("realname"), id = r.get("idNumber").toUpperCase();
        require(name.matches("[\\u4e00-\\u9fa5·]{2,20}"), "请输入正确的姓名");
        require(validId(id), "请输入正确的身份证号");
        a.realName = name;
        a.idCard = id;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_adult", a.adult() ? 1 : 0);
        return ok("实名认证成功", data);
    }

    /** 17 digits and a digit or X; digits 7-14 a date (yyyyMMdd) not after today. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        try {
            return !LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now(Store.CHINA));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** data [{name, value}]. */
    private Reply customerService(Req r) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : settings.customerService.entrySet()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("name", e.getKey());
            m.put("value", e.getValue());
            list.add(m);
        }
        return ok("success", list);
    }

    /** data {list: [{title, releaseTime, url}], total}, page (from 1) of limit notices. */
    private Reply notices(Req r) {
        int page = r.get("page").matches("\\d{1,4}") ? Math.max(Integer.parseInt(r.get("page")), 1) : 1;
        int limit = r.get("limit").matches("\\d{1,4}") ? Math.max(Integer.parseInt(r.get("limit")), 1) : 20;
        int from = Math.min((page - 1) * limit, settings.notices.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", settings.notices.subList(from, Math.min(from + limit, settings.notices.size())));
        data.put("total", settings.notices.size());
        return ok("success", data);
    }

    /** data [{name, icon, url, open_width, open_height}]. */
    private Reply icons(Req r) {
        return ok("success", settings.icons);
    }
}
