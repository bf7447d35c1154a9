package app.core;

/**
 * 网络诊断执行结果回调接口
 */
public interface PingCallback {
	
	/**
	 * 返回执行结果.
	 *
	 * @param result: 执行结果信息，{@link PingResult}
	 * @param status: 执行结果状态码，{@link PingStatus}
	 */
    void onPingComplete(PingResult result, PingStatus status);
}
