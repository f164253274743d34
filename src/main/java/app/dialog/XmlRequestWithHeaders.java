/*
 * XmlRequest that takes its extra request headers from a BsvRequest. It writes back to that holder
 * the headers actually sent, as requestParams, and all headers received, as responseHeaders.
 */
package app.dialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.Map;

import app.core.CallbackDispatcher;
import app.map.RegionLoadCallback;

public final class XmlRequestWithHeaders extends XmlRequest
{
    public final BsvRequest holder;

    
    public XmlRequestWithHeaders(BsvRequest holder, XmlResponseHandler handler,
                                 String url, CallbackDispatcher listener, RegionLoadCallback errorListener) {
        super(handler, url, listener, errorListener);
        this.holder = holder;
    }
    
    @Override
    public Map getHeaders() 
    throws AuthFailureError
    {
        // Volley's own headers are copied into the holder's map only for keys the holder lacks, so
        // the holder's values win; the holder's map is modified and then used. When that map is
        // null or empty, the base headers are used as they are.
        Map<String, String> localheaders = super.getHeaders();
        BsvRequest holder = this.holder;
        Map<String, String> p = holder.requestHeaders;
        if (p != null && !p.isEmpty())
        {
            if (localheaders != null)
                for (String o: localheaders.keySet()) 
                {
                    if (!p.containsKey(o))
                    {
                        p.put(o, localheaders.get(o));
                    }
                }
            localheaders = p;
        }
        holder.requestParams = localheaders;
        return holder.requestParams;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        // Recorded before the base parsing, so the headers are kept even if parsing throws.
        holder.responseHeaders = networkResponse == null ? null : networkResponse.allHeaders;
        return super.parseNetworkResponse(networkResponse);
    }
    
}
