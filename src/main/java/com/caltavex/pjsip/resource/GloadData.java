/*
 * Holds the SDK version string sent as the sdkversion call header.
 */
package com.caltavex.pjsip.resource;

public interface GloadData {

    String VERSION = "1.0.7";

}
