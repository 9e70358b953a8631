/*
 * Stores values in memory, keyed by string, in a ConcurrentHashMap and logs each put and get under
 * the class name tag. These methods apply no size limit or expiry.
 */
package com.pellezo.mobile.api.cache;

import android.util.Log;

import com.jakewharton.DiskLruCache;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpResponseCache<T> {
    private static final int VERSION = 201105;
    private static final int ENTRY_METADATA = 0;
    private static final int ENTRY_BODY = 1;
    private static final int ENTRY_COUNT = 2;

    private DiskLruCache cache;

    private int writeSuccessCount;
    private int writeAbortCount;
    private int networkCount;
    private int hitCount;
    private int requestCount;
    
    public String TAG = HttpResponseCache.class.getSimpleName();
    
    /**
     * ConcurrentHashMap rejects null keys and values. contain, get and put with a null key, or put
     * with null data, throw NullPointerException.
     */
    private ConcurrentHashMap<String, T> mMap = new ConcurrentHashMap<String, T>();

    public HttpResponseCache(File directory, long maxSize) {
    }
    
    
    /**
     * 判断当前key是否已经存在缓存中
     */
    public boolean contain(String key) {
    	return mMap.containsKey(key);
    }
    
    public void put(String key, T data) {
    	Log.d(TAG, "put : " + key + "," + data);
    	mMap.put(key, data);
    }
    
    public T get(String key) {
    	Log.d(TAG, "get : " + key);
    	return mMap.get(key);
    }
}
