/*
 * A list row holder that inherits the post view lookups. On perform, it loads the given URL into
 * the row's WebView with JavaScript enabled.
 */
package holders;

import android.view.View;
import android.webkit.WebView;

import com.pririlia.wp_frontend.R;

public class CustomerAdViewHolder extends PostsViewHolder {

    public CustomerAdViewHolder(View itemView) {
        super(itemView);
    }

    public void perform(String url){
        WebView mWebView = itemView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(url);
    }
}
