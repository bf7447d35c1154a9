/*
 * Pairs the system NetworkInfo with a NetworkStatus derived from it, a signal strength and a
 * metered flag. Status and metered state are fixed at construction, and signalStrength is the only
 * field with a setter.
 */
package app.core;

import android.net.NetworkInfo;

/**
 * 1.对{@link NetworkInfo}中的状态信息做进一步抽象 <br>
 * 2.添加
 * {@link #signalStrength}
 * {@link #currentIp}
 * 网络信息
 */
public class NetworkState {

	/** 系统提供的网路信息 */
	private NetworkInfo sysNetInfo;
	/** 根据网络信息，对网络状态的细分 */
	private NetworkStatus netStatus;
	/** 信号强度 */
	private int signalStrength;
	/** 网络计量状态（0 -> 非计量网络；1 -> 计量网络） */
	private int metered;

	public NetworkState(NetworkInfo networkInfo, boolean isMetered) {
		
		this.sysNetInfo = networkInfo;
		// Computed once from networkInfo and never refreshed, because netStatus has no setter.
		this.netStatus = NetworkStatus.fromNetworkInfo(networkInfo);

		//根据计量网络flag，初始化计量状态
		this.metered = isMetered ? 1 : 0;
	}

	public NetworkInfo getSysNetInfo() {
		return sysNetInfo;
	}

	public NetworkStatus getNetStatus() {
		return netStatus;
	}

	/**
	 * Stays 0 until setSignalStrength is called.
	 */
	public int getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	/**
	 * 获取网络计量状态（0 -> 非计量网络；1 -> 计量网络）
	 *
	 * @return 网络计量状态
	 */
	public int isMetered() {
		return metered;
	}

	@Override
	public String toString() {
		return "UCNetworkInfo{"
				+ "sysNetInfo=" + sysNetInfo
				+ ", netStatus=" + netStatus
				+ ", signalStrength=" + signalStrength
                + ", currentIp='" + currentIp + '\''
                + ", isMetered=" + metered
				+ '}';
	}

	/** 本机ip */
	private String currentIp;
}
