// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the parameters of
// a billing flow.
package e.a.a.a;

public class l {

    /** The details of the sku to buy. */
    public q a;
    /** Further flow options, which the stand-in does not use. */
    public String b;
    public String c;
    public String d;
    public boolean e;
    public int f;
    public String g;
}
