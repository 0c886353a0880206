// Backend stand-in: version routes (latest version and its package) of the plain HTTP server for local
// runs and tests (not a real app store; the package is filler bytes, not an installable app).
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.raw;
import static backend.BackendServer.require;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class VersionRoutes {
    /** Size of a package: large enough for several progress steps. */
    static final int PACKAGE_BYTES = 300 * 1024;

    private final BackendServer s;
    private final Settings settings;

    VersionRoutes(BackendServer s) {
        this.s = s;
        this.settings = s.settings;
    }

    void register() {
        s.route("/mobile/appGame/getLatestVersion", this::latestVersion);
        s.route("/pkg/", this::pkg);
    }

    /** data {version, is_mandatory_update (0 optional, 1 forced), url, summary}. */
    private Reply latestVersion(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", settings.version);
        data.put("is_mandatory_update", settings.versionForced ? 1 : 0);
        data.put("url", settings.baseUrl + "/pkg/game-" + settings.version + ".apk");
        data.put("summary", settings.versionSummary);
        return ok("success", data);
    }

    /** /pkg/NAME.apk: PACKAGE_BYTES bytes repeating NAME. */
    private Reply pkg(Req r) {
        String name = r.path.substring("/pkg/".length());
        require(name.endsWith(".apk"), "unknown path");
        byte[] unit = name.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[PACKAGE_BYTES];
        for (int i = 0; i < body.length; i++) body[i] = unit[i % unit.length];
        return raw("application/vnd.android.package-archive", body);
    }
}
