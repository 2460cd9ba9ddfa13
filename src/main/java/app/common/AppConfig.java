package app.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's server settings: the base URL and the keys of the request protocol. Each value is read
 * once from the class-path resource bank.properties (key base_url, client_key, ...) and can be
 * overridden by the system property bank.&lt;key&gt;. The callers reach the one set of values through
 * endpoints, Endpoints, ApiBaseUrl, apiBaseUrl, Companion and INSTANCE alike.
 */
public final class AppConfig {
    public static final Settings endpoints = new Settings();
    public static final Settings Endpoints = endpoints, ApiBaseUrl = endpoints, apiBaseUrl = endpoints,
            Companion = endpoints, INSTANCE = endpoints;
    public static final String baseUrl = endpoints.getBaseUrl();

    private AppConfig() {
    }

    public static String baseUrl() { return baseUrl; }

    public static String getBaseUrl() { return baseUrl; }

    public static final class Settings {
        private final Properties values = new Properties();

        private Settings() {
            try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("bank.properties")) {
                if (in != null) values.load(in);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("bank.properties: " + e, e);
            }
        }

        private String get(String key) {
            return System.getProperty("bank." + key, values.getProperty(key, ""));
        }

        /** The server's API base, ending in "/". */
        public String getBaseUrl() { return get("base_url"); }
        public String baseUrl() { return getBaseUrl(); }
        public String getUrl() { return getBaseUrl(); }
        public String apiUrl() { return getBaseUrl(); }
        public String bankListBaseUrl() { return getBaseUrl(); }
        public String accountBaseUrl() { return getBaseUrl(); }
        public String getUserManualUrl() { return get("user_manual_url"); }

        /** Blowfish key of the outer (post_data_out) block of a logged-in request. */
        public String getClientKey() { return get("client_key"); }
        /** Blowfish key of the pre-login requests. */
        public String getKey() { return get("key"); }
        public String getEncryptionKey() { return getKey(); }
        public String encryptionKey() { return getKey(); }
        /** Diffie-Hellman modulus p and generator g, decimal numbers. */
        public String getPublicKey() { return get("public_key"); }
        public String getDhGenerator() { return get("dh_generator"); }
        /** Blowfish key of the key-exchange reply. */
        public String getSecretKey() { return get("secret_key"); }
        public String getAppVersionTag() { return get("app_version_tag"); }
        public String getSdkVersion() { return get("sdk_version"); }
    }
}
