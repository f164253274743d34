/*
 * Provides one class with four untyped slots, which each constructor fills differently and each
 * method casts to the types it needs. With a ViewModelStore, factory and extras, it hands out
 * keyed ViewModels under a lock. With kind 3, it queues async calls in deques, feeds them to a
 * lazily built thread pool, and finishAsync and finishCall loop back into promoteAndExecute. With
 * Google and RuStore billing backends in the slots, it forwards BsvCallbacks to the one
 * activeBilling picks, mirrors per-store purchase flags into BsvStorage and builds a diagnostic
 * dump. A method whose slot types do not match fails at its cast.
 */
package billing2

import Z6.f_2
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStore
import billing.PurchaseLoader
import com.galrarel.airquality.AirApplication
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import androidx.appcompat.app.AppCompatActivity
import app.dialog.AppLog
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import app.dialog.BsvActivity
import app.dialog.BsvCallbacks
import app.dialog.BsvStorage
import app.dialog.DialogNav
import java.util.HashMap
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.billing.BillingManager as GoogleBilling
import app.pool.SimplePool
import androidx.lifecycle.viewmodel.CreationExtras
import W6.a_2
import W6.b_2
import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.Date
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class BillingManager : BsvCallbacks {
    // Shared slots; what each one holds depends on the constructor that was used.
    @JvmField
    var first: Any? = null

    /**
     * Holds the ViewModel factory, the deque of waiting calls, the node-to-edges HashMap read by
     * dfs, or the Google billing backend read by activeBilling and dump.
     */
    @JvmField
    var second: Any? = null

    /**
     * Holds the default CreationExtras, the deque of running calls capped at 64, an ArrayList, or
     * a two-entry IntArray of purchase flags indexed by mapToIndex.
     */
    @JvmField
    var third: Any? = null

    /**
     * Holds the lock object getViewModel synchronizes on, a third deque for the call dispatcher,
     * or a HashSet.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Sets up getViewModel; the fresh object in fourth serializes every lookup made through this
     * instance.
     */
    constructor(store: ViewModelStore, factory: Factory, defaultExtras: CreationExtras) {
        first = store
        second = factory
        third = defaultExtras
        fourth = Any()
    }

    /**
     * Kind 3 leaves first null so promoteAndExecute builds its executor on first use. Any other
     * kind stores a pool of 10, an empty adjacency map, a list and a set.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                second = ArrayDeque<Any?>()
                third = ArrayDeque<Any?>()
                fourth = ArrayDeque<Any?>()
            }
            else -> {
                first = SimplePool<Any>(10)
                second = HashMap<Any?, Any?>(0)
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
        }
    }

    /**
     * Leaves every slot null, so activeBilling returns null and the forwarding methods do nothing
     * or return false or null.
     */
    constructor()

    /**
     * Forwarded only when a backend is active; otherwise nothing happens.
     */
    override fun onStart(context: Context?) {
        activeBilling()?.onStart(context)
    }

    /**
     * False both when no backend is active and when the active one reports disabled.
     */
    override fun isEnabled(): Boolean {
        val activeBilling: BsvCallbacks? = activeBilling()
        return activeBilling?.isEnabled() == true
    }

    override fun getTitle(context: Context?): String? {
        val activeBilling: BsvCallbacks? = activeBilling()
        return activeBilling?.getTitle(context)
    }

    /**
     * A null listener throws IllegalStateException before any backend is consulted.
     */
    override fun addListener(listener: BsvActivity?) {
        checkNotNull(listener)
        activeBilling()?.addListener(listener)
    }

    /**
     * A null listener falls back to BsvActivity.current, and checkNotNull throws only if that is
     * null too. Returns false when no backend is active.
     */
    override fun removeListener(listener: BsvActivity?): Boolean {
        var listener = listener
        listener = if (listener == null) BsvActivity.current else listener
        checkNotNull(listener)
        val activeBilling: BsvCallbacks? = activeBilling()
        return activeBilling?.removeListener(listener) == true
    }

    /**
     * Post-order depth-first walk over the adjacency map in second, so each node's edges land in
     * result before the node itself. Example: with a→[b] and b→[c], dfs(a) appends c, b, a. A node
     * already in result is skipped.
     */
    fun dfs(node: Any?, result: ArrayList<Any?>, visited: HashSet<Any?>) {
        if (result.contains(node)) {
            return
        }
        // visited holds only the current recursion path, so meeting a node on it means the path
        // loops back and the walk throws.
        if (visited.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visited.add(node)
        val edges = (second as HashMap<Any?, Any?>).get(node) as ArrayList<Any?>?
        if (edges != null) {
            val size = edges.size
            for (index in 0 until size) {
                dfs(edges[index], result, visited)
            }
        }
        // Removing the node after its children keeps visited to the path. A node reached by two
        // routes is then caught by the result check instead of being reported as a cycle.
        visited.remove(node)
        result.add(node)
    }

    /**
     * Removes a finished call from the given deque under the lock; a call that is not there throws
     * AssertionError.
     */
    fun finishCall(calls: ArrayDeque<Any?>, call: Any?) {
        synchronized(this) {
            if (!calls.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        // Runs outside this method's lock. promoteAndExecute takes the lock itself only for
        // bookkeeping and submits calls to the executor unlocked.
        promoteAndExecute()
    }

    /**
     * First gives back the per-call counter slot taken in promoteAndExecute, then removes the call
     * from the running deque in third and promotes waiting calls.
     */
    fun finishAsync(call: f_2) {
        call.c.decrementAndGet()
        finishCall(third as ArrayDeque<Any?>, call)
    }

    /**
     * Picks the Google backend when it exists, unless DialogNav.isRussianPositiveOffset() is true
     * and a RuStore loader exists. Example: both backends set and the check true gives RuStore; no
     * Google backend gives the RuStore loader, which may itself be null.
     */
    fun activeBilling(): BsvCallbacks? {
        if (second as GoogleBilling? != null && (!DialogNav.isRussianPositiveOffset() || first as PurchaseLoader? == null)) {
            return second as GoogleBilling?
        }
        return first as PurchaseLoader?
    }

    /**
     * Builds a multi-line diagnostic string: time-zone data, both purchase flags, then the RuStore
     * loader state and the Google backend state. An absent backend prints as "null", and long
     * strings are cut by AppLog.truncate with a 15000 limit.
     */
    fun dump(activity: AirApplication?): String {
        val builder = StringBuilder().append(AppLog.identify(this, BillingManager.Companion.TAG)).append(" timeZone=")
            .append(DialogNav.getTimeZoneOffset()).append(" isRuStore=").append(DialogNav.isRussianPositiveOffset())
            .append(" Purchased_google=")
        // third must hold an IntArray of at least two entries here; index 0 is printed as Google
        // and 1 as RuStore.
        val purchases = third as IntArray
        val ruStoreHeader = builder.append(purchases[mapToIndex(false)]).append(" Purchased_rustore=")
            .append(purchases[mapToIndex(true)]).append(" \r\nruStoreBilling:")
        val ruStoreBilling = first as PurchaseLoader?
        val ruStoreText: String = if (ruStoreBilling == null) {
            "null"
        } else {
            StringBuilder().append(AppLog.identify(ruStoreBilling, "RuStoreBilling")).append(" isInited=")
                .append(ruStoreBilling.initRequested).append(" isIniting=").append(ruStoreBilling.initActive)
                .append(" isAvailable=-1 isAuthorizing=").append(ruStoreBilling.authorizationRefreshing)
                .append(" isAuthorized=").append(ruStoreBilling.authorizationState)
                .append(" isRuStoreInstalled=").append(ruStoreBilling.isRuStoreInstalled)
                .append(" isRefreshing=").append(ruStoreBilling.loading)
                .append("\r\n error=").append(AppLog.truncate(15000, ruStoreBilling.errorMessage))
                .append("\r\n inappList=").append(ruStoreBilling.inAppProducts?.describe() ?: "null")
                .append("\r\n subsList=").append(ruStoreBilling.subscriptionProducts?.describe() ?: "null")
                .append("\r\n unkList=").append(ruStoreBilling.fallbackProducts?.describe() ?: "null")
                .toString()
        }
        val googleHeader = ruStoreHeader.append(ruStoreText).append(" \r\ngoogleBilling:")
        // Stays "null" when there is no Google backend, and that text follows the googleBilling
        // label.
        var googleText = "null"
        val googleBilling = second as GoogleBilling?
        if (googleBilling != null) {
            val details = StringBuilder().append(AppLog.identify(googleBilling, "BsvBilling5")).append(" sku0=")
                .append(AppLog.listToString(googleBilling.productIds[0] as List<String>?)).append(" sku1=")
                .append(AppLog.listToString(googleBilling.productIds[1] as List<String>?))
                .append("\n DisconnectedTime").append(Date(googleBilling.lastDisconnectTime).toString())
                .append(" ConnectedTime=").append(Date(googleBilling.lastConnectionTime).toString())
                .append(" WaitForConnection=").append(googleBilling.connectionStarted)
                .append(" WaitForProductDetails=").append(googleBilling.queryInProgress)
                .append(" mIsWaitForPurchases=").append(googleBilling.productsLoaded)
                .append(" QueryPurchasesAsyncTime=").append(Date(googleBilling.lastQueryTime).toString())
                .append("\n PurchasedList0=").append(GoogleBilling.describePurchases(googleBilling.lockObjects[0]))
                .append("\n PurchasedList1=").append(GoogleBilling.describePurchases(googleBilling.lockObjects[1]))
                .append("\n mLastPurchase=").append(googleBilling.pendingPurchaseToken)
                .append("\n PurchasesHistoryList0=")
                .append(GoogleBilling.describePurchaseHistory(googleBilling.pendingPurchases[0]))
                .append("\n PurchasesHistoryList1=")
                .append(GoogleBilling.describePurchaseHistory(googleBilling.pendingPurchases[1]))
                .append("\n LastProductDetailsParam=")
                .append(AppLog.truncate(15000, googleBilling.pendingSku))
                .append("\n ProductDetails0=")
                .append(googleBilling.describeProductDetailsList(googleBilling.productDetailsLists[0]))
                .append("\n ProductDetails1=")
                .append(googleBilling.describeProductDetailsList(googleBilling.productDetailsLists[1]))
                .append("\n ProductDetailsBillingResult0=")
                .append(GoogleBilling.describeBillingResult(googleBilling.billingResults[0]))
                .append("\n ProductDetailsBillingResult1=")
                .append(GoogleBilling.describeBillingResult(googleBilling.billingResults[1]))
                .append("\n DisabledProductList=")
            // Prints the purchased SKU set as "empty", or as "Set=n: " followed by each entry and
            // "; ". Example: {"a","b"} gives "Set=2: a; b; ". A null set leaves googleText as
            // "null" inside the details.
            val disabledProducts = googleBilling.purchasedSkuSet
            if (disabledProducts != null) {
                if (disabledProducts.size == 0) {
                    googleText = "empty"
                } else {
                    googleText = "Set=" + disabledProducts.size + ": "
                    for (product in disabledProducts as Set<String>) {
                        googleText = StringBuilder(googleText).append(AppLog.truncate(15000, product)).append("; ").toString()
                    }
                }
            }
            // The details builder already holds every other field; the set text and last billing
            // result are appended to it, and the whole becomes googleText.
            googleText = details.append(googleText).append("\n BillingResultPurhcase=")
                .append(GoogleBilling.describeBillingResult(googleBilling.lastBillingResult)).toString()
        }
        return googleHeader.append(googleText).toString()
    }

    /**
     * Returns the model stored under key when it is an instance of modelClass. Otherwise it
     * creates one with the factory and puts it under key, replacing any model of another type. The
     * whole lookup runs under the lock in fourth, so two callers with the same key cannot both
     * create a model.
     */
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        synchronized(fourth!!) {
            val store = first as ViewModelStore
            val existing = store.get(key)
            if (modelClass.isInstance(existing)) {
                val factory = second as Factory
                // When the factory is a SavedStateViewModelFactory, a reused model is handed to its
                // onRequery (which attaches the saved state when it has a lifecycle) before being returned.
                if (factory is SavedStateViewModelFactory) {
                    val model = existing!!
                    val lifecycle: OnRequeryFactory? = factory
                    if (lifecycle != null) {
                        lifecycle.onRequery(model)
                    }
                }
                return existing as T
            }
            // The key is put into the extras under VIEW_MODEL_KEY before the factory is called.
            val extras = MutableCreationExtras(third as CreationExtras)
            extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
            val factory = second as Factory
            // The two-argument create with extras is tried twice; an AbstractMethodError both
            // times falls back to the one-argument create, which gets no extras or key.
            val created: T = try {
                factory.create(modelClass.java, extras)
            } catch (e: AbstractMethodError) {
                try {
                    factory.create(modelClass.java, extras)
                } catch (e2: AbstractMethodError) {
                    factory.create(modelClass.java)
                }
            }
            val previous = store.get(key)
            store.put(key, created) // put clears the previous model
            return created
        }
    }

    /**
     * Passes the intent to the RuStore client only when the RuStore loader and its client exist.
     * Any Throwable from that is logged and swallowed, and true is still returned. False means
     * RuStore is not set up.
     */
    fun onNewIntent(activity: AppCompatActivity?, intent: Intent?): Boolean {
        val ruStoreBilling = first as PurchaseLoader?
        if (ruStoreBilling != null && ruStoreBilling.client != null) {
            try {
                AppLog.trace(AppLog.identify(ruStoreBilling, "RuStoreBilling"), "onNewIntent ")
                RuStoreBillingClient.g(intent)
            } catch (e: Throwable) {
                AppLog.traceError(AppLog.identify(ruStoreBilling, "RuStoreBilling"), "onNewIntent", e)
            }
            return true
        }
        return false
    }

    /**
     * Dispatches by billing type: 2 updates in-app, 1 subscriptions, and any other value the
     * overall flag.
     */
    fun setPurchased(ruStore: Boolean, purchased: Boolean, billingType: Int, purchasedID: String?) {
        if (BillingManager.TYPE_INAPP == billingType) {
            setPurchasedInApp(ruStore, purchased)
        } else if (BillingManager.TYPE_SUBS == billingType) {
            setPurchasedSubs(ruStore, purchased)
        } else {
            setPurchasedAll(ruStore, purchased)
        }

        // An ID is stored only for a purchase with a non-empty ID, under the key of the matching
        // type and store. Example: a RuStore subscription goes to isPurchasedSubsID_RuStore.
        if (purchased && BillingManager.TYPE_SUBS == billingType && !TextUtils.isEmpty(purchasedID)) {
            BsvStorage.getInstance(null)
                .putString(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_SUBS_ID, ruStore), purchasedID)
        } else if (purchased && BillingManager.TYPE_INAPP == billingType && !TextUtils.isEmpty(purchasedID)) {
            BsvStorage.getInstance(null)
                .putString(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_INAPP_ID, ruStore), purchasedID)
        }
    }

    /**
     * Moves waiting calls from the deque in second to the running deque in third, then submits
     * them to the executor outside the lock. Scanning stops once 64 calls run. A call whose own
     * counter already stands at 5 stays waiting, and the scan goes on. Example: with 63 running,
     * at most one more call is promoted.
     */
    fun promoteAndExecute() {
        val executableCalls = ArrayList<f_2>()
        synchronized(this) {
            val iterator = (second as ArrayDeque<f_2>).iterator()
            while (iterator.hasNext()) {
                val asyncCall = iterator.next()
                // Limit on running calls.
                if ((third as ArrayDeque<f_2>).size >= 64) {
                    break
                }
                // Limit on the calls counted by the call's own counter.
                if (asyncCall.c.get() < 5) {
                    iterator.remove()
                    // Raised here and lowered in finishAsync, so the counter tracks how many calls
                    // sharing it are running.
                    asyncCall.c.incrementAndGet()
                    executableCalls.add(asyncCall)
                    (third as ArrayDeque<f_2>).add(asyncCall)
                }
            }
            synchronized(this) {
                (third as ArrayDeque<*>).size
                (fourth as ArrayDeque<*>).size
            }
        }
        val size = executableCalls.size
        for (index in 0 until size) {
            val asyncCall = executableCalls[index]
            // Built on first use with no core threads, no thread limit, a 60-second idle
            // keep-alive and a SynchronousQueue. Each submission therefore takes an idle thread or
            // starts a new one.
            val executor = synchronized(this) {
                if (first as ThreadPoolExecutor? == null) {
                    val name = b_2.g + " Dispatcher"
                    first = ThreadPoolExecutor(
                        0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
                        SynchronousQueue<Runnable>(), a_2(name, 0, false)
                    )
                }
                first as ThreadPoolExecutor
            }
            val call = asyncCall.d
            try {
                try {
                    executor.execute(asyncCall)
                    // A successful submission skips the finishAsync below, so the call stays
                    // counted as running.
                    continue
                } catch (e: RejectedExecutionException) {
                    // A rejected call is failed with an InterruptedIOException carrying the
                    // rejection as its cause. It is reported through call.j and the call's
                    // onFailure, then finished below so its running slot and counter are released.
                    val ioException = InterruptedIOException("executor rejected")
                    ioException.initCause(e)
                    call.j(ioException)
                    asyncCall.b.onFailure(call, ioException)
                }
            } catch (t: Throwable) {
                // Any throwable still finishes the call before being rethrown, so the running
                // deque and counter do not keep it.
                call.b.b.finishAsync(asyncCall)
                throw t
            }
            call.b.b.finishAsync(asyncCall)
        }
    }

    /**
     * Writes the overall purchased flag for one store to the IntArray and BsvStorage only when it
     * changes. Turning it on sets the shared purchased state at once; turning it off clears that
     * state only if the other store is not purchased.
     */
    fun setPurchasedAll(isRuStore: Boolean, purchased: Boolean) {
        val purchases = third as IntArray
        if ((if (purchased) 1 else 0) != purchases[mapToIndex(isRuStore)]) {
            purchases[mapToIndex(isRuStore)] = if (purchased) 1 else 0

            BsvStorage.getInstance(null)
                .putInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED, isRuStore), if (purchased) 1 else 0)
            if (purchased) {
                AppLog.trace(
                    AppLog.identify(this, BillingManager.Companion.TAG),
                    "setPurchased=true. isRuStore=" + isRuStore)
                BsvStorage.getInstance(null).setPurchased(purchased)
            } else {
                // -1 makes the other store's flag be loaded from storage, where a missing key
                // yields -2.
                if (purchases[mapToIndex(!isRuStore)] == -1) {
                    purchases[mapToIndex(!isRuStore)] =
                        BsvStorage.getInstance(null).getInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED, !isRuStore), -2)
                }

                // Only a stored 1 for the other store keeps the shared state on. Example: RuStore
                // turning off while Google holds 1 leaves the shared state true.
                if (purchases[mapToIndex(!isRuStore)] == 1) {
                    AppLog.trace(
                        AppLog.identify(this, BillingManager.Companion.TAG),
                        "setPurchased=false only to isRuStore=" + isRuStore)
                } else {
                    AppLog.trace(
                        AppLog.identify(this, BillingManager.Companion.TAG),
                        "setPurchased false to all. isRuStore=" + isRuStore)
                    BsvStorage.getInstance(null).setPurchased(purchased)
                }
            }
        }

        // Runs even when the flag did not change. The false paths of the two callees never call
        // back here, and their true paths call this with true, so there is no recursion.
        if (!purchased) {
            setPurchasedInApp(isRuStore, false)
            setPurchasedSubs(isRuStore, false)
        }
    }

    /**
     * Writes the per-store in-app flag. True also raises this store's overall flag and sets the
     * shared in-app state. False clears the stored in-app ID, and clears the shared state only
     * when the other store's in-app flag is not 1, where a missing key counts as 0.
     */
    fun setPurchasedInApp(isRuStore: Boolean, purchased: Boolean) {
        BsvStorage.getInstance(null)
            .putInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_IN_APP, isRuStore), if (purchased) 1 else 0)
        if (purchased) {
            setPurchasedAll(isRuStore, true)
            BsvStorage.getInstance(null).setPurchasedInApp(purchased)
        } else {
            BsvStorage.getInstance(null).putString(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_INAPP_ID, isRuStore), null)
            if (BsvStorage.getInstance(null).getInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_IN_APP, !isRuStore), 0) != 1) {
                BsvStorage.getInstance(null).setPurchasedInApp(purchased)
            }
        }
    }

    /**
     * Same pattern as setPurchasedInApp, using the subscription flag and ID keys.
     */
    fun setPurchasedSubs(isRuStore: Boolean, purchased: Boolean) {
        BsvStorage.getInstance(null).putInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_SUBS, isRuStore), if (purchased) 1 else 0)

        if (purchased) {
            setPurchasedAll(isRuStore, true)
            BsvStorage.getInstance(null).setPurchasedSubs(purchased)
        } else {
            BsvStorage.getInstance(null).putString(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_SUBS_ID, isRuStore), null)
            if (BsvStorage.getInstance(null).getInt(BillingManager.Companion.storeKey(BillingManager.Companion.IS_PURCHASED_SUBS, !isRuStore), 0) != 1) {
                BsvStorage.getInstance(null).setPurchasedSubs(purchased)
            }
        }
    }

    /**
     * Google (false) maps to 0 and RuStore (true) to 1, matching the suffixes storeKey appends.
     */
    private fun mapToIndex(ruStore: Boolean): Int {
        return if (!ruStore) 0 else 1
    }

    companion object {
        @JvmField
        var sharedInstance: BillingManager? = null

        /**
         * Billing types read by setPurchased; any other value updates only the overall flag.
         */
        private const val TYPE_SUBS = 1
        private const val TYPE_INAPP = 2

        /**
         * Base keys; storeKey adds a per-store suffix before each is read or written.
         */
        private const val IS_PURCHASED = "isPurchased"
        private const val TAG = "BsvRuGoogleBilling"
        private const val IS_PURCHASED_SUBS = "isPurchasedSubs"
        private const val IS_PURCHASED_IN_APP = "isPurchasedInApp"
        private const val IS_PURCHASED_INAPP_ID = "isPurchasedInAppID"
        private const val IS_PURCHASED_SUBS_ID = "isPurchasedSubsID"

        /**
         * Example: storeKey("isPurchased", true) gives "isPurchased_RuStore", and with false it
         * gives "isPurchased_GoogleStore".
         */
        @JvmStatic
        fun storeKey(key: String, ruStore: Boolean): String {
            return key + (if (ruStore) "_RuStore" else "_GoogleStore")
        }
    }
}
