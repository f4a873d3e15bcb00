/*
 * Reports ad events to the server from a background IntentService. Each static start method packs
 * the ad unit id, banner type name, network and mediation token into an intent for this service,
 * plus either tracking URLs or an adapter status. IntentService delivers each intent to
 * onHandleIntent off the main thread, where the extras are read back, checked and dispatched by
 * action to one request class. Impression and click intents then fire their tracking URLs with
 * plain HTTP requests after the server request. Server error responses and network, response or IO
 * exceptions are logged and never reach the caller.
 */
package com.privito.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.AdNetworkRequest;
import com.privito.sdk.network.AdapterStatusRequest;
import com.privito.sdk.network.MediationRequest;
import com.privito.sdk.network.NativeRequest;
import com.privito.sdk.network.NetworkException;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.response.BaseResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends impression, click, video completed and adapter status requests in background.
 */
public class CallbackService extends IntentService {

    /**
     * IntentService takes a name for its worker thread; callers start the service through the
     * static helpers below, not this constructor.
     */
    public CallbackService() {
        super("CallbackService");
    }

    public static void startImpressionService(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType bannerType,
                                              @NonNull String adNetwork, @NonNull String mediationToken, @NonNull List<String> impressionUrls) {
        // The URL list is copied into an ArrayList so it can go into the intent and be read back
        // with getStringArrayListExtra in sendUrls; later changes to the caller's list do not
        // reach the service.
        context.startService(
                buildIntent(context, CallbackService.ACTION_IMPRESSION, adUnitId, bannerType, adNetwork, mediationToken)
                        .putExtra(EXTRA_URLS, new ArrayList<>(impressionUrls))
        );
    }

    public static void startClickService(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType bannerType,
                                         @NonNull String adNetwork, @NonNull String mediationToken, @NonNull List<String> clickUrls) {
        context.startService(
                buildIntent(context, CallbackService.ACTION_CLICK, adUnitId, bannerType, adNetwork, mediationToken)
                        .putExtra(EXTRA_URLS, new ArrayList<>(clickUrls))
        );
    }

    /**
     * Carries only the common extras, so onHandleIntent sends the server request without any
     * tracking URLs.
     */
    public static void startVideoCompletedService(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType bannerType,
                                                  @NonNull String adNetwork, @NonNull String mediationToken) {
        context.startService(
                buildIntent(context, CallbackService.ACTION_VIDEO_COMPLETED, adUnitId, bannerType, adNetwork, mediationToken)
        );
    }

    /**
     * The status travels as its enum name and is rebuilt by AdapterStatus.parse; if parse gives
     * null, the intent ends without any request.
     */
    public static void startExternalNetworkService(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType bannerType,
                                                   @NonNull String adNetwork, @NonNull String mediationToken, @NonNull AdapterStatus status) {
        context.startService(
                buildIntent(context, CallbackService.ACTION_EXTERNAL_NETWORK, adUnitId, bannerType, adNetwork, mediationToken)
                        .putExtra(EXTRA_STATUS, status.name())
        );
    }

    /**
     * These actions select the request branch in onHandleIntent; an intent whose action matches
     * none of them passes validation but sends nothing.
     */
    private static final String ACTION_IMPRESSION = "com.privito.sdk.action.IMPRESSION";
    private static final String ACTION_CLICK = "com.privito.sdk.action.CLICK";
    private static final String ACTION_VIDEO_COMPLETED = "com.privito.sdk.action.VIDEO_COMPLETED";
    private static final String ACTION_EXTERNAL_NETWORK = "com.privito.sdk.action.EXTERNAL_NETWORK";

    private static final String EXTRA_UNIT_ID = "com.privito.sdk.extra.UNIT_ID";
    private static final String EXTRA_BANNER_TYPE = "com.privito.sdk.extra.BANNER_TYPE";
    private static final String EXTRA_NETWORK_ID = "com.privito.sdk.extra.NETWORK_ID";
    private static final String EXTRA_MEDIATION_TOKEN = "com.privito.sdk.extra.MEDIATION_TOKEN";
    private static final String EXTRA_STATUS = "com.privito.sdk.extra.STATUS";
    private static final String EXTRA_URLS = "com.privito.sdk.extra.URLS";

    /**
     * The banner type travels as its name() and is rebuilt by BannerType.parse in onHandleIntent;
     * all four extras must be present and non-empty there or the intent is ignored.
     */
    @NonNull
    private static Intent buildIntent(@NonNull Context context,
                                      @NonNull String action,
                                      @NonNull String adUnitId,
                                      @NonNull BannerType bannerType,
                                      @NonNull String adNetwork,
                                      @NonNull String mediationToken) {
        return createIntent(context, action)
                .putExtra(EXTRA_UNIT_ID, adUnitId)
                .putExtra(EXTRA_BANNER_TYPE, bannerType.name())
                .putExtra(EXTRA_NETWORK_ID, adNetwork)
                .putExtra(EXTRA_MEDIATION_TOKEN, mediationToken);
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, @NonNull String action) {
        return new Intent(context, CallbackService.class)
                .setAction(action);
    }

    /**
     * Sends one request for each non-empty URL in list order, sharing one HttpClient; a missing or
     * empty list does nothing, and an IOException on one URL ends the loop, leaving the later URLs
     * unsent, and is logged by onHandleIntent.
     */
    private static void sendUrls(@NonNull Intent intent) throws IOException {
        ArrayList<String> urls = intent.getStringArrayListExtra(EXTRA_URLS);
        if (urls == null || urls.isEmpty()) {
            return;
        }

        HttpClient httpClient = new HttpClient();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                httpClient.execute(
                        new HttpRequest.Builder()
                                .setUrl(url)
                                .build()
                );
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        try {
            String adUnitId = intent.getStringExtra(EXTRA_UNIT_ID);
            BannerType bannerType = BannerType.parse(intent.getStringExtra(EXTRA_BANNER_TYPE));
            String adNetwork = intent.getStringExtra(EXTRA_NETWORK_ID);
            String mediationToken = intent.getStringExtra(EXTRA_MEDIATION_TOKEN);

            // Intents missing any common extra, or whose banner type parse returns null, are
            // dropped without logging.
            if (TextUtils.isEmpty(adUnitId) || bannerType == null || TextUtils.isEmpty(adNetwork)
                    || TextUtils.isEmpty(mediationToken)) {
                return;
            }

            BaseResponse response = null;
            // The server request runs before the tracking URLs, so if it throws, the URLs are not
            // requested.
            if (ACTION_IMPRESSION.equals(action)) {
                response = new MediationRequest(adUnitId, bannerType, adNetwork, mediationToken).send(this);
                sendUrls(intent);
            } else if (ACTION_CLICK.equals(action)) {
                // Argument order differs from MediationRequest: mediation token comes before
                // network here.
                response = new AdNetworkRequest(adUnitId, bannerType, mediationToken, adNetwork).send(this);
                sendUrls(intent);
            } else if (ACTION_VIDEO_COMPLETED.equals(action)) {
                response = new NativeRequest(adUnitId, bannerType, mediationToken, adNetwork).send(this);
            } else if (ACTION_EXTERNAL_NETWORK.equals(action)) {
                AdapterStatus status = AdapterStatus.parse(intent.getStringExtra(EXTRA_STATUS));
                if (status != null) {
                    response = new AdapterStatusRequest(adUnitId, bannerType, mediationToken, adNetwork, status).send(this);
                }
            }

            // Only an explicit ERROR status is logged; a null response, as for an unknown action
            // or an unparsable status, is skipped.
            if (response != null && response.getStatus() == ResponseStatus.ERROR) {
                PrivitoLogger.error("Error response received from server with message: " + response.getMessage());
            }

        } catch (NetworkException | ResponseException | IOException e) {
            // Failures are only logged; nothing here retries or reports them back.
            PrivitoLogger.error("Failed to send network request", e);
        }
    }
}
