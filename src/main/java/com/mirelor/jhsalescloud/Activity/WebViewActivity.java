/*
 * Shows one page in a WebView, taking its title and url from router extras, with JavaScript,
 * content access and file access turned on. PDF links are wrapped in a bundled asset page. The
 * back key steps through web history before it leaves the screen.
 */
package com.mirelor.jhsalescloud.Activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.ViewModel.WebViewViewModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * Des：超级网页
 */
@Route(path = "/web/view")
public class WebViewActivity extends BaseActivity<WebViewViewModel> {
    private WebView mWebView;
    @Autowired
    String title;
    @Autowired
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Injection has to run before title and url are read below; until it runs, both are null.
        ARouter.getInstance().inject(this);
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(((v, action, extra) -> {
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                back();
            }
        }));
        titleBar.getCenterTextView().setText(title);
        mWebView = findViewById(R.id.activity_web_view_wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); //支持插件
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        boolean isPdf = url.endsWith(".pdf");
        mWebView.getSettings().setAllowFileAccessFromFileURLs(isPdf);

        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(isPdf);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                // Each link that is followed loads into this same WebView rather than leaving the
                // app, and super's result is returned.
                view.loadUrl(requestUrl);
                return super.shouldOverrideUrlLoading(view, requestUrl);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();    //证书无效时不继续加载
            }
        });
        if (isPdf) {
            // 加载pdf
            url = "file:///android_asset/index.html?" + url;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; only when there is none
        // does the default handling close the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
