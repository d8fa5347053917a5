package com.pelvonor.chat.common.im.IInterface;

/**
 * These ints are stored in the message's msg_type and saved with it, so existing numbers must keep
 * their meaning.
 */
public interface LKMessageType {
    int typing = 0;

    int text = 1; //文字

    int gift = 2; //礼物

    int av_chat = 3; //音视频聊天

    int private_photo = 4; //私密照片

    int private_video = 5; //私密视频

    int tip = 6; //提示

    int user_gift_log = 7; //礼物记录

    int photo_pay = 8; //照片购买

    int video_pay = 9; //视频购买

    int user_block = 10; //黑名单

    int user_relation = 11; //用户关系

    int user_bag_new_item = 12; //新增物品

    int notice = 13; //通知

    int private_pay = 14; //私信付费

    int audio = 15; //语音

    int gif_face = 16;  //表情

    int custom = 17; //自定义消息

    int picture = 18; //图片
}
