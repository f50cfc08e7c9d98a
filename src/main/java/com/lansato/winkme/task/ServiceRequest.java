/*
 * Builds and sends form-encoded requests for the task classes. send puts the content type, the
 * optional cookie and CSRF headers and the UTF-8 body on a request object the caller has already
 * aimed at its URL, then returns the decoded response text. encode URL-encodes one field value in
 * UTF-8 for callers that put the body together themselves.
 */
package com.lansato.winkme.task;

import com.lansato.winkme.model.UserVO;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;

/**
 * Sends a form body to the web service with Apache HttpClient, as CommentFragment does.
 */
class ServiceRequest {

    static final String URL = "http://www.service-host.example/mobile_service/";

    /**
     * With a user, the request carries the user's session cookie and CSRF token. Returns the
     * response body whatever its status, or null when the service could not be reached.
     */
    static String send(HttpEntityEnclosingRequestBase request, String body, UserVO userVO) {
        // A new client is made for each call, and the finally block shuts down its connection
        // manager, so no connection outlives the call, even when execute throws.
        HttpClient client = new DefaultHttpClient();
        try {
            // Only the connect step is limited, to 10000 ms; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
            if (userVO != null) {
                request.setHeader("Cookie", userVO.getSession_name() + "=" + userVO.getSessid());
                request.setHeader("X-CSRF-Token", userVO.getToken());
            }
            request.setEntity(new StringEntity(body, HTTP.UTF_8));
            HttpResponse response = client.execute(request);
            return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, HTTP.UTF_8);
        } catch (Exception e) {
            // A null value ends here as well, because the NullPointerException from URLEncoder is
            // caught and rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
