package com.privito.sdk.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.utils.StreamUtils;
import com.privito.sdk.vast.model.VASTMediaFile;
import com.privito.sdk.vast.processor.DefaultMediaPicker;
import com.privito.sdk.vast.processor.VASTMediaPicker;
import com.privito.sdk.vast.util.VASTLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays a VAST video ad. The document is parsed off the UI thread (a Wrapper's VASTAdTagURI is
 * fetched and parsed in turn), a media file is chosen by the picker, and the file with an end card
 * linking to the ClickThrough URL goes to a DirectDealsPlayer, which downloads and plays it. The
 * Impression, Tracking, ClickTracking and Error URLs of every level are fetched as the events come.
 */
public class VASTPlayer {

    @NonNull
    private static final String TAG = "VASTPlayer";
    // VAST 3 error codes, given to the listener and put into the Error URLs' [ERRORCODE] macro.
    private static final int ERROR_XML_PARSING = 100;
    private static final int ERROR_WRAPPER_FETCH = 301;
    private static final int ERROR_WRAPPER_LIMIT = 302;
    private static final int ERROR_NO_AD = 303;
    private static final int ERROR_NO_MEDIA_FILE = 403;
    private static final int MAX_WRAPPERS = 5;
    private static final int TIMEOUT = 15 * 1000;

    @Nullable
    private final VASTPlayerListener listener;
    @NonNull
    private final VASTMediaPicker mediaPicker;
    @NonNull
    private final DirectDealsPlayer player;
    @NonNull
    private final TrackingListener trackingListener = new TrackingListener();
    @NonNull
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // Filled by the loading thread before it posts to the UI thread, only read afterwards.
    @NonNull
    private final List<String> impressions = new ArrayList<>();
    @NonNull
    private final List<String> errors = new ArrayList<>();
    @NonNull
    private final List<String> clickTracking = new ArrayList<>();
    @NonNull
    private final Map<String, List<String>> tracking = new HashMap<>();
    @Nullable
    private VASTMediaFile mediaFile;
    @Nullable
    private String clickThrough;

    public VASTPlayer(@NonNull Context context, boolean closeButtonEnabled, @Nullable VASTPlayerListener listener) {
        this.listener = listener;
        this.mediaPicker = new DefaultMediaPicker(context);
        this.player = new DirectDealsPlayer(context, closeButtonEnabled, trackingListener);
    }

    /**
     * Called on the UI thread with the VAST document itself; vastReady follows once the chosen
     * media file is cached, or vastError with a code.
     */
    public void loadVideo(@NonNull final String xml) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int error = load(new InputSource(new StringReader(xml)));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != 0) {
                            trackingListener.vastError(error);
                        } else {
                            player.loadVideo(mediaFile.getValue(), endCard(clickThrough));
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public void play() {
        player.play();
    }

    /**
     * Runs on the loading thread: follows Wrappers down to the InLine ad, keeping the tracking URLs
     * of each level, and picks its media file. Returns 0 when one was picked, else the error code.
     */
    private int load(@NonNull InputSource source) {
        for (int depth = 0; ; depth++) {
            final Document doc;
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            } catch (Exception e) {
                VASTLog.e(TAG, "Failed parse VAST document", e);
                return ERROR_XML_PARSING;
            }
            addTexts(impressions, doc, "Impression");
            addTexts(errors, doc, "Error");
            addTexts(clickTracking, doc, "ClickTracking");
            final NodeList events = doc.getElementsByTagName("Tracking");
            for (int i = 0; i < events.getLength(); i++) {
                final String event = ((Element) events.item(i)).getAttribute("event");
                if (!tracking.containsKey(event)) {
                    tracking.put(event, new ArrayList<String>());
                }
                tracking.get(event).add(events.item(i).getTextContent().trim());
            }
            if (doc.getElementsByTagName("InLine").getLength() > 0) {
                final List<VASTMediaFile> files = new ArrayList<>();
                final NodeList nodes = doc.getElementsByTagName("MediaFile");
                for (int i = 0; i < nodes.getLength(); i++) {
                    final Element node = (Element) nodes.item(i);
                    files.add(new VASTMediaFile(node.getTextContent().trim(), node.getAttribute("type"), node.getAttribute("delivery"),
                            toInt(node.getAttribute("width")), toInt(node.getAttribute("height")), toInt(node.getAttribute("bitrate"))));
                }
                clickThrough = firstText(doc, "ClickThrough");
                mediaFile = mediaPicker.pickVideo(files);
                return mediaFile == null ? ERROR_NO_MEDIA_FILE : 0;
            }
            final String tagUri = firstText(doc, "VASTAdTagURI");
            if (tagUri == null) {
                return ERROR_NO_AD;
            }
            if (depth == MAX_WRAPPERS) {
                return ERROR_WRAPPER_LIMIT;
            }
            try {
                source = new InputSource(new ByteArrayInputStream(get(tagUri)));
            } catch (IOException e) {
                VASTLog.e(TAG, "Failed fetch VAST wrapper tag " + tagUri, e);
                return ERROR_WRAPPER_FETCH;
            }
        }
    }

    private static void addTexts(@NonNull List<String> list, @NonNull Document doc, @NonNull String tag) {
        final NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            final String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                list.add(text);
            }
        }
    }

    @Nullable
    private static String firstText(@NonNull Document doc, @NonNull String tag) {
        final List<String> texts = new ArrayList<>();
        addTexts(texts, doc, tag);
        return texts.isEmpty() ? null : texts.get(0);
    }

    private static int toInt(@NonNull String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The page shown after the video: one link to the ClickThrough URL, which VideoBannerActivity
     * opens and reports as a click.
     */
    @NonNull
    private static String endCard(@Nullable String clickThrough) {
        return "<html><body style='margin:0;background:#000'>" + (clickThrough == null ? ""
                : "<a href='" + TextUtils.htmlEncode(clickThrough) + "' style='display:block;height:100vh;line-height:100vh;"
                + "text-align:center;color:#fff;font:24px sans-serif'>Learn more</a>") + "</body></html>";
    }

    /**
     * A GET with the player's timeouts; a status of 400 or above throws.
     */
    @NonNull
    private static byte[] get(@NonNull String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            return StreamUtils.readBytes(in);
        } finally {
            StreamUtils.closeQuietly(in);
            connection.disconnect();
        }
    }

    /**
     * Fetches the tracking URLs on a background thread; replies and failures are only logged.
     */
    @SafeVarargs
    private static void fire(@NonNull final List<String>... lists) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (List<String> urls : lists) {
                    for (String url : urls) {
                        try {
                            get(url);
                        } catch (IOException e) {
                            VASTLog.w(TAG, "Failed tracking " + url);
                        }
                    }
                }
            }
        }, TAG).start();
    }

    @NonNull
    private List<String> trackingUrls(@NonNull String event) {
        final List<String> urls = tracking.get(event);
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    /**
     * Stands between the DirectDealsPlayer and the caller's listener, firing the document's URLs
     * for each event before passing it on.
     */
    private class TrackingListener implements VASTPlayerListener {

        @Override
        public void vastReady() {
            if (listener != null) {
                listener.vastReady();
            }
        }

        @Override
        public void vastError(int errorcode) {
            // The player's own codes, 1 and 8 for loading and 7 for playback, are VAST linear errors.
            final String code = String.valueOf(errorcode == 7 ? 405 : errorcode < 100 ? 400 : errorcode);
            final List<String> urls = new ArrayList<>();
            for (String url : errors) {
                urls.add(url.replace("[ERRORCODE]", code));
            }
            fire(urls);
            if (listener != null) {
                listener.vastError(errorcode);
            }
        }

        @Override
        public void vastShow() {
            fire(impressions, trackingUrls("creativeView"), trackingUrls("start"));
            if (listener != null) {
                listener.vastShow();
            }
        }

        @Override
        public void vastClick() {
            fire(clickTracking);
            if (listener != null) {
                listener.vastClick();
            }
        }

        @Override
        public void vastComplete() {
            fire(trackingUrls("complete"));
            if (listener != null) {
                listener.vastComplete();
            }
        }

        @Override
        public void vastDismiss() {
            if (listener != null) {
                listener.vastDismiss();
            }
        }

        @Override
        public void vastClose() {
            fire(trackingUrls("close"), trackingUrls("closeLinear"));
            if (listener != null) {
                listener.vastClose();
            }
        }
    }

    /**
     * Player events, delivered on the UI thread.
     */
    public interface VASTPlayerListener {

        void vastReady();

        void vastError(int errorcode);

        void vastShow();

        void vastClick();

        void vastComplete();

        void vastDismiss();

        void vastClose();

    }

}
