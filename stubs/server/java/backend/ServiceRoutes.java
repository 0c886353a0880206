// Backend stand-in: customer-service routes (games, the account's roles, feedback, recharge claims,
// account recovery, picture upload) of the plain HTTP server for local runs and tests (not a real
// service desk: the forms are only kept in Store.forms).
package backend;

import static backend.AccountRoutes.PHONE;
import static backend.BackendServer.ok;
import static backend.BackendServer.raw;
import static backend.BackendServer.require;
import static backend.BackendServer.validMoney;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forms need no login; logged in (uid and token), the form keeps the uid. Each stored form is its
 * fields plus "kind" (feedback, pay, account) and "uid" ("" when logged out).
 */
class ServiceRoutes {
    /** The platform's games: id → name. */
    static final Map<String, String> GAMES = new LinkedHashMap<>();

    static {
        GAMES.put("2001", "勇者传说");
        GAMES.put("2002", "仙侠世界");
    }

    private final BackendServer s;
    private final Map<String, byte[]> uploads = new HashMap<>();

    ServiceRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route("/?ct=azservice&ac=getGameAll", this::games);
        s.route("/?ct=azmember&ac=getGameAllByUid", this::roles);
        s.route("/mobile/feedback/add", this::feedback);
        s.route("/mobile/feedback/doAddPay", this::rechargeClaim);
        s.route("/mobile/feedback/doAddAccount", this::accountRecovery);
        s.route("/?ct=azossuploadfile&ac=uploadBase64Img", this::upload);
        s.route("/upload/", r -> {
            byte[] bytes = uploads.get(r.path.substring("/upload/".length()));
            require(bytes != null, "unknown path");
            return raw("image/jpeg", bytes);
        });
    }

    /** data [{id, game_name}]. */
    private Reply games(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : GAMES.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Integer.parseInt(e.getKey()));
            m.put("game_name", e.getValue());
            list.add(m);
        }
        return ok("success", list);
    }

    /** data [{id, game_name, serverid, role_name}]: the roles the account reported, in the asking game. */
    private Reply roles(Req r) {
        Account a = s.user(r);
        String game = GAMES.containsKey(r.get("gameid")) ? r.get("gameid") : "2001";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Role role : s.store.roles(a.uid)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Integer.parseInt(game));
            m.put("game_name", GAMES.get(game));
            m.put("serverid", role.serverId);
            m.put("role_name", role.roleName);
            list.add(m);
        }
        return ok("success", list);
    }

    /** title (the message), nickName, mobile; roleName or the picked role's gameId/gameName/serverId. */
    private Reply feedback(Req r) {
        require(!r.get("title").isEmpty(), "请输入留言内容");
        contact(r);
        return store(r, "feedback", "title", "nickName", "mobile", "roleName", "gameId", "gameName", "serverId");
    }

    /** nickName, mobile, money, payTime (yyyy年M月d日, not after today), a known game, roleName, imgUrls. */
    private Reply rechargeClaim(Req r) {
        contact(r);
        require(validMoney(r.get("money")), "请输入正确的充值金额");
        LocalDate day;
        try {
            day = LocalDate.parse(r.get("payTime"), DateTimeFormatter.ofPattern("yyyy年M月d日"));
        } catch (DateTimeParseException e) {
            day = null;
        }
        require(day != null && !day.isAfter(LocalDate.now(Store.CHINA)), "请选择正确的充值时间");
        game(r);
        return store(r, "pay", "nickName", "mobile", "money", "payTime", "gameId", "gameName", "roleName", "imgUrls");
    }

    /** nickName, mobile, a known game, roleName (server and role). */
    private Reply accountRecovery(Req r) {
        contact(r);
        game(r);
        return store(r, "account", "nickName", "mobile", "gameId", "gameName", "roleName");
    }

    /** img: a Base64 picture → data: its address here. */
    private Reply upload(Req r) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(r.get("img"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        require(bytes.length > 0, "图片上传失败");
        String name = s.store.hex(8) + ".jpg";
        uploads.put(name, bytes);
        return ok("上传成功", s.settings.baseUrl + "/upload/" + name);
    }

    private static void contact(Req r) {
        require(!r.get("nickName").isEmpty(), "请输入姓名");
        require(r.get("mobile").matches(PHONE), "手机号码格式错误");
    }

    private static void game(Req r) {
        require(GAMES.containsKey(r.get("gameId")), "请选择游戏");
        require(!r.get("roleName").isEmpty(), "请输入角色名");
    }

    /** Keeps the named fields with kind and uid. */
    private Reply store(Req r, String kind, String... fields) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("kind", kind);
        Account a = s.store.session(r.get("uid"), r.get("token"));
        form.put("uid", a == null ? "" : String.valueOf(a.uid));
        for (String f : fields) form.put(f, r.get(f));
        s.store.forms.add(form);
        return ok("提交成功，客服会尽快处理", "");
    }
}
