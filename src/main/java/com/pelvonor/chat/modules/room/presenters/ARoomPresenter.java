package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间 presenter 的基类：持有房间 Activity 和组件 helper
 */
public abstract class ARoomPresenter {

    public abstract Activity getActivity();

    public abstract AWidgetsHelper getWidgetsHelper();

    /**
     * 点击上麦
     */
    public void onClickMic() {
    }

    /**
     * 被踢出房间
     */
    public void onKick() {
    }

    /**
     * 房间切换时改订聊天室 topic：退订旧的里不再需要的，订阅新的里还没订的
     */
    protected void reSubscribe(List<String> oldTopics, List<String> newTopics) {
        try {
            if (oldTopics == null) {
                if (newTopics == null) {
                    return;
                }
                MqttReceiver.getInstance().subscribe(new ArrayList<>(newTopics));
            } else {
                if (newTopics == null) {
                    MqttReceiver.getInstance().unSubscribe(new ArrayList<>(oldTopics));
                    return;
                }
                ArrayList<String> needUnSubscribe = new ArrayList<>();
                for (String topic : oldTopics) {
                    if (!newTopics.contains(topic)) {
                        needUnSubscribe.add(topic);
                    }
                }
                MqttReceiver.getInstance().unSubscribe(needUnSubscribe);
                ArrayList<String> needSubscribe = new ArrayList<>();
                for (String topic : newTopics) {
                    if (!oldTopics.contains(topic)) {
                        needSubscribe.add(topic);
                    }
                }
                MqttReceiver.getInstance().subscribe(needSubscribe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
