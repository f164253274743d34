// Stand-in for the service locator of a merged SDK (not the real library): only the members
// SuspendInit calls. No consent can be requested here, so a request yields null and the stored
// consent stays unknown until someone updates it.
package services

import android.content.Context
import java.lang.ref.WeakReference

class AppServices private constructor() {
    var contextRef: WeakReference<Context>? = null
    val consentState: Lazy<ConsentState> = lazy { ConsentState() }
    val consentRequester: Lazy<ConsentRequester> = lazy { ConsentRequester(consentState.value) }
    val consentUpdater: Lazy<ConsentUpdater> = lazy { ConsentUpdater(consentState.value) }
    val consentFlow: Lazy<ConsentFlow> = lazy { ConsentFlow(consentState.value) }
    val exitPolicy: Lazy<ExitPolicy> = lazy { ExitPolicy(consentState.value) }

    /** Status 0 unknown, 1 required, 2 obtained; the answer given and for which package. */
    class ConsentState {
        @JvmField @Volatile var status: Int = 0
        @Volatile var granted: Boolean? = null
        @Volatile var packageName: String? = null
        fun getStatus(): Int = status
    }

    class ConsentRequester(private val state: ConsentState) {
        /** No consent service is reachable: the status becomes required and nothing is returned. */
        suspend fun request(): Any? {
            if (state.status == 0) state.status = 1
            return null
        }
    }

    class ConsentUpdater(private val state: ConsentState) {
        fun update(granted: Boolean, packageName: String) {
            state.granted = granted
            state.packageName = packageName
            state.status = 2
        }
    }

    class ConsentFlow(private val state: ConsentState) {
        fun current(): Boolean? = state.granted
    }

    class ExitPolicy(private val state: ConsentState) {
        /** Without an answer, consent counts as refused. */
        fun enforce() {
            if (state.granted == null) state.granted = false
        }
    }

    companion object {
        private val instance = AppServices()

        @JvmStatic
        fun getInstance(): AppServices = instance
    }
}
