// Stand-in for the UC ad SDK, which cannot be had here. It serves no real ads: init fails without
// an appId and succeeds otherwise; loadAd answers on the main looper with onRequestAd, then
// onErrorAd when the SDK is not initialised or the ad id is empty, else onReadyAd with a
// controller whose showAd gives onShowAd. The player it stands for never clicks, closes an
// interstitial after 3 s and a video after 15 s, and leaves a banner until the app closes it. A
// welcome (splash) ad shows itself once ready, ticks each second from 5000 ms to 0, then closes.
// closeAd, cancelAd and destroyAd drop whatever is pending.
package cn.sirius.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAdListener;
import cn.sirius.nga.properties.NGAdProperties;

import java.util.Map;

public class NGASDK {
    public static final int ERROR_NOT_INITIALISED = 4001;
    public static final int ERROR_NO_AD_ID = 4002;

    private static final long INSERT_CLOSE_DELAY_MS = 3000;
    private static final long VIDEO_CLOSE_DELAY_MS = 15000;
    private static final long WELCOME_COUNTDOWN_MS = 5000;
    private static final long WELCOME_TICK_MS = 1000;

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    private volatile boolean initialised;

    NGASDK() {
    }

    public void init(Activity activity, Map<String, Object> params, InitCallback callback) {
        Object appId = params.get("appId");
        initialised = appId != null && !appId.toString().isEmpty();
        if (initialised) {
            callback.success();
        } else {
            callback.fail(new IllegalArgumentException("appId is empty"));
        }
    }

    public void loadAd(NGAdProperties properties) {
        new Ad(properties.getListener()).load(properties.getAdId());
    }

    private final class Ad implements NGAVideoController, NGAInsertController, NGABannerController {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final NGAdListener listener;

        Ad(NGAdListener listener) {
            this.listener = listener;
        }

        void load(String adId) {
            handler.post(() -> {
                listener.onRequestAd();
                if (!initialised) {
                    listener.onErrorAd(ERROR_NOT_INITIALISED, "NGASDK is not initialised");
                } else if (adId == null || adId.isEmpty()) {
                    listener.onErrorAd(ERROR_NO_AD_ID, "ad id is empty");
                } else {
                    listener.onReadyAd(this);
                    if (listener instanceof NGAWelcomeListener) {
                        showAd();
                        tick((NGAWelcomeListener) listener, WELCOME_COUNTDOWN_MS);
                    }
                }
            });
        }

        private void tick(NGAWelcomeListener welcome, long remain) {
            welcome.onTimeTickAd(remain);
            if (remain > 0) {
                handler.postDelayed(() -> tick(welcome, remain - WELCOME_TICK_MS), WELCOME_TICK_MS);
            } else {
                welcome.onCloseAd();
            }
        }

        @Override
        public void showAd() {
            listener.onShowAd();
            if (listener instanceof NGAInsertListener) {
                handler.postDelayed(listener::onCloseAd, INSERT_CLOSE_DELAY_MS);
            } else if (listener instanceof NGAVideoListener) {
                handler.postDelayed(listener::onCloseAd, VIDEO_CLOSE_DELAY_MS);
            }
        }

        @Override
        public void closeAd() {
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void cancelAd() {
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void destroyAd() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
