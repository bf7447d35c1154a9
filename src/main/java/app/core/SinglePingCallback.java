package app.core;

/**
 * 单次ping结果返回接口
 */
public interface SinglePingCallback extends PingCallback {
    /**
     * 当一个包ping的结果返回时，该接口的实现会被回调
     *
     * @param pingPackage 包含单个ping包结果的响应
     */
    void onSinglePingResult(SinglePackagePingResult pingPackage);
}
