/*
 * Hosts the Unity game activity and connects it to a platform SDK, device features and a
 * resource-download library. Unity calls the public methods by name, and most of them forward to
 * the SDKInterface in sdkInstance, which onCreate creates and initialises; each forward is skipped
 * while that field is null. Results go back to Unity through SendMessage, which wraps a message
 * name and a JSON payload. SDK result codes, gallery picks, photos, record-permission status and
 * back-key UI closes all return this way. Lifecycle callbacks call the superclass first and then
 * relay to the SDK, and the battery receiver registered in onCreate is unregistered in onDestroy.
 */
package com.prirotia.twgp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.galtenor.lebian.IQueryUpdateCallback;
import com.galtenor.lebian.LebianSdk;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Platform SDK adapter, set once in onCreate; every forwarding method and lifecycle relay
     * checks it for null before use, so calls that arrive before onCreate do nothing.
     */
    private SDKInterface sdkInstance;

    /**
     * Registered in onCreate through RegisterReceiver and unregistered in onDestroy;
     * GetBatteryValue asks it to send its battery message on demand.
     */
    private BatteryReceiver batteryReceiver;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main thread;
     * GetScreenAdapationInfo depends on that.
     */
    private Handler handler;

    //点击打开相册的请求码
    private static final int CODE_OPEN_GALLERY = 101;
    //点击拍照的请求码
    private static final int CODE_TAKE_PHOTO = 102;

    private String recordingPath;
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Created in onCreate only when openToast is true; showTip checks both before showing
     * anything.
     */
    private Toast mToast;
    private boolean openToast = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before GetScreenAdapationInfo is called a few steps later,
        // because that method posts through it.
        handler = new Handler();
        // The signing key hash is only logged; the returned string is not kept.
        getSignatureHash();

        if (openToast) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        sdkInstance = getSDKInstance();
        // The result callback is attached before init and onCreate are called on the SDK, so it is
        // in place for any results those calls produce.
        setResultCallback();
        if (sdkInstance != null) {
            sdkInstance.init(this.getApplication(), this, this);
            sdkInstance.onCreate(savedInstanceState);
        }

        // Paired with unregisterReceiver in onDestroy.
        RegisterReceiver();

        GetScreenAdapationInfo("");//启动屏幕适配

        closeDownload("");

        //如果有底部NavBar就隐藏掉
        if (hasNavBar(this)) {
            hideBottomUIMenu();
        }
    }

    /**
     * 得到应用签名的SHA1值
     */
    private String getSignatureHash() {
        // Digests each signing certificate with SHA-1 and Base64-encodes it; Base64.DEFAULT
        // appends a line break to the text. With several signatures only the last encoding is
        // returned, and an Exception returns whatever was built so far, which may be an empty
        // string.
        PackageManager manager = getPackageManager();
        String sign = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            for (Signature signature : signatures) {
                // 此处只进行SHA1校验
                MessageDigest m = MessageDigest.getInstance("SHA");
                m.update(signature.toByteArray());
                byte[] bytes = m.digest();
                sign = Base64.encodeToString(bytes, Base64.DEFAULT);
                Log.e("KeyHash:", sign);
            }
        } catch (Exception e) {
            return sign;
        } catch (Error e) {

        }
        return sign;
    }

    //Get Platform Object
    private SDKInterface getSDKInstance() {
        //实例化算乐SDK
        return new QuatetiaGoogleSDK();
    }

    private void setResultCallback() {
        if (sdkInstance != null) {
            // Maps SDK result codes to Unity messages: 1 is init, 3 login, 5 account switch and 7
            // logout, and each forwards its data through SendMessage. Code 12 ends the process
            // through exitGame, and every other code is ignored.
            sdkInstance.setResultCallback(new SDKResult() {
                @Override
                public void onResult(int result, JSONObject data) {
                    System.out.println("setResultCallback" + result);
                    switch (result) {
                        //初始化
                        case 1:
                            SendMessage("INIT_CALLBACK", data);
                            break;
                        //登录
                        case 3:
                            SendMessage("LOGIN_CALLBACK", data);
                            break;
                        //切换
                        case 5:
                            SendMessage("SWITCH_ACCOUNT_CALLBACK", data);
                            break;
                        //注销
                        case 7:
                            SendMessage("LOGOUT_CALLBACK", data);
                            break;
                        //退出
                        case 12:
                            exitGame();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    ///登陆
    public void Login(String msg) {
        if (sdkInstance != null) {
            sdkInstance.login();
        }
        // Screen adaptation runs again after the login request, even when there is no SDK.
        GetScreenAdapationInfo("");//启动屏幕适配
    }

    //开始屏幕适配
    private void StartScreenAdapation() {
        ScreenAdaptation.StartScreenAdapation(this, this);
    }

    //获取屏幕适配信息
    public void GetScreenAdapationInfo(String msg) {
        // The worker thread only posts to handler, so StartScreenAdapation still runs on the main
        // thread. The msg argument is ignored, and handler must already be set by onCreate.
        new Thread() {
            public void run() {
                Runnable r = new Runnable() {
                    public void run() {
                        StartScreenAdapation();//开始屏幕适配
                    }
                };
                handler.post(r);
            }
        }.start();
    }

    ///注销
    public void Logout(String msg) {
        if (sdkInstance != null) {
            sdkInstance.logout();
        }
        // Clearing the tracked UIs means the next back press no longer sends CLOSE_UI for views
        // from the logged-out session.
        CloseGameViewManager.getInstance().ClearAll();//清理关闭UI信息
    }

    ///支付
    public void Pay(String json_info) {
        if (sdkInstance != null) {
            sdkInstance.pay(json_info);
        }
    }

    ///获得屏幕亮度
    public float GetScreenBrightnessN() {
        // Returns the window's brightness override: -1 (BRIGHTNESS_OVERRIDE_NONE) when none is
        // set, otherwise a value from 0 to 1.
        return getWindow().getAttributes().screenBrightness;
    }

    ///设置屏幕亮度
    public void SetScreenBrightnessN(final float brightness) {
        //必须放在主线程中
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获得窗口属性
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Passing -1 hands brightness back to the system setting.
                lp.screenBrightness = brightness;
                //保存属性给窗口
                getWindow().setAttributes(lp);
            }
        });
    }

    //获取包配置字符串
    public String GetPkgConfigString(String key) {
        // Looks up a string resource by name at run time. getIdentifier returns 0 for an unknown
        // name, so a key with no matching string resource returns "".
        int resId = getResources().getIdentifier(key, "string", getPackageName());
        if (resId > 0) {
            return getResources().getString(resId);
        }
        return "";
    }

    ///创角上传信息
    public void SendCreateRoleMsg(String json_role_info) {
        // This forwarder and the role, unzip, update-check, server and load-error forwarders below
        // pass their arguments through unchanged.
        if (sdkInstance != null) {
            sdkInstance.SendCreateRoleMsg(json_role_info);
        }
    }

    ///登陆游戏上传信息
    public void SendEnterGameMsg(String json_role_info) {
        if (sdkInstance != null) {
            sdkInstance.SendEnterGameMsg(json_role_info);
        }
    }

    ///角色升级上传信息
    public void SendLevelUpdateMsg(String json_role_info) {

        if (sdkInstance != null) {
            sdkInstance.SendLevelUpdateMsg(json_role_info);
        }
    }

    ///解压资源开始
    public void UnzipResStart() {
        if (sdkInstance != null) {
            sdkInstance.UnzipResStart();
        }
    }

    ///解压资源结束
    public void UnzipResFinish() {
        if (sdkInstance != null) {
            sdkInstance.UnzipResFinish();
        }
    }

    ///检测是否更新资源开始
    public void CheckUpdateStart() {
        if (sdkInstance != null) {
            sdkInstance.CheckUpdateStart();
        }
    }

    ///检测是否更新资源结束/不需要更新
    public void CheckUpdateFinish() {
        if (sdkInstance != null) {
            sdkInstance.CheckUpdateFinish();
        }
    }

    //进入游戏界面，点击进入游戏按钮后调用
    public void ClickEnterGameButton() {
        if (sdkInstance != null) {
            sdkInstance.ClickEnterGameButton();
        }
    }

    //游戏服务器选择，切换到某一服务器时调用
    public void GameServerSelect(String json_server_info) {
        if (sdkInstance != null) {
            sdkInstance.GameServerSelect(json_server_info);
        }
    }

    //游戏资源加载出错时时调用
    public void GameResLoadingError(String json_info) {
        if (sdkInstance != null) {
            sdkInstance.GameResLoadingError(json_info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the two request codes started by OpenGallery and TakePhoto. Neither branch reads
        // resultCode, so the photo branch sends its callback whatever the camera returned.
        switch (requestCode) {
            case CODE_OPEN_GALLERY://打开相册
                try {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String imgPath = "file://" + getImagePath(uri);
                            JSONObject json = new JSONObject();
                            json.put("imagePath", imgPath);
                            SendMessage("OPEN_GALLERY_CALLBACK", json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CODE_TAKE_PHOTO: //拍照
                // This is the same fixed path TakePhoto gives the camera as its output file.
                String path = Environment.getExternalStorageDirectory() + "/temp.jpg";
                try {
                    // 获取相机返回的数据，并转换为Bitmap图片格式

                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    // decodeFile returns null when the file is missing or can't be decoded, and no
                    // DCIM copy is made in that case.
                    if (bitmap != null) {
                        SaveBitmap(bitmap);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("path", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent with the temp path even when no bitmap could be decoded.
                SendMessage("TAKE_PHOTO_CALLBACK", json);
                break;
        }
        // Every result, including the two codes handled above, is also forwarded so the SDK can
        // handle its own request codes.
        if (sdkInstance != null) {
            sdkInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onStart() {
        // After relaying onStart, this method calls onResume and onWindowFocusChanged(true)
        // itself, so the SDK's onResume runs here and again when the system resumes the activity.
        super.onStart();
        if (sdkInstance != null) {
            sdkInstance.onStart();
        }
        onResume();
        onWindowFocusChanged(true);
    }

    protected void onPause() {
        super.onPause();
        if (sdkInstance != null) {
            sdkInstance.onPause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (sdkInstance != null) {
            sdkInstance.onResume();
        }
    }

    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (sdkInstance != null) {
            sdkInstance.onNewIntent(i);
        }
    }

    protected void onStop() {
        super.onStop();
        if (sdkInstance != null) {
            sdkInstance.onStop();
        }
    }

    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so this relies on onCreate having registered batteryReceiver.
        super.onDestroy();
        if (sdkInstance != null) {
            sdkInstance.onDestroy();
        }
        // 注销电池广播
        unregisterReceiver(batteryReceiver);
    }

    protected void onRestart() {
        super.onRestart();
        if (sdkInstance != null) {
            sdkInstance.onRestart();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (sdkInstance != null) {
            sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        if (sdkInstance != null) {
            sdkInstance.onSaveInstanceState(instanceState);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (sdkInstance != null) {
            sdkInstance.onConfigurationChanged(config);
        }
    }

    public void OpenRedPack() {
        if (sdkInstance != null) {
            sdkInstance.OpenRedPack();
        }
    }

    /**
     * 重写系统键监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent straight to onBackPressed and the method returns false; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * 拦截系统back键
     */
    public void onBackPressed() {

        // While CloseGameViewManager reports a view to close, back sends CLOSE_UI with that view's
        // ID, its open type as a string and its close event name, and Unity closes the view.
        // Otherwise the SDK gets the back press first. When there is no SDK, nothing happens.
        if (CloseGameViewManager.getInstance().IsNeedCloseUI()) {
            //发送消息给Unity关闭UI
            try {
                JSONObject json = new JSONObject();
                CloseGameViewInfo closeinfo = CloseGameViewManager.getInstance().GetCloseViewInfo();
                json.put("UIViewID", closeinfo.UIViewID);
                json.put("openType", String.valueOf(closeinfo.openType));
                json.put("closeEventName", closeinfo.closeEventName);
                SendMessage("CLOSE_UI", json);
            } catch (JSONException e) {
            }
        } else//退出应用
        {
            if (sdkInstance != null) {
                if (!sdkInstance.onBackPressed()) {
                    // The exit dialog appears only when the SDK's onBackPressed returns false. Its
                    // confirm button ends the process and its cancel button only dismisses the
                    // dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getText(R.string.exit_game_title))
                            .setMessage(getResources().getText(R.string.exit_game_tip))
                            .setPositiveButton(getResources().getText(R.string.exit_game_certain), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    exitGame();
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.exit_game_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            }
        }
    }

    ///拓展功能
    public void ExtendFunc(String json_info) {
        if (sdkInstance != null) {
            System.out.print("调用ExtendFunc:" + json_info);
            sdkInstance.extendFunc(json_info);
        }
    }

    public void exitGame() {
        // Finishes the activity, then kills this process by its own pid; System.exit follows as a
        // further exit call.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());    //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        System.exit(0);
    }

    ///重启应用
    public void RestartApplication(String obj) {
        // Starts the package's launch intent with CLEAR_TOP from a worker thread, then kills the
        // process, while finish runs on the calling thread as soon as the thread starts.
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the worker thread would then throw. The obj argument is ignored.
        new Thread() {
            public void run() {
                PackageManager pManager = getBaseContext().getPackageManager();
                Intent intent = pManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        finish();

    }

    private void RegisterReceiver() {
        //注册广播
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver delivers the current
        // battery state to the receiver straight away.
        registerReceiver(batteryReceiver, filter);
    }

    public void GetBatteryValue(String msg) {
        // Null only before onCreate has registered the receiver.
        if (batteryReceiver != null) {
            batteryReceiver.SendBatteryChangeMsg();
        }
    }

    public void OpenGallery() {
        // Below API level 23 the permission comes with the install, so the gallery opens at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // SDK大于等于23（6.0以上）
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // With the permission already held, the image picker opens at once; its result
                // comes back under CODE_OPEN_GALLERY.
                Intent getImages = new Intent(Intent.ACTION_PICK, null);
                getImages.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getImages, CODE_OPEN_GALLERY);//跳转打开相册
            } else {
                // shouldShowRequestPermissionRationale is true after an earlier denial without
                // "don't ask again". In that case a dialog offers the app's system settings page
                // instead of requesting again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getText(R.string.external_storage_tips))
                            .setPositiveButton(getResources().getText(R.string.exit_game_certain), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //引导用户到设置中去进行设置
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package" URI scheme with this package name opens this
                                    // app's details page in the system settings.
                                    Uri uri = Uri.fromParts("package", getApplication().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);

                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.exit_game_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                } else {
                    // Otherwise the request goes through the QuatetiaSDK helper, and only when the
                    // SDK adapter exists. A denial does nothing, so Unity receives no gallery
                    // callback.
                    if (sdkInstance != null) {
                        QuatetiaSDK.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Intent getImages = new Intent(Intent.ACTION_PICK, null);
                                getImages.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(getImages, CODE_OPEN_GALLERY);//跳转打开相册
                            }

                            @Override
                            public void onPermissionDenied() {
                            }
                        });
                    }
                }
            }
        } else {
            // Below API 23 the storage permission is granted at install, so no check is needed.
            Intent getImages = new Intent(Intent.ACTION_PICK, null);
            getImages.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(getImages, CODE_OPEN_GALLERY);//跳转打开相册
        }
    }

    public void TakePhoto() {
        // The camera writes temp.jpg, which onActivityResult reads for CODE_TAKE_PHOTO.
        File photo = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        // The FileProvider authority is the package name plus ".fileprovider" and must match a
        // provider declared for this app. getUriForFile throws IllegalArgumentException when the
        // file lies outside the provider's configured paths.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        // The write grant lets the camera app write through the content URI without holding its
        // own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CODE_TAKE_PHOTO);
    }

    /**
     * 获取图片路径
     */
    private String getImagePath(Uri uri) {
        // Returns null for a null URI, an unknown scheme or a content URI without a DATA column or
        // rows; scheme-less URIs are treated as file paths, and content URIs read the DATA column
        // of the first row.
        String path = null;
        if (uri == null) {
            return path;
        }
        String scheme = uri.getScheme();
        // A scheme-less URI such as "/sdcard/a.jpg" returns its path unchanged.
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] proj = new String[]{MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        System.out.println("**path:" + path);
        return path;
    }

    /**
     * 保存图片到本地
     */
    public void SaveBitmap(Bitmap bmp) throws IOException {
        // Writes the bitmap as a quality-100 JPEG into DCIM under the external storage root, named
        // by System.currentTimeMillis() plus ".jpg".
        FileOutputStream out = null;
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        try {
            File file = new File(path);
            if (!file.exists()) {
                // The mkdirs result is not checked. If the folder can't be created,
                // FileOutputStream throws FileNotFoundException and the method returns without
                // writing.
                file.mkdirs();
            }

            String fileName = System.currentTimeMillis() + ".jpg";
            out = new FileOutputStream(path + "/" + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // compress writes the whole image to the open stream before flush and close, which run in
        // separate try blocks so that a failed flush still closes the stream.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取录音权限状态并回传给Unity
    public void GetRecordPermission(String msg) {
        // Sends status as PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) in string form, for
        // example "0" when recording is allowed.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        JSONObject json = new JSONObject();
        try {
            json.put("status", String.valueOf(permission));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessage("GetRecordPermission", json);
    }

    public void BindXingeAccount(String msg) {
    }

    public void StartRecording(String json_info) {
    }

    public void CancelRecord(String msg) {
    }

    public void StopRecord(String msg) {
    }

    //unity回调消息
    public static void SendMessage(String msgName, JSONObject json) {
        // Builds {"msgName": name, "data": json} and delivers it to the "CallFromNative" method of
        // the Unity GameObject "DST". For example, SendMessage("LOGIN_CALLBACK", {"k":1}) sends
        // {"msgName":"LOGIN_CALLBACK","data":{"k":1}}. With a null json, JSONObject.put removes
        // the key, so "data" is absent.
        JSONObject msg = new JSONObject();
        try {
            msg.put("msgName", msgName);
            msg.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("SendMessage" + msg.toString());
        // The method is static and so can also be called from classes other than this activity.
        UnityPlayer.UnitySendMessage("DST", "CallFromNative", msg.toString());
    }

    //获取版本号
    public static int getPackageCode(Context content) {
        // Returns the manifest versionCode, or 0 when the package lookup fails.
        PackageManager manager = content.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(content.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getPackageName_static(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // On success this is the same name as context.getPackageName(); the lookup failing
            // gives "".
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getVersionName_static(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest declares none; a failed lookup gives "".
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getVersionName() {
        return getVersionName_static(this);
    }

    public String getPlatformId()
    {
        // These getters return fixed values and read nothing from resources or the manifest.
        return "46";
    }

    public String getGamePkg()
    {
        // Hard-coded rather than read from getPackageName, so it stays the same even if the
        // application ID changes.
        return "com.prirotia.twgp";
    }

    public String getChannelId()
    {
        return "1";
    }

    public String getUsingAPIAddress()
    {
        return "api.gameserver.example";
    }

    private void showTip(final String str) {
        // Does nothing unless openToast was true when onCreate ran, because only then does mToast
        // exist.
        if (mToast != null && openToast) {
            mToast.setText(str);
            mToast.show();
        }
    }

    public int getVersionCode() {
        // Returns the same value as getPackageCode(this), including 0 when the lookup fails.
        int currentVersionCode = 0;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    public void openApplicationMarket(String str) {
        try {
            Intent intent = new Intent();
            String storePackage = "com.android.vending";
            String appPackage = "com.prirotia.twgp";
            intent.setPackage(storePackage);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // When the first start throws, str is opened as a URI with ACTION_VIEW; when that
            // throws too, nothing opens.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    ///打开UI
    public void OpenUI(String UIViewID, int openType, String closeEventName) {
        // Registers a view so the back key sends CLOSE_UI for it instead of offering the exit
        // dialog.
        CloseGameViewManager.getInstance().AddCloseViewReq(UIViewID, openType, closeEventName);
    }

    ///关闭UI
    public void CloseUI(String UIViewID) {
        // Drops the view by its ID so back no longer targets it.
        CloseGameViewManager.getInstance().RemoveCloseViewInfo(UIViewID);
    }

    public void openDownload(String s) {
        Log.d("lebian", "openDownload");
        LebianSdk.openDownload(this);
    }

    public void closeDownload(String s) {
        Log.d("lebian", "closeDownload");
        // Also called from onCreate, so the library's download is closed at startup until
        // openDownload is called.
        LebianSdk.closeDownload(this);
    }

    public void queryUpdate(String s) {
        IQueryUpdateCallback callback = new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                Log.d("lebian", "onUpdateResult=" + result);
            }
        };
        Log.d("lebian", "queryUpdate");
        // The update result is only logged and is not passed on to Unity; the third argument is
        // null.
        LebianSdk.queryUpdate(this, callback, null);
    }

    public void twiceLoad(String s) {
        Log.d("lebian", "twiceLoad");
        LebianSdk.twiceLoad(this);
    }

    public void downloadFullRes(String s) {
        Log.d("lebian", "isSmallPkg");
        // Starts the full resource download only for a small package whose download hasn't
        // finished, so calls after completion do nothing.
        if (LebianSdk.isSmallPkg(this)) {
            Log.d("lebian", "isDownloadFinished");
            if (!LebianSdk.isDownloadFinished(this)) {
                Log.d("lebian", "downloadFullRes");
                LebianSdk.downloadFullRes(this);
            }
        }
    }


    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Reads the framework's config_showNavigationBar, whose identifier is 0 when it doesn't
        // exist. The qemu.hw.mainkeys property overrides it: "1" means hardware keys and no bar,
        // "0" forces a bar, and any other value, including null, keeps the resource value.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the resource, a device with no permanent menu key is taken to have a
            // navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is a hidden framework class, so it is reached through
                // reflection. Any Throwable leaves null, and below KITKAT no lookup is made at
                // all.
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }


}
