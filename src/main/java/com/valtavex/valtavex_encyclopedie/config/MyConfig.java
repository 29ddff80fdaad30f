/*
 * Compile-time URL constants read by the screens and by the test server, which takes its port and
 * catalogue path from URL_CONTENT_JSON.
 */
package com.valtavex.valtavex_encyclopedie.config;

/**
 * Addresses of the content server. An empty URL_OTHER_APPS_JSON turns the other-apps strip off.
 */
public class MyConfig {
    public static final String URL_CONTENT_JSON = "http://localhost:8765/catalogue.json";
    public static final String URL_OTHER_APPS_JSON = "http://localhost:8765/other_apps.json";
}
