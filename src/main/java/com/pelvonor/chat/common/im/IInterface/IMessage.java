package com.pelvonor.chat.common.im.IInterface;

import com.pelvonor.chat.common.im.model.LKMessage;

/**
 * A typed chat message built around one raw LKMessage.
 */
public interface IMessage {

    LKMessage getMessage();

    String getSummary();

    void save();
}
