// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the parameters of
// an acknowledgement.
package e.a.a.a;

public class a {

    /** The developer payload. */
    public String a;
    /** The purchase token. */
    public String b;

    /** The argument is not used. */
    public a(Object unused) {
    }
}
