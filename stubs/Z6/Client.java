// Stand-in for OkHttp's client as seen by a call, not the real library: b is its dispatcher.
package Z6;

public class Client {
    public final billing2.BillingManager b;

    public Client(billing2.BillingManager dispatcher) {
        this.b = dispatcher;
    }
}
