// Backend stand-in: activity routes (activity list floats, picture pop-up status, promo and timed
// floats) of the plain HTTP server for local runs and tests (not a real activity service).
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.promotion;
import static backend.BackendServer.refuse;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The activities and floats come from {@link Settings}; the pop-up status and page reports are kept per account. */
class ActivityRoutes {

    private final BackendServer s;
    private final Settings settings;

    ActivityRoutes(BackendServer s) {
        this.s = s;
        this.settings = s.settings;
    }

    void register() {
        s.route("/mobile/?ct=IosGame&ac=activityList", this::activityList);
        s.route("/mobile/r/setAlertStatus", this::setAlertStatus);
        s.route("/mobile/r/activityClick", this::activityClick);
        s.route("/mobile/appGame/getNewRegActIconTips", r -> promotion(settings.newRegIcon));
        s.route("/mobile/AppGame/getNowActivityInfo", this::timeFloat);
    }

    /** data {activityData: [...]}; isAlert is 1 for an account that has seen the picture pop-up. */
    private Reply activityList(Req r) {
        Account a = s.user(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> activity : settings.activities) {
            Map<String, Object> m = new LinkedHashMap<>(activity);
            if (a.alerted) m.put("isAlert", 1);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityData", list);
        return ok("success", data);
    }

    private Reply setAlertStatus(Req r) {
        s.user(r).alerted = true;
        return ok("success", "");
    }

    /** A closed activity page: activity_id, open_type, open_time (seconds) and the role. */
    private Reply activityClick(Req r) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String k : new String[]{"activity_id", "open_type", "open_time", "roleLevel", "roleId", "roleName", "serverId"}) {
            report.put(k, r.get(k));
        }
        s.user(r).activityReports.add(report);
        return ok("success", "");
    }

    /** data {iconImg, url, shutDownTime}; status 400 when there is no timed activity. */
    private Reply timeFloat(Req r) {
        if (settings.timeFloat == null) throw refuse(400, "暂无活动");
        return ok("success", settings.timeFloat);
    }
}
