/*
 * Server stand-in: the online client parameters the SDK fetches at init. The values live in
 * clientParams, which tests may change.
 */
package sdkserver;

import org.json.JSONObject;

public final class CoreRoutes {
    public static final JSONObject clientParams = new JSONObject();

    static {
        try {
            clientParams.put("isOpenAccountDelete", 1);
            clientParams.put("loginRna", 0);
            clientParams.put("deletingAccountRemind", 1);
            clientParams.put("isOpenAiHelp", 1);
            clientParams.put("aiHelpUrl", "http://127.0.0.1:" + SdkServer.PORT + "/sdkapi/v1/csc/help.html");
            clientParams.put("isOpenUserCenter", 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(SdkServer s) {
        s.route("/v1/sdk/client_params.do", new String[0], params -> {
            synchronized (clientParams) {
                return SdkServer.ok(new JSONObject(clientParams.toString()));
            }
        });
    }
}
