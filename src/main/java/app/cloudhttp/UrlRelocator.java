package app.cloudhttp;

import android.net.Uri;

import app.cloudutil.CloudConfig;

/**
 * Moves a URL onto the configured server, keeping its path and query. Without a configured server
 * the URL is returned as it is.
 */
public class UrlRelocator {
    public static String relocate(String url, boolean force) {
        String serverUrl = CloudConfig.Hosts.serverUrl;
        if (serverUrl == null || (!force && url.startsWith(serverUrl))) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        return serverUrl + rest;
    }
}
