// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): a result, its
// response code and debug message.
package e.a.a.a;

public class m {

    /** The response code. */
    public final int a;
    /** The debug message. */
    public final String b;

    public m(int code, String message) {
        a = code;
        b = message;
    }
}
