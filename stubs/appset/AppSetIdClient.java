// Stand-in for the app-set-id client internals (not the real SDK): a client that can hand
// failed requests on to a local fallback client.
package appset;

public class AppSetIdClient {
    public Object fallback;

    public AppSetIdClient(Object fallback) {
        this.fallback = fallback;
    }
}
