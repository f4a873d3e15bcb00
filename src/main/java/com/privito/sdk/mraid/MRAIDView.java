package com.privito.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.privito.sdk.mraid.internal.MRAIDLog;

/**
 * Shows an HTML ad in one {@link WebView} with a small mraid.js bridge. The creative's mraid calls
 * navigate to mraid://command URLs, which the view's WebViewClient turns into listener calls;
 * every other navigation after the page has loaded is a click and goes to the browser.
 */
@SuppressLint("ViewConstructor")
public class MRAIDView extends FrameLayout {

    /**
     * A minimal MRAID 2.0 object; %s is the placement type. _setState and _fire are called from
     * native code.
     */
    private static final String MRAID_JS = "(function(){"
            + "var state='loading',listeners={},expandProps={width:-1,height:-1,useCustomClose:false,isModal:true},"
            + "resizeProps={},orientationProps={allowOrientationChange:true,forceOrientation:'none'};"
            + "function call(c,a){window.location.href='mraid://'+c+(a?'?'+a:'');}"
            + "function fire(e,a){(listeners[e]||[]).slice().forEach(function(f){f.apply(null,a);});}"
            + "function size(){return{width:window.innerWidth,height:window.innerHeight};}"
            + "function position(){return{x:0,y:0,width:window.innerWidth,height:window.innerHeight};}"
            + "window.mraid={"
            + "getVersion:function(){return '2.0';},"
            + "getState:function(){return state;},"
            + "getPlacementType:function(){return '%s';},"
            + "isViewable:function(){return state=='default'||state=='expanded'||state=='resized';},"
            + "addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var l=listeners[e]||[];"
            + "if(f===undefined){l.length=0;}else if(l.indexOf(f)>=0){l.splice(l.indexOf(f),1);}},"
            + "open:function(u){call('open','url='+encodeURIComponent(u));},"
            + "close:function(){call('close');},"
            + "expand:function(){call('expand');},"
            + "resize:function(){var p=resizeProps;if(!p.width||!p.height){fire('error',['resize properties not set','resize']);return;}"
            + "call('resize','width='+(p.width|0)+'&height='+(p.height|0)+'&offsetX='+(p.offsetX|0)+'&offsetY='+(p.offsetY|0));},"
            + "useCustomClose:function(c){expandProps.useCustomClose=c;},"
            + "getExpandProperties:function(){return expandProps;},"
            + "setExpandProperties:function(p){expandProps=p;},"
            + "getResizeProperties:function(){return resizeProps;},"
            + "setResizeProperties:function(p){resizeProps=p;},"
            + "getOrientationProperties:function(){return orientationProps;},"
            + "setOrientationProperties:function(p){orientationProps=p;},"
            + "supports:function(){return false;},"
            + "getScreenSize:function(){return{width:screen.width,height:screen.height};},"
            + "getMaxSize:size,getSize:size,getDefaultPosition:position,getCurrentPosition:position,"
            + "createCalendarEvent:function(p){call('createcalendarevent','eventJSON='+encodeURIComponent(JSON.stringify(p)));},"
            + "playVideo:function(u){call('playvideo','url='+encodeURIComponent(u));},"
            + "storePicture:function(u){call('storepicture','url='+encodeURIComponent(u));},"
            + "_setState:function(s){state=s;fire('stateChange',[s]);},"
            + "_fire:fire};})();";

    /**
     * Owned by this view: created in the constructor and destroyed in destroy.
     */
    @NonNull
    private final WebView webView;

    /**
     * Receives load, close, expand and resize.
     */
    @NonNull
    private final MRAIDViewListener listener;

    /**
     * Receives open, calendar, video and picture requests, and every link followed after load.
     */
    @NonNull
    private final MRAIDNativeFeatureListener nativeFeatureListener;

    /**
     * Set when the page has first finished loading; later page loads report nothing.
     */
    private boolean loaded;

    /**
     * Starts loading the ad at once, attached or not.
     *
     * @param baseUrl        base URL of the page, may be null.
     * @param data           the ad HTML.
     * @param isInterstitial chooses the placement type the creative sees: "interstitial" or "inline".
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MRAIDView(@NonNull Context context, @Nullable String baseUrl, @NonNull String data,
                     @NonNull MRAIDViewListener listener, @NonNull MRAIDNativeFeatureListener nativeFeatureListener,
                     boolean isInterstitial) {
        // The WebView gets the same context, so onPause can check whether an Activity context is
        // finishing.
        super(context);
        this.listener = listener;
        this.nativeFeatureListener = nativeFeatureListener;
        webView = new WebView(context);
        // mraid.js and the creative both need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MRAIDWebViewClient());
        // Fills this frame, so the ad takes the size the parent gives the MRAIDView.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The placement type is the only format argument. MRAID_JS must contain no other % sign,
        // because String.format would read it as a format specifier.
        String mraidJs = String.format(MRAID_JS, isInterstitial ? "interstitial" : "inline");
        // The bridge script comes first in the page, so window.mraid exists before any creative
        // script runs. The base URL may be null.
        webView.loadDataWithBaseURL(baseUrl, "<script>" + mraidJs + "</script>" + data, "text/html", "UTF-8", null);
    }

    /**
     * Forwards the host's resume to the WebView.
     */
    public void onResume() {
        WebViewUtils.onResume(webView);
    }

    public void onPause() {
        // A context that is not an Activity counts as not finishing.
        WebViewUtils.onPause(webView, getContext() instanceof Activity && ((Activity) getContext()).isFinishing());
    }

    /**
     * The view is detached from this layout before it is stopped and destroyed. This MRAIDView
     * cannot load again afterwards.
     */
    public void destroy() {
        removeView(webView);
        webView.stopLoading();
        webView.destroy();
    }

    private void injectJavaScript(@NonNull String js) {
        // Runs the script in the loaded page; calls are made only after the page has finished
        // loading.
        webView.loadUrl("javascript:" + js);
    }

    /**
     * Runs an mraid://command URL sent by mraid.js.
     */
    private void handleCommand(@NonNull Uri uri) {
        MRAIDLog.d("handleCommand", uri.toString());
        // valueOf turns a missing host into the string "null", which falls through to the
        // unknown-command branch rather than reaching the switch as null.
        String command = String.valueOf(uri.getHost());
        switch (command) {
            case "open":
                // getQueryParameter decodes the encodeURIComponent encoding that mraid.js applied.
                nativeFeatureListener.mraidNativeFeatureOpenBrowser(uri.getQueryParameter("url"));
                break;
            case "close":
                listener.mraidViewClose(this);
                break;
            case "expand":
                listener.mraidViewExpand(this);
                break;
            case "resize":
                // mraid.js sends this only when width and height are set and non-zero, with all
                // four values truncated to ints by |0. For example, resize properties
                // {width:320,height:50} arrive as width=320&height=50&offsetX=0&offsetY=0.
                if (!listener.mraidViewResize(this, intParameter(uri, "width"), intParameter(uri, "height"),
                        intParameter(uri, "offsetX"), intParameter(uri, "offsetY"))) {
                    // A refusal fires the page's 'error' listeners with a message and the action
                    // name.
                    injectJavaScript("mraid._fire('error',['resize refused','resize']);");
                }
                break;
            case "createcalendarevent":
                nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON"));
                break;
            case "playvideo":
                nativeFeatureListener.mraidNativeFeaturePlayVideo(uri.getQueryParameter("url"));
                break;
            case "storepicture":
                nativeFeatureListener.mraidNativeFeatureStorePicture(uri.getQueryParameter("url"));
                break;
            default:
                MRAIDLog.w("handleCommand", "Unknown command " + command);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing or non-numeric value; mraid.js
     * sends all four values.
     */
    private static int intParameter(@NonNull Uri uri, @NonNull String name) {
        return Integer.parseInt(uri.getQueryParameter(name));
    }

    /**
     * An inner class, because it reads and sets the view's loaded flag and calls its listeners.
     */
    private class MRAIDWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Later page loads in the same WebView do not fire 'ready' again or report a second
            // load.
            if (loaded) return;
            loaded = true;
            // The state is set before 'ready' fires, so listeners that run on 'ready' already see
            // isViewable return true.
            injectJavaScript("mraid._setState('default');mraid._fire('ready',[]);");
            listener.mraidViewLoaded(MRAIDView.this);
        }

        /**
         * Keeps mraid commands, and every link followed once the ad has loaded, out of the
         * WebView; a link opens the browser.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("mraid".equals(uri.getScheme())) {
                handleCommand(uri);
                return true;
            }
            // Before the first load finishes, navigation stays inside the WebView.
            if (!loaded) return false;
            // After load, a navigation counts as a click: it goes to the listener, and returning
            // true keeps the WebView on the ad.
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
            return true;
        }
    }
}
