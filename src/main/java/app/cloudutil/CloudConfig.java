package app.cloudutil;

/**
 * Where the cloud requests go. The hosts written here are the defaults; the system property
 * "midrive.server.url" (for example "http://127.0.0.1:8080") points every request at another
 * server instead. It is read once, when this class loads.
 */
public class CloudConfig {
    public static final String SERVER_URL_PROPERTY = "midrive.server.url";

    public static class Hosts {
        /**
         * The configured server, or null when the hosts in the code are used.
         */
        public static final String serverUrl = System.getProperty(SERVER_URL_PROPERTY);

        /**
         * URLs starting with this prefix need no relocation.
         */
        public static final String relocationUrl = serverUrl != null ? serverUrl : "https://api.storage.example";

        /**
         * Host of the account status service (quota and membership).
         */
        public static final String statusUrl = serverUrl != null ? serverUrl : "https://api.micloud.example";

        /**
         * Gives the configured server's URL for a path, or the default URL when none is set.
         */
        public static String resolve(String defaultUrl, String path) {
            return serverUrl != null ? serverUrl + path : defaultUrl;
        }
    }
}
