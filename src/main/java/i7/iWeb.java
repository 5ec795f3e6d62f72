/*
 * Wraps an Android WebView as the host for a local HTML app: it sets up the settings, registers
 * the JavaScript bridge objects and installs the page, chrome and download listeners. A download
 * request flows from the download listener through a confirmation dialog, a duplicate-file check,
 * a capped worker start and the blocking downloadFile, which streams to a temp file, moves it into
 * place and opens APKs for install. The hosting Activity must forward its lifecycle, key and
 * activity-result events to the underscore-prefixed methods. Fullscreen video lives in a separate
 * container that is attached to the Activity window and torn down again on back.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import i7.util.AppLogger;
import i7.util.FileUtil;
import i7.util.IntentUtil;
import i7.util.MimeUtil;
import i7.util.NetUtil;
import i7.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * A WebView subclass whose public fields are also read and written by its helper listener, thread
 * and bridge classes, so the field values form shared state across them.
 */
public class iWeb extends WebView {
    /**
     * Static per-process result of the TV asset probe: 0 is not yet checked, 1 is TV and -1 is not
     * TV, so the asset is opened at most once until a check succeeds or fails.
     */
    private static int tvModeCache = 0;
    Context context = null;
    private String userAgent = null;
    /**
     * Reset to zero through resetRetryCount.
     */
    int retryCount = 0;
    int maxRetries = 1;
    private int newWindowMode = 0;
    /**
     * Compared with iDownFileX in startDownload; once it reaches that cap, new downloads are
     * refused with a toast instead of started.
     */
    public int iDownFile = 0;
    public int iDownFileX = 3;
    /**
     * Bytes received so far by downloads still running; each downloadFile adds per chunk and
     * subtracts its own total when it ends, under the lock on this view.
     */
    public long newDownData = 0;
    /**
     * Sum of the known Content-Length values of downloads still running; unknown lengths (-1) are
     * never added, so a progress ratio newDownData / sizeDownData can pass 1 when one of the
     * downloads has no length.
     */
    public long sizeDownData = 0;
    /**
     * Derived in initWeb from the storage path; downloadFile writes partial files here before
     * moving them.
     */
    public String TempDownDir = null;
    /**
     * Final download folder; confirmDownload only accepts file names that resolve directly inside
     * it.
     */
    public String DownDir = null;
    public String WebName = "iAppWeb";
    public app app = null;
    boolean showToast = true;
    /**
     * Controls whether toasts are shown when a download starts or is refused.
     */
    boolean pendingLoad = false;
    private boolean allowFullscreen = false;
    /**
     * Reset to 0 on every _onResume.
     */
    public int SourceViewMark = 0;
    public AppInfo appInfo = null;
    private String webCacheDir;
    private HashMap extraHeaders = new HashMap();
    public boolean isFinished = false;
    /**
     * Non-null exactly while a custom (fullscreen) view is shown; back-key handling checks it
     * first to leave fullscreen instead of navigating.
     */
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * System UI flags saved by onShowCustomViewX and restored by onHideCustomViewX.
     */
    public int originalSystemUiVisibility;
    /**
     * Pending file chooser result target; answered and cleared when _onActivityResult sees
     * fileChooserRequestCode.
     */
    ValueCallback filePathCallback = null;
    private ResourceHandler webCallback = null;
    /**
     * The single confirmation dialog; while it is non-null no other download dialog is created,
     * and clearDialog resets it.
     */
    AlertDialog dialog = null;
    /**
     * With fallbackBaseUrl, chooses the history URL passed by LoadDataWithBaseURL.
     */
    String lastBaseUrl = null;
    String fallbackBaseUrl = null;
    /**
     * Request code the file chooser launch must use so that _onActivityResult can route the result
     * back here.
     */
    int fileChooserRequestCode = 79825985;

    public iWeb(Context context) {
        super(context);
    }

    public iWeb(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Builds a full-screen view for the app in pDir, creates the optional bridge through its
     * constructor taking an iWeb, initialises it with caching and fullscreen on, and loads the
     * app's bin/web/index.htm. A bridge class that cannot be built only prints the stack trace and
     * leaves the bridge null.
     */
    public static iWeb getInstance(Activity activity, String packageName, String pDir, Class bridgeClass) {
        iWeb web = new iWeb(activity);
        // appInfo must be set before initWeb, which hands it to the app bridge and the i8.UApp
        // bridge.
        web.appInfo = new AppInfo(activity, packageName, pDir);
        web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Object javaBridge = null;
        if (bridgeClass != null) {
            try {
                javaBridge = bridgeClass.getDeclaredConstructor(iWeb.class).newInstance(web);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        web.initWeb(true, true, javaBridge, new DefaultWebCallback());
        // The millisecond timestamp query makes the start URL differ on every call, so a cached
        // copy of index.htm is not reused by URL.
        web.loadUrl("file://" + pDir + "/bin/web/index.htm?v=" + new Date().getTime());
        return web;
    }

    /**
     * Download listener: derives a file name, then shows one confirmation dialog whose accept
     * button hands url and name to DownloadConfirmListener. A request arriving while a dialog is
     * still open is dropped without a prompt.
     */
    public void DownloadListener_onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        String lowerMimeType = mimeType.toLowerCase();
        String fileName = null;
        if (contentDisposition != null) {
            fileName = StringUtil.between(contentDisposition, "filename=\"", "\"");
            if (fileName != null) {
                // Keeps only the part after the last slash or backslash, so a quoted name of
                // a/b\c.txt gives max(1, 3) + 1 = 4 and the name c.txt.
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            }
        }
        if (fileName == null) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf('?'));
            }
            fileName = StringUtil.fileNameFromUrl(url);
            // A package-archive MIME type forces an .apk extension so that downloadFile later
            // recognises the file and starts installation.
            if (lowerMimeType.equals("application/vnd.android.package-archive") && !fileName.toLowerCase().endsWith(".apk")) {
                fileName = fileName + ".apk";
            }
        }
        if (this.dialog == null) {
            this.dialog = new MaterialAlertDialogBuilder(getContext()).setTitle("是否下载文件").setMessage("确定要下载文件：" + fileName + "（" + StringUtil.formatSize(contentLength) + "）").setPositiveButton("下载", new DownloadConfirmListener(this, url, fileName)).setNegativeButton("取消", new WebDialogDismissListener(this)).setOnCancelListener(new DownloadDismissListener(this)).create();
            this.dialog.show();
        }
    }

    /**
     * Shorthand for loading HTML into this view with no base URL, so no history URL is passed
     * either.
     */
    public void LoadDataWithBaseURL(String html) {
        LoadDataWithBaseURL(this, null, html);
    }

    /**
     * Loads HTML as text/html in UTF-8 into the given view. The history URL is lastBaseUrl when
     * baseUrl differs from it, else fallbackBaseUrl when baseUrl differs from that, else null; a
     * null baseUrl always gives a null history URL.
     */
    public void LoadDataWithBaseURL(WebView webView, String baseUrl, String html) {
        String historyUrl;
        if (baseUrl != null) {
            if (!baseUrl.equals(this.lastBaseUrl)) {
                historyUrl = this.lastBaseUrl;
            } else if (!baseUrl.equals(this.fallbackBaseUrl)) {
                historyUrl = this.fallbackBaseUrl;
            } else {
                historyUrl = null;
            }
        } else {
            historyUrl = null;
        }
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", historyUrl);
    }

    /**
     * Opens an existing file: APKs go to the installer, any other file goes to an ACTION_VIEW
     * intent typed by its MIME type. A missing file does nothing, and any failure to start an
     * Activity is ignored.
     */
    public void OpenFile(File file) {
        if (file.exists()) {
            Context viewContext = getContext();
            if (file.getName().toLowerCase().endsWith(".apk")) {
                FileUtil.installApk(viewContext, file.getPath());
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            try {
                IntentUtil.setDataAndType(viewContext, intent, file, MimeUtil.mimeTypeOf(file));
                viewContext.startActivity(intent);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Routes a navigation: http(s) and file URLs load in the given view, and every other scheme is
     * handed to an ACTION_VIEW intent. It always returns true, so the caller's own navigation is
     * always suppressed.
     */
    public boolean UrlLoading(WebView webView, String url, boolean z) {
        String lowerUrl = url.toLowerCase();
        if (StringUtil.isHttpUrl(lowerUrl) || lowerUrl.startsWith("file:")) {
            // a local file opens only from a local page
            if (lowerUrl.startsWith("file:") && !String.valueOf(webView.getUrl()).toLowerCase().startsWith("file:")) {
                return true;
            }
            // Set before loadUrl so that any code checking isFinished sees the flag for the new
            // load.
            this.isFinished = true;
            webView.loadUrl(url);
        } else {
            try {
                // Launch failures such as no matching Activity are only printed, and the
                // navigation is still reported as handled.
                Intent intent = new Intent(Intent.ACTION_VIEW, IntentUtil.parseUri(getContext(), url));
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // URL the last back navigation started from; going back again from the same URL skips three entries
    private String lastUrl = null;
    /**
     * Returns false only when there is no history, letting the caller fall back to its own back
     * handling.
     */
    public boolean _Back() {
        if (canGoBack()) {
            String url = this.getUrl();
            // When back is pressed again on the very URL the previous back started from, the first
            // back did not leave that page, so three entries are skipped at once and the marker is
            // cleared.
            if (url != null && url.equals(this.lastUrl)) {
                lastUrl = null;
                goBackOrForward(-3);
            } else {
                lastUrl = url;
                goBack();
            }
            return true;
        }
        return false;
    }

    /**
     * Completes a pending file chooser with the parsed result, which is null for a cancel. The
     * callback is cleared even if delivery throws, so each request is answered at most once.
     */
    public void _onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.fileChooserRequestCode) {
            try {
                if (this.filePathCallback != null) {
                    this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.filePathCallback = null;
        }
    }

    /**
     * Static entry that accepts any object and forwards only when it really is an iWeb, so callers
     * holding an untyped reference need no cast.
     */
    public static void _onActivityResult(Object web, int requestCode, int resultCode, Intent data) {
        if (web instanceof iWeb) {
            ((iWeb) web)._onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Teardown order: detach from the parent, stop loading, disable JavaScript and clear state,
     * then destroy. Destroy comes last because the view must not be used after it, and any
     * Throwable it raises is swallowed.
     */
    public void _onDestroy() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearAnimation();
        clearView();
        removeAllViews();
        try {
            destroy();
        } catch (Throwable unused) {
        }
    }

    /**
     * Back key handler: it first leaves fullscreen, then ignores auto-repeat events, then goes
     * back with the same three-entry skip as _Back. With no history left it finishes the Activity.
     */
    public void _onKeyDown(Activity activity, KeyEvent keyEvent) {
        if (this.fullscreenContainer != null) {
            onHideCustomViewX();
        } else if (keyEvent.getRepeatCount() == 0) {
            if (canGoBack()) {
                String url = getUrl();
                if (url != null && url.equals(this.lastUrl)) {
                    lastUrl = null;
                    goBackOrForward(-3);
                } else {
                    lastUrl = url;
                    goBack();
                }
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Same back handling as _onKeyDown, but it returns a result instead of finishing the Activity.
     * It returns true after leaving fullscreen or when there is no history left, and false for
     * repeat events or after navigating back.
     */
    public boolean _onKeyDown_web3(Activity activity, KeyEvent keyEvent) {
        if (this.fullscreenContainer != null) {
            onHideCustomViewX();
            return true;
        } else if (keyEvent.getRepeatCount() != 0) {
            return false;
        } else {
            if (canGoBack()) {
                String url = getUrl();
                if (url != null && url.equals(this.lastUrl)) {
                    lastUrl = null;
                    goBackOrForward(-3);
                } else {
                    lastUrl = url;
                    goBack();
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Pairs with _onStop: JavaScript runs only while the host is resumed.
     */
    public void _onResume() {
        getSettings().setJavaScriptEnabled(true);
        this.SourceViewMark = 0;
    }

    public void _onStop() {
        getSettings().setJavaScriptEnabled(false);
    }

    /**
     * Loads the bundled start page; below Android Q (API 29) it comes from the I@!_ asset folder,
     * otherwise from the asset root.
     */
    public void app() {
        loadUrl(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "file:///android_asset/I@!_/index.htm" : "file:///android_asset/index.htm");
    }

    public int getNewWindowMode() {
        return this.newWindowMode;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * HTML skeleton with {Title}, {Title2}, {Text} and {Retry} placeholders; showErrorPage fills
     * them by plain string replacement, so the values are inserted without escaping.
     */
    final String errorPageTemplate() {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n    <meta charset=\"UTF-8\" />\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n    <title>{Title}</title>\n    <style>\n      body {\n        margin: 0;\n      }\n      html,\n      body {\n        height: 100%;\n      }\n      .div1 {\n        position: relative;\n        padding-top: 50px;\n        text-align: center;\n      }\n      .title1 {\n        padding: 3px 0 10px;\n        font-size: 20px;\n        color: #666;\n      }\n      .text2 {\n        padding: 3px 0 10px;\n        font-size: 16px;\n        color: #666;\n      }\n      .button1 {\n        min-width: 120px;\n        height: 40px;\n        line-height: 40px;\n        padding-left: 10px;\n        padding-right: 10px;\n        border: none;\n        border-radius: 4px;\n        color: #fff;\n        font-size: 16px;\n        background-color: #e6454a;\n      }\n    </style>\n</head>\n<body>\n<div class=\"div1\">\n    <p class=\"title1\">{Title2}</p>\n    <p class=\"text2\">{Text}</p>\n    <button class=\"button1\" onclick=\"{Retry}\">重新加载</button>\n</div>\n</body>\n</html>";
    }

    public void goUrl(String url) {
        Context viewContext = getContext();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (url.toLowerCase().startsWith("file://")) {
                IntentUtil.setDataAndType(viewContext, intent, new File(url.substring(7)), "text/html");
            } else {
                intent.setData(IntentUtil.parseUri(viewContext, url));
            }
            viewContext.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Convenience initialiser: with no bridge given, it tries i7.UApp through its iWeb
     * constructor, then initialises with caching and fullscreen on and an ActivityWebCallback.
     */
    public void initWeb(Object javaBridge) {
        if (javaBridge == null) {
            try {
                javaBridge = Class.forName("i7.UApp").getDeclaredConstructor(iWeb.class).newInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initWeb(true, true, javaBridge, new ActivityWebCallback(this));
    }

    /**
     * Main setup, called once per view before any page loads. The fields are filled first because
     * the app bridge and the clients built at the end read them.
     */
    public void initWeb(boolean useCache, boolean allowFullscreen, Object javaBridge, ResourceHandler resourceHandler) {
        this.webCallback = resourceHandler;
        this.allowFullscreen = allowFullscreen;
        this.context = getContext();
        this.TempDownDir = FileUtil.getStoragePath(this.context) + "/i/app/TempDefaultDownFile";
        this.DownDir = FileUtil.getStoragePath(this.context) + "/i/app/DefaultDownFile";
        this.webCacheDir = this.context.getFilesDir().getAbsolutePath() + "/V7WebCache/";
        WebSettings settings = getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // app receives this view and appInfo, which is null unless set beforehand as getInstance
        // does.
        this.app = new app(this, this.appInfo);
        // Pages reach the bridges as the globals IAPP, IAPP_Java (only when a bridge exists) and
        // IAJ.
        addJavascriptInterface(this.app, "IAPP");
        if (javaBridge != null) {
            addJavascriptInterface(javaBridge, "IAPP_Java");
        }
        try {
            // The i8.UApp bridge is optional: when the class or its (WebView, AppInfo) constructor
            // is missing, only the stack trace is printed.
            addJavascriptInterface(Class.forName("i8.UApp").getDeclaredConstructor(WebView.class, AppInfo.class).newInstance(this, this.appInfo), "IAJ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setJavaScriptEnabled(true);
        // On TV builds media may autoplay, which the injected video script relies on when it calls
        // play without a user gesture.
        if (isTV_iapp(this.context)) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setSaveFormData(true);
        // useCache chooses normal HTTP caching; false forces every resource to come from the
        // network.
        if (useCache) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        // These two let pages loaded from file URLs read other file and web origins, which the
        // local app pages loaded by getInstance and app() use.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new WebPageClient(this, resourceHandler));
        setWebChromeClient(new ChromeClient(this, resourceHandler, allowFullscreen));
        // Download requests go to DownloadListener_onDownloadStart.
        setDownloadListener(this::DownloadListener_onDownloadStart);
    }

    /**
     * Treats the build as a TV build when the asset __tv_i.app can be opened. The answer is kept
     * in a static field, so the probe runs at most once per process.
     */
    public boolean isTV_iapp(Context context) {
        if (tvModeCache == 1) {
            return true;
        }
        if (tvModeCache == -1) {
            return false;
        }
        try {
            context.getAssets().open("__tv_i.app").close();
            tvModeCache = 1;
            return true;
        } catch (Exception unused) {
            tvModeCache = -1;
            return false;
        }
    }

    /**
     * Runs a script through a javascript: URL, wrapping it in braces, so js("a=1") loads
     * javascript:{ a=1 }. No result comes back.
     */
    public void js(String script) {
        loadUrl("javascript:{ " + script + " }");
    }

    /**
     * Evaluates the script and delivers its result, as a JSON string, to callback when one is
     * given.
     */
    public void js(String script, ValueCallback callback) {
        evaluateJavascript(script, callback);
    }

    /**
     * Leaves fullscreen: it removes the container from the window, restores the saved system UI
     * flags, empties the container and then tells the page. The field is nulled before the
     * callback, so a call made from inside onCustomViewHidden finds nothing to hide.
     */
    public void onHideCustomViewX() {
        if (this.fullscreenContainer != null) {
            Context containerContext = this.fullscreenContainer.getContext();
            ((ViewGroup) this.fullscreenContainer.getParent()).removeView(this.fullscreenContainer);
            if (containerContext instanceof Activity) {
                ((Activity) containerContext).getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            }
            this.fullscreenContainer.removeAllViews();
            this.fullscreenContainer = null;
            if (this.customViewCallback != null) {
                this.customViewCallback.onCustomViewHidden();
            }
        }
    }

    /**
     * Enters fullscreen by adding a black full-window container to the Activity and placing the
     * page's view in it. A second request while one is showing is refused at once through its own
     * callback.
     */
    public void onShowCustomViewX(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        if (this.fullscreenContainer != null) {
            callback.onCustomViewHidden();
            return;
        }
        this.fullscreenContainer = new FrameLayout(activity);
        this.fullscreenContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.fullscreenContainer.setBackgroundColor(Color.BLACK);
        Window window = activity.getWindow();
        // Saved before the immersive flags are set, so onHideCustomViewX can bring back the exact
        // previous state.
        this.originalSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
        window.addContentView(this.fullscreenContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hides the status and navigation bars; immersive sticky lets them reappear briefly on a
        // swipe and hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.fullscreenContainer.addView(view);
        this.customViewCallback = callback;
    }

    // Downloads into a temporary file, then moves it to the target path; returns 0 on success, -1 on failure
    private int downloadFile(String url, String path) {
        // Runs on the calling thread and blocks until the transfer ends, so it is run from
        // DownloadThread rather than the UI thread.
        int result = 0;
        FileUtil.createDirs(path, false);
        FileUtil.createDirs(this.TempDownDir, true);
        File target = new File(path);
        // A random long gives each concurrent download its own temp file in the shared temp
        // folder.
        File tempFile = new File(this.TempDownDir + "/" + new Random().nextLong() + ".xzz");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        long contentLength = -1;
        long received = 0;
        try {
            URLConnection connection = new URL(NetUtil.normalizeUrl(url)).openConnection();
            if (connection instanceof HttpsURLConnection) {
                NetUtil.configureHttps((HttpsURLConnection) connection);
            }
            inputStream = connection.getInputStream();
            tempFile.createNewFile();
            // getContentLength is -1 when the server sends no length; then sizeDownData is left
            // untouched.
            contentLength = connection.getContentLength();
            if (contentLength != -1) {
                // Counter updates lock on this view because several download threads update the
                // same fields.
                synchronized (this) {
                    this.sizeDownData += contentLength;
                }
            }
            byte[] buffer = new byte[1024];
            outputStream = new FileOutputStream(tempFile);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                received += read;
                synchronized (this) {
                    this.newDownData += read;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed transfer removes its partial temp file, so the target path is never left
            // half-written.
            try {
                tempFile.delete();
            } catch (Exception unused) {
                e.printStackTrace();
            }
            result = -1;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (result == 0) {
            // The old file is deleted first because renameTo may fail when the target exists.
            if (target.exists()) {
                target.delete();
            }
            try {
                // When rename fails, for example across file systems, the temp file is copied to
                // the target and then deleted.
                if (!tempFile.renameTo(target)) {
                    FileUtil.copyFile(tempFile.getPath(), target.getPath(), true);
                    tempFile.delete();
                }
                // The path's extension decides installation, so a name that got .apk in
                // DownloadListener_onDownloadStart is installed here.
                if (path.toLowerCase().endsWith(".apk")) {
                    FileUtil.installApk(getContext(), path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
        }
        // Removes exactly what this download added, so the totals drop back by its share; e.g.
        // 1000 + 500 bytes in flight becomes 500 once the first ends, whether it succeeded or not.
        synchronized (this) {
            if (contentLength != -1) {
                this.sizeDownData -= contentLength;
            }
            this.newDownData -= received;
        }
        return result;
    }

    /**
     * Starts a DownloadThread for the file when fewer than iDownFileX downloads are counted,
     * otherwise only reports the refusal; a toast is shown in either case only when showToast is
     * on.
     */
    private void startDownload(String url, File file) {
        String name = file.getName();
        if (this.iDownFile < this.iDownFileX) {
            if (this.showToast) {
                Toast.makeText(getContext(), "开始下载：" + name, Toast.LENGTH_SHORT).show();
            }
            new DownloadThread(this, url, file, name).start();
            return;
        }
        if (this.showToast) {
            Toast.makeText(getContext(), "当前下载任务太多了!\n下载失败：" + name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static bridges that let the listener and thread classes call the private download methods
     * and reset fields.
     */
    static void requestDownload(iWeb web, String url, File file) {
        web.startDownload(url, file);
    }

    static int runDownload(iWeb web, String url, String path) {
        return web.downloadFile(url, path);
    }

    /**
     * Clears the retry counter and always returns 0.
     */
    static int resetRetryCount(iWeb web) {
        web.retryCount = 0;
        return 0;
    }

    /**
     * Drops the reference to the current dialog so that the next download request may open a new
     * one; it always returns null.
     */
    static AlertDialog clearDialog(iWeb web) {
        web.dialog = null;
        return null;
    }

    // Asks before downloading again when the file already exists in the download folder
    static void confirmDownload(iWeb web, String url, String fileName) {
        File file = new File(web.DownDir + "/" + fileName);
        try {
            // The name must resolve directly inside DownDir: with DownDir /s/d, ../a.txt resolves
            // to parent /s and sub/a.txt to /s/d/sub, and both return without downloading or
            // telling the user.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(new File(web.DownDir).getCanonicalFile())) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing file opens a dialog offering to download again, cancel, or open it; only
        // when no dialog is open already.
        if (file.exists()) {
            if (web.dialog == null) {
                web.dialog = new MaterialAlertDialogBuilder(web.getContext()).setTitle("文件重复").setMessage("是否要重新下载文件：" + fileName).setPositiveButton("重新下载", new FileDeleteDialogListener(web, file, url)).setNegativeButton("取消", new WebDialogDismissListener(web)).setNeutralButton("打开文件", new OpenFileListener(web, file)).setOnCancelListener(new DownloadDismissListener(web)).create();
                web.dialog.show();
            }
            return;
        }
        web.startDownload(url, file);
    }

    /**
     * Replaces the failed page with a generated error page. A known WebViewClient error code puts
     * a readable label before the description, and code -100 or any unlisted code keeps the
     * description as it is.
     */
    static void showErrorPage(iWeb web, WebView view, String url, String description, int errorCode) {
        String page;
        if (errorCode == -100) {
            // Single quotes become %27, so a URL such as a'b becomes a%27b and cannot end the
            // JavaScript string in the retry handler.
            String retry = "window.location.replace('" + url.replace("'", "%27") + "')";
            page = web.errorPageTemplate().replace("{Title}", "连接失败").replace("{Title2}", "访问失败").replace("{Retry}", retry);
        } else {
            switch (errorCode) {
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    description = "连接请求太多<br/>" + description;
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    description = "找不到资源文件<br/>" + description;
                    break;
                case WebViewClient.ERROR_FILE:
                    description = "连接文件失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_BAD_URL:
                    description = "URL错误<br/>" + description;
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    description = "SSL握手失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    description = "重定向循环<br/>" + description;
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    description = "连接超时<br/>" + description;
                    break;
                case WebViewClient.ERROR_CONNECT:
                    description = "连接失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    description = "代理身份验证失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_AUTHENTICATION:
                    description = "身份验证失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    description = "服务器或代理主机名访问失败<br/>" + description;
                    break;
                case WebViewClient.ERROR_UNKNOWN:
                    description = "连接无响应<br/>" + description;
                    break;
                default:
                    break;
            }
            String retry = "window.location.replace('" + url.replace("'", "%27") + "')";
            page = web.errorPageTemplate().replace("{Title}", "连接失败").replace("{Title2}", "访问失败").replace("{Retry}", retry);
        }
        // The description, failed URL and footer fill {Text}, joined by HTML line breaks.
        String html = page.replace("{Text}", description + "<br/>" + url + "<br/><br/>" + StringUtil.errorFooter(6));
        // The failing load is stopped before the error HTML is loaded with the failed URL as its
        // base, so the page's reload button points back to it.
        view.stopLoading();
        web.LoadDataWithBaseURL(view, url, html);
    }

    // Adds focus highlighting and tap-to-play/fullscreen handling for videos to the page
    static void injectFocusAndVideoScript(WebView view) {
        // The first part outlines the focused element, picks a style by whether it is interactive,
        // and stores the old inline values in a WeakMap to restore on focusout. The second part
        // gives every video, including ones added later through a MutationObserver on
        // document.body, a click handler. A click plays a paused video muted and then unmutes it,
        // requests fullscreen for a playing one not yet fullscreen, and pauses otherwise.
        // document.head and document.body must already exist when this runs.
        view.evaluateJavascript("(function() {\n    const focusStyles = {\n        default: {\n            outline: '2px solid #9B5DE5',\n            outlineOffset: '2px',\n            boxShadow: '0 0 12px rgba(155, 93, 229, 0.9), inset 0 0 8px rgba(155, 93, 229, 0.3)',\n            borderRadius: '2px'\n        },\n        interactive: {\n            outline: '2px solid #00F5D4',\n            outlineOffset: '1px',\n            backgroundColor: 'rgba(0, 245, 212, 0.05)',\n            boxShadow: '0 0 15px rgba(0, 245, 212, 0.8), inset 0 1px 0 rgba(255, 255, 255, 0.2)'\n        }\n    };\n    const originalStyles = new WeakMap();\n    \n    function applyFocusStyle(element) {\n        const original = {};\n        const style = element.style;\n        \n        const styles = element.matches('a, button, input, [role=\"button\"]') \n            ? focusStyles.interactive \n            : focusStyles.default;\n        \n        for (const [prop, value] of Object.entries(styles)) {\n            original[prop] = style.getPropertyValue(prop);\n            style.setProperty(prop, value, 'important');\n        }\n        \n        originalStyles.set(element, original);\n        \n        element.style.animation = 'cyber-theme-pulse 1.2s infinite';\n    }\n    \n    function removeFocusStyle(element) {\n        const original = originalStyles.get(element);\n        if (original) {\n            const style = element.style;\n            for (const [prop, value] of Object.entries(original)) {\n                if (value) {\n                    style.setProperty(prop, value);\n                } else {\n                    style.removeProperty(prop);\n                }\n            }\n            style.removeProperty('animation');\n            originalStyles.delete(element);\n        }\n    }\n    \n    const animationCSS = `\n        @keyframes cyber-theme-pulse {\n            0% { \n                box-shadow: 0 0 0 0 rgba(155, 93, 229, 0.9), \n                            inset 0 0 8px rgba(155, 93, 229, 0.3); \n            }\n            70% { \n                box-shadow: 0 0 0 8px rgba(155, 93, 229, 0),\n                            inset 0 0 10px rgba(155, 93, 229, 0.5);\n            }\n            100% { \n                box-shadow: 0 0 0 0 rgba(155, 93, 229, 0),\n                            inset 0 0 5px rgba(155, 93, 229, 0.2);\n            }\n        }\n    `;\n    \n    const style = document.createElement('style');\n    style.textContent = animationCSS;\n    document.head.appendChild(style);\n    \n    document.addEventListener('focusin', function(e) {\n        applyFocusStyle(e.target);\n    });\n    \n    document.addEventListener('focusout', function(e) {\n        removeFocusStyle(e.target);\n    });\n})();\n(function() {\n    function ControlPlay(e) {\n        e.preventDefault();\n        e.stopPropagation();\n        const video = e.target;\n        \n        const fullscreenElement =\n            document.fullscreenElement ||\n            document.webkitFullscreenElement ||\n            document.mozFullScreenElement ||\n            document.msFullscreenElement;\n        \n        if (!video.paused && fullscreenElement !== video) {\n            requestFullscreenWithCatch(video);\n            return;\n        }\n        \n        if (video.paused) {\n            const wasMuted = video.muted;\n            const originalVolume = video.volume;\n            \n            video.muted = true;\n            video.volume = 0.5;\n            \n            video.play().then(() => {\n                video.muted = false;\n            }).catch(error => {\n                video.muted = wasMuted;\n                video.volume = originalVolume;\n                video.controls = true;\n                console.error('播放失败:', error);\n            });\n            \n            if (fullscreenElement !== video) {\n                requestFullscreenWithCatch(video);\n            }\n        } else {\n            video.pause();\n        }\n    }\n    \n    function requestFullscreenWithCatch(element) {\n        try {\n            if (element.requestFullscreen) {\n                const result = element.requestFullscreen();\n                if (result && typeof result.catch === 'function') {\n                    result.catch(() => {});\n                }\n            } else if (element.webkitRequestFullscreen) {\n                const result = element.webkitRequestFullscreen();\n                if (result && typeof result.catch === 'function') {\n                    result.catch(() => {});\n                }\n            } else if (element.mozRequestFullScreen) {\n                const result = element.mozRequestFullScreen();\n                if (result && typeof result.catch === 'function') {\n                    result.catch(() => {});\n                }\n            } else if (element.msRequestFullscreen) {\n                const result = element.msRequestFullscreen();\n                if (result && typeof result.catch === 'function') {\n                    result.catch(() => {});\n                }\n            }\n        } catch (error) {\n            console.log('全屏请求失败:', error);\n        }\n    }\n    \n    function requestFullscreenSimple(element) {\n        try {\n            if (element.requestFullscreen) {\n                element.requestFullscreen();\n            } else if (element.webkitRequestFullscreen) {\n                element.webkitRequestFullscreen();\n            } else if (element.mozRequestFullScreen) {\n                element.mozRequestFullScreen();\n            } else if (element.msRequestFullscreen) {\n                element.msRequestFullscreen();\n            }\n        } catch (error) {}\n    }\n    \n    function setupVideo(video) {\n        video.removeEventListener('click', ControlPlay);\n        video.addEventListener('click', ControlPlay);\n        \n        video.setAttribute('playsinline', 'false');\n        video.setAttribute('webkit-playsinline', 'false');\n        \n        video.volume = 0.5;\n        video.muted = false;\n        \n        video.controls = true;\n        \n        video.setAttribute('data-tv-processed', 'true');\n    }\n    \n    document.querySelectorAll('video').forEach(setupVideo);\n    \n    if (typeof MutationObserver !== 'undefined') {\n        const observer = new MutationObserver(function(mutations) {\n            mutations.forEach(function(mutation) {\n                if (mutation.addedNodes.length) {\n                    mutation.addedNodes.forEach(function(node) {\n                        if (node.nodeName === 'VIDEO') {\n                            setupVideo(node);\n                        } else if (node.querySelectorAll) {\n                            node.querySelectorAll('video').forEach(setupVideo);\n                        }\n                    });\n                }\n            });\n        });\n        \n        observer.observe(document.body, {\n            childList: true,\n            subtree: true\n        });\n    }\n})();",
                null);
    }

    public void setNewWindowMode(int mode) {
        this.newWindowMode = mode;
    }

    /**
     * The value is kept so getUserAgent returns it, since the settings may report their own
     * default until a user agent is set here.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        getSettings().setUserAgentString(userAgent);
    }

    /**
     * Serves a file from the app assets with a MIME type chosen from its extension: .js, .htm,
     * .html and .css are mapped directly, and the rest go to MimeUtil. The lowercase copy is only
     * for matching; the path is opened in its original case.
     */
    final WebResourceResponse loadAssetResponse(String path) {
        String mimeType;
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith(".js")) {
            mimeType = "text/javascript";
        } else if (lowerPath.endsWith(".htm") || lowerPath.endsWith(".html")) {
            mimeType = "text/html";
        } else if (lowerPath.endsWith(".css")) {
            mimeType = "text/css";
        } else {
            mimeType = MimeUtil.mimeTypeOf(lowerPath);
        }
        try {
            // A failed open is logged and yields null instead of a response.
            return new WebResourceResponse(mimeType, "utf-8", this.context.getAssets().open(path));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log(this.context, Log.INFO, String.valueOf(e));
            return null;
        }
    }
}
