/*
 * Plain holder for the chat_list reply: the outer object wraps one ChatListBean, which carries the
 * conversation rows as LKChatMessage items, a last_time stamp and the over flag. Nothing is
 * checked or defaulted, so a key absent from the reply leaves list and over null and last_time 0.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

/**
 * Reply of user/info chat_list: conversation rows changed since last_time; over "1" means more
 * follow.
 */
public class LKConversation {

    private ChatListBean chat_list;

    public ChatListBean getChat_list() {
        return chat_list;
    }

    public void setChat_list(ChatListBean chat_list) {
        this.chat_list = chat_list;
    }

    public static class ChatListBean {
        private List<LKChatMessage> list;
        private long last_time;
        private String over;

        public List<LKChatMessage> getList() {
            return list;
        }

        public void setList(List<LKChatMessage> list) {
            this.list = list;
        }

        public long getLast_time() {
            return last_time;
        }

        public void setLast_time(long last_time) {
            this.last_time = last_time;
        }

        public String getOver() {
            return over;
        }

        public void setOver(String over) {
            this.over = over;
        }

    }
}
