/*
 * Wraps one stored room chat message so it can be shown wherever a ChatEntity is expected. The
 * message text and timestamp sit in Data, and the sender's profile sits in Data.User. Nearly every
 * ChatEntity getter reaches through data and then its user, so both must be populated before the
 * entity is displayed. getSpannableString chooses which text to show based on whether the sender
 * is the logged-in user, then turns emoji codes into drawable spans. The UI type defaults to
 * VIDEO, while the room id and text colour are fixed.
 */
package com.pelvonor.chat.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.quezhao.huakui.R;

import java.io.Serializable;
import java.util.List;

public class RoomMsgHistory implements ChatEntity, Serializable {
    private Data data;
    private String type;
    /**
     * Defaults to VIDEO, so a message whose ui_type is never set is still reported as that type.
     */
    private CommonChatEntity.UIType ui_type = CommonChatEntity.UIType.VIDEO;

    public CommonChatEntity.UIType getUi_type() {
        return ui_type;
    }

    public void setUi_type(CommonChatEntity.UIType ui_type) {
        this.ui_type = ui_type;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Like the other profile getters below, this throws a NullPointerException if data or its user
     * is null.
     */
    @Override
    public String getSenderName() {
        return data.getUser().getNickname();
    }

    @Override
    public String getContent() {
        // Returns the stored content. For the current user's own messages, getSpannableString may
        // show raw_content instead.
        return data.getContent();
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns a primitive long, so a User whose uid was never set reports 0 rather than null.
     */
    @Override
    public long getUid() {
        return data.getUser().getUid();
    }

    @Override
    public int getWealth_level() {
        return data.getUser().getWealth_level();
    }

    @Override
    public int getLive_level() {
        return data.getUser().getLive_level();
    }

    @Override
    public int getGender() {
        return data.getUser().getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return data.getUser().getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return data.getUser().getWard_data();
    }

    @Override
    public String getAvatar() {
        return data.getUser().getAvatar();
    }

    @Override
    public String getIn_club_level() {
        return data.getUser().getIn_club_level();
    }

    @Override
    public String getIn_club_name() {
        return data.getUser().getIn_club_name();
    }

    @Override
    public List<String> getIn_room_tips() {
        return data.getUser().getIn_room_tips();
    }

    @Override
    public List<String> getRole() {
        return data.getUser().getRole();
    }

    @Override
    public String getNoble_level() {
        return data.getUser().getNoble_level();
    }

    @Override
    public String getIs_stealth() {
        return data.getUser().getIs_stealth();
    }

    /**
     * Messages from other senders always show content. When the sender's uid matches the stored
     * user id, raw_content is preferred, and content is used only if raw_content is null. An empty
     * raw_content is not null, so it still wins. The chosen text goes through
     * MoonUtil.identifyFaceExpression with the application context, baseline alignment and a 0.35
     * scale, and the resulting spans are copied into a new SpannableStringBuilder.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String content;
        if (getUid() == PreferenceManager.getInstance().getUserId()) {
            if (getData().getRaw_content() != null) {
                content = getData().getRaw_content();   //显示原消息
            } else {
                content = getContent();
            }
        } else {
            content = getContent();
        }
        SpannableString s = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, content, DynamicDrawableSpan.ALIGN_BASELINE, 0.35F);
        return new SpannableStringBuilder(s);
    }

    @Override
    public String getRoom_id() {
        // Always empty, because this class holds no room id field of its own.
        return "";
    }

    @Override
    public int getTextColor() {
        // This is a colour resource id, not an ARGB value, so it must be resolved through
        // resources before it is applied to text.
        return R.color.white;
    }

    /**
     * Non-static inner class holding the message text, a raw_content alternative used for the
     * sender's own view, a created_at long and the sender's User.
     */
    class Data implements Serializable {
        String content;
        String raw_content;
        long created_at;
        User user;

        public String getRaw_content() {
            return raw_content;
        }

        public void setRaw_content(String raw_content) {
            this.raw_content = raw_content;
        }

        public String getContent() {
            return content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public User getUser() {
            return user;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Sender profile read by the outer ChatEntity getters. uid, gender, live_level and
         * wealth_level are primitives that default to 0 when unset, while the object and string
         * fields may be null.
         */
        class User implements Serializable {
            private int gender;
            private Vip_data vip_data;
            private Ward_data ward_data;
            private String in_club_level;
            private String in_club_name;
            private List<String> role;
            private List<String> in_room_tips;
            private String avatar;
            private int live_level;
            private String nickname;
            private long uid;
            private int wealth_level;

            private String noble_level;
            private String is_stealth;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getLive_level() {
                return live_level;
            }

            public String getNickname() {
                return nickname;
            }

            public long getUid() {
                return uid;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public Vip_data getVip_data() {
                return vip_data;
            }

            public void setVip_data(Vip_data vip_data) {
                this.vip_data = vip_data;
            }

            public Ward_data getWard_data() {
                return ward_data;
            }

            public void setWard_data(Ward_data ward_data) {
                this.ward_data = ward_data;
            }

            public String getIn_club_level() {
                return in_club_level;
            }

            public void setIn_club_level(String in_club_level) {
                this.in_club_level = in_club_level;
            }

            public String getIn_club_name() {
                return in_club_name;
            }

            public void setIn_club_name(String in_club_name) {
                this.in_club_name = in_club_name;
            }

            public List<String> getIn_room_tips() {
                return in_room_tips;
            }

            public void setIn_room_tips(List<String> in_room_tips) {
                this.in_room_tips = in_room_tips;
            }

            public List<String> getRole() {
                return role;
            }

            public void setRole(List<String> role) {
                this.role = role;
            }

            public String getNoble_level() {
                return noble_level;
            }

            public void setNoble_level(String noble_level) {
                this.noble_level = noble_level;
            }

            public String getIs_stealth() {
                return is_stealth;
            }

            public void setIs_stealth(String is_stealth) {
                this.is_stealth = is_stealth;
            }


        }


    }


}
