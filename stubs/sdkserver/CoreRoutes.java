/*
 * Server stand-in: the online client parameters the SDK fetches at init, and the help page their
 * aiHelpUrl names. The values live in clientParams, which tests may change.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.Map;

public final class CoreRoutes {
    public static final JSONObject clientParams = new JSONObject(Map.of("isOpenAccountDelete", 1, "loginRna", 0,
            "deletingAccountRemind", 1, "isOpenAiHelp", 1, "isOpenUserCenter", 1,
            "aiHelpUrl", "http://127.0.0.1:" + SdkServer.PORT + "/sdkapi/v1/csc/help.html"));

    static void register(SdkServer s) {
        s.route("/v1/sdk/client_params.do", new String[0], params -> {
            synchronized (clientParams) {
                return SdkServer.ok(new JSONObject(clientParams.toString()));
            }
        });
        s.page("/v1/csc/help.html", "<html><body><h1>Customer Service</h1><p>Tell us what happened and we will answer here.</p></body></html>");
    }
}
