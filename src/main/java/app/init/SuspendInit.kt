/*
 * Runs a suspending block after a consent request. If the consent status is 1 and the request
 * returned a result, the updater gets the app's package name; if no consent flow value exists, the
 * exit policy is enforced first.
 */
package app.init

import android.content.Context
import services.AppServices

object SuspendInit {
    /**
     * Requests consent, updates or enforces the consent state as needed, then runs [block].
     */
    suspend fun <T> runSuspended(block: suspend () -> T): T {
        // Any exception from the request is swallowed and yields null, which skips the updater
        // branch.
        val adResult = runCatching {
            AppServices.getInstance().consentRequester.value.request()
        }.getOrNull()

        if (AppServices.getInstance().consentState.value.getStatus() == 1 && adResult != null) {
            val consentUpdater = AppServices.getInstance().consentUpdater.value
            val applicationContext = requireNotNull(AppServices.getInstance().contextRef?.get() as Context?)
            consentUpdater.update(true, applicationContext.packageName)
            return block()
        }

        if (AppServices.getInstance().consentFlow.value.current() == null) {
            AppServices.getInstance().exitPolicy.value.enforce()
        }
        return block()
    }
}
