/*
 * Pins the JSON mapping JacksonEngine applies: boolean keys named isXxx bound by field or by a
 * setIsXxx setter, unknown keys ignored, null for malformed or null input, generic envelopes read
 * through a TypeReference, and LoginResult keeping its isPassPortAccount key when written.
 */
package com.soldevel.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.Accessory;
import com.soldevel.network.entity.LoginResult;

import org.junit.Test;

public class JacksonEngineTest {

    /** Shaped like HybridPlugin's page beans: "isXxx" keys bound by a field or by setIsXxx. */
    private static class PageFlags {
        /**
         * The field name binds the key isLogout, while the setLogout setter binds logout; the
         * tests use both keys.
         */
        private boolean isLogout;
        private boolean isRefresh;

        public boolean isLogout() {
            return isLogout;
        }

        public void setLogout(boolean logout) {
            isLogout = logout;
        }

        /**
         * isIsRefresh and setIsRefresh give the property name isRefresh, so that key binds through
         * the accessors.
         */
        public boolean isIsRefresh() {
            return isRefresh;
        }

        public void setIsRefresh(boolean refresh) {
            isRefresh = refresh;
        }
    }

    @Test
    public void readsFieldAndSetterKeysIgnoringUnknownOnes() {
        PageFlags flags = JacksonEngine.fromJson("{\"isLogout\":true,\"isRefresh\":true,\"other\":{\"x\":1}}", PageFlags.class);
        assertTrue(flags.isLogout());
        assertTrue(flags.isIsRefresh());
        // setLogout names the property logout, so this key sets the same field.
        assertTrue(JacksonEngine.fromJson("{\"logout\":true}", PageFlags.class).isLogout());
    }

    @Test
    public void malformedOrMissingJsonGivesNull() {
        // Truncated JSON, a null string and an unfinished array all give null rather than an
        // exception.
        assertNull(JacksonEngine.fromJson("{\"jwtToken\":", LoginResult.class));
        assertNull(JacksonEngine.fromJson((String) null, LoginResult.class));
        assertNull(JacksonEngine.fromJson("[1,", new TypeReference<ApiResult<Accessory>>() {
        }));
        ApiResult<Accessory> result = JacksonEngine.fromJson("{\"code\":0,\"data\":{\"url\":\"u\",\"size\":5}}",
                new TypeReference<ApiResult<Accessory>>() {
                });
        assertEquals(5, result.data.getSize());
    }

    @Test
    public void loginResultRoundTripKeepsIsPassPortAccount() {
        // The isIsPassPortAccount getter names the property isPassPortAccount; the written JSON
        // must keep that key for the round trip to read it back.
        LoginResult login = JacksonEngine.fromJson("{\"isPassPortAccount\":true,\"jwtToken\":\"t\",\"dbid\":7}", LoginResult.class);
        assertTrue(login.isIsPassPortAccount());
        String json = JacksonEngine.toJson(login);
        assertTrue(json, json.contains("\"isPassPortAccount\":true"));
        LoginResult again = JacksonEngine.fromJson(json, LoginResult.class);
        assertTrue(again.isIsPassPortAccount());
        assertEquals("t", again.getJwtToken());
        assertEquals(7, again.getDbid());
    }
}
