// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): a purchase, read
// from its JSON.
package e.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class o {

    public final JSONObject c;

    public o(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("purchaseToken");
    }

    /** The result of a purchases query: the purchases and the query's result. */
    public static class a {

        public final List<o> a;
        public final m b;

        public a(m result, List<o> purchases) {
            a = purchases;
            b = result;
        }
    }
}
