// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the listener for
// the connection to the store.
package e.a.a.a;

public interface p {
    void onBillingSetupFinished(m result);

    void onBillingServiceDisconnected();
}
