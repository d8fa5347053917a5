/*
 * Methods a chat screen exposes so other code can show, remove or scroll messages, set the input
 * text, mark messages read, give feedback while voice is recorded, cancelled or sent, and start
 * each kind of outgoing message, such as text, gift, photo, private media or an audio or video
 * call.
 */
package com.pelvonor.chat.common.im.IInterface;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.List;

public interface LKChatView {

    void showMessage(LKMessage message);

    void showMessage(List<LKMessage> messages, boolean addLast);

    void deleteMessage();

    void clearAllMessage();

    void setInputText(String text);

    String getIdentify();

    void showFirstMessage(List<LKMessage> messages);

    void readMessage(long peer);

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void scrollToBttom();

    void refreshCoinsMoneyHeartView();

    void selectedBG(boolean selected);

    void questMessageRead();

    void sendAVChatVoice();

    void sendAVChatVideo();

    void sendPrivateVideo();

    void sending();

    void sendText();

    void sendGift();

    void sendHelp();

    void sendPhoto();

    void sendPrivatePhoto();
}
