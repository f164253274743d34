/*
 * Wraps one of two deferred jobs as a Runnable, and the constructor that built it picks which one.
 * Kind 0 writes a File through AppUtils.writeToFile, with a CallbackDispatcher built from the
 * stored handler and listener. Kind 1 runs a lambda, inside a trace section when tracing is on,
 * and reports the outcome both to a MutableLiveData and to a future completer. The untyped fields
 * hold the constructor arguments, and run() casts them back according to kind.
 */
package app.dialog

import android.content.Context
import android.os.Handler
import android.os.Trace
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.core.CallbackDispatcher
import app.support.TraceHelper
import androidx.work.Operation
import app.work.WorkOperation
import com.galrarel.airquality.AirApplication
import java.io.File
import androidx.lifecycle.MutableLiveData

class TaskRunner : Runnable {

    /**
     * Each constructor fills these slots with its own types, so reading a slot under the wrong
     * kind would fail its cast in run().
     */
    val owner: Any?
    val label: String?
    val body: Any?
    val sink: Any?
    val listener: Any?

    // 0 saves a file asynchronously, 1 runs a traced operation and reports its state
    val kind: Int

    /**
     * Kind 1: body holds the lambda, sink the LiveData that observers read and listener the
     * completer of the caller's future.
     */
    constructor(owner: WorkOperation, label: String, task: () -> Unit, state: MutableLiveData<Operation.State>, completion: CallbackToFutureAdapter.Completer<Operation.State.SUCCESS>) {
        kind = 1
        this.owner = owner
        this.label = label
        body = task
        sink = state
        listener = completion
    }

    /**
     * Kind 0: body is the File to write, and label is passed as the second argument of
     * AppUtils.writeToFile.
     */
    constructor(owner: Context?, body: File?, label: String?, sink: Handler?, listener: EmailShareTask?) {
        kind = 0
        this.owner = owner
        this.body = body
        this.label = label
        this.sink = sink
        this.listener = listener
    }

    override fun run() {
        when (kind) {
            0 -> {
                AirApplication.contextOrDefault(owner as Context?)
                AppUtils.writeToFile(
                    body as File?, label, "BsvFile.saveAsync", CallbackDispatcher(8, sink as Handler?, listener as EmailShareTask?)
                )
            }
            else -> {
                @Suppress("UNCHECKED_CAST") val runnable = body as () -> Unit
                @Suppress("UNCHECKED_CAST") val stateDispatcher = sink as MutableLiveData<Operation.State>
                @Suppress("UNCHECKED_CAST") val outerCompletion = listener as CallbackToFutureAdapter.Completer<Operation.State.SUCCESS>
                // Read once, so endSection runs only when beginSection did and the sections stay
                // balanced even if tracing changes while the lambda runs.
                val traceOn = TraceHelper.isTracing()
                try {
                    if (traceOn) {
                        Trace.beginSection(TraceHelper.sectionLabel(label))
                    }
                    try {
                        runnable.invoke()
                        val ok: Operation.State.SUCCESS = Operation.SUCCESS
                        stateDispatcher.postValue(ok)
                        outerCompletion.set(ok)
                    } catch (t: Throwable) {
                        stateDispatcher.postValue(Operation.State.FAILURE(t))
                        outerCompletion.setException(t)
                    }
                } finally {
                    if (traceOn) {
                        Trace.endSection()
                    }
                }
            }
        }
    }
}
