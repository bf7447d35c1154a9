/*
 * Holds one IP address with a time string, printed as a small JSON-like object.
 */
package app.core;

public class IpRecord {

	private String ip;
	private String time;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		// Removes every space, so "1 2" is stored as "12".
		this.time = time.replace(" ", "");
	}



	@Override
	public String toString() {
		return "{ip:\"" + ip + "\",time:\"" + time + "\"}";
	}
}
