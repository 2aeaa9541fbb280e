// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the details of a
// sku, read from their JSON.
package e.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class q {

    public final JSONObject b;

    public q(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** The sku's id. */
    public String a() {
        return b.optString("productId");
    }
}
