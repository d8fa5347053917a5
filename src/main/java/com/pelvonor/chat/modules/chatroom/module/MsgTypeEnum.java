/*
 * Lists each type of room MQTT message with the string the message JSON carries in its "type"
 * field. getKey returns that string for comparison, and nothing here maps a string back to a
 * constant.
 */
package com.pelvonor.chat.modules.chatroom.module;

/**
 * 房间 MQTT 消息的类型：key 为消息 JSON 里 "type" 字段的值
 */
public enum MsgTypeEnum {
    /**
     * Most keys start with "room_", but this one and the other non-room types such as pk_, club
     * and draw-log messages have no prefix.
     */
    BOX_DRAW_LOG("box_draw_log"),
    EGG_DRAW_LOG("egg_draw_log"),
    END_WANT_TALK("end_want_talk"),
    JOIN_CLUB("join_club"),
    PK_APPLY("pk_apply"),
    PK_INFO("pk_info"),
    PK_REFUSE("pk_refuse"),
    REVIEW_CLUB_STATUS("review_club_status"),
    ROOM_ALERT("room_alert"),
    ROOM_ANN("room_ann"),
    ROOM_BULLET("room_bullet"),
    ROOM_CLOSE_QUEUE("room_close_queue"),
    ROOM_DELAY_END_LIVE("room_delay_end_live"),
    ROOM_END_LIVE("room_end_live"),
    ROOM_FAV("room_fav"),
    ROOM_FIREWORK_DATA("room_firework_data"),
    ROOM_GIFT_AWARD("room_gift_award"),
    ROOM_GIFT_MSG("room_gift_msg"),
    ROOM_GROUP_GIFT_MSG("room_group_gift_msg"),
    ROOM_IN("room_in"),
    ROOM_INFO("room_info"),
    ROOM_INVITE_MIC("room_invite_mic"),
    ROOM_KICK("room_kick"),
    ROOM_LEVEL_UP("room_level_up"),
    ROOM_MIC_AGREE("room_mic_agree"),
    ROOM_MIC_FORCE_OFF("room_mic_force_off"),
    ROOM_MIC_LIST("room_mic_list"),
    ROOM_MOTION("room_motion"),
    ROOM_OPEN("room_open"),
    ROOM_OPEN_QUEUE("room_open_queue"),
    ROOM_PRAISE("room_praise"),
    ROOM_RANK_TOP("room_rank_top"),
    ROOM_ROAD("room_road"),
    ROOM_SET_ADMIN("room_set_admin"),
    ROOM_SET_SHUT_UP("room_set_shut_up"),
    ROOM_SHARE("room_share"),
    ROOM_SPEAKER("room_speaker"),
    ROOM_START_LIVE("room_start_live"),
    ROOM_SYS_MSG("room_sys_msg"),
    ROOM_UNSET_ADMIN("room_unset_admin"),
    ROOM_UNSET_SHUT_UP("room_unset_shut_up"),
    ROOM_UPDATE("room_update"),
    ROOM_USERLIST("room_userlist"),
    ROOM_USER_AT("room_user_at"),
    /**
     * The plain chat text type's key is just "text", the only key with no underscore.
     */
    TEXT_TYPE("text"),
    USER_UPDATE("user_update");

    /**
     * The exact, case-sensitive value the "type" field must equal for a message to be of this
     * type.
     */
    private final String key;

    MsgTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
