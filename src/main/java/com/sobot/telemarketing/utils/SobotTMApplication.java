/*
 * A lazily created process-wide singleton holding a key-to-object map, used as a shared in-memory
 * store. get returns null for a key that was never put.
 */
package com.sobot.telemarketing.utils;

import java.util.HashMap;

public class SobotTMApplication {

    private static SobotTMApplication mInstance = null;

    public static SobotTMApplication getmInstance() {
        if (mInstance == null) {
            synchronized (SobotTMApplication.class) {
                if (mInstance == null) {
                    mInstance = new SobotTMApplication();
                } 
            }
        }
        return mInstance;
    }

    private SobotTMApplication() {
    }
    
    /**
     * A raw, unsynchronized HashMap. Null keys and values are accepted, and a later put with the
     * same key replaces the earlier value.
     */
    private HashMap mMap = new HashMap();
    
    public void put(String key,Object obj) {
        if(mMap!=null) {
            mMap.put(key, obj);
        }
    }
    
    public Object get(String key) {
        if(mMap!=null) {
            return mMap.get(key);
        }
        return null;
    }

}
