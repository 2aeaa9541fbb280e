// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the parameters of
// a sku details query.
package e.a.a.a;

import java.util.List;

public class r {

    /** The sku type, "inapp" or "subs". */
    public String a;
    /** The sku ids. */
    public List<String> b;
}
