package app.core;

/**
 * How a ping command ended.
 */
public enum PingStatus {
    CMD_STATUS_SUCCESSFUL,
    CMD_STATUS_NETWORK_ERROR,
    CMD_STATUS_ERROR_UNKNOWN_HOST,
    CMD_STATUS_ERROR
}
