// Stand-in for a remote service interface of a library (not the real library).
package remote;

import messaging.PortMessage;

public interface IRemoteService {
    void handleMessage(PortMessage message);
}
