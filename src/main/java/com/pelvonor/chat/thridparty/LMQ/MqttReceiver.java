/*
 * Keeps one process-wide MQTT connection that receives room and user push messages and routes them
 * into the app's room and chat layers. getChatServer fetches the broker address, credentials and
 * topic list over HTTP, and mqttConnect tears down any previous client, builds a new one and,
 * through subscribe and startConnect, connects it and subscribes every topic in topicFilters.
 * Incoming payloads are checked for duplicates and visibility in messageArrived, then posted to a
 * main-looper Handler. That handler sends room messages to MsgHelper or RoomController and user
 * messages to the chat event buses. Failures funnel into reTry, which schedules a fresh
 * getChatServer, so recovery always restarts from the server fetch; a lost connection instead
 * reconnects the existing client.
 */
package com.pelvonor.chat.thridparty.LMQ;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatServerData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TopicAtMs;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton created through the holder class below; every field is instance state shared by the
 * MQTT callbacks, the main-thread handler and the public methods.
 */
public class MqttReceiver {
    private static final String TAG = MqttReceiver.class.getSimpleName();
    /**
     * Assigned only in mqttConnect and never set back to null here, so null only means no server
     * data has been fetched and applied yet.
     */
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Topics handed out by the server in the last fetch. unSubscribe(list) skips any topic in
     * here, so these stay subscribed unless reset or close empties this list first.
     */
    private ArrayList<String> needTopicFilters = new ArrayList<>();
    /**
     * Every topic the receiver wants to hold. subscribe() sends the whole set to the broker, and
     * the handler's room branch unsubscribes any arriving topic that matches none of these.
     */
    private HashSet<String> topicFilters = new HashSet<>();
    private MqttConnectOptions connOpts;
    /**
     * Bound to the main looper, so retries and all message dispatch below run on the main thread
     * in the order posted.
     */
    private MqttHandler handler = new MqttHandler(Looper.getMainLooper());
    /**
     * Handler message codes: a delayed server refetch, a room-topic payload and a user-topic
     * payload.
     */
    private static final int MESSAGE_WHAT_RETRY = 100;
    private static final int MESSAGE_WHAT_ROOM_MSG = 101;
    private static final int MESSAGE_WHAT_USER_MSG = 102;
    /**
     * Recent msg_id values for room and user topics, kept apart and each capped at 1000 entries by
     * isRepeatMsg.
     */
    private LinkedList<String> mTempRoomHasMsgIdList = new LinkedList();
    private LinkedList<String> mTempUserHasMsgIdList = new LinkedList();

    /**
     * Last created_at_ms, as text, seen per topic. Every arriving message and topicAtMs write to
     * it, and topicAtMs compares against it to spot a stale subscription.
     */
    private HashMap<String, String> topicAtMsList = new HashMap<>();

    private MqttReceiver() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization yields exactly one instance even if several threads call it first.
     */
    private static class SingletonHolder {
        private static final MqttReceiver INSTANCE = new MqttReceiver();
    }

    public static MqttReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Default retry delay of 1000 ms.
     */
    private void reTry() {
        reTry(1000);
    }

    private void reTry(int delay) {
        // Dropping any pending retry first collapses repeated failures into one scheduled refetch,
        // and the latest delay wins. A 5000 ms retry followed by reTry() becomes a single refetch
        // 1000 ms later.
        handler.removeMessages(MESSAGE_WHAT_RETRY);
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_RETRY, delay);
    }

    /**
     * Fetches broker data over HTTP and, on success, hands it to mqttConnect. The isGetChatServer
     * flag allows only one request in flight; each outcome clears it before deciding whether to
     * retry.
     */
    public void getChatServer() {
        if (isGetChatServer) {
            return;
        }
        isGetChatServer = true;
        String url = ApiUtils.getApiUserInfo("chat_server_data");
        Log.e(TAG, "getChatServer: " + url);
        showLogMsg("getChatServer start:");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // A non-ok status that carries err_code counts as a refusal and is retried
                    // after 1000 ms, at most ten times in a row. reTryCount resets only on
                    // success, so the tenth straight refusal brings the count to 11 and no retry
                    // is scheduled.
                    if (response.has("status") &&
                            !response.getString("status").equals("ok")
                            && response.has("err_code")) {
                        isGetChatServer = false;
                        reTryCount++;
                        if (reTryCount <= 10) {
                            reTry();
                        }
                        return;
                    }
                    // A non-ok status without err_code also reaches this parse. A missing
                    // chat_server_data key or a null field used in mqttConnect throws into the
                    // catch below, which retries after 5000 ms without counting toward the
                    // ten-refusal limit.
                    ChatServerData chatServerBean = JSON.parseObject(response.getString("chat_server_data"), ChatServerData.class);
                    showLogMsg("getChatServer : " + chatServerBean.toString());
                    isGetChatServer = false;
                    reTryCount = 0;
                    mqttConnect(chatServerBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    isGetChatServer = false;
                    reTry(5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network errors and timeouts also retry after 5000 ms and leave reTryCount
                // untouched.
                isGetChatServer = false;
                reTry(5000);
            }
        });
        // Sets a 5000 ms timeout with zero Volley retries, so Volley never resends on its own and
        // all retrying goes through reTry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces the client. reset tears down the old one but keeps topicFilters, then a new client
     * is built from the fetched data. No connect call is made here: subscribe below finds the new
     * client unconnected and calls startConnect, whose success callback sends the subscriptions.
     */
    private void mqttConnect(ChatServerData data) {
        reset();

        String url = "ssl://" + data.getServer();
        String clientId = data.getClient_id();

        connOpts = new MqttConnectOptions();
        connOpts.setUserName(data.getUsername());
        connOpts.setServerURIs(new String[]{url});
        // A null password throws here, and getChatServer's catch turns that into a 5000 ms retry.
        connOpts.setPassword(data.getPassword().toCharArray());
        // With a clean session the broker keeps no subscriptions across connects, which is why
        // each successful connect is followed by subscribe().
        connOpts.setCleanSession(true);
        connOpts.setKeepAliveInterval(20); // 设置心跳 20秒
        connOpts.setConnectionTimeout(5); // 设置超时时间 5秒
        connOpts.setAutomaticReconnect(false); // 关闭自动重连，由 reTry 负责重连

        // MemoryPersistence keeps in-flight message state only in memory, so none of it survives
        // the process.
        mqttAndroidClient = new MqttAndroidClient(MyApplication.applicationContext, url, clientId, new MemoryPersistence());
        Log.e(TAG, "mqttConnect to broker: " + url);
        mqttAndroidClient.setCallback(mqttCallback);
        // Timestamps and server topics from the previous connection are dropped. topicFilters is
        // kept, so topics that callers added earlier are subscribed on the new client too.
        topicAtMsList.clear();
        needTopicFilters.clear();
        // A null topic list throws here and is retried after 5000 ms by getChatServer's catch.
        needTopicFilters.addAll(data.getTopic());
        subscribe(needTopicFilters);
    }

    /**
     * Guards against a second server fetch while one is in flight.
     */
    private boolean isGetChatServer = false;
    /**
     * Set while a connect call is outstanding, so overlapping startConnect calls return at once;
     * each connect outcome clears it.
     */
    private boolean isStartConnect = false;
    /**
     * Consecutive server refusals; getChatServer stops scheduling retries once this passes 10.
     */
    private int reTryCount = 0;

    /**
     * Installed on each new client. Payloads are only filtered and tagged here, then handed to the
     * main-thread handler for processing.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.e(TAG, "connectionLost: begin");
            showLogMsg("mqtt connectionLost");
            // The flag is cleared first so that the reconnect is not skipped as already in
            // progress. The same client and options are reused, with no server refetch.
            isStartConnect = false;
            startConnect();
            Log.e(TAG, "connectionLost: end");
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            try {
                // The payload is decoded as UTF-8, and its timestamp is recorded for every
                // message, including ones dropped below.
                String data = new String(message.getPayload(), "UTF-8");
                Log.i("Mqtt消息接收", "messageArrived: [ " + topic + " ] -- " + data);
                topicAtMsListPut(topic, data);
                // Routing is by substring. Any topic containing "room" takes the room path,
                // otherwise one containing "user" takes the user path, and topics with neither are
                // ignored. A topic containing both is treated as a room topic.
                if (topic.contains("room")) {
                    // The duplicate check runs first and records the msg_id even when the
                    // visibility check then drops the message, so a later copy counts as a repeat.
                    // User messages get no visibility check.
                    if (isRepeatMsg(mTempRoomHasMsgIdList, data) || !isValidMsg(data)) {
                        return;
                    }
                    Message msg = new Message();
                    msg.what = MESSAGE_WHAT_ROOM_MSG;
                    Bundle bundle = new Bundle();
                    bundle.putString("topic", topic);
                    // The topic travels with the payload because the handler rechecks it against
                    // topicFilters on the main thread.
                    bundle.putString("data", data);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (topic.contains("user")) {
                    if (isRepeatMsg(mTempUserHasMsgIdList, data)) {
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_WHAT_USER_MSG;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed here, so a bad payload never reaches Paho as
                // an exception.
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.e(TAG, "deliveryComplete: " + token.getMessageId());
        }
    };

    /**
     * Records created_at_ms per topic when the payload is a JSON object that carries it, storing
     * even an empty value. A payload that is valid JSON but not an object throws
     * ClassCastException, which this catch does not cover. It reaches messageArrived's catch, and
     * the message is dropped before routing.
     */
    private void topicAtMsListPut(String topic, String data) {
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) jsonParser.nextValue();
            if (jsonObject.has("created_at_ms")) {
                String topicAt = jsonObject.optString("created_at_ms");
                topicAtMsList.put(topic, topicAt);
            }
            Log.w(TAG, "topicAtMsList: " + topicAtMsList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares server-reported last-message times per topic with the ones recorded here, and
     * resubscribes everything when they drift apart. Entries with an empty or "0" at_ms are
     * skipped, and topics not yet recorded are simply stored.
     */
    public void topicAtMs(String at_msList) {
        List<TopicAtMs> topicAtMs = JSON.parseArray(at_msList, TopicAtMs.class);
        for (TopicAtMs item : topicAtMs) {
            String at_ms = item.getAt_ms();
            if (TextUtils.isEmpty(at_ms) || TextUtils.equals("0", at_ms)) {
                continue;
            }
            String topic = item.getTopic();
            if (topicAtMsList.containsKey(topic)) {
                String tempCreated_at_ms = topicAtMsList.get(topic);
                // An empty recorded value is compared as 0, so any real at_ms above 10000 triggers
                // a resubscribe.
                if (!TextUtils.isEmpty(topicAtMsList.get(topic))) {
                    tempCreated_at_ms = topicAtMsList.get(topic);
                } else {
                    tempCreated_at_ms = "0";
                }
                if (tempCreated_at_ms != null) {
                    long created_at_ms = Long.valueOf(tempCreated_at_ms);
                    long topicAt = Long.valueOf(at_ms);
                    // Worked example: recorded 50000 and reported 65000 differ by 15000 ms, which
                    // is over the 10000 ms window, so the map is cleared and every topic is
                    // unsubscribed and subscribed again. A gap of 8000 ms changes nothing.
                    // Non-numeric strings throw NumberFormatException out of this method.
                    if (Math.abs(created_at_ms - topicAt) > 1000 * 10) {
                        Log.w(TAG, "topicAt: 超时 topic: " + topic + " topicAt: " + topicAt + " created_at_ms: " + created_at_ms);
                        // After the clear, later entries in the same list find no recorded value
                        // and are stored instead of compared, so one call triggers at most one
                        // resubscribe.
                        topicAtMsList.clear();
                        subscribe();
                    }
                }
            } else {
                topicAtMsList.put(topic, at_ms);
            }
        }
    }

    /**
     * Main-thread dispatcher for the three message codes; everything that touches room state or
     * the UI is reached from here.
     */
    class MqttHandler extends Handler {

        public MqttHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The retry path refetches server data, which ends in a new client via
                // mqttConnect.
                case MESSAGE_WHAT_RETRY:
                    getChatServer();
                    break;
                case MESSAGE_WHAT_ROOM_MSG:
                    boolean canHandler = false;
                    Bundle bundle = msg.getData();
                    String topic = bundle.getString("topic", "");
                    String data = bundle.getString("data", "");
                    // A payload is handled only if its topic and some wanted topic contain one
                    // another as substrings, so a filter may match a longer concrete topic or the
                    // reverse. With no match the topic is no longer wanted: it is unsubscribed,
                    // and its timestamp is dropped so that topicAtMs does not act on it.
                    if (topicFilters != null) {
                        for (String currentTopic : topicFilters) {
                            if (currentTopic == null) {
                                continue;
                            }
                            if (currentTopic.contains(topic) || topic.contains(currentTopic)) {
                                canHandler = true;
                                break;
                            }
                        }
                    }
                    if (canHandler) {
                        handleCustomMsg(topic, data);
                        return;
                    }
                    try {
                        Log.e(TAG, "unsubscribe topic: " + topic);
                        // An empty topic is left alone, and with no client there is nothing to
                        // unsubscribe from.
                        if (!topic.isEmpty()) {
                            if (mqttAndroidClient == null) {
                                return;
                            }
                            topicAtMsList.remove(topic);
                            mqttAndroidClient.unsubscribe(topic);
                            Log.e(TAG, "unsubscribe topic: end");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_WHAT_USER_MSG:
                    // User messages skip the topic check and go straight to the chat dispatcher.
                    String sysData = msg.getData().getString("data", "");
                    handleChatMsg(sysData);
                    break;
            }
        }
    }

    /**
     * Public entry for adding topics: they are merged into topicFilters and then sent according to
     * client state. A null client schedules a server fetch, whose mqttConnect subscribes
     * everything. An unconnected client is connected first and subscribes on success, and a
     * connected one resubscribes the whole set now.
     */
    public void subscribe(ArrayList<String> topicFilterList) {
        if (topicFilterList == null) {
            return;
        }
        Log.e(TAG, "subscribe: " + topicFilterList.toString());
        // An empty list does nothing, even when the client is down.
        if (topicFilterList.isEmpty()) {
            return;
        }
        for (String filter : topicFilterList) {
            if (!topicFilters.contains(filter)) {
                topicFilters.add(filter);
            }
        }
        if (mqttAndroidClient == null) {
            reTry();
        } else if (!mqttAndroidClient.isConnected()) {
            Log.e(TAG, "subscribe mqttAndroidClient.isConnected() = false");
            startConnect();
        } else {
            subscribe();
        }
    }

    /**
     * Connects the current client with the stored options. Success subscribes all of topicFilters,
     * and failure falls back to a full server refetch.
     */
    private void startConnect() {
        if (mqttAndroidClient == null) {
            reTry();
            return;
        }
        try {
            Log.e(TAG, "startConnect start");
            // Overlapping calls, such as connectionLost and subscribe at about the same moment,
            // collapse into the one outstanding connect.
            if (isStartConnect) {
                Log.e(TAG, "startConnect 已经正在StartConnect中 return");
                return;
            }
            isStartConnect = true;
            mqttAndroidClient.connect(connOpts, MyApplication.applicationContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "startConnect success");
                    isStartConnect = false;
                    if (!mqttAndroidClient.isConnected()) {
                        // a newer client replaced the one that connected (its startConnect returned meanwhile): connect it
                        startConnect();
                        return;
                    }
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "startConnect fail");
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    isStartConnect = false;
                    // A failed connect does not retry the same client; reTry refetches credentials
                    // and builds a new one.
                    reTry();
                }
            });
            Log.e(TAG, "startConnect connecting...");
        } catch (Exception e) {
            Log.e(TAG, "startConnect: Exception" + e.toString());
            e.printStackTrace();
            // A synchronous throw from connect is handled like an asynchronous failure: the flag
            // is cleared and a refetch is scheduled.
            isStartConnect = false;
            reTry();
        }
    }

    /**
     * Sends every topic in topicFilters to the broker at QoS 0. It first unsubscribes the same set
     * and subscribes only once that completes, so the subscribe always follows a finished
     * unsubscribe. An unsubscribe failure triggers a full refetch.
     */
    private void subscribe() {
        try {
            if (topicFilters.isEmpty()) {
                return;
            }

            // One QoS entry per topic, all 0 (at most once), matched by index to the topic array
            // built next.
            final int qos[] = new int[topicFilters.size()];
            int i = 0;
            while (i < topicFilters.size()) {
                qos[i] = 0;
                i++;
            }
            // The callbacks use this snapshot array, so topics added after this point wait for the
            // next call.
            final String[] strings = topicFilters.toArray(new String[topicFilters.size()]);
            Log.e(TAG, "subscribe: " + topicFilters.toString());

            if (mqttAndroidClient == null) {
                reTry();
                return;
            }
            mqttAndroidClient.unsubscribe(strings, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "subscribe before unsubscribe: onSuccess");
                    subscribe(strings, qos);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "subscribe before unsubscribe: onFailure: " + asyncActionToken + " exception: " + (exception != null ? exception.toString() : "null"));
                    reTry();
                }
            });
            Log.e(TAG, "subscribe before unsubscribe: " + Arrays.toString(strings));
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Issues the actual subscribe. Adding the topics back keeps topicFilters covering whatever is
     * about to be subscribed, including any removed from the set while the unsubscribe was
     * pending.
     */
    private void subscribe(final String[] strings, final int[] qos) {
        try {
            topicFilters.addAll(Arrays.asList(strings));
            if (mqttAndroidClient == null) {
                reTry();
                return;
            }
            // If the link dropped during the unsubscribe, a connect is started instead, and its
            // success calls subscribe() again for the full set.
            if (mqttAndroidClient.isConnected()) {
                mqttAndroidClient.subscribe(strings, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "subscribe onSuccess");
                        StringBuilder str = new StringBuilder();
                        str.append("subscribe succ topics:");
                        for (String topic : strings) {
                            str.append("\n[ ");
                            str.append(topic);
                            str.append(" ]");
                        }
                        showLogMsg(str.toString());
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "subscribe onFailure: " + asyncActionToken + " exception: " + (exception != null ? exception.toString() : "null"));
                        StringBuilder str = new StringBuilder();
                        str.append("subscribe fail topics:");
                        for (String topic : strings) {
                            str.append("\n[ ");
                            str.append(topic);
                            str.append(" ]");
                        }
                        showLogMsg(str.toString());
                        // A subscribe failure restarts from the server fetch; success only logs.
                        reTry();
                    }
                });
                Log.e(TAG, "subscribe: subscribing...");
            } else {
                Log.e(TAG, "subscribe mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Removes topics the server did not assign, updating local bookkeeping first and then telling
     * the broker. Server topics in needTopicFilters are filtered out, so callers cannot drop them;
     * reset and close empty that list first to drop everything. For example, with server topics
     * [u1] and a request for [u1, r5], only r5 is removed.
     */
    public void unSubscribe(ArrayList<String> topicFilterList) {
        if (topicFilterList == null) {
            return;
        }
        try {
            ArrayList<String> needUnSubscribe = new ArrayList<>();
            for (String topic : topicFilterList) {
                if (!needTopicFilters.contains(topic)) {
                    needUnSubscribe.add(topic);
                }
            }
            Log.e(TAG, "unSubscribe: " + needUnSubscribe.toString());
            if (needUnSubscribe.isEmpty()) {
                return;
            }
            for (String topic : needUnSubscribe) {
                topicAtMsList.remove(topic);
            }

            // topicFilters is rebuilt from the topics that were not asked for.
            if (topicFilters != null && !topicFilters.isEmpty()) {
                ArrayList<String> remainTopics = new ArrayList<>();
                for (String topic : topicFilters) {
                    if (!needUnSubscribe.contains(topic)) {
                        remainTopics.add(topic);
                    }
                }
                topicFilters.clear();
                topicFilters.addAll(remainTopics);
            }
            String[] strings = needUnSubscribe.toArray(new String[needUnSubscribe.size()]);
            // With no client, local state has already changed and a refetch is scheduled, so the
            // new client subscribes only what remains in topicFilters.
            if (mqttAndroidClient == null) {
                reTry();
                return;
            }
            // Called without a listener, so a broker-side failure goes unnoticed here.
            mqttAndroidClient.unsubscribe(strings);
            Log.e(TAG, "unSubscribe: end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a copy because unSubscribe(list) clears and refills topicFilters while it still needs
     * the argument list intact.
     */
    public void unSubscribe() {
        unSubscribe(new ArrayList<>(topicFilters));
    }

    /**
     * Tears down the current client before mqttConnect replaces it. needTopicFilters is emptied
     * first so unSubscribe() covers every topic, then topicFilters is restored from the snapshot
     * so the new client subscribes the same set. A connected client is disconnected and its
     * service resources unregistered; an unconnected one is closed.
     */
    private void reset() {
        try {
            if (mqttAndroidClient != null) {
                HashSet<String> tempTopics = new HashSet<>(topicFilters);
                topicAtMsList.clear();
                needTopicFilters.clear();
                unSubscribe();
                if (mqttAndroidClient.isConnected()) {
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                } else {
                    mqttAndroidClient.close();
                }
                topicFilters.clear();
                topicFilters.addAll(tempTopics);
            }
            Log.e(TAG, "reset");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public shutdown: unsubscribes every topic, server-assigned ones included, and closes the
     * client. Unlike reset, it leaves topicFilters empty, and the client field is not cleared.
     */
    public void close() {
        try {
            if (mqttAndroidClient != null) {
                topicAtMsList.clear();
                needTopicFilters.clear();
                unSubscribe();
                mqttAndroidClient.close();
            }
            Log.e(TAG, "close");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mqtt接收房间消息
     **/

    private void handleCustomMsg(String topic, String data) {
        // Parses a room payload and dispatches on its type string. Two types are forwarded whole,
        // the rest need a data field and go to a specific handler, and anything unmatched goes to
        // handleRoomCustomMsg. Any exception drops the message after logging.
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject;
            jsonObject = (JSONObject) jsonParser.nextValue();
            // With org.json a missing "type" key makes get throw, and the catch below swallows it,
            // so payloads that are untyped or have a non-string type are dropped.
            if (jsonObject.get("type") == null || !(jsonObject.get("type") instanceof String)) {
                return;
            }
            String type = jsonObject.getString("type");

            addDebugType(type);

            String room_id = "";
            // room_id stays empty when absent, so the room-specific comparisons below do not
            // match.
            if (jsonObject.has("room_id")) {
                room_id = jsonObject.getString("room_id");
            }

            // These two types are forwarded as the whole payload before the data requirement, so
            // they work without a data field.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_RANK_TOP.getKey())) {
                handleRoomRankTop(jsonObject.toString());
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                handleRoomGiftGroupMsg(type, room_id, jsonObject.toString());
                return;
            }
            String content = null;// 内容
            if (jsonObject.has("data")) {
                content = jsonObject.getString("data");
            }
            // Every other type needs a data key; without it the payload is dropped.
            if (content == null) {
                return;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                // The user-list handler gets the count and the raw payload text rather than the
                // data field; a missing count throws and drops the message.
                handleRoomUserList(jsonObject.getInt("count"), data);
            } else if (room_id.equals(RoomController.getInstance().getRoomManager().getRoomId()) &&
                    type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_LIST.getKey())) {
                // Mic lists apply only when room_id equals the open room's id. A mic list from
                // another subscribed room matches no later branch and ends in handleRoomCustomMsg.
                handleRoomMicList(content);
            }  else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_PRAISE.getKey())) {
                handleRoomPraise(jsonObject);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INVITE_MIC.getKey())) {
                // Both uid and seat are required here; either one missing throws and drops the
                // message.
                handleRoomInviteMic(jsonObject.getJSONObject("data").getLong("uid"),jsonObject.getJSONObject("data").getInt("seat"));
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_AGREE.getKey())) {
                // Seat defaults to 0 when absent, while uid stays required.
                int seat = jsonObject.getJSONObject("data").has("seat")?jsonObject.getJSONObject("data").getInt("seat"):0;
                handleRoomMicAgree(jsonObject.getJSONObject("data").getLong("uid"),seat);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN_QUEUE.getKey())) {
                // Queue open and close pass the topic, not the room id, to the helper.
                handleRoomOpenQueue(topic);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_CLOSE_QUEUE.getKey())) {
                handleRoomCloseQueue(topic);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INFO.getKey())) {
                handleRoomInfo(content);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.JOIN_CLUB.getKey())) {
                handleRoomJoinClub(jsonObject);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.REVIEW_CLUB_STATUS.getKey())) {
                handleRoomReviewStatus(jsonObject);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.END_WANT_TALK.getKey())) {
                handleRoomEndWantTalk(content);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_UPDATE.getKey())) {
                handleRoomUpdate(jsonObject.toString());
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                handlePKMsg(type, room_id, content);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                handlePKMsg(type, room_id, content);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_INFO.getKey())) {
                // PK info is applied only when it is newer than the last one applied, tracked on
                // the application object. With 600 stored, a payload stamped 700 is applied and
                // stored, and a later 650 is ignored. Payloads without created_at_ms are never
                // applied.
                if (jsonObject.has("created_at_ms")) {
                    if (jsonObject.getLong("created_at_ms") > MyApplication.getInstance().mPkCreatAtTime) {
                        handlePKInfoMsg(room_id, content);
                        MyApplication.getInstance().mPkCreatAtTime = jsonObject.getLong("created_at_ms");
                    }
                }
            } else {
                // Every other type, including a mic list for another room, goes through the
                // generic room handler.
                handleRoomCustomMsg(type, room_id, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDebugType(String type) {

    }

    /**
     * mqtt接收用户消息（私聊、音视频通话、用户信息更新等）
     */
    private void handleChatMsg(String data) {
        // Dispatches a user-topic payload by type. Chat content arrives as type "text" with a
        // data.data_type subtype. Each subtype builds its own message model, wraps it in
        // LKMessageSave and announces both the chat record and the raw message on the two event
        // buses. Unknown types and subtypes are ignored.
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            if (jsonObject.get("type") == null || !(jsonObject.get("type") instanceof String)) {
                return;
            }
            String type = jsonObject.getString("type");
            if (type.equalsIgnoreCase("text")) {
                // The inner catch confines a malformed chat body, such as a missing data object or
                // data_type, to a log line.
                try {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.getString("data_type").equalsIgnoreCase("text")) {
                        LKCustomTextMessage customMessage = new LKCustomTextMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(customMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(customMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("audio")) {
                        LKVoiceMessage voiceMessage = new LKVoiceMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(voiceMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(voiceMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("gif_face")) {
                        LKCustomGifFaceMessage gifFaceMessage = new LKCustomGifFaceMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(gifFaceMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(gifFaceMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("gift")) { // 赠送礼物
                        // Gifts also notify the call controller before the usual wrap-and-announce
                        // steps.
                        AVChatController.getInstance().onNewMessageByGift(jsonObject);
                        LKCustomGiftMessage giftMessage = new LKCustomGiftMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(giftMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(giftMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("picture")) {
                        LKCustomStaffPhotoMessage photoMessage = new LKCustomStaffPhotoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(photoMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(photoMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("private_photo")) {
                        LKCustomPrivatePhotoMessage privatePhotoMessage = new LKCustomPrivatePhotoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(privatePhotoMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(privatePhotoMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("private_video")) {
                        LKCustomPrivateVideoMessage privateVideoMessage = new LKCustomPrivateVideoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(privateVideoMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(privateVideoMessage.getMessage());

                    } else if (dataObject.getString("data_type").equalsIgnoreCase("custom")) {
                        LKCustomSystemMessage systemMessage = new LKCustomSystemMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(systemMessage.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(systemMessage.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "handleChatMsg Exception error");
                }
            } else if (type.equalsIgnoreCase("typing")) { // 正在输入...
                // Typing indicators skip LKMessageSave and reach only LKMessageEvent.
                LKCustomMessage customMessage = new LKCustomMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(customMessage.getMessage());
            } else if (type.equalsIgnoreCase("photo_pay") || type.equalsIgnoreCase("video_pay") || type.equalsIgnoreCase("user_relation")) {  // 通知类消息
                // Payment and relation notices likewise reach only LKMessageEvent.
                LKCustomNoticeMessage customNoticeMessage = new LKCustomNoticeMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(customNoticeMessage.getMessage());

            } else if (type.equalsIgnoreCase(MsgTypeEnum.USER_UPDATE.getKey())) {
                handleUserUpdate(jsonObject.toString());
            } else if (type.equalsIgnoreCase("chat_to")) {
                // Call signalling (request, cancel, refuse, start, end) is passed whole to the
                // call controller.
                AVChatController.getInstance().onNewMessageByChatTo(jsonObject);

            } else if (type.equalsIgnoreCase("chat_cancel")) {
                AVChatController.getInstance().onNewMessageByChatCancel(jsonObject);

            } else if (type.equalsIgnoreCase("chat_refuse")) {
                AVChatController.getInstance().onNewMessageByChatRefuse(jsonObject);

            } else if (type.equalsIgnoreCase("chat_start")) {
                AVChatController.getInstance().onNewMessageByChatStart(jsonObject);

            } else if (type.equalsIgnoreCase("chat_end")) {
                AVChatController.getInstance().onNewMessageByChatEnd(jsonObject);

            } else if (type.equalsIgnoreCase("tip")) { // 系统提示消息
                LKCustomTipMessage customTipMessage = new LKCustomTipMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(customTipMessage.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each small room handler from here on forwards to the current room's MsgHelper and drops the
     * message when there is no room helper, so room events that arrive with no room open are lost.
     */
    private void handlePKMsg(String type, String room_id, String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().handlePKMsg(type, room_id, content);
        }
    }

    private void handlePKInfoMsg(String room_id, String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().handlePKInfoMsg(room_id, content);
        }
    }

    private void handleRoomUserList(int count, String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshUserList(count, content);
        }
    }

    public void handleRoomMicList(String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMicList(content);
        }
    }

    /**
     * A praise without a count counts as 1; a missing data object throws and is only logged.
     */
    private void handleRoomPraise(JSONObject object) {
        try {
            int num;
            JSONObject data = object.getJSONObject("data");
            if (data.has("count")) {
                num = data.getInt("count");
            } else {
                num = 1;
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshThumbUp(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomInviteMic(long uid, int seat) {
        // Invites addressed to another user are ignored; mic approvals below use the same filter.
        if (uid != PreferenceManager.getInstance().getUserId()) {
            return;
        }
        if (getMsgHelper() != null) {
            getMsgHelper().beInvitedMic(seat);
        }
    }

    private void handleRoomMicAgree(long uid,int seat) {
        if (uid != PreferenceManager.getInstance().getUserId()) {
            return;
        }
        if (getMsgHelper() != null) {
            getMsgHelper().upUserMic(seat);
        }
    }

    private void handleRoomOpenQueue(String topic) {
        if (getMsgHelper() != null) {
            getMsgHelper().openQueue(topic);
        }
    }

    private void handleRoomCloseQueue(String topic) {
        if (getMsgHelper() != null) {
            getMsgHelper().closeQueue(topic);
        }
    }

    private void handleRoomEndWantTalk(String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().endWantTalk(content);
        }
    }

    private void handleRoomInfo(String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomInfo(content);
        }
    }

    private void handleRoomUpdate(String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().handleRoomUpdate(data);
        }
    }

    private void handleUserUpdate(String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().handleUserUpdate(data);
        }
    }

    /**
     * Missing fields become empty strings instead of failing; only a missing data object aborts.
     */
    private void handleRoomJoinClub(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String msg = "";
            String number = "";
            if (data.has("msg")) {
                msg = data.optString("msg");
            }
            if (data.has("number")) {
                number = data.optString("number");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshJoinClubNotice(msg, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same defaulting as for club joins: each absent field is passed on as an empty string.
     */
    private void handleRoomReviewStatus(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String name = "";
            String state = "";
            String number = "";
            if (data.has("name")) {
                name = data.optString("name");
            }
            if (data.has("state")) {
                state = data.optString("state");
            }
            if (data.has("number")) {
                number = data.optString("number");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshReviewClubNotice(name, state, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomRankTop(String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomRankTop(data);
        }
    }

    private void handleRoomGiftGroupMsg(String type, String room_id, String content) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMessage(type, room_id, content);
        }
    }

    /**
     * Second-level dispatch for room types not handled above. Batch types carry a JSON array in
     * data and are forwarded one element at a time. While isNeedFloat is true, kick, live start
     * and end, alert and forced mic removal are handled here instead of by MsgHelper, and
     * everything else goes to MsgHelper.refreshMessage.
     */
    private void handleRoomCustomMsg(String type, String room_id, String data) {
        try {
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) ||
                    type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) ||
                    type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                // Each element of the fastjson array is turned back into text and forwarded on its
                // own, so an array of three award records yields three refreshMessage calls.
                JSONArray jsonArray = JSONArray.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (getMsgHelper() != null) {
                        getMsgHelper().refreshMessage(type, room_id, jsonArray.get(i).toString());
                    }
                }
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                JSONArray jsonArray = JSONArray.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (getMsgHelper() != null) {
                        getMsgHelper().refreshMessage(type, room_id, jsonArray.get(i).toString());
                    }
                }
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                if (getMsgHelper() != null) {
                    getMsgHelper().refreshMotion(type, room_id, data);
                }
                return;
            }
            // Runs only while isNeedFloat is true, and each type it matches returns without
            // reaching MsgHelper.
            if (RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()) {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) {
                    RoomOperaEntity entity = new RoomOperaEntity(CommonChatEntity.UIType.AUDIO, type, room_id, data);
                    // Only a kick aimed at this user acts: the room is left and marked closed, the
                    // floating layer is closed and the float flag is cleared.
                    if (entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // Live start applies only to the open room and only when the role is not
                    // "anchor".
                    if (roomManager != null && room_id.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                        if (!"anchor".equals(roomManager.getRoomRole())) {
                            try {
                                Msg newMsg = new Msg();
                                Msg.DataBean bean = JSON.parseObject(data, Msg.DataBean.class);
                                newMsg.setData(bean);
                                // Video ends and the room type becomes live before the state is
                                // updated. reSubscribe reads the old topic list from roomStateInfo
                                // before it is overwritten with the new one, so the topic diff is
                                // computed correctly.
                                RoomController.getInstance().getBaseRoomHelper().beEndedVideo();
                                roomManager.setRoomType("live");
                                RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                                roomStateInfo.setRoom_type(newMsg.getData().getUser().getRoom_type());
                                roomStateInfo.setId(Long.valueOf(newMsg.getData().getUser().getId()));
                                roomStateInfo.setNickname(newMsg.getData().getUser().getNickname());
                                reSubscribe(roomStateInfo.getRoom_chat_topic(), newMsg.getData().getUser().getRoom_chat_topic());
                                roomStateInfo.setRoom_chat_topic(newMsg.getData().getUser().getRoom_chat_topic());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                    // Unlike live start, live end has no room_id check: any end-live seen in
                    // floating mode switches the open room back to voice for roles other than
                    // anchor.
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        if (!"anchor".equals(roomManager.getRoomRole())) {
                            try {
                                Msg newMsg = new Msg();
                                Msg.DataBean bean = JSON.parseObject(data, Msg.DataBean.class);
                                newMsg.setData(bean);
                                roomManager.setRoomType("voice");
                                RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                                roomStateInfo.setRoom_type(newMsg.getData().getUser().getRoom_type());
                                roomStateInfo.setId(Long.valueOf(newMsg.getData().getUser().getId()));
                                roomStateInfo.setNickname(newMsg.getData().getUser().getNickname());
                                reSubscribe(roomStateInfo.getRoom_chat_topic(), newMsg.getData().getUser().getRoom_chat_topic());
                                roomStateInfo.setRoom_chat_topic(newMsg.getData().getUser().getRoom_chat_topic());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                    // The alert is meant for this user when room_id equals their user id as text,
                    // and the popup shows data.msg.content.
                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(room_id)) {
                        try {
                            com.alibaba.fastjson.JSONObject json = JSON.parseObject(data);
                            if (json != null) {
                                com.alibaba.fastjson.JSONObject jMsg = json.getJSONObject("msg");
                                if (jMsg != null) {
                                    showAlert(jMsg.getString("content"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                    if (RoomController.getInstance().getRoomManager() != null) {
                        RoomEndTalkEntity talkEntity = new RoomEndTalkEntity(CommonChatEntity.UIType.VIDEO, room_id, data);
                        long uid = talkEntity.getTo_id();
                        // Forced mic removal acts only for the addressed user and only when the
                        // message is not blank.
                        if (uid == PreferenceManager.getInstance().getUserId()) {
                            String msg = talkEntity.getTo_user_msg();
                            String title = talkEntity.getTitle();
                            if (msg != null && !msg.trim().isEmpty()) {
                                RoomController.getInstance().getBaseRoomHelper().beOffMic(msg, title);
                            }
                        }
                    }
                    return;
                }
            }
            // Outside floating mode, or for types the floating block does not match, the payload
            // goes to MsgHelper; a live start for a different room is dropped first.
            if (getMsgHelper() != null) {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null && !room_id.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                        return;
                    }
                }
                getMsgHelper().refreshMessage(type, room_id, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no room helper is registered, and callers then drop the message.
     */
    private MsgHelper getMsgHelper() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
        } else {
            return null;
        }
    }

    /**
     * Applies the difference between two topic lists: old-only topics are unsubscribed, new-only
     * ones subscribed and shared ones untouched. Old [a, b] and new [b, c] unsubscribe a and
     * subscribe c. With old null all new topics are subscribed, and with new null all old ones are
     * unsubscribed.
     */
    private void reSubscribe(List<String> mOldTopics, List<String> mNewTopics) {
        try {
            if (mOldTopics == null) {
                if (mNewTopics == null) {
                    return;
                }
                MqttReceiver.getInstance().subscribe((ArrayList<String>) mNewTopics);
            } else {
                if (mNewTopics == null) {
                    MqttReceiver.getInstance().unSubscribe((ArrayList<String>) mOldTopics);
                    return;
                }
                ArrayList<String> needUnSubscribe = new ArrayList<>();
                for (String topic : mOldTopics) {
                    if (!mNewTopics.contains(topic)) {
                        needUnSubscribe.add(topic);
                    }
                }
                // Unsubscribing runs first; unSubscribe still keeps server-assigned topics, and an
                // empty diff returns early in both calls.
                MqttReceiver.getInstance().unSubscribe(needUnSubscribe);
                ArrayList<String> needSubscribe = new ArrayList<>();
                for (String topic : mNewTopics) {
                    if (!mOldTopics.contains(topic)) {
                        needSubscribe.add(topic);
                    }
                }
                MqttReceiver.getInstance().subscribe(needSubscribe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen, focusable popup with the message over the current top activity; nothing
     * is shown when there is no top activity or it is finishing.
     */
    private void showAlert(String msg) {
        try {
            final Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
            if (topActivityStance != null) {
                View alertView = LayoutInflater.from(topActivityStance).inflate(R.layout.room_alert_pop_layout, null);
                final PopupWindow roomAlertPop = new PopupWindow(alertView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                roomAlertPop.setFocusable(true);
                // A background is set because on older Android releases a PopupWindow dismisses on
                // outside touch or back press only when it has one.
                roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
                TextView tvContent = alertView.findViewById(R.id.tv_content);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A tap on the root or the OK button dismisses the popup, and the
                            // finishing check keeps it from touching a closing activity.
                            if (roomAlertPop.isShowing() && !topActivityStance.isFinishing()) {
                                roomAlertPop.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                alertView.findViewById(R.id.root).setOnClickListener(listener);
                alertView.findViewById(R.id.tv_ok).setOnClickListener(listener);
                tvContent.setText(msg);
                if (!topActivityStance.isFinishing()) {
                    roomAlertPop.showAtLocation(topActivityStance.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据 hide / show_uid / hide_uid 判断当前用户是否应看到该消息
    private boolean isValidMsg(String data) {
        // Without hide set to 1, the message shows unless this user is in hide_uid. With hide 1 it
        // shows only if the user is in show_uid: for show_uid {"42"}, user 42 sees it and user 7
        // does not. A payload fastjson cannot parse, or a null result, counts as visible.
        boolean isValid = true;
        try {
            ValidMsgBean validMsgBean = JSON.parseObject(data, ValidMsgBean.class);
            if (validMsgBean != null) {
                if (validMsgBean.getHide() == 1) {
                    isValid = false;
                    HashSet<String> showUid = validMsgBean.getShow_uid();
                    if (showUid == null || showUid.isEmpty()) {
                        return false;
                    }
                    String myId = String.valueOf(PreferenceManager.getInstance().getUserId());
                    // The user id is compared as its decimal string against the set entries.
                    if (showUid.contains(myId)) {
                        return true;
                    }
                } else {
                    HashSet<String> hideUid = validMsgBean.getHide_uid();
                    if (hideUid == null || hideUid.isEmpty()) {
                        return true;
                    }
                    String myId = String.valueOf(PreferenceManager.getInstance().getUserId());
                    if (hideUid.contains(myId)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    private boolean isRepeatMsg(LinkedList<String> msgIdList, String data) {
        // Returns true only for a msg_id already held. A new id is appended, and the oldest is
        // dropped once more than 1000 are held, so the 1001st distinct id evicts the first. Typing
        // messages, payloads without a msg_id and ones that fail to parse are never repeats.
        boolean isRepeat = false;
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) jsonParser.nextValue();
            if (jsonObject.has("msg_id")) {
                if ("typing".equals(jsonObject.getString("type"))) {
                    return false;
                }
                String msg_id = jsonObject.getString("msg_id");
                if (!TextUtils.isEmpty(msg_id)) {
                    // contains scans linearly over up to 1000 ids for each message.
                    if (msgIdList.contains(msg_id)) {
                        isRepeat = true;
                    } else {
                        msgIdList.offer(msg_id);
                        if (msgIdList.size() > 1000) {
                            msgIdList.poll();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isRepeat;
    }

    /**
     * Debug listing with each topic followed by a newline, in HashSet order; returns an empty
     * string when there are no topics.
     */
    public String getTopicFilters() {
        StringBuffer buffer = new StringBuffer();
        for (String data : topicFilters) {
            buffer.append(data + "\n");
        }
        return buffer.toString();
    }

    public void showLogMsg(String msg) {
    }

}
