package app.core;

/**
 * The single place the API base URL comes from; it is a constant.
 */
public class ServerConfig {

    public static String getServerUrl() {
        return "https://api.gameserver.example";
    }
}
