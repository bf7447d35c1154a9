/*
 * Single entry point of the SDK, held as a lazily created singleton. initSdk runs once and sets up
 * shared services in a fixed order. The other methods forward to ModuleManager callbacks,
 * DataManager, PaymentManager or EventLogger. Apart from the account and initialize listeners,
 * they keep no state of their own. Some forwards check the ModuleManager callback for null and
 * then do nothing. Others call it directly, so those need the matching callback to be present in
 * ModuleManager.
 */
package app.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;

import java.util.Map;

public class SdkFacade {
	
	/**
	 * volatile so the flag written on one thread is visible to initSdk calls on other threads.
	 */
	private volatile boolean initialized;
	private AccountListener accountListener;
	private InitializeListener initializeListener;


	static class SingletonHolder{
		private static SdkFacade instance = new SdkFacade();
	}
	
	public static SdkFacade getInstance(){
		return SingletonHolder.instance;
	}

	public InitializeListener getInitializeListener() {
		return initializeListener;
	}

	public void showPanel() {
		// Does nothing when ModuleManager has no action callback.
		if (ModuleManager.getInstance().getActionCallback() != null) {
			ModuleManager.getInstance().getActionCallback().onAction();
		}
	}

	public void translate(String text, String sourceLang, String targetLang, TranslationCallback callback) {
		if (ModuleManager.getInstance().getTranslationProvider() != null) {
			ModuleManager.getInstance().getTranslationProvider().translate(text, sourceLang, targetLang, callback);
		}
	}

	public void handleData(Object data) {
		// Calls the object callback without a null check, so one must be present.
		ModuleManager.getInstance().getObjectCallback().onObject(data);
	}

	private SdkFacade(){

	}

	public void initSdk(Application application, String token, InitializeListener listener) {
		// Any later call returns here, even when the first call stopped at the app check below,
		// because the flag is set before that check.
		if (initialized)
			return;

		initialized = true;

		// If checkApp returns false, setup ends before the listener is stored. If checkApp throws,
		// the exception is only printed and setup continues.
		try {
			if (!AppUtils.checkApp(application)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置初始化监听
		this.initializeListener = listener;
		// ActivityHolder is set up here; setPaymentListener later reads its context and
		// reportAppLaunch reads its activity.
		ActivityHolder.init(application);
		
		ConfigStore.init(application.getApplicationContext());
		registerHandlers();// 注册各模块处理器
		DataManager.getInstance().setSessionToken(token);

		AppTracker.init(application);
		DataManager.getInstance().requestIpc();
		TrackingInit.init(application.getApplicationContext());

		PaymentManager.getInstance().selectStore();
	}

	private void registerHandlers() {

		// Each name goes to ClassLoaderUtil.classForName in the listed order, and any effect comes
		// from loading that class.
		ClassLoaderUtil.classForName("com.quatetia.ui.LoginDialogHandler");
		ClassLoaderUtil.classForName("com.quatetia.fb_login.FbLoginHandler");
		ClassLoaderUtil.classForName("com.quatetia.vip.VipHandler");
		ClassLoaderUtil.classForName("com.quatetia.netanalysis.NetAnalysisHandler");
		ClassLoaderUtil.classForName("com.quatetia.google_login.GLoginHandler");
		ClassLoaderUtil.classForName("com.quatetia.naver.NaverHandler");
		ClassLoaderUtil.classForName("com.quatetia.gpay.GpHandler");
		ClassLoaderUtil.classForName("com.quatetia.firebase.FirebaseHandler");
		ClassLoaderUtil.classForName("com.quatetia.onestore.OnestoreHandler");
		ClassLoaderUtil.classForName("com.quatetia.wallet.WalletHandler");
		ClassLoaderUtil.classForName("com.quatetia.kefu.FeedbackHandler");
		ClassLoaderUtil.classForName("com.quatetia.hw.login.HwLoginHandler");
		ClassLoaderUtil.classForName("com.quatetia.hw.pay.HwPayHandler");
		ClassLoaderUtil.classForName("com.quatetia.translation.TranslationHandler");
		ClassLoaderUtil.classForName("com.quatetia.privacy.PrivacyHandler");
		ClassLoaderUtil.classForName("com.quatetia.oppo.OppoHandler");
		ClassLoaderUtil.classForName("com.quatetia.line.LineHandler");
		ClassLoaderUtil.classForName("com.quatetia.twitter.TwitterHandler");
		ClassLoaderUtil.classForName("com.quatetia.leadcode.LeadcodeHandler");
		ClassLoaderUtil.classForName("com.quatetia.jpolicy.JPolicyHandler");
		ClassLoaderUtil.classForName("com.quatetia.fbmsg.FbMsgHandler");
		ClassLoaderUtil.classForName("com.quatetia.samsung.SamsungHandler");
		ClassLoaderUtil.classForName("com.quatetia.emulator.EmulatorHandler");
	}

	public AccountListener getAccountListener() {
		return accountListener;
	}

	public void setAccountListener(AccountListener listener) {
		accountListener = listener;
	}
	
	/**
	 * 支付
	 * @param payInfo
	 */
	public void pay(final PaymentParam payInfo) {
		// Logs the payment parameters as JSON before handing them to PaymentManager.
		Log.i("SdkLog", "paymentDefault " + payInfo.toJSON().toString());
		PaymentManager.getInstance().pay(payInfo);
	}

	/**
	 * 设置支付回调
	 * @param listener
	 */
	public void setPaymentListener(PaymentListener listener){

		try {
			// Same app check as initSdk, but on ActivityHolder's context. A false result returns
			// early and leaves the previous listener in place. A NameNotFoundException is printed
			// and the listener is still set.
			if (!AppUtils.checkApp(ActivityHolder.getContext())) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PaymentManager.getInstance().setPaymentListener(listener);
	}
	
	/**
	 * 显示登录弹窗
	 */
	public void showLoginDialog() {
		// Opens the dialog through the SDK listener's showOppoLogin, with no null check on that
		// listener.
		ModuleManager.getInstance().getSdkListener().showOppoLogin();
	}

	/**
	 * 打开个人中心窗口
	 */
	public void openAccountCenter() {
		ModuleManager.getInstance().getLifecycleCallback().openAccountCenter();
	}
	
	/**
	 * 关闭个人中心窗口
	 */
	public void closeAccountCenter() {
		ModuleManager.getInstance().getLifecycleCallback().closeAccountCenter();
	}
	
	/**
	 * 设置用户属性
	 * @param param
	 * @param eventName
	 */
	public void setUserProperties(String param, Map<String, Object> eventName) {
		// Forwards to DataManager.logEvent with the string first and the map second.
		DataManager.getInstance().logEvent(param, eventName);
	}
	
	/**
	 * @param param
	 */
	public void setChannelId(int param) {
		// Forwards the int to DataManager.trackRoleLevelUp, and nothing is stored here.
		DataManager.getInstance().trackRoleLevelUp(param);
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		// The user is cleared before either listener is notified, and each listener is skipped
		// when absent.
		DataManager.getInstance().setUser((SdkUser) null);
		if(accountListener != null)
			accountListener.didLogout();
		if (ModuleManager.getInstance().getStatusCallback() != null) {
			ModuleManager.getInstance().getStatusCallback().onLogout();
		}
	}
	
	/**
	 * 判断当前是否是登录状态
	 * @return - true 已登录
	 * @return - false 未登录
	 */
	public boolean isLoggedIn() {
		
		SdkUser user = DataManager.getInstance().getUser();
		if (user == null) {
			return false;
		}

		// A user counts as logged in only with a non-empty email or a non-empty third-party type.
		// For example, a user with an empty email and a null third type gives false.
		if (!TextUtils.isEmpty(user.getEmail())
				|| !TextUtils.isEmpty(user.getThirdType())) {
		
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 上报启动
	 */
	public void reportAppLaunch() {

		if (ModuleManager.getInstance().getPluginListener() != null) {
			ModuleManager.getInstance().getPluginListener()
						.reportAppLaunch(ActivityHolder.getActivity());
		}
		
	}
	
	/**
	 * 需要时显示政策弹窗，否则显示登录页面
	 */
	public void showPolicyOrLogin() {

		// Runs through ThreadUtil.runOnMainThread rather than directly on the calling thread.
		ThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Shows the policy only when a result handler exists, isClosePolicyHtml is not
				// "1", and the policyVersion from getValue differs from the one from read. For
				// example, "3" against "2" shows the policy, while equal values fall through to
				// the login view.
				if(ModuleManager.getInstance().getResultHandler() != null
						&& !"1".equals(ConfigStore.getValue("isClosePolicyHtml"))
						&& !ConfigStore.getValue("policyVersion")
							.equals(ConfigStore.read("policyVersion", null)))
				{
					ModuleManager.getInstance().getResultHandler().setAcknowledgement(new PolicyAcknowledgement() {
					});

					//显示政策页面
					ModuleManager.getInstance().getResultHandler().showPolicy();
				}else{
					//显示登录页面
					ModuleManager.getInstance().getSdkListener().showLogin(false,false);
					LogUtil.logLong("Show login view");
				}
			}
		});
	}
	
	/**
	 * 设置用户信息
	 * @param param
	 * @param eventName
	 */
	public void setUserInfo(String param, String eventName) {
		// Forwards both strings to DataManager.selectServer unchanged.
		DataManager.getInstance().selectServer(param, eventName);
	}
	
	/**
	 * 设置用户扩展信息
	 * @param param
	 * @param eventName
	 */
	public void setUserExtra(String param, String eventName) {
		DataManager.getInstance().createRole(param, eventName);
	}
	
	/**
	 * 设置用户扩展信息
	 * @param param
	 * @param eventName
	 * @param eventValue
	 */
	public void setUserExtraInt(String param, String eventName, int eventValue) {
		DataManager.getInstance().openServer(param, eventName, eventValue);
	}
	
	/**
	 * 统计事件
	 * @param eventName
	 * @param eventKey
	 * @param aid
	 * @param rid
	 * @param progress
	 */
	public void logEventWithValues(String eventName, String eventKey, 
			long aid, long rid, float progress) {
	
		EventLogger.logValues(eventName, eventKey, aid, rid, progress);
	}
	
	/**
	 * 统计事件
	 * @param param
	 */
	public void logEvent(String param) {
		EventLogger.logEvent(param);
	}
	
	/**
	 * 消费预注册
	 */
	public void consumePurchase() {
		
		// When ModuleManager has no InitCallback, the method only logs a message and returns.
		InitCallback callback = ModuleManager.getInstance().getInitCallback();
		if (callback == null) {
			LogUtil.logLong("消费预注册接口仅运行谷歌支付情况下调用");
			return;
		}
		
		callback.consume();
	}

}
