/*
 * Shared contract that every chat-room message type implements. Lists can read sender, level,
 * badge and room data from any entry and render a line through getSpannableString without knowing
 * the concrete type.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public interface ChatEntity {

    String getAvatar();

    String getType();

    List<String> getRole();

    String getContent();

    String getSenderName();

    SpannableStringBuilder getSpannableString(Context context);

    int getTextColor();

    long getUid();

    int getWealth_level();

    String getNoble_level();

    int getLive_level();

    int getGender();

    String getIs_stealth();

    List<String> getIn_room_tips();

    String getRoom_id();

    Vip_data getVip_data();

    Ward_data getWard_data();

    String getIn_club_name();

    String getIn_club_level();

    /**
     * Interface fields are implicitly static and final, so all implementations share these token
     * strings.
     */
    static final String lv = "lv ";

    static final String vip = "vip ";

    static final String genders = "gender ";

    static final String ward = "ward ";

    static final String labelTag = "labelTag ";

    /**
     * These pixel sizes are computed once from dp values when the interface is first initialized,
     * using the display density in effect at that moment.
     */
    static final int scale_height = OtherUtils.dpToPx(20);

    static final int vip_height = OtherUtils.dpToPx(12);

    static final int ward_width = OtherUtils.dpToPx(19);

    static final int ward_height = OtherUtils.dpToPx(20);

    static final int gender_height = OtherUtils.dpToPx(12);

    static final int gender_width = OtherUtils.dpToPx(12);
}
