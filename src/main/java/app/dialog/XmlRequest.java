/*
 * Volley GET request that decodes the response body as text and, on the thread that parses the
 * response, hands it to an XmlResponseHandler. That same handler object is then the result
 * delivered to a CallbackDispatcher. cancel clears the dispatcher under the lock, so a response
 * that arrives after cancellation is dropped instead of delivered. Subclasses can extend header
 * handling and parsing.
 */
package app.dialog;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import app.core.CallbackDispatcher;
import app.map.RegionLoadCallback;

public abstract class XmlRequest extends Request<XmlResponseHandler> {
    public CallbackDispatcher listener; // guarded by lock
    public final XmlResponseHandler handler;
    public String charset;

    public final String url;
    
    /**
     * Construction time, used to log how long the request took once the response is parsed.
     */
    public final long timestamp = System.currentTimeMillis();
    
    public final Object lock = new Object();

    public XmlRequest(XmlResponseHandler handler, String url, CallbackDispatcher listener, RegionLoadCallback errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.listener = listener;
        this.handler = handler;
        this.url = url;
    }

    @Override
    public final void cancel() {
        try
        {
            super.cancel();
            synchronized (lock) {
                listener = null;
            }
            AppLog.trace("BsvRequestXML", "canceled");
        } catch (Throwable tr)
        {
            AppLog.traceError("BsvRequestXML", "cancel", tr);
        }
    }

    @Override
    public final void deliverResponse(XmlResponseHandler response) {
        final CallbackDispatcher listener;
        synchronized (lock) {
            // The dispatcher is read once under the lock and called outside it, so a concurrent
            // cancel either happens before the read or does not stop this delivery.
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Response<XmlResponseHandler> parseNetworkResponse(NetworkResponse response) {
        String xml;

        try {
            if (response == null) 
            {
                xml = null;
                AppLog.traceError("BsvRequestXML", "parseNetworkResponse response == null", null);
            } else 
            {
                String charset1 = charset;
                // An explicitly set charset takes precedence over the one parsed from the response
                // headers.
                if (TextUtils.isEmpty(charset1)) charset1 = HttpHeaderParser.parseCharset(response.headers);
                xml = new String(response.data, charset1);
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform's default encoding.
            xml = new String(response.data);
        }
        AppLog.trace("BsvRequestXML", "parseNetworkResponse statusCode=" + response.statusCode + " size=" + (response.data == null ? -1 : response.data.length) + AppLog.durationSince(timestamp) + " XML=" + AppLog.truncateForLog(xml) + " " + AppLog.truncate(15000, url));

        final XmlResponseHandler xmlResponseHandler = handler;
        // The handler parses only non-empty text; a null handler or an empty body still produces a
        // success response.
        if (xmlResponseHandler != null && !TextUtils.isEmpty(xml)) {
            xmlResponseHandler.handleXml(DialogNav.createXmlParser(xml), xml);
        }
        // Volley caches the result according to the response's cache headers.
        return Response.success(xmlResponseHandler, HttpHeaderParser.parseCacheHeaders(response));
    }
}
