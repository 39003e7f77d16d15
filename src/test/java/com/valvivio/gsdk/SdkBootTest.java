/*
 * Checks SDK start-up through launch(). After a normal launch, LWSDK holds the expected app, game
 * and Umeng ids, DeviceInfo holds the expected device id and signing SHA-1, and the LWSDK log
 * reports that the UC init succeeded.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkBootTest extends GameTestBase {
    @Test
    public void bootDecryptsConfigFillsDeviceInfoAndInitsUc() throws Exception {
        launch();
        assertEquals("1000123", LWSDK.getAppID());
        assertEquals(1000456, LWSDK.getGameID());
        assertEquals("64a1c0de5e7f2b3a4c5d6e7f", LWSDK.getUmengAppID());
        assertEquals("cf95dc53f383f9a836fd749f3ef439cd", DeviceInfo.getDeviceID());
        assertEquals("03:8E:82:0B:87:1D:D2:24:38:B1:DE:CC:2D:63:F7:06:27:85:94:1E", DeviceInfo.getSha1Sign());
        awaitLog("uc 单机 SDK 初始化成功");
    }

    @Test
    public void ucInitFailsWithoutGameId() throws Exception {
        // Set before launch(), so the UC init that launch() triggers sees 0 instead of 1000456;
        // the log must then show failure and never success.
        LWSDK.setGameID(0);
        launch();
        awaitLog("uc 单机 SDK 初始化失败");
        assertFalse(ShadowLog.getLogsForTag("LWSDK").stream().anyMatch(log -> log.msg.equals("uc 单机 SDK 初始化成功")));
    }
}
