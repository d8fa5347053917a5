/*
 * Plain data holder for one conversation in the chat list, filled through its setters. The field
 * names match the keys in the sample JSON kept in the class comment. It holds the other user's
 * name and avatar, a preview of the last message, unread count, sort data and a send-success flag.
 * Two entries count as equal when their uid matches, whatever their other fields hold.
 */
package com.pelvonor.chat.common.im.model;

public class LKChatMessage {


    /**
     * last_msg : {"content":"[否]","data_type":"1","draft":""}
     * last_time : 0
     * unreads : 0
     * sort : 0
     * can_sort : true
     * chat_type : 2
     */

    private long uid;
    private String nickname;
    private String avatar;
    /**
     * Preview of the newest message in this conversation, used for the list row.
     */
    private LastMsgBean last_msg;
    private long last_time;
    /**
     * Number of messages not yet read in this conversation; zero in the sample.
     */
    private int unreads;
    private int sort;
    /**
     * Flag from the sample's can_sort key, kept next to the sort value; it is true in the sample.
     */
    private boolean can_sort;
    /**
     * Kept as a string even though it holds a number, for example "2" in the sample.
     */
    private String chat_type;
    private String chat_list_id;
    private long updated_at;
    /**
     * Local flag with no JSON key in the sample; it defaults to false until set.
     */
    private boolean isSendScuess;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public LastMsgBean getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(LastMsgBean last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public int getUnreads() {
        return unreads;
    }

    public void setUnreads(int unreads) {
        this.unreads = unreads;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_list_id() {
        return chat_list_id;
    }

    public void setChat_list_id(String chat_list_id) {
        this.chat_list_id = chat_list_id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isSendScuess() {
        return isSendScuess;
    }

    public void setSendScuess(boolean sendScuess) {
        isSendScuess = sendScuess;
    }

    @Override
    public boolean equals(Object obj) {
        // Only uid is compared, so two entries with uid 20 but different nicknames or unread
        // counts are equal. List lookups such as contains or remove then match a conversation by
        // user alone. A null argument fails instanceof and falls through to false.
        if (obj instanceof LKChatMessage) {
            LKChatMessage message = (LKChatMessage) obj;
            if (this.getUid() == message.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last message text, its type as a string (for example "1") and any unsent draft, which is
     * empty in the sample.
     */
    public static class LastMsgBean {
        /**
         * content : [否]
         * data_type : 1
         * draft :
         */

        private String content;
        private String data_type;
        private String draft;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }
    }

}
