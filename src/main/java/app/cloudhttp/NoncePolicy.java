package app.cloudhttp;

import app.cloudutil.CloudConfig;

/**
 * Requests to the cloud API carry a "_nonce"; other URLs (such as download links) do not.
 */
public class NoncePolicy {
    public static boolean isNonceRequired(String url) {
        return url != null && url.startsWith(CloudConfig.Hosts.relocationUrl);
    }
}
