/*
 * Holds the process-wide Volley RequestQueue that every SDK request goes through. Init builds it,
 * add enqueues, and cancelAll and cancelTag cancel by COMM_TAG. Until Init has run the queue is
 * null, so add drops requests and the cancels do nothing. The queue caches responses on disk under
 * the app's cache directory and runs one network thread.
 */
package com.talsanix.client.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class NetworkRequestQueue {
    /** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";
    
    private static RequestQueue requestQueue = null;
    
    /**
     * Each call replaces the shared queue with a new one.
     */
    public static void Init(Context context) {
    	requestQueue = myNewRequestQueue(context, null);
    }

    /**
     * Requests are silently dropped until Init has run.
     */
    public static void add(Request<?> request) {
    	if (requestQueue != null) {
    		requestQueue.add(request);
    	}
    }

    public static RequestQueue myNewRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        // Falls back to "volley/0" if the package lookup fails; otherwise e.g. "a.b/7" for package
        // a.b with versionCode 7.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Used only by the HttpClientStack branch below.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A caller-supplied stack is used as given; otherwise SDK level 9 and above use HurlStack, and
        // older levels use HttpClientStack over AndroidHttpClient.
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);

        // One network dispatcher thread, so requests go out one at a time.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 1);
        // Starts the cache and network dispatcher threads; without this, added requests would
        // never be processed.
        queue.start();

        return queue;
    }
    
    /**
     * Cancels by every COMM_TAG value, so only tagged requests are affected.
     */
    public static void cancelAll() {
    	if (requestQueue != null) {
    		for (GsonObjectRequest.COMM_TAG tag : GsonObjectRequest.COMM_TAG.values()) {
    			// Cancelled requests deliver neither a response nor an error to their listeners.
    			requestQueue.cancelAll(tag);
    		}
    	}
    }
    
    public static void cancelTag(GsonObjectRequest.COMM_TAG tag) {
    	if (requestQueue != null) {
    			requestQueue.cancelAll(tag);
    	}
    }
    
    /**
     * False until the first Init.
     */
    public static boolean isInitialized() {
    	return requestQueue != null;
    }
}
