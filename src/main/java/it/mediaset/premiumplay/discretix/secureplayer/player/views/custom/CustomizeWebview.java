/*
 * A FrameLayout that wraps a WebView together with reload, back, forward, browser and done
 * controls, all inflated from one layout. The navigation controls act directly on the WebView and
 * then refresh which controls are enabled. The browser and done controls only forward to the
 * optional listener. The first loadUrl call enables JavaScript and installs a WebViewClient that
 * reports link navigation and load errors to the listener. On each finished page that client marks
 * loading as done and refreshes the controls, so back and forward stay disabled until a page has
 * finished and then follow the WebView history.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

public class CustomizeWebview extends FrameLayout {

    private Context mContext;
    private WebView mWebView;
    private ImageView mReload;
    private ImageView mPreBbn;
    private ImageView mNextBtn;
    private ImageView mBrowser;
    private TextView mDoneTextView;
    /**
     * Optional callback receiver, set by a constructor or setListener. Every call site checks it
     * for null, so events are dropped when none is set.
     */
    private CustomizeWebViewInterface mListener;
    /**
     * Null until the first loadUrl call. Once it is set, loadUrl knows the settings and client are
     * already installed.
     */
    private WebViewClient mWebViewClient;
    /**
     * Set to true on the first finished page and never reset here, so after that, back and forward
     * always follow the history.
     */
    private boolean mIsLoadFinish = false;

    public CustomizeWebview(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomizeWebview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    public CustomizeWebview(Context context, CustomizeWebViewInterface listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initView();
    }

    /**
     * Initiate view
     */
    private void initView() {
        // Inflating with this as root attaches the layout's children, which is why the
        // findViewById lookups below can find them.
        inflate(mContext, R.layout.custom_web_view_layout, this);

        mWebView = (WebView) findViewById(R.id.custom_web_view);
        mReload = (ImageView) findViewById(R.id.reload_image_view);
        mPreBbn = (ImageView) findViewById(R.id.prev_image_view);
        mNextBtn = (ImageView) findViewById(R.id.next_image_view);
        mBrowser = (ImageView) findViewById(R.id.browse_image_view);
        mDoneTextView = (TextView) findViewById(R.id.done_text_view);

        mReload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mWebView.reload();
                // Refreshes button state at once. The finished-page callback refreshes it again
                // when the new page completes.
                enableControllerButton();
            }
        });

        mPreBbn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mWebView.goBack();
                enableControllerButton();
            }
        });

        mNextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mWebView.goForward();
                enableControllerButton();
            }
        });

        mBrowser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onBrowserClick();
                }
            }
        });

        mDoneTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDoneClick();
                }
            }
        });
    }

    public void setListener(CustomizeWebViewInterface listener) {
        this.mListener = listener;
    }

    /**
     * Load Url
     */
    public void loadUrl(String urlPath) {
        // JavaScript and the client are set up only on the first call; each later call goes
        // straight to loading the URL.
        if (mWebViewClient == null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            mWebViewClient = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (mListener != null) {
                        mListener.onPageLoading();
                    }
                    // The default WebViewClient result is false, so the WebView still loads the
                    // URL itself after the listener has been told.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mIsLoadFinish = true;
                    enableControllerButton();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (mListener != null) {
                        // Only the error description reaches the listener; the error code and
                        // failing URL are not passed on.
                        mListener.onError(description);
                    }
                }
            };

            mWebView.setWebViewClient(mWebViewClient);
            mWebView.loadUrl(urlPath);

        } else {
            mWebView.loadUrl(urlPath);
        }
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * Get web view setting
     */

    public WebSettings getSettings() {
        // Returns the WebView's own settings object. The first loadUrl call turns JavaScript on,
        // so a false value set here before that call is overridden.
        return mWebView.getSettings();
    }

    /**
     * Enable controller button when finish loading
     */
    private void enableControllerButton() {
        // Reload is only ever enabled here, never disabled. Before any page has finished, back and
        // forward are forced off. After that each mirrors canGoBack or canGoForward; for example,
        // on a first page with no history both end up disabled.
        if (mIsLoadFinish) {
            mReload.setEnabled(true);
            if (mWebView.canGoBack()) {
                mPreBbn.setEnabled(true);
            } else {
                mPreBbn.setEnabled(false);
            }

            if (mWebView.canGoForward()) {
                mNextBtn.setEnabled(true);
            } else {
                mNextBtn.setEnabled(false);
            }
        } else {
            mPreBbn.setEnabled(false);
            mNextBtn.setEnabled(false);
        }
    }

    public interface CustomizeWebViewInterface {
        public void onError(String description);

        public void onBrowserClick();

        public void onDoneClick();

        public void onPageLoading();
    }
}
