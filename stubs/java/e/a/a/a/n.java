// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the results it
// reports.
package e.a.a.a;

public final class n {

    public static final m m_2 = new m(0, "OK");
    public static final m b = new m(-2, "Client does not support acknowledging purchases.");
    public static final m c = new m(3, "Billing service unavailable on device.");
    public static final m d = new m(5, "Client is already in the process of connecting to billing service.");
    public static final m h = new m(-2, "Client does not support subscriptions.");
    public static final m i = new m(5, "Invalid purchase token.");
    public static final m n = new m(-1, "Service connection is disconnected.");
}
