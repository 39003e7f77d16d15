/*
 * Shared setup and waiting helpers for the SDK tests: before each test a new GameServer starts and
 * the device is prepared, and after it the server stops. Because the SDK answers on its dispatcher
 * thread, each check waits through idleUntil until a listener has been called, the server holds
 * enough requests, or a log line appears. A test calls launch, then usually login, and only then
 * the call it checks.
 */
package com.valvivio.gsdk;

import static com.valvivio.gsdk.example.GameExample.idleUntil;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.example.GameExample;
import com.valvivio.gsdk.example.GameExample.GameActivity;

import gameserver.GameServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Boots the SDK as GameExample does: a game server stand-in on loopback, the device prepared, and
 * the game's activity built by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The Android id every test's device is prepared with.
     */
    protected static final String ANDROID_ID = "9774d56d682e549c";

    /**
     * A new server per test, so its request logs start empty each time.
     */
    protected GameServer server;

    /** What a listener got: a response, or a failure code and message. */
    protected static class Answer implements IAPICallListener {
        public APIResponse response;
        /**
         * Integer so that null means no failure yet; await stops on whichever of response or
         * failCode is set first.
         */
        public Integer failCode;
        public String failMessage;

        @Override
        public void onSuccess(APIResponse response) {
            this.response = response;
        }

        @Override
        public void onFail(int code, String message) {
            failCode = code;
            failMessage = message;
        }

        /**
         * Waits until either callback has run; it does not check that the other one stayed unset.
         */
        public Answer await() throws InterruptedException {
            idleUntil(() -> response != null || failCode != null);
            return this;
        }
    }

    /**
     * The server starts before anything else so that launch() can point the SDK at its url.
     */
    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        GameExample.prepareDevice(ANDROID_ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * GameActivity takes its InitParam from a static field, which must be set before setup runs
     * the activity through create, start and resume.
     */
    protected ActivityController<GameActivity> launch(InitParam param) {
        GameActivity.param = param;
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Launches against this test's own server.
     */
    protected ActivityController<GameActivity> launch() {
        return launch(GameExample.initParam(server.url()));
    }

    /** Waits for the server to hold count requests on path and gives the last. */
    protected JSONObject awaitReceived(String path, int count) throws InterruptedException {
        List<JSONObject> requests = server.received(path);
        idleUntil(() -> requests.size() >= count);
        // count is 1-based and picks that exact request: count 2 gives the second on the path even
        // if more have arrived since.
        return requests.get(count - 1);
    }

    /** Waits for a stat event with this action and gives it with its request's event_id. */
    protected JSONObject awaitStatEvent(String action) throws Exception {
        // Two slots let the lambda hand back both the matching event and the request that carried
        // it.
        JSONObject[] found = new JSONObject[2];
        idleUntil(() -> {
            // Every poll rescans all stat requests from the first, so the earliest event with this
            // action wins.
            for (JSONObject request : server.received("/api/stat/event")) {
                JSONArray events = request.optJSONArray("data");
                for (int i = 0; events != null && i < events.length(); i++) {
                    if (action.equals(events.optJSONObject(i).optString("action"))) {
                        found[0] = events.optJSONObject(i);
                        found[1] = request;
                        return true;
                    }
                }
            }
            return false;
        });
        // event_id sits on the request and not on each event, so it is copied onto the event that
        // is returned.
        return found[0].put("event_id", found[1].get("event_id"));
    }

    /**
     * Waits for any message logged under tag LWSDK that starts with start.
     */
    protected static void awaitLog(String start) throws InterruptedException {
        idleUntil(() -> ShadowLog.getLogsForTag("LWSDK").stream().anyMatch(log -> log.msg.startsWith(start)));
    }

    /**
     * If login fails the response is null, and callers that read its data throw.
     */
    protected APIResponse login() throws InterruptedException {
        Answer answer = new Answer();
        LWSDK.login(answer);
        return answer.await().response;
    }
}
