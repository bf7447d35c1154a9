/*
 * Collects the per-packet results of one ping run to a target and derives summary figures from
 * them. A packet counts as received only when it is non-null, has status CMD_STATUS_SUCCESSFUL and
 * a non-zero delay; getAverageDelay, getLossRate and getTtl all apply that same test. The package
 * list starts empty and is filled through replacePingPackages.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 多次ping域名，ip的返回结果<br>
 * 单次ping结果见{@link SinglePackagePingResult}
 */
public class PingResult {
	
    private long timestamp;             //ping探测的时间戳
    private String targetIp;            //ping 的目标 ip
    private List<SinglePackagePingResult> pingPackages;
    private String localIp;

    protected PingResult(String targetIp, long timestamp) {
        this.targetIp = targetIp;
        this.timestamp = timestamp;
        pingPackages = new ArrayList<>();
    }

    public String getTargetIp() {
        return targetIp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<SinglePackagePingResult> getPingPackages() {
        return pingPackages;
    }

    /**
     * A null argument empties the list. Otherwise the given packages are appended after any
     * already held, and this is returned for chaining.
     */
    PingResult replacePingPackages(List<SinglePackagePingResult> pingPackages) {
    	
        if (pingPackages == null) {
            this.pingPackages.clear();
        } else {
            this.pingPackages.addAll(pingPackages);
        }
        
        return this;
    }

    /**
	 * 获取平均延时
	 */
	public int getAverageDelay() {
		int getPackageSuccessCount = 0;
		float getDelaySum = 0;
		for (SinglePackagePingResult onePackage : pingPackages) {
			// 计算均值的时候，只取获取成功的
			if ((onePackage != null) && (onePackage.getStatus() == PingStatus.CMD_STATUS_SUCCESSFUL)
						&& (onePackage.delay != 0)) {
			    
				getPackageSuccessCount++;
				getDelaySum += onePackage.delay;
			}
		}
		// Example: received delays 10 and 20 plus one failed packet give 30 / 2 = 15. With no
		// received packets the float division is 0/0, which is NaN, and Math.round turns that into
		// 0.
		return Math.round(getDelaySum / getPackageSuccessCount);
	}

	/**
	 * 计算当前ping值的丢包率
	 */
	public int getLossRate() {
		float sendPackageCount = pingPackages.size();
		int getPackageFailureCount = 0;
		for (SinglePackagePingResult onePackage : pingPackages) {
			// 计算丢包率，有可能收到包时间是0ms的，要算丢包
			if ((onePackage == null) || (onePackage.getStatus() != PingStatus.CMD_STATUS_SUCCESSFUL)
						|| (onePackage.delay == 0)) {
			    
				getPackageFailureCount++;
			}
		}
		// Example: four packets, one failed and one with delay 0, give 2 / 4 * 100 = 50. An empty
		// list also gives NaN here, and so 0.
		return Math.round((getPackageFailureCount / sendPackageCount) * 100);
	}

	/**
	 * 获取第一个成功ping包的ttl
	 */
	public int getTtl() {
		int latestTTL = 0;
		for (SinglePackagePingResult onePackage : pingPackages) {
			//如果测试成功，记录ttl值，只取一个
			if ((onePackage != null) && (onePackage.getStatus() == PingStatus.CMD_STATUS_SUCCESSFUL)
					        && (onePackage.delay != 0)) {
			    
				// Takes the TTL of the first received packet in list order. If no packet
				// qualifies, the method returns 0.
				latestTTL = onePackage.ttl;
				break;
			}
		}
		return latestTTL;
	}

	@Override
	public String toString() {
		return "PingResult{"
				+ "targetIp='" + targetIp + '\''
				+ ", pingPackages=" + pingPackages
				+ ", timestamp=" + timestamp
				+ ", localIp='" + localIp + '\''
				+ '}';
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	
}
