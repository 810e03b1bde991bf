package com.teldefen.webservices;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one request queue. When the system property "teldefen.backend" is set (for example
 * http://127.0.0.1:8089), every URL goes to that scheme and host instead, path and query kept.
 */
public class VolleySetup {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String backend = System.getProperty("teldefen.backend");
                    if (backend == null) {
                        return originalUrl;
                    }
                    int path = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                    return backend + (path < 0 ? "" : originalUrl.substring(path));
                }
            })));
            requestQueue.start();
        }
        return requestQueue;
    }
}
