/*
 * Replaces only the decoding step of Volley's StringRequest; delivery to the listener and error
 * handling stay with the base class.
 */
package com.lansato.winkme.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A StringRequest that reads every response body as UTF-8, whatever charset the headers name.
 */
public class UTFStringRequest extends StringRequest {

    public UTFStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, Charset.forName("UTF-8"));
        // parseCacheHeaders still builds the cache entry from the response headers, so caching
        // works as it does for StringRequest.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
