package com.valvivio.gsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.InitParam;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdModule;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game started as a phone starts it: Robolectric creates LWApplication from the manifest, the
 * game's activity initialises the SDK and the ad module, then logs in against the game server
 * stand-in. Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /** The certificate that the example APK is signed with; stubs/gameserver/server.json knows its SHA-1. */
    public static final String SIGNATURE = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /** The game's side: LWSDK.init before super.onCreate, so that LWApplication registers the UC receiver for it. */
    public static class GameActivity extends Activity {
        public static InitParam param;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            LWSDK.init(param, this);
            super.onCreate(savedInstanceState);
            AdModule.init(new AdInitParam(), this);
        }
    }

    /** The host's side: what a phone has and Robolectric lacks, an ANDROID_ID and a signed APK. */
    public static void prepareDevice(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(SIGNATURE)};
    }

    public static InitParam initParam(String host) {
        InitParam param = new InitParam();
        param.chn = "official";
        param.host = host;
        param.debugHost = host;
        param.resourceHost = host;
        return param;
    }

    /** Server answers come back through runOnUiThread: runs the main looper until they arrive. */
    public static void idleUntil(BooleanSupplier arrived) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!arrived.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 10 s");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        prepareDevice("example-android-id");
        GameActivity.param = initParam(server.url());
        Robolectric.buildActivity(GameActivity.class).setup();

        StringBuilder answer = new StringBuilder();
        LWSDK.login(new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                answer.append("login ok, uid ").append(LWSDK.getUid()).append(", register ")
                        .append(response.data.optBoolean("register"));
            }

            @Override
            public void onFail(int code, String message) {
                answer.append("login failed: ").append(code).append(' ').append(message);
            }
        });
        idleUntil(() -> answer.length() > 0);
        System.out.println("appID " + LWSDK.getAppID() + ", gameID " + LWSDK.getGameID() + ", " + answer);
        server.stop();
    }
}
