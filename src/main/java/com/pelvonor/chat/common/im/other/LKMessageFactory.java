package com.pelvonor.chat.common.im.other;

import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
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
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;

/**
 * Maps a raw LKMessage to its typed wrapper by msg_type; the result is always a new object and
 * never null.
 */
public class LKMessageFactory {

    private LKMessageFactory() {
    }

    /**
     * The message must be non-null, since msg_type is read directly. Code 0, code 14 and any
     * unlisted value (including negatives) all produce a plain LKCustomMessage.
     */
    public static IMessage getMessage(LKMessage message) {
        IMessage msgData;
        switch (message.getMsg_type()) {
            case LKMessageType.typing:
                msgData = new LKCustomMessage(message);
                break;
            case LKMessageType.text:
                msgData = new LKCustomTextMessage(message);
                break;
            case LKMessageType.gift:
                msgData = new LKCustomGiftMessage(message);
                break;
            case LKMessageType.av_chat: //音视频
                msgData = new LKCustomAVChatMessage(message);
                break;
            case LKMessageType.private_photo: //私照
                msgData = new LKCustomPrivatePhotoMessage(message);
                break;
            case LKMessageType.private_video: //私密视频
                msgData = new LKCustomPrivateVideoMessage(message);
                break;
            case LKMessageType.tip: //提示消息
                msgData = new LKCustomTipMessage(message);
                break;
            // Seven codes share one wrapper, so callers cannot tell codes 7 to 13 apart by class;
            // LKMessageSave skips all of them.
            case LKMessageType.user_gift_log:
            case LKMessageType.photo_pay:
            case LKMessageType.video_pay:
            case LKMessageType.user_block:
            case LKMessageType.user_relation:
            case LKMessageType.user_bag_new_item:
            case LKMessageType.notice:
                msgData = new LKCustomNoticeMessage(message);
                break;
            case LKMessageType.audio: //语音消息
                msgData = new LKVoiceMessage(message);
                break;
            case LKMessageType.gif_face: //表情消息
                msgData = new LKCustomGifFaceMessage(message);
                break;
            case LKMessageType.custom: //系统消息
                msgData = new LKCustomSystemMessage(message);
                break;
            case LKMessageType.picture: //客服图片消息
                msgData = new LKCustomStaffPhotoMessage(message);
                break;
            // This shares its result with case 0, so an unknown code is handled exactly like type
            // 0.
            default:
                msgData = new LKCustomMessage(message);
                break;
        }
        return msgData;
    }
}
