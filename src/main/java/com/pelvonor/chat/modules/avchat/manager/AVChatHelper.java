/*
 * Holds the parameters of one audio or video chat session and the activity showing it, and derives
 * from them whether the logged-in user is the host and whether the chat is video. init sets the
 * session fields and resets isMan, while the activity is set separately.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.log.Log;

public class AVChatHelper {
    public static final String TAG = AVChatHelper.class.getSimpleName();

    private Activity activity;
    private String chatType;
    private String hostId;
    private String identifier;
    private String created_from;

    /**
     * Defaults to true and is reset to true by every init; only setMan changes it.
     */
    private boolean isMan = true;



    public void init(String chatType, String hostId, String identifier, String created_from) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;
        this.isMan = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        Log.w(TAG, "setActivity: " + activity);
        this.activity = activity;
    }

    public String getChatType() {
        return chatType;
    }

    public String getHostId() {
        return hostId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCreated_from() {
        return created_from;
    }

    /**
     * Compares the user id, turned into a string, with hostId, so an id of 42 matches "42" and a
     * null hostId gives false.
     */
    public boolean isHost() {
        return String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getHostId());
    }

    /**
     * Only the exact lowercase string "video" counts; a null chat type gives false.
     */
    public boolean isVideo() {
        return "video".equals(getChatType());
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }
}
