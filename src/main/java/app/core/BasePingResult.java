package app.core;

/**
 * What every ping result has: its target and how the ping went.
 */
public class BasePingResult {
    protected String targetIp;
    protected PingStatus status;

    protected BasePingResult(String targetIp) {
        this.targetIp = targetIp;
    }

    public PingStatus getStatus() {
        return status;
    }
}
