/*
 * Stand-in for the cloud (runs and tests on this machine): the REST paths of the dashboard and the
 * home details, answered from the cloud's accounts and their gateway links.
 */
package standin;

import com.google.gson.JsonObject;

class GatewayCloudApi {

    /** BOStatusCodes: the gateway is connected to the cloud; the user is not linked to it. */
    static final int GATEWAY_CONNECTED = 1701;
    static final int USER_NOT_LINKED = 935;

    static void register(final Cloud cloud) {
        // IsGatewayConnected?gatewayMacId=: the stand-in's gateway keeps its cloud link open.
        cloud.handlers.put(Cloud.USER_API + "/IsGatewayConnected", request -> {
            link(cloud.requireSession(request), Long.parseLong(request.param("gatewayMacId")));
            return Cloud.ok(GATEWAY_CONNECTED);
        });
        // SetHome {"H":Home,"GMI"}: the linked gateway's home name as the account lists it.
        cloud.handlers.put(Cloud.USER_API + "/SetHome", request -> {
            JsonObject body = request.json().getAsJsonObject();
            Cloud.GatewayLink link = link(cloud.requireSession(request), body.get("GMI").getAsLong());
            link.homeName = body.getAsJsonObject("H").get("HN").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("R", 0);
            return Cloud.ok(result);
        });
    }

    private static Cloud.GatewayLink link(Cloud.Session session, long mac) throws Cloud.Fail {
        for (Cloud.GatewayLink link : session.account.gateways)
            if (link.mac == mac)
                return link;
        throw new Cloud.Fail(USER_NOT_LINKED);
    }
}
