/*
 * Answers a page's request to open a new window by handing the WebView a fresh WebView created
 * with the owner's activity as context.
 */
package unnamed;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class NewWindowChromeClient extends WebChromeClient {
    public final AtomPayment owner;

    public NewWindowChromeClient(AtomPayment o) {
        owner = o;
    }

    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(owner.activity);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // Sending the message returns the filled transport to the requesting WebView, and
        // returning true reports that a window was created.
        resultMsg.sendToTarget();
        return true;
    }
}
