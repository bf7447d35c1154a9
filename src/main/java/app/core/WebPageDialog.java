/*
 * Shows a dialog holding a WebView whose address comes from a network request. Construction builds
 * the dialog, configures the WebView and starts the request; open then shows the dialog. The
 * request callbacks toggle a progress view, and a response with a non-empty data.url is stored as
 * pageUrl and loaded. Page scripts reach the object through the bridge named java: openBrowser and
 * uploadImages act only while the current page shares scheme, host and port with pageUrl, and an
 * upload result goes back to the page through its setUploadPath function. The back button first
 * clears a visible progress state, then steps through WebView history, then closes the dialog.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public class WebPageDialog implements HttpRequestCallback {
    private Activity hostActivity;
    private View contentView;
    private View progressView;
    private boolean loading;
    private WebView webView;
    private Dialog dialog;
    /**
     * Volatile because the bridge methods read these off the UI thread while the WebView client
     * writes currentUrl.
     */
    private volatile String pageUrl;
    private volatile String currentUrl;

    /**
     * Does nothing for a null activity; otherwise the constructor has already sent the request by
     * the time the dialog shows.
     */
    public static void open(Activity hostActivity) {
        if (hostActivity == null) {
            return;
        }
        WebPageDialog webPageDialog = new WebPageDialog(hostActivity);
        webPageDialog.showDialog();
    }

    @Override
    public void onStart(HttpRequest request) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    @Override
    public void onResponse(HttpRequest request, final JSONObject response) {
        // A response that arrives after the dialog has closed is dropped, progress handling
        // included.
        if (dialog != null && dialog.isShowing()) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();

                    // Only a data object with a non-empty url string loads a page; a missing
                    // object or an empty url just hides the progress.
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        return;
                    }

                    String url = data.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        pageUrl = url;
                        loadPage();
                    }
                }
            });
        }
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    private WebPageDialog(Activity hostActivity) {

        this.hostActivity = hostActivity;
        this.contentView = hostActivity.getLayoutInflater().inflate(ResourceIds.getLayoutId(hostActivity, "quatetia_base_view_web"), null);

        webView = (WebView) contentView.findViewById(ResourceIds.getViewId(hostActivity, "webview"));

        dialog = new Dialog(this.hostActivity, ResourceIds.getStyleId(this.hostActivity, "quatetia_dialog_custom_style"));
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        // Order matters: setupViews starts the request, so the WebView and its clients are set up
        // first.
        setupWebView();
        setupViews();

        final Window window = dialog.getWindow();
        if (window == null) {
            // Without a window the size rules are skipped, but the request is already under way.
            return;
        }
        // Landscape on Lollipop or later gets a margin and rounded corners: with a screen size of
        // 2400 by 1080, the window becomes 2200 by 980 pixels, on a transparent background with a
        // 30 px corner radius.
        if (DeviceInfo.isLandscape(contentView.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            int[] windowSize = DisplayUtils.getScreenSize(contentView.getContext());
            layoutParams.width = windowSize[0] - 200;
            layoutParams.height = windowSize[1] - 100;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            contentView.setClipToOutline(true);
            contentView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 30);
                }
            });
        } else {
            // In every other case the dialog fills the screen.
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Exposes this object's JavascriptInterface methods to page scripts as window.java.
        webView.addJavascriptInterface(this, "java");
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Only a debuggable build lets a debugger inspect the page.
            WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the progress shows, so the bridge's origin check compares
                // against the page now loading.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
                showProgress();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

    }

    private void setupViews() {
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(200);
        contentView.startAnimation(aa);

        View btnBack = contentView.findViewById(ResourceIds.getViewId(contentView.getContext(), "btnBack"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        contentView.findViewById(ResourceIds.getViewId(contentView.getContext(),"top_bar")).setVisibility(View.GONE);
        // Must be found before the request starts, since onStart shows it.
        progressView = contentView.findViewById(ResourceIds.getViewId(contentView.getContext(), "progress_view"));
        // A null request from the factory means no page is loaded and no progress appears.
        startRequest(RequestFactory.create());
    }

    /**
     * Compares scheme and host ignoring case, and port exactly; Uri.getPort gives -1 when no port
     * is written, so an explicit :443 never matches an implicit one. If either URL is unset, the
     * result is false.
     */
    private boolean isOnPageOrigin() {
        // Each volatile field is read once into a local, so a concurrent change cannot mix two
        // URLs within one check.
        String current = currentUrl;
        String page = pageUrl;
        if (current == null || page == null) {
            return false;
        }
        Uri currentUri = Uri.parse(current);
        Uri pageUri = Uri.parse(page);
        return currentUri.getScheme() != null
                && currentUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && currentUri.getHost() != null
                && currentUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && currentUri.getPort() == pageUri.getPort();
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        if (!isOnPageOrigin()) {
            LogUtil.logLong("openBrowser not available for this page");
            return;
        }
        try {
            LogUtil.logLong("Open browser with url: " + url);
            // URLUtil rejects strings that are not a recognised URL form before any intent is
            // built.
            if (!URLUtil.isValidUrl(url)) {
                LogUtil.logLong("Not an valid url");
                return;
            }
            // NEW_TASK lets the view intent start from the view's context; any failure, such as no
            // activity handling it, is only logged.
            contentView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LogUtil.logLong("Error opening browser: " + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void closeVipWindow() {
        LogUtil.logLong("JavascriptInterface: closeVipWindow");
        // Closing runs on the main thread because bridge calls arrive on another thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    @JavascriptInterface
    public void uploadImages(int maxCount) {
        if (!isOnPageOrigin()) {
            LogUtil.logLong("uploadImages not available for this page");
            return;
        }
        // Picking stops when AppUtils.isArc reports true or the config holds no uploadUrl;
        // maxCount goes to the picker as given.
        boolean isArc = AppUtils.isArc(hostActivity.getApplicationContext());
        if (isArc) {
            LogUtil.logLong("can not open gallery due to ARC");
            return;
        }

        final String uploadUrl = ConfigStore.getValue("uploadUrl");
        if (uploadUrl == null) {
            LogUtil.logLong("error upload url is null");
            return;
        }

        PickerManager.getInstance().showPicker(hostActivity, new ImagePicker.PickCallback() {
            @Override
            public void onCancel() {
                LogUtil.logLong("Cancel picking images");
            }

            @Override
            public void onPicked(String... paths) {
                // An empty pick is logged and nothing is uploaded.
                if (paths == null || paths.length < 1) {
                    LogUtil.logLong("No image selected");
                    return;
                }
                ImageUploader.upload(uploadUrl, "upload-image", new ImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String message) {
                        LogUtil.logLong("Upload image success");
                        // The success message is forwarded to the page as its upload path;
                        // failures are only logged.
                        sendUploadPath(message);
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.logLong("Upload image failure");
                    }
                }).execute(paths);
            }
        }, maxCount);
    }

    private void sendUploadPath(final String path) {
        if (webView != null) {
            // Runs one second later on the WebView's thread; a null message reaches the page as
            // the string null.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the path is passed as an escaped JS string literal
                    webView.loadUrl("javascript:setUploadPath(" + JSONObject.quote(String.valueOf(path)) + ")");
                }
            }, 1000);
        }
    }

    private void loadPage() {
        webView.loadUrl(pageUrl);
    }

    /**
     * Registers this object as listener before starting, so onStart, onResponse and onError reach
     * it.
     */
    private void startRequest(HttpRequest request) {
        if (request == null) {
            return;
        }
        request.setListener(this);
        request.start();
    }

    /**
     * loading stays true until hideProgress runs; goBack uses it to decide whether back only
     * clears the progress.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(200);
        progressView.startAnimation(aa);
        loading = true;
    }

    /**
     * loading drops at once, while the view is hidden only after the 200 ms fade.
     */
    private void hideProgress() {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(200);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressView.startAnimation(aa);
        loading = false;
    }

    /**
     * Fades to 30 % over 100 ms, then dismisses the dialog in the animation's end callback.
     */
    private void closeDialog() {
        AlphaAnimation aa2 = new AlphaAnimation(1, 0.3f);
        aa2.setDuration(100);
        aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(aa2);
    }

    /**
     * Back handling goes in this order: a loading state is only cleared, and the page keeps
     * loading; then WebView history is stepped; only with no history left does the dialog close.
     */
    private void goBack() {
        if (loading) {
            hideProgress();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            closeDialog();
        }
    }

}
