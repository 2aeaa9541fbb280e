// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the listener for
// acknowledgements.
package e.a.a.a;

public interface b {
    void onAcknowledgePurchaseResponse(m result);
}
