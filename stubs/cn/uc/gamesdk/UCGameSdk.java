// Stand-in for the UC game SDK (sign-in and exit), which cannot be had here. initSdk succeeds
// (event 1) when the game parameters hold a game id above 0, else fails (event 2) with the reason;
// exit stands for a player who confirms (event 15). Events arrive on the main looper, at each
// registered receiver's @Subscribe methods for that event, with the event's argument where the
// method takes one.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UCGameSdk {
    private static final int EVENT_INIT_SUCCEEDED = 1;
    private static final int EVENT_INIT_FAILED = 2;
    private static final int EVENT_EXIT_SUCCEEDED = 15;

    private static final UCGameSdk sdk = new UCGameSdk();

    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<>();

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object gameParams = params == null ? null : params.get("gameParams");
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            send(EVENT_INIT_SUCCEEDED, null);
        } else {
            send(EVENT_INIT_FAILED, "gameParams has no game id above 0");
        }
    }

    public void exit(Activity activity, SDKParams params) {
        send(EVENT_EXIT_SUCCEEDED, null);
    }

    private void send(int event, Object argument) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (method.getParameterCount() == 1) {
                            method.invoke(receiver, argument);
                        } else {
                            method.invoke(receiver);
                        }
                    } catch (ReflectiveOperationException e) {
                        Log.e("UCGameSdk", "event " + event + " handler failed", e);
                    }
                }
            }
        });
    }
}
