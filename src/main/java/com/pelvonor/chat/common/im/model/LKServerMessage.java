/*
 * Mirrors the msg_list reply field by field for a JSON binder; the JSONField annotation shows
 * fastjson is in use. MsgListBean holds one page plus the over flag. Each PrivateChatBean is one
 * message row with its ids, sides, sender display data and creation time, and DataBean holds the
 * type-specific payload. All beans are plain getters and setters with no checks, so missing keys
 * leave null, 0 or false.
 */
package com.pelvonor.chat.common.im.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of user/info msg_list: one page of a private chat's history, oldest first; over "1" means
 * more pages follow.
 */
public class LKServerMessage {

    /**
     * Null when the reply has no msg_list key, so callers must check it before reading the page.
     */
    private MsgListBean msg_list;

    public MsgListBean getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(MsgListBean msg_list) {
        this.msg_list = msg_list;
    }

    public static class MsgListBean {
        /**
         * One page of rows; null rather than empty when the reply omits the list.
         */
        private List<PrivateChatBean> list;
        /**
         * Kept as a string, so the more-pages test compares with the text "1", not a number.
         */
        private String over;

        public List<PrivateChatBean> getList() {
            return list;
        }

        public void setList(List<PrivateChatBean> list) {
            this.list = list;
        }

        public String getOver() {
            return over;
        }

        public void setOver(String over) {
            this.over = over;
        }

        /**
         * One history row. Its ids and both uids stay strings as in the reply, unlike LKMessage
         * where the uids are long, so copying across needs a conversion.
         */
        public static class PrivateChatBean {
            private String chat_text_id;
            private String msg_id;
            private String nickname;
            private String avatar;
            private String uid;
            private String to_uid;
            private long created_at_ms;
            /**
             * Type-specific payload; which of its fields are set depends on data_type.
             */
            private DataBean data;

            public String getChat_text_id() {
                return chat_text_id;
            }

            public void setChat_text_id(String chat_text_id) {
                this.chat_text_id = chat_text_id;
            }

            public String getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(String msg_id) {
                this.msg_id = msg_id;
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

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getTo_uid() {
                return to_uid;
            }

            public void setTo_uid(String to_uid) {
                this.to_uid = to_uid;
            }

            public long getCreated_at_ms() {
                return created_at_ms;
            }

            public void setCreated_at_ms(long created_at_ms) {
                this.created_at_ms = created_at_ms;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            /**
             * Union of payload keys, several of which match what the JSON constructors read:
             * content for text; name, filename and number for gifts; filename or url for pictures;
             * url and duration for voice; file_name for animated faces. Keys absent from a row
             * stay null, 0 or false.
             */
            public static class DataBean {
                private String data_type;
                private String content;
                private String filename;
                private String name;
                /**
                 * number is a string here, while the gift constructor reads it with optInt
                 * defaulting to 1. Copying it therefore needs a parse and a default for a missing
                 * value.
                 */
                private String number;
                private String chat_type;
                private String cover;
                private String id;
                /**
                 * length is declared as text and duration as a long, so the two need different
                 * handling.
                 */
                private String length;
                private String cover_filename;
                private String url;
                private long duration;
                /**
                 * filename and file_name are separate keys. The animated-face constructor reads
                 * file_name; the gift and picture constructors read filename.
                 */
                private String file_name;

                public String getData_type() {
                    return data_type;
                }

                public void setData_type(String data_type) {
                    this.data_type = data_type;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getChat_type() {
                    return chat_type;
                }

                public void setChat_type(String chat_type) {
                    this.chat_type = chat_type;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getLength() {
                    return length;
                }

                public void setLength(String length) {
                    this.length = length;
                }

                public String getCover_filename() {
                    return cover_filename;
                }

                public void setCover_filename(String cover_filename) {
                    this.cover_filename = cover_filename;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public long getDuration() {
                    return duration;
                }

                public void setDuration(long duration) {
                    this.duration = duration;
                }

                public String getFile_name() {
                    return file_name;
                }

                public void setFile_name(String file_name) {
                    this.file_name = file_name;
                }

                /**
                 * "isAnswer" in the JSON: true when the call record was written by the answering side.
                 */
                private boolean isAnswer;

                /**
                 * The explicit name keeps the JSON key "isAnswer". By bean naming, the getter
                 * isAnswer and setter setAnswer alone would map to "answer".
                 */
                @JSONField(name = "isAnswer")
                public boolean isAnswer() {
                    return isAnswer;
                }

                /**
                 * Needed on the setter as well, or parsing would look for "answer" and leave the
                 * flag false.
                 */
                @JSONField(name = "isAnswer")
                public void setAnswer(boolean answer) {
                    isAnswer = answer;
                }
            }
        }
    }
}
