// Part of the stand-in backend: the life services beyond the generic actions. The services are the "lifeService"
// table's (listed by the generic listLifeService, by community and category); a service's detail finds it by its
// serviceId. The paid services are the "feeService" table's, listed by the generic listFeeService.
package standin.backend;

import org.json.JSONObject;

class Life {

    static void register(final StandinBackend backend) {
        backend.on("life-service!detail", call -> {
            JSONObject service = backend.find("lifeService", "serviceId", call.param("serviceId"));
            return service == null ? StandinBackend.Reply.fail("服务不存在") : StandinBackend.Reply.ok("", service);
        });
    }
}
