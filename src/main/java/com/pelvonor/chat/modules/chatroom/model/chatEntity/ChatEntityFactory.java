/*
 * Maps a message type string and its raw JSON payload to the matching ChatEntity, or to null when
 * the message should not appear. Type keys are compared case-insensitively in a fixed order, and
 * the first match wins. Gift and award entities are dropped when their model failed to parse, and
 * group gifts from the current user are dropped too. Any exception during construction is turned
 * into a plain fallback entity showing the raw content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class ChatEntityFactory {

    /**
     * Returns null for an unrecognised type and for filtered messages, so every caller must handle
     * a null result.
     */
    public static ChatEntity createChatEntity(CommonChatEntity.UIType ui_type, String type, String roomId, String rawContent) {
        try {
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                GiftChatEntity giftChatEntity = new GiftChatEntity(ui_type, roomId, rawContent);
                // A null gift model means the payload could not be parsed, so the message is
                // discarded.
                if (giftChatEntity.getGiftModel() == null) {
                    return null;
                }
                // The current user's own single gift is still returned, but its model is marked
                // with setOnlyUpdateMoney(true).
                if (giftChatEntity.getGiftModel().getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                    giftChatEntity.getGiftModel().setOnlyUpdateMoney(true);
                }
                return giftChatEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                GiftChatEntity giftChatEntity = new GiftChatEntity(ui_type, roomId, rawContent, true);
                if (giftChatEntity.getGiftModel() == null) {
                    return null;
                }
                // A group gift sent by the current user is dropped entirely, unlike the
                // single-gift branch above, which keeps it.
                if (giftChatEntity.getGiftModel().getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                    return null;
                }
                return giftChatEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                return new RoomSystemEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey())) {
                return new FavChatEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                // The two booleans select the award kind and must match this branch: (false,
                // false) gives a gift award, (true, false) an egg draw and (false, true) a box
                // draw.
                AwardChatEntity awardEntity = new AwardChatEntity(ui_type, roomId, rawContent, false, false);
                if (awardEntity.getAwardModel() == null) {
                    return null;
                }
                return awardEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey())) {
                AwardChatEntity awardEntity = new AwardChatEntity(ui_type, roomId, rawContent, true, false);
                if (awardEntity.getAwardModel() == null) {
                    return null;
                }
                return awardEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                AwardChatEntity awardEntity = new AwardChatEntity(ui_type, roomId, rawContent, false, true);
                if (awardEntity.getAwardModel() == null) {
                    return null;
                }
                return awardEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                return new EndLiveEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {
                return new RoomBulletEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                return new RoomTextEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                return new RoomInEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                return new RoomStartLiveEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey())) {
                RoomFireworkEntity fireworkEntity = new RoomFireworkEntity(ui_type, roomId, rawContent);
                // A firework message whose award is 0 is not shown.
                if (fireworkEntity.getAward() == 0) {
                    return null;
                }
                return fireworkEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_SHUT_UP.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_SHUT_UP.getKey())
                    || type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_ADMIN.getKey())
                    || type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_ADMIN.getKey())
                    || type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_SHARE.getKey())) {
                // All of these operation types share one entity class, which receives the type
                // string to tell them apart.
                return new RoomOperaEntity(ui_type, type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                return new DelayEndLiveEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                return new RoomRoadEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                return new RoomHornEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                return new RoomAlertEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                return new RoomUserAtEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                return new RoomEndTalkEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                return new RoomMotionEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN.getKey())) {
                return new OpenEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                return new PKAcceptEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                return new PKRefuseEntity(ui_type, roomId, rawContent);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_INFO.getKey())) {
                return new PKInfoEntity(ui_type, roomId, rawContent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonChatEntity chatEntity = new CommonChatEntity();
            chatEntity.setSenderName(type);
            chatEntity.setAvatar("");
            chatEntity.setContent(rawContent);
            return chatEntity;
        }
        // Types matched by no branch end here and produce no entity.
        return null;
    }

}
