/*
 * Map from string keys to ResponseType values, safe for concurrent access; the map is public, and
 * as a ConcurrentHashMap it rejects null keys and values.
 */
package com.welnotra.xmpp.api;

import com.pellezo.mobile.api.ResponseType;

import java.util.concurrent.ConcurrentHashMap;

public class ResponseCache {
    public ConcurrentHashMap<String, ResponseType> mMap = new ConcurrentHashMap<String, ResponseType>();
    public ResponseCache() {
       
    }
    public boolean containsKey(String key){
        return mMap.containsKey(key);
    }
    public ResponseType get(String key){
        return mMap.get(key);
    }
    public void put(String key, ResponseType object){
        mMap.put(key, object);
    }

}
