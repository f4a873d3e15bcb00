package com.privito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.HandshakeStorage;
import com.privito.sdk.banner.KeyExpiry;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class CallbackServiceTest {

    private static final String UNIT = "native";

    private final Application context = RuntimeEnvironment.getApplication();
    private AdServerStub server;

    @Before
    public void setUp() throws Exception {
        forgetUnit();
        server = new AdServerStub(0);
        server.start();
        EndpointMap.setHandshakeUrl(server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        forgetUnit();
    }

    private static void forgetUnit() throws Exception {
        KeyExpiry none = new KeyExpiry.KeyExpiryBuilder(new JSONObject("{\"key\":\"\",\"ttl\":0}")).build();
        HandshakeStorage.getInstance().putAdUnitSettings(UNIT, none, null, null);
    }

    /** Runs the intent the starter sent, as the system runs a service, on the service's own thread. */
    private void runStartedService() {
        Intent intent = shadowOf(context).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(CallbackService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for a record, idling the main looper meanwhile (the device profile needs it). */
    private String await(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String record = server.awaitRecord(prefix, 10);
            if (record != null) {
                return record;
            }
        }
        throw new AssertionError("no record " + prefix + " in " + server.records());
    }

    @Test
    public void impressionIsReportedThenItsUrlsAreFetched() throws Exception {
        CallbackService.startImpressionService(context, UNIT, BannerType.NATIVE, "privito", "mt-1",
                Arrays.asList(server.baseUrl() + "/track/a/impression", "", server.baseUrl() + "/track/b/impression"));
        runStartedService();

        String report = await("impression " + UNIT + " privito mt-1 ");
        assertEquals(UNIT, new JSONObject(report.substring(report.indexOf('{')))
                .getJSONObject("adPlace").getString("id"));
        await("GET /track/b/impression");
        assertTrue(server.records().indexOf(report) < server.records().indexOf("GET /track/a/impression"));
    }

    @Test
    public void clickVideoCompletedAndClientAdStatusAreReported() throws Exception {
        CallbackService.startClickService(context, UNIT, BannerType.NATIVE, "privito", "mt-2",
                Collections.singletonList(server.baseUrl() + "/track/a/click"));
        runStartedService();
        await("click " + UNIT + " privito mt-2 ");
        await("GET /track/a/click");

        CallbackService.startVideoCompletedService(context, UNIT, BannerType.NATIVE, "privito", "mt-3");
        runStartedService();
        await("videoCompleted " + UNIT + " privito mt-3 ");

        CallbackService.startExternalNetworkService(context, UNIT, BannerType.NATIVE, "admob", "mt-4",
                AdapterStatus.EMPTY);
        runStartedService();
        await("reportClientAd " + UNIT + " admob mt-4 EMPTY ");
    }
}
