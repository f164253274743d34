/*
 * Holds one integer kind and one delegate object, and uses them to answer many unrelated
 * callbacks: map projection calls over a binder proxy, window insets, baseline profile results,
 * app set ID task results, billing connection events, WebView script messages and service lookups.
 * Each constructor fixes the kind and usually builds or stores the delegate. Each callback casts
 * the delegate to the type it needs, so an instance only works for the callbacks that match how it
 * was built. Only toString and get branch on kind; every other method relies on the delegate's
 * runtime type alone.
 */
package app.bridge2

import android.app.Application
import android.graphics.Point
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.webkit.WebView

import coordinator.InsetsCoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver

import appset.AppSetIdClient
import appsetclient.FallbackIdClient
import background.BackgroundBlock
import app.billing.SequenceCallback
import app.billing.BillingManager
import billingclient.BillingListener
import billingclient.BillingResponse
import callbacks.CompleterCallback

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.ev
import com.google.android.gms.internal.ads.iv
import com.google.android.gms.internal.ads.lu
import com.google.android.gms.internal.ads.wd
import com.google.android.gms.maps.model.LatLng

import composition.ComposeScope
import config.ConfigSource
import context.ContextOps
import coordinator.BehaviorLayoutParams
import descriptors.TypeDescriptor
import disposal.DisposeAction
import errors.ServiceException
import androidx.fragment.app.Fragment
import fragments.PeerSource
import holders.Holders
import json.SchemaKey
import json.StreamReader
import launch.ScopedLauncher
import app.dialog.AppLog
import com.google.android.gms.maps.model.VisibleRegion
import mapping.ProductMapper
import app.delegate.ProjectionDelegateProxy
import messaging.MessageListener
import messaging.MessageSource
import messaging.PortMessage
import observers.CallbackObserver
import operators.Singles
import app.parcel.ParcelUtils
import ports.PortAdapter
import app.async.LazyLogger
import promise.PromiseCompleter
import provider.ApplicationScopedFactory
import provider.InitializerFactory
import provider.LinkedFactory
import provider.NodeFactory
import provider.ServiceHandle
import provider.ServiceHelper
import provider.ServiceLinks
import provider.ServiceNode
import provider.ServiceProvider
import provider.ValueSupplier
import reactive.DeferredSingle
import reactive.SingleStage
import reflection.BoundaryCasts
import remote.IRemoteService
import runtime.CoroutineScopes
import runtime.DispatcherHolder
import runtime.FunctionReferenceAdapter
import app.remote.RemoteRuntimeException
import schedulers.SchedulerDefaults
import service.CancelAction
import service.FetchProductsBlock
import state.IntValue
import state.ValueProvider
import store.ProductsController
import store.StoreController
import support.BlockAdapter
import support.CharsetDefaults
import tasks.AsyncTask
import tasks.MutableTask
import tasks.TaskSource

import androidx.core.view.WindowInsetsCompat
import view.compat.ViewRegistry
import androidx.core.view.OnApplyWindowInsetsListener

import app.dynamic.CallbackHolder
import app.dynamic.CallbackRegistry
import app.dynamic.PendingAction
import wrapping.WrappedHandle
import app.dynamic.ObjectWrapperFactory

import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback implementation; [kind] selects the behaviour of the members that depend on it,
 * and [delegate] holds the object the selected behaviour works on.
 */
class ILocationService : WebMessageListenerBoundaryInterface, ConfigSource, PeerSource, OnApplyWindowInsetsListener,
    TaskSource, ValueSupplier, MessageSource, MessageListener, InitializerFactory, BillingListener, ValueProvider {

    /**
     * Set once by every constructor and never changed; only toString and get read it, and the
     * typed constructors pick fixed values such as 22, 25 to 29.
     */
    @JvmField
    val kind: Int

    /**
     * Every method casts this to a specific type, so calling a method whose cast does not match
     * the stored object throws ClassCastException rather than returning a default.
     */
    @JvmField
    var delegate: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Lets the caller pair any kind with any delegate; get() gives kinds 10, 13 and 14 their own
     * branches and treats every other kind as a ServiceProvider delegate.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Kind 26 with the products controller that queryProducts walks down to reach its API and
     * mapper.
     */
    constructor(controller: ProductsController) {
        this.kind = 26
        this.delegate = controller
    }

    constructor(controller: StoreController) {
        this.kind = 27
        this.delegate = controller
    }

    /**
     * The null check runs before the handle is stored, so a null handle fails in the constructor
     * instead of at first use.
     */
    constructor(handle: WrappedHandle) {
        this.kind = 22
        Preconditions.checkNotNull(handle)
        this.delegate = handle
    }

    /**
     * Kind 28 with an empty two-level cache: descriptor to a map of schema key to value, starting
     * at capacity 16, read by cachedValue.
     */
    constructor() {
        this.kind = 28
        this.delegate = ConcurrentHashMap<TypeDescriptor, Map<SchemaKey?, Any?>>(16)
    }

    /**
     * The composer argument is never read; the int is boxed in IntValue and then in a holder.
     */
    constructor(value: Int, composer: ComposeScope?) {
        this.kind = 25
        this.delegate = Holders.of(IntValue(value))
    }

    /**
     * Kind 29; the stream is wrapped in a StreamReader using the default charset, so the caller
     * keeps ownership of the underlying stream's lifetime through that reader.
     */
    constructor(stream: InputStream) {
        this.kind = 29
        this.delegate = StreamReader(stream, CharsetDefaults.DEFAULT)
    }

    /**
     * Wraps the point so it can be sent as a strong interface, sends transaction code 1 through
     * the projection proxy and reads a LatLng from the reply; a RemoteException is rethrown
     * unchecked as RemoteRuntimeException.
     */
    fun fromScreenLocation(point: Point): LatLng? {
        Preconditions.checkNotNull(point)
        try {
            val proxy = delegate as ProjectionDelegateProxy
            val wrapped = ObjectWrapperFactory(point)
            val parcel = proxy.obtainParcel()
            ParcelUtils.writeStrongInterface(parcel, wrapped)
            val reply = proxy.transact(1, parcel)
            val location = ParcelUtils.readParcelable(reply, LatLng.CREATOR) as LatLng?
            reply.recycle()
            return location
        } catch (e: RemoteException) {
            throw RemoteRuntimeException(e)
        }
    }

    /**
     * Two lookups, each of which can miss: with a cache holding {D: {K: v}}, cachedValue(D, K)
     * gives v, while cachedValue(D, other) and cachedValue(other, K) both give null.
     */
    fun cachedValue(descriptor: TypeDescriptor, key: SchemaKey?): Any? {
        val map = (delegate as ConcurrentHashMap<*, *>)[descriptor] as Map<*, *>?
        val value = map?.get(key) ?: return null
        return value
    }

    /**
     * Runs a BackgroundBlock on a new scope built from the shared dispatcher plus a supervisor
     * job, so a failing child does not cancel its siblings; the returned promise is completed by
     * the launched block.
     */
    fun startLoading(): LazyLogger {
        val block = BackgroundBlock(this, null)
        val dispatcher = DispatcherHolder.dispatcher
        val scope = CoroutineScopes.create(ContextOps.combine(dispatcher, CoroutineScopes.supervisorJob()))
        val launcher = ScopedLauncher(scope, block)
        val promise = LazyLogger(0)
        launcher.invoke(PromiseCompleter(promise))
        // A CancelAction holding the new scope is registered as the promise's error listener.
        promise.addErrorListener(CancelAction(24, scope))
        return promise
    }

    /**
     * Builds a deferred fetch of the given product IDs from the controller's API, subscribes it on
     * the default scheduler, maps the list through the data source's mapper and completes the
     * returned promise from the result.
     */
    fun queryProducts(productIds: List<*>): LazyLogger {
        val controller = delegate as ProductsController
        val repository = controller.repository
        val dataSource = repository.dataSource
        val api = dataSource.api
        val fetch = FetchProductsBlock(api, productIds, null)
        val adapter = BlockAdapter(13, fetch)
        val single = DeferredSingle(adapter)
        val schedulerHolder = SchedulerDefaults.holder
        val subscribed = Singles.subscribeOn(single, SchedulerDefaults.scheduler())
        // A function reference to ProductMapper.mapToModel, which takes a List and returns a List,
        // bound to this data source's mapper.
        val mapper = FunctionReferenceAdapter(1, dataSource.mapper, ProductMapper::class.java, "mapToModel", "mapToModel(Ljava/util/List;)Ljava/util/List;", 0, 1)
        val mapped = SingleStage(subscribed, mapper, 2)
        val promise = LazyLogger(0)
        val completer = PromiseCompleter(promise)
        // Success and error both feed the same completer; the 0 and 1 pick which side of the
        // completer each callback drives.
        val onSuccess = CompleterCallback(completer, 0)
        val onError = CompleterCallback(completer, 1)
        val observer = CallbackObserver(onSuccess, onError)
        mapped.subscribe(observer)
        // A DisposeAction holding the observer is registered as the promise's error listener.
        promise.addErrorListener(DisposeAction(5, observer))
        return promise
    }

    /**
     * The delegate must be an AtomicReference; each call replaces the previous handle, and null is
     * stored as given.
     */
    @Suppress("UNCHECKED_CAST")
    override fun setHandle(handle: ServiceHandle?) {
        (delegate as AtomicReference<ServiceHandle?>).set(handle)
    }

    override fun onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Does nothing when the insets equal the last ones the layout saw (compared with
     * Objects.equals, so null-safe) and returns them unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        var result = insets
        val layout = delegate as InsetsCoordinatorLayout
        if (!Objects.equals(layout.lastInsets, result)) {
            layout.lastInsets = result
            // The status bar background is drawn only for a positive top inset; with no top inset
            // and no background the layout is marked as not drawing at all.
            val hasTopInset = result.systemWindowInsetTop > 0
            layout.drawStatusBarBackground = hasTopInset
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            if (!result.isConsumed()) {
                val childCount = layout.childCount
                // Let each child's behavior consume the insets until none are left.
                for (index in 0 until childCount) {
                    val child = layout.getChildAt(index)
                    val viewMap = ViewRegistry.viewMap
                    // Only children that fit system windows and have a behavior see the insets;
                    // each behavior gets the result of the one before it, in child order.
                    if (child.fitsSystemWindows) {
                        val behavior = (child.layoutParams as BehaviorLayoutParams).behavior
                        if (behavior != null) {
                            result = behavior.onApplyWindowInsets(layout, child, result)
                            if (result.isConsumed()) {
                                break
                            }
                        }
                    }
                }
            }
            // A layout pass is requested whenever new insets were taken, whether or not any child
            // consumed them.
            layout.requestLayout()
        }
        return result
    }

    override fun getSupportedFeatures(): Array<String> {
        // Advertises the two WebView message features this listener handles.
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Codes 1 to 8, 10 and 11 each have a name; 9 and any other code map to an empty message.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable; every other code is a
        // debug line. Example: code 2 logs "RESULT_ALREADY_INSTALLED" at debug level.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Forwards the message unchanged, null included, to the remote service.
     */
    override fun onMessage(message: PortMessage?) {
        (delegate as IRemoteService).handleMessage(message)
    }

    // Maps known service failures to fallback or descriptive failed tasks.
    override fun then(task: AsyncTask): Any? {
        // Only a failed task that was not canceled and whose failure is a ServiceException is
        // inspected; anything else is returned as it came in.
        var result = task
        val client = delegate as AppSetIdClient
        if (!result.isSuccessful() && !(result as MutableTask).canceled) {
            val error = result.failure()
            if (error is ServiceException) {
                val code = error.status.code
                // Codes 43001, 43002, 43003 and 17 replace the result with the fallback client's
                // request; 43000 and 15 yield new failed tasks with a readable message; any other
                // code returns the original failed task.
                if (code != 43001 && code != 43002 && code != 43003 && code != 17) {
                    if (code == 43000) {
                        val failure = Exception("Failed to get app set ID due to an internal error. Please try again later.")
                        val failed = MutableTask()
                        failed.setFailure(failure)
                        return failed
                    }
                    if (code == 15) {
                        val failure = Exception("The operation to get app set ID timed out. Please try again later.")
                        val failed = MutableTask()
                        failed.setFailure(failure)
                        return failed
                    }
                } else {
                    result = (client.fallback as FallbackIdClient).requestId()
                }
            }
        }
        return result
    }

    /**
     * Sends transaction code 3 with an empty request parcel and reads a VisibleRegion back; remote
     * failures are rethrown unchecked, as in fromScreenLocation.
     */
    fun getVisibleRegion(): VisibleRegion? {
        try {
            val proxy = delegate as ProjectionDelegateProxy
            val reply = proxy.transact(3, proxy.obtainParcel())
            val region = ParcelUtils.readParcelable(reply, VisibleRegion.CREATOR) as VisibleRegion?
            reply.recycle()
            return region
        } catch (e: RemoteException) {
            throw RemoteRuntimeException(e)
        }
    }

    fun onDelegateCreated(created: CallbackRegistry?) {
        val helper = delegate as CallbackHolder
        // The delegate is stored before the queued actions run, so those actions can reach it.
        helper.delegate = created
        // Run the actions that were queued before the delegate existed.
        val iterator = helper.pendingActions.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as PendingAction).run()
        }
        // Clearing after the loop keeps the actions from running a second time; the saved state is
        // dropped once the delegate exists.
        helper.pendingActions.clear()
        helper.savedState = null
    }

    /**
     * Sends the location as a parcelable with transaction code 2; the reply carries a binder that
     * is wrapped back into a handle and unwrapped to a Point.
     */
    fun toScreenLocation(location: LatLng?): Point? {
        try {
            val proxy = delegate as ProjectionDelegateProxy
            val parcel = proxy.obtainParcel()
            ParcelUtils.writeParcelable(parcel, location)
            val reply = proxy.transact(2, parcel)
            val handle = ObjectWrapperFactory.fromBinder(reply.readStrongBinder())
            // The reply is recycled once the binder is read; the unwrap works on the handle and
            // not on the parcel.
            reply.recycle()
            return ObjectWrapperFactory.unwrap(handle) as Point?
        } catch (e: RemoteException) {
            throw RemoteRuntimeException(e)
        }
    }

    override fun onBillingServiceDisconnected() {
        val manager = delegate as BillingManager
        AppLog.trace(AppLog.identify(manager, "BsvBilling5"), "onBillingServiceDisconnected ")
        // Records when the connection was lost.
        manager.lastDisconnectTime = System.currentTimeMillis()
    }

    /**
     * Logs every setup result, flagged as an error when it is not OK.
     */
    override fun onBillingSetupFinished(result: BillingResponse?) {
        val manager = delegate as BillingManager
        AppLog.traceMaybeError(AppLog.identify(manager, "BsvBilling5"), "onBillingSetupFinished " + BillingManager.describeBillingResult(result), !BillingManager.isResultOk(result))
        // On success the error is cleared, the connection time recorded, the manager marked ready
        // and a product details query started with a callback tied back to this listener.
        if (BillingManager.isResultOk(result)) {
            manager.lastErrorMessage = null
            manager.lastConnectionTime = System.currentTimeMillis()
            manager.isReady = true
            manager.connectionStarted = false
            BillingManager.queryProductDetails(manager, true, SequenceCallback(this, 0))
            return
        }
        // On failure the manager is left not ready, the failure time recorded and the result's
        // name kept as the last error.
        manager.connectionStarted = false
        manager.lastDisconnectTime = System.currentTimeMillis()
        manager.lastErrorMessage = BillingManager.billingResultName(result)
    }

    // Handles ad session messages posted from JavaScript.
    @Suppress("UNCHECKED_CAST")
    override fun onPostMessage(view: WebView, message: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: InvocationHandler) {
        val boundaryMessage = BoundaryCasts.castTo(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
        val ports = boundaryMessage.ports
        val portAdapters = arrayOfNulls<PortAdapter>(ports.size)
        for (index in ports.indices) {
            val portHandler = ports[index]
            val adapter = PortAdapter(10)
            adapter.boundary = BoundaryCasts.castTo(WebMessagePortBoundaryInterface::class.java, portHandler) as WebMessagePortBoundaryInterface
            portAdapters[index] = adapter
        }
        val payloadMessage: PortMessage?
        if (WebViewFeatures.messagePayload.isSupported()) {
            val payload = BoundaryCasts.castTo(WebMessagePayloadBoundaryInterface::class.java,
                boundaryMessage.messagePayload) as WebMessagePayloadBoundaryInterface
            val type = payload.type
            if (type != 0) {
                if (type != 1) {
                    payloadMessage = null
                } else {
                    val bytes = payload.asArrayBuffer
                    val arrayMessage = PortMessage()
                    Objects.requireNonNull(bytes)
                    arrayMessage.data = null
                    arrayMessage.type = 1
                    payloadMessage = arrayMessage
                }
            } else {
                payloadMessage = PortMessage(payload.asString)
            }
        } else {
            payloadMessage = PortMessage(boundaryMessage.data)
        }
        // A null payload, from an unknown payload type, ends the call with no reply and no error.
        if (payloadMessage != null) {
            val replyBoundary: IsomorphicObjectBoundaryInterface = BoundaryCasts.castTo(JsReplyProxyBoundaryInterface::class.java,
                replyProxy) as JsReplyProxyBoundaryInterface
            val peer = replyBoundary.getOrCreatePeer(PeerCreator(0, replyBoundary)) as ReplyPeer
            val sessionService = (delegate as iv).c as wd
            val sessions = sessionService.e as HashMap<Any?, Any?>
            val accessorType = payloadMessage.type
            // Anything but a string message throws IllegalStateException here, so array-buffer
            // messages never reach the JSON handling.
            if (accessorType != 0) {
                val text = StringBuilder("Wrong data accessor type detected. ")
                    .append(if (accessorType != 0) (if (accessorType != 1) "Unknown" else "ArrayBuffer") else "String")
                    .append(" expected, but got ")
                    .append("String").toString()
                throw IllegalStateException(text)
            }
            val data = payloadMessage.data
            try {
                // Expects {"method": ..., "data": {"adSessionId": ...}}; a missing key also raises
                // JSONException from getString and is handled below.
                val json = JSONObject(data)
                val method = json.getString("method")
                val adSessionId = json.getJSONObject("data").getString("adSessionId")
                // startSession hands the ID to the session service; finishSession runs a() on a
                // known session and removes it; an unknown method or ID does nothing.
                if (method.equals("startSession")) {
                    wd.j(sessionService, adSessionId)
                    return
                }
                if (method.equals("finishSession")) {
                    val session = sessions[adSessionId] as ev?
                    if (session != null) {
                        session.a()
                        sessions.remove(adSessionId)
                        return
                    }
                }
            } catch (e: JSONException) {
                // Malformed or incomplete JSON is logged and the message dropped without
                // rethrowing.
                lu.q("Error parsing JS message in JavaScriptSessionService.", e)
                return
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 5 appends the fragment it holds; every other kind uses the default text.
            5 -> super.toString() + "{fragment=" + (delegate as Fragment?) + "}"
            else -> super.toString()
        }
    }

    /**
     * Kinds 10, 13 and 14 build new factories from the delegate; every other kind delegates to a
     * ServiceProvider and throws IllegalStateException when the delegate is null.
     */
    override fun get(): Any? {
        return when (kind) {
            10 -> {
                val node = delegate as ServiceNode
                // Builds a factory over the node that follows the delegate node, not over the
                // delegate node itself.
                NodeFactory(node.next as ServiceNode?)
            }

            13 -> {
                val link = ServiceLinks.defaultLink
                // The default link must be set before this kind is asked for a value.
                ServiceHelper.checkNotNull(link)
                LinkedFactory(delegate as ILocationService?, link)
            }

            14 -> {
                // The delegate supplier is asked again on each call, and its value is cast to
                // Application.
                val application = (delegate as ValueSupplier).get() as Application?
                ApplicationScopedFactory(application)
            }

            else -> {
                val provider = delegate as ServiceProvider?
                if (provider == null) {
                    throw IllegalStateException()
                }
                provider.get()
            }
        }
    }
}
