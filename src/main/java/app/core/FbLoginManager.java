/*
 * Wraps the Facebook SDK for login and app event logging behind one lazily created instance. init
 * must run first: it sets the application id, initializes the SDK and creates the event logger
 * that logEvent uses. logInWithCallback registers a FacebookCallback on the shared CallbackManager
 * and then opens UtilActivity with the Facebook login action. The outcome reaches that callback
 * through onActivityResult, which passes the activity result to the same CallbackManager.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.util.UtilActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FbLoginManager {

	private CallbackManager callbackManager;
	private AppEventsLogger eventLogger;

	static class SingletonHolder {
		/**
		 * Built when SingletonHolder is first touched, so getInstance creates the instance lazily
		 * and class loading keeps it to one instance.
		 */
		private static final FbLoginManager instance = new FbLoginManager();
	}
	/**
	 * Action name put under "action_key" in the Intent that starts UtilActivity for login.
	 */
	public static final String FB_LOGIN_ACTION = UtilActivity.ActivityAction.FBLogin.name();

	public static FbLoginManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * facebook登录
	 */
	public void logIn(Activity activity) {
		
		//登录时请求公共配置文件和电子邮件权限。
		LoginManager.getInstance().logInWithReadPermissions(activity,Arrays.asList("public_profile","email"));
	}

	public void logInWithCallback(Activity activity, final FbLoginCallback callback) {

		// When the SDK is not initialized or has no application id, only a log line is written and
		// the callback is never invoked.
		if (!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId() == null 
				|| FacebookSdk.getApplicationId().length() == 0) {
			
			Log.e("Facebook SDK", "FacebookSdk.isInitialized() is not initialized");
		} else {
			
			// Logs out any current session first, so the new login does not reuse the previous
			// access token.
			LoginManager.getInstance().logOut();
			// Uses the CallbackManager from getCallbackManager, the same one that onActivityResult
			// feeds.
			LoginManager.getInstance().registerCallback(getCallbackManager(),
					new FacebookCallback<LoginResult>() {
				
						@Override
						public void onSuccess(LoginResult result) {
							handleLoginResult(result);
						}

						public void handleLoginResult(LoginResult result) {
							// Hands the caller the token string and the user id of the new access
							// token.
							callback.onLoginSuccess(
								result.getAccessToken().getToken(),
								result.getAccessToken().getUserId());
						}

						@Override
						public void onCancel() {
							callback.onLoginCancel();
							Log.e("Facebook SDK", "User cancel");
						}

						@Override
						public void onError(FacebookException exception) {
							callback.onLoginError(exception.getMessage());
						}
						
					});
			
			// This method returns right after starting UtilActivity and does not wait for the
			// login.
			Intent intent = new Intent(activity, UtilActivity.class);
			intent.putExtra("action_key", FB_LOGIN_ACTION);
			activity.startActivity(intent);
		}
	}

	/**
	 * 将onActivityResult的结果交给CallbackManager处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getCallbackManager() == null) {
			return;
		}
		// The Facebook SDK matches the request code and delivers the outcome to the registered
		// FacebookCallback.
		getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	public CallbackManager getCallbackManager() {
		
		// Created on first use and then reused, so registration and result delivery share one
		// manager.
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}

		return callbackManager;
	}

	/**
	 * fb登录结果回调
	 */
	public interface FbLoginCallback {
		public void onLoginSuccess(String accessToken, String id);

		public void onLoginCancel();

		public void onLoginError(String error);
	}
	
	/**
	 * 初始化
	 */
	public void init(Application app, String id) {

		// A null or empty id leaves both the SDK and eventLogger untouched.
		if (TextUtils.isEmpty(id)) {
			Log.e("Facebook SDK", "facebook id is not set");
			return;
		}
		
		FacebookSdk.setApplicationId(id);
		FacebookSdk.sdkInitialize(app.getApplicationContext());
		
		//活动事件统计
		AppEventsLogger.activateApp(app);
		//事件日志记录
		eventLogger = AppEventsLogger.newLogger(app.getApplicationContext());
	}
	
	/**
	 * 记录Facebook事件
	 *
	 * @param eventName - 事件名
	 * @param bundle - 事件参数
	 */
	public void logEvent(String eventName, Bundle bundle) {
		// eventLogger is assigned only in init, so init with a non-empty id must run before events
		// are logged.
		if (FacebookSdk.isInitialized() == false) {
			return;
		}
		
		//用于记录Facebook事件 
		eventLogger.logEvent(eventName, bundle);
	}
}
