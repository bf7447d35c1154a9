/*
 * Result of one ping packet for a target, adding a TTL and a delay to the shared base result;
 * PingResult reads both fields directly.
 */
package app.core;

/**
 * 单次ping结果（一个数据包）
 */
public class SinglePackagePingResult extends BasePingResult {
	
    protected int ttl;          // time to live 生存时间
    /**
     * A delay left at 0 makes PingResult count the packet as lost, even when its status is
     * successful.
     */
    protected float delay = 0;  // 数据包延时

    protected SinglePackagePingResult(String targetIp) { 
        super(targetIp);
    }

    /**
     * Writes the inherited status field and returns this for chaining.
     */
    SinglePackagePingResult setStatus(PingStatus status) {
    	
        this.status = status;
        return this;
    }

    /**
     * 取得ping的延时
     */
    public float getDelay() {
        return delay;
    }

    /**
     * 取得生存时间TTL
     */
    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "SinglePackagePingResult{"
                + "delaiy=" + delay
                + ", TTL=" + ttl
                + ", targetIp='" + targetIp + '\''
                + ", status=" + status
                + '}';
    }
}
