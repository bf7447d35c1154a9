/*
 * Bundles a count with a list of IpRecord entries, set through plain accessors.
 */
package app.core;

import java.util.List;

public class IpReport {

	private int count;
	private List<IpRecord> ipRecords;

	public void setCount(int count) {
		this.count = count;
	}

	public List<IpRecord> getIpRecords() {
		return ipRecords;
	}

	public void setIpRecords(List<IpRecord> ipRecords) {
		this.ipRecords = ipRecords;
	}
}
