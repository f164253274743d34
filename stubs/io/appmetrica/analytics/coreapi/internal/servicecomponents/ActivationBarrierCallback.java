// Stand-in for AppMetrica's ActivationBarrierCallback (not the real library): told when the
// activation wait is over.
package io.appmetrica.analytics.coreapi.internal.servicecomponents;

public interface ActivationBarrierCallback {
    void onWaitFinished();
}
