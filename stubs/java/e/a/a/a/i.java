// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): reports that an
// acknowledgement timed out.
package e.a.a.a;

public class i implements Runnable {

    public final b a;

    public i(b listener) {
        a = listener;
    }

    @Override
    public void run() {
        a.onAcknowledgePurchaseResponse(new m(-3, "Timeout communicating with service."));
    }
}
