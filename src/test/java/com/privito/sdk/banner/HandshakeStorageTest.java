/*
 * Checks how KeyExpiry parses and ages a key, how Expiration decides do-not-disturb, and how
 * HandshakeStorage keeps a key, do-not-disturb state and positions for each unit. The storage
 * comes from getInstance, so each test uses a unit name of its own. A unit only takes a key
 * through putHandshake once putAdUnitSettings has given it settings.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privito.sdk.network.response.ResponseException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandshakeStorageTest {

    private final HandshakeStorage storage = HandshakeStorage.getInstance();

    private static KeyExpiry key(String json) throws Exception {
        // Builds a KeyExpiry from JSON; if the JSON has no ttl, build throws ResponseException.
        return new KeyExpiry.KeyExpiryBuilder(new JSONObject(json)).build();
    }

    @Test
    public void keyIsValidUntilItsTtlRunsOutOrItIsCleared() throws Exception {
        KeyExpiry live = key("{\"key\":\"k\",\"ttl\":5}");
        assertTrue(live.isValid());
        assertFalse(live.isExpired());
        // A negative ttl gives a key that has already expired.
        KeyExpiry dead = key("{\"key\":\"k\",\"ttl\":-1}");
        assertFalse(dead.isValid());
        assertTrue(dead.isExpired());
        // A key with no characters counts as expired even with a ttl of 5.
        KeyExpiry empty = key("{\"key\":\"\",\"ttl\":5}");
        assertTrue(empty.isExpired());
        // clearKey makes a key that was valid invalid.
        live.clearKey();
        assertFalse(live.isValid());
    }

    @Test(expected = ResponseException.class)
    public void keyWithoutTtlIsRejected() throws Exception {
        key("{\"key\":\"k\"}");
    }

    @Test
    public void unknownUnitHasNoHandshakeAndNoSettings() {
        // A unit that was never stored gives null, counts as expired, has no valid key and is not
        // in do-not-disturb.
        assertNull(storage.getHandshake("never-seen"));
        assertTrue(storage.isHandshakeExpired("never-seen"));
        assertFalse(storage.hasValidHandshake("never-seen"));
        assertFalse(storage.isDoNotDisturb("never-seen"));
    }

    @Test
    public void resetClearsTheKeyButKeepsDoNotDisturbAndPositions() throws Exception {
        PeriodicPositionFilter positions = new PeriodicPositionFilter.Config(new JSONObject("{\"startPositions\":[1],\"period\":3}")).build();
        storage.putAdUnitSettings("reset-unit", key("{\"key\":\"k\",\"ttl\":5}"),
                new Expiration.ExpirationBuilder(new JSONObject("{}")).build(), positions);
        assertTrue(storage.hasValidHandshake("reset-unit"));
        // Resetting drops only the key; the expiration and the positions are kept.
        storage.resetHandshake("reset-unit");
        assertFalse(storage.hasValidHandshake("reset-unit"));
        assertTrue(storage.isHandshakeExpired("reset-unit"));
        assertTrue(storage.isDoNotDisturb("reset-unit"));
        assertEquals(positions, storage.getStreamAdPositioning("reset-unit"));
        // putHandshake takes effect here because the unit still has its settings.
        storage.putHandshake("reset-unit", key("{\"key\":\"k2\",\"ttl\":5}"));
        assertEquals("k2", storage.getHandshake("reset-unit").getKey());
        assertTrue(storage.isDoNotDisturb("reset-unit"));
    }

    @Test
    public void putHandshakeIgnoresUnitsWithoutSettings() throws Exception {
        // This unit has no settings, so the key is not stored.
        storage.putHandshake("no-settings", key("{\"key\":\"k\",\"ttl\":5}"));
        assertNull(storage.getHandshake("no-settings"));
    }

    @Test
    public void doNotDisturbLastsItsMinutesOrForever() throws Exception {
        assertTrue(new Expiration.ExpirationBuilder(new JSONObject("{\"minutes\":5}")).build().isValid());
        assertTrue(new Expiration.ExpirationBuilder(new JSONObject("{}")).build().isValid());
        // A value of 0 minutes gives an expiration that is not valid.
        assertFalse(new Expiration.ExpirationBuilder(new JSONObject("{\"minutes\":0}")).build().isValid());
        // A null expiration leaves do-not-disturb off.
        storage.putAdUnitSettings("dnd-off", key("{\"key\":\"k\",\"ttl\":5}"), null, null);
        assertFalse(storage.isDoNotDisturb("dnd-off"));
    }
}
