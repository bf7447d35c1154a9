package app.core;

/**
 * The single place the API base URL comes from: the constant, unless the system property
 * "quatetia.server.url" names another server.
 */
public class ServerConfig {

    public static String getServerUrl() {
        return System.getProperty("quatetia.server.url", "https://api.gameserver.example");
    }
}
