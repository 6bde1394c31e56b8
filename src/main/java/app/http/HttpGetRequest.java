/*
 * Sends one HTTPS GET request and returns its status code and body. The constructor keeps a base
 * URL and a parameter map. addHeader fills a header map and returns the same object for chaining,
 * so every header must be added before execute runs. execute appends the URL-encoded query, opens
 * the connection with 10-second connect and read timeouts, copies the headers onto it, and reads
 * the body as UTF-8 into an HttpResponse; the stream and connection are closed in a finally block.
 */
package app.http;

import logging.Logger;

import threading.ThreadAssert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
    private final String url;
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Only values are URL-encoded as UTF-8; keys go in as given, and a null value yields "key=".
     * Pairs follow the map's iteration order, so {q: "a b", n: null} iterated in that order gives
     * "q=a+b&n=". Keys and values must be Strings, or the casts throw ClassCastException.
     */
    private String buildQuery(Map params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        Iterator entries = params.entrySet().iterator();
        if (!entries.hasNext()) {
            return "";
        }

        Map.Entry first = (Map.Entry)entries.next();
        query.append((String)first.getKey()).append("=").append(first.getValue() != null ? URLEncoder.encode((String)first.getValue(), "UTF-8") : "");

        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            query.append("&").append((String)entry.getKey()).append("=").append(entry.getValue() != null ? URLEncoder.encode((String)entry.getValue(), "UTF-8") : "");
        }

        return query.toString();
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String query = this.buildQuery(params);
        if (query.isEmpty()) {
            return url;
        } else if (url.contains("?")) {
            return url + (!url.endsWith("&") ? "&" + query : query);
        } else {
            return url + "?" + query;
        }
    }

    private String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buf = new char[8192];
        StringBuilder sb = new StringBuilder();

        int readCount;
        // Only readCount chars are appended, so chars left in the buffer from an earlier, longer
        // read never leak into the result.
        while((readCount = reader.read(buf)) != -1) {
            sb.append(buf, 0, readCount);
        }

        return sb.toString();
    }

    public HttpResponse execute() throws IOException {
        ThreadAssert.check();
        HttpsURLConnection connection = null;
        InputStream in = null;

        HttpResponse response;
        try {
            String requestUrl = this.appendQuery(this.url, this.params);
            Logger.getLogger().log("GET Request URL: " + requestUrl);

            connection = (HttpsURLConnection)(new URL(requestUrl)).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            for (Map.Entry header : (Set<Map.Entry>) this.headers.entrySet()) {
                connection.addRequestProperty((String)header.getKey(), (String)header.getValue());
            }

            connection.connect();
            int statusCode = connection.getResponseCode();
            in = connection.getInputStream();
            String responseBody = in != null ? this.readStream(in) : null;
            response = new HttpResponse(statusCode, responseBody);
        } finally {
            if (in != null) {
                in.close();
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

        return response;
    }

    public HttpGetRequest addHeader(String key, String value) {
        // A repeated key replaces the earlier value, because the headers live in a HashMap.
        this.headers.put(key, value);
        return this;
    }
}
