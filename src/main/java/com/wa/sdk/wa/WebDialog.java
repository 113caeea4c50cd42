/*
 * Full-screen dialog that shows a titled web page in a WebView, with a load progress bar and a
 * close button. The constructor inflates the layout, stretches the window, wires the views and
 * registers an inset listener. showPage then sets the title, starts loading and shows the dialog.
 * Closing through the button dismisses the dialog and reports onCancel to the optional WACallback.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUiUtils;

public class WebDialog extends Dialog {

    private TextView titleView;
    private WebView webView;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private LinearLayout titleBar;

    /**
     * Optional. Only the close button uses it, and a null value just skips the onCancel report.
     */
    WACallback callback;

    public WebDialog(Context context) {
        this(context, R.style.WASdkCustomDialogTheme);
    }

    public WebDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupDialog(context);
    }

    public void setCallback(WACallback callback) {
        this.callback = callback;
    }

    private void setupDialog(Context context) {
        setContentView(R.layout.wa_sdk_layout_web_dialog);

        // The window is stretched to MATCH_PARENT in both directions after setContentView, so the
        // page fills the screen instead of wrapping the layout.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);

        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
            windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        // Insets are hooked up after initViews because applyInsets writes to titleBar, which is
        // only looked up there.
        WAUiUtils.setInsetsFullScreen(getWindow(), (left, top, right, bottom) -> {
            applyInsets(left, top, right, bottom);
        });
    }

    /**
     * A positive top inset moves the title bar down through its top margin. Side insets are used
     * only when top is 0, and then as horizontal padding. Example: insets (0, 80, 0, 0) give a
     * topMargin of 80, while (40, 0, 40, 0) give 40 px of padding on each side. The cast requires
     * the title bar's parent to be a LinearLayout.
     */
    private void applyInsets(int left, int top, int right, int bottom) {
        if (top > 0) {
            LogUtil.w(LogTags.TAG, "WebDialog", "set margin top:" + top);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            params.topMargin = top;
            titleBar.setLayoutParams(params);
        } else if (left > 0 || right > 0) {
            titleBar.setPadding(left, 0, right, 0);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.wa_titlebar);

        titleView = findViewById(R.id.wa_ghgp_title_recharge);

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //缩放操作
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);          //支持缩放，默认为true。
        settings.setBuiltInZoomControls(true);  //设置内置的缩放控件。
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible below 100 and is hidden once the page reports 100, which
                // is the max set in initViews.
                progressBar.setVisibility(newProgress < 100  ? View.VISIBLE  : View.GONE );
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is already closing when onCancel
                // is delivered.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        // progressBar is assigned after the chrome client is set. This works because
        // onProgressChanged only runs once a URL loads, and loading starts later in showPage.
        progressBar = findViewById(R.id.pb_pay_progress);
        progressBar.setMax(100);
    }

    /**
     * Convenience path that creates and shows a dialog with no callback, so closing it reports
     * nothing.
     */
    public static void showWebDialog(Context context, String title, String url) {
        WebDialog webDialog = new WebDialog(context);
        webDialog.showPage(title, url);
    }

    public void showPage(String title, String url) {
        titleView.setText(title);
        webView.loadUrl(url);
        show();
    }
}
