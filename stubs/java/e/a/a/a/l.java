// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the parameters of
// a billing flow.
package e.a.a.a;

public class l {

    /** The details of the sku to buy. */
    public q a;
    /** The old sku replaced. */
    public String b;
    /** The old purchase token. */
    public String c;
    /** The account id. */
    public String d;
    /** Whether the flow is a vr one. */
    public boolean e;
    /** The replace mode. */
    public int f;
    /** The developer id. */
    public String g;
}
