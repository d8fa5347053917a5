/*
 * Maps user levels, ranks and tag names to Android drawable and color resource ids for badges,
 * backgrounds and decorations. Callers read the public static arrays directly by index. The static
 * methods turn a string or int level into one resource id, using switches or threshold chains. No
 * state is kept other than these arrays, and no call order is required.
 */
package com.pelvonor.chat.config.preference;

import android.text.TextUtils;

import com.quezhao.huakui.R;

/**
 * The arrays fall into families that share an index scheme. imageLiveLevelRes and imageWealthRes
 * each hold 101 entries: index 0 and index 1 both hold the level-1 image, so a level n from 0 to
 * 100 is used directly as the index. imageLiveBg holds ten entries, one per ten-level band in its
 * resource names. Every noble array holds seven entries in the same order, so one noble index
 * picks matching bubble, frame, entrance, horn and text colour. imageNobleWing and
 * imagePkNobleWing repeat a single drawable for indices 3 to 6. indexZoneColor holds six entries.
 * final fixes only each array reference, so callers must not write elements.
 */
public class ImageRes {
    //直播等级
    public static final int[] imageLiveLevelRes = {R.drawable.zhibo_level_1, R.drawable.zhibo_level_1, R.drawable.zhibo_level_2, R.drawable.zhibo_level_3, R.drawable.zhibo_level_4, R.drawable.zhibo_level_5, R.drawable.zhibo_level_6, R.drawable.zhibo_level_7, R.drawable.zhibo_level_8, R.drawable.zhibo_level_9, R.drawable.zhibo_level_10, R.drawable.zhibo_level_11, R.drawable.zhibo_level_12, R.drawable.zhibo_level_13, R.drawable.zhibo_level_14,
            R.drawable.zhibo_level_15, R.drawable.zhibo_level_16, R.drawable.zhibo_level_17, R.drawable.zhibo_level_18, R.drawable.zhibo_level_19, R.drawable.zhibo_level_20, R.drawable.zhibo_level_21, R.drawable.zhibo_level_22, R.drawable.zhibo_level_23, R.drawable.zhibo_level_24, R.drawable.zhibo_level_25, R.drawable.zhibo_level_26, R.drawable.zhibo_level_27, R.drawable.zhibo_level_28, R.drawable.zhibo_level_29,
            R.drawable.zhibo_level_30, R.drawable.zhibo_level_31, R.drawable.zhibo_level_32, R.drawable.zhibo_level_33, R.drawable.zhibo_level_34, R.drawable.zhibo_level_35, R.drawable.zhibo_level_36, R.drawable.zhibo_level_37, R.drawable.zhibo_level_38, R.drawable.zhibo_level_39, R.drawable.zhibo_level_40, R.drawable.zhibo_level_41, R.drawable.zhibo_level_42, R.drawable.zhibo_level_43, R.drawable.zhibo_level_44,
            R.drawable.zhibo_level_45, R.drawable.zhibo_level_46, R.drawable.zhibo_level_47, R.drawable.zhibo_level_48, R.drawable.zhibo_level_49, R.drawable.zhibo_level_50, R.drawable.zhibo_level_51, R.drawable.zhibo_level_52, R.drawable.zhibo_level_53, R.drawable.zhibo_level_54, R.drawable.zhibo_level_55, R.drawable.zhibo_level_56, R.drawable.zhibo_level_57, R.drawable.zhibo_level_58, R.drawable.zhibo_level_59,
            R.drawable.zhibo_level_60, R.drawable.zhibo_level_61, R.drawable.zhibo_level_62, R.drawable.zhibo_level_63, R.drawable.zhibo_level_64, R.drawable.zhibo_level_65, R.drawable.zhibo_level_66, R.drawable.zhibo_level_67, R.drawable.zhibo_level_68, R.drawable.zhibo_level_69, R.drawable.zhibo_level_70, R.drawable.zhibo_level_71, R.drawable.zhibo_level_72, R.drawable.zhibo_level_73, R.drawable.zhibo_level_74,
            R.drawable.zhibo_level_75, R.drawable.zhibo_level_76, R.drawable.zhibo_level_77, R.drawable.zhibo_level_78, R.drawable.zhibo_level_79, R.drawable.zhibo_level_80, R.drawable.zhibo_level_81, R.drawable.zhibo_level_82, R.drawable.zhibo_level_83, R.drawable.zhibo_level_84, R.drawable.zhibo_level_85, R.drawable.zhibo_level_86, R.drawable.zhibo_level_87, R.drawable.zhibo_level_88, R.drawable.zhibo_level_89,
            R.drawable.zhibo_level_90, R.drawable.zhibo_level_91, R.drawable.zhibo_level_92, R.drawable.zhibo_level_93, R.drawable.zhibo_level_94, R.drawable.zhibo_level_95, R.drawable.zhibo_level_96, R.drawable.zhibo_level_97, R.drawable.zhibo_level_98, R.drawable.zhibo_level_99, R.drawable.zhibo_level_100
    };
    //财富等级
    public static final int[] imageWealthRes = {R.drawable.caifu_level_1, R.drawable.caifu_level_1, R.drawable.caifu_level_2, R.drawable.caifu_level_3, R.drawable.caifu_level_4, R.drawable.caifu_level_5, R.drawable.caifu_level_6, R.drawable.caifu_level_7, R.drawable.caifu_level_8, R.drawable.caifu_level_9, R.drawable.caifu_level_10, R.drawable.caifu_level_11, R.drawable.caifu_level_12, R.drawable.caifu_level_13, R.drawable.caifu_level_14,
            R.drawable.caifu_level_15, R.drawable.caifu_level_16, R.drawable.caifu_level_17, R.drawable.caifu_level_18, R.drawable.caifu_level_19, R.drawable.caifu_level_20, R.drawable.caifu_level_21, R.drawable.caifu_level_22, R.drawable.caifu_level_23, R.drawable.caifu_level_24, R.drawable.caifu_level_25, R.drawable.caifu_level_26, R.drawable.caifu_level_27, R.drawable.caifu_level_28, R.drawable.caifu_level_29,
            R.drawable.caifu_level_30, R.drawable.caifu_level_31, R.drawable.caifu_level_32, R.drawable.caifu_level_33, R.drawable.caifu_level_34, R.drawable.caifu_level_35, R.drawable.caifu_level_36, R.drawable.caifu_level_37, R.drawable.caifu_level_38, R.drawable.caifu_level_39, R.drawable.caifu_level_40, R.drawable.caifu_level_41, R.drawable.caifu_level_42, R.drawable.caifu_level_43, R.drawable.caifu_level_44,
            R.drawable.caifu_level_45, R.drawable.caifu_level_46, R.drawable.caifu_level_47, R.drawable.caifu_level_48, R.drawable.caifu_level_49, R.drawable.caifu_level_50, R.drawable.caifu_level_51, R.drawable.caifu_level_52, R.drawable.caifu_level_53, R.drawable.caifu_level_54, R.drawable.caifu_level_55, R.drawable.caifu_level_56, R.drawable.caifu_level_57, R.drawable.caifu_level_58, R.drawable.caifu_level_59,
            R.drawable.caifu_level_60, R.drawable.caifu_level_61, R.drawable.caifu_level_62, R.drawable.caifu_level_63, R.drawable.caifu_level_64, R.drawable.caifu_level_65, R.drawable.caifu_level_66, R.drawable.caifu_level_67, R.drawable.caifu_level_68, R.drawable.caifu_level_69, R.drawable.caifu_level_70, R.drawable.caifu_level_71, R.drawable.caifu_level_72, R.drawable.caifu_level_73, R.drawable.caifu_level_74,
            R.drawable.caifu_level_75, R.drawable.caifu_level_76, R.drawable.caifu_level_77, R.drawable.caifu_level_78, R.drawable.caifu_level_79, R.drawable.caifu_level_80, R.drawable.caifu_level_81, R.drawable.caifu_level_82, R.drawable.caifu_level_83, R.drawable.caifu_level_84, R.drawable.caifu_level_85, R.drawable.caifu_level_86, R.drawable.caifu_level_87, R.drawable.caifu_level_88, R.drawable.caifu_level_89,
            R.drawable.caifu_level_90, R.drawable.caifu_level_91, R.drawable.caifu_level_92, R.drawable.caifu_level_93, R.drawable.caifu_level_94, R.drawable.caifu_level_95, R.drawable.caifu_level_96, R.drawable.caifu_level_97, R.drawable.caifu_level_98, R.drawable.caifu_level_99, R.drawable.caifu_level_100
    };

    //礼物背景
    public static final int[] giftBg = {
            R.drawable.songliwu_diyi,
            R.drawable.songliwu_dier,
            R.drawable.songliwu_disan
    };

    //直播等级背景
    public static final int[] imageLiveBg = {R.drawable.level_bg_1_10, R.drawable.level_bg_11_20, R.drawable.level_bg_21_30, R.drawable.level_bg_31_40, R.drawable.level_bg_41_50, R.drawable.level_bg_51_60, R.drawable.level_bg_61_70, R.drawable.level_bg_71_80, R.drawable.level_bg_81_90,
            R.drawable.level_bg_91_100};

    /**
     * Seven entries, so any index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     * imageVoiceTips just below has only six, so one index cannot be shared across both arrays
     * without bounds checks.
     */
    public static final int[] imageTips = {R.drawable.icon_sy_biaoqian_fen, R.drawable.icon_sy_biaoqian_hong, R.drawable.icon_sy_biaoqian_huang, R.drawable.icon_sy_biaoqian_lan, R.drawable.icon_sy_biaoqian_lv, R.drawable.icon_sy_biaoqian_zi, R.drawable.icon_sy_biaoqian_zii};
    //语音标签背景
    public static final int[] imageVoiceTips = {R.drawable.voice_tips_bg_1, R.drawable.voice_tips_bg_2, R.drawable.voice_tips_bg_3, R.drawable.voice_tips_bg_4, R.drawable.voice_tips_bg_5, R.drawable.voice_tips_bg_6};

    /**
     * Seven entries, the same count as imageTips, but the colour words in the resource names come
     * in a different order. The same index therefore does not give the same colour in both arrays.
     */
    public static final int[] imageRoomTips = {R.drawable.icon_biaoqian_blue_jinchang, R.drawable.icon_biaoqian_fen_jinchang, R.drawable.icon_biaoqian_green_jinchang, R.drawable.icon_biaoqian_red_jinchang, R.drawable.icon_biaoqian_yellow_jinchang, R.drawable.icon_biaoqian_zi_jinchang, R.drawable.icon_biaoqian_zii_jinchang};

    //贵族等级
    public static final int[] imageNoble = {R.drawable.icon_guizu_qi_s, R.drawable.icon_guizu_nan_s, R.drawable.icon_guizu_zi_s, R.drawable.icon_guizu_bo_s, R.drawable.icon_guizu_hou_s, R.drawable.icon_guizu_gong_s, R.drawable.icon_guizu_wang_s};
    //贵族默认气泡背景
    public static final int[] imageNobleBg = {R.drawable.qipao_qishi, R.drawable.qipao_nanjue, R.drawable.qipao_zijue, R.drawable.qipao_bojue, R.drawable.qipao_houjue, R.drawable.qipao_gongjue, R.drawable.qipao_guowang};
    //贵族头像外框装饰
    public static final int[] imageNobleAvatarBg = {R.drawable.qishi_waikuangzhuangshi, R.drawable.nanjue_waikuangzhuangshi, R.drawable.zijue_waikuangzhuangshi, R.drawable.bojue_waikuangzhuangshi, R.drawable.houjue_waikuangzhuangshi, R.drawable.gongjue_waikuangzhuangshi, R.drawable.guowang_waikuangzhuangshi};
    //贵族用户进场背景
    public static final int[] imageNobleUserInBg = {R.drawable.qishi_jinchang_dikuang, R.drawable.nanjue_jinchang_dikuang, R.drawable.zijue_jinchang_dikuang, R.drawable.bojue_jinchang_dikuang, R.drawable.houjue_jinchang_dikuang, R.drawable.gongjue_jinchang_dikuang, R.drawable.guowang_jinchang_dikuang};
    //贵族喇叭背景
    public static final int[] imageNobleLabaBg = {R.drawable.guizu_qishi_laba, R.drawable.guizu_nan_laba, R.drawable.guizu_zi_laba, R.drawable.guizu_bo_laba, R.drawable.guizu_hou_laba, R.drawable.guizu_gong_laba, R.drawable.guizu_wang_laba};

    //贵族送礼动画背景
    public static final int[] imageNobleSongliBg = {R.drawable.songlidi_qishi, R.drawable.songlidi_nanjue, R.drawable.songlidi_zijue, R.drawable.songlidi_bojue, R.drawable.songlidi_houjue, R.drawable.songlidi_gongjue, R.drawable.songlidi_guowang};
    //直播翅膀
    public static final int[] imageNobleWing = {R.drawable.songli_chibang_qishi, R.drawable.songli_chibang_nanjue, R.drawable.songli_chibang_zijue, R.drawable.songli_chibang_houjige, R.drawable.songli_chibang_houjige, R.drawable.songli_chibang_houjige, R.drawable.songli_chibang_houjige};

    //贵族用户名颜色
    public static final int[] imageNobleText = {R.color.noble_text1_color, R.color.noble_text2_color, R.color.noble_text3_color, R.color.noble_text4_color, R.color.noble_text5_color, R.color.noble_text6_color, R.color.noble_text7_color};

    //贵族,进场颜色
    public static final int[] imageNobleUserInText = {R.color.noble_userin1_color, R.color.noble_userin2_color, R.color.noble_userin3_color, R.color.noble_userin4_color, R.color.noble_userin5_color, R.color.noble_userin6_color, R.color.noble_userin7_color};

    //贵族翅膀
    public static final int[] imagePkNobleWing = {R.drawable.qishi_waikuangzhuangshichibang, R.drawable.nanjue_waikuangzhuangshichibang, R.drawable.zijue_waikuangzhuangshichibang, R.drawable.houjue_waikuangzhuangshichibang, R.drawable.houjue_waikuangzhuangshichibang, R.drawable.houjue_waikuangzhuangshichibang, R.drawable.houjue_waikuangzhuangshichibang};

    //贵族跑道
    //左侧
    public static final int[] imagePkNobleSongliBg_left = {R.drawable.songli_qishi_zuo, R.drawable.songli_nanjue_zuo, R.drawable.songli_zijue_zuo, R.drawable.songli_bojue_zuo, R.drawable.songli_houjue_zuo, R.drawable.songli_gongjue_zuo, R.drawable.songli_guowang_zuo};
    //右侧
    public static final int[] imagePkNobleSongliBg_right = {R.drawable.songli_qishi_you, R.drawable.songli_nanjue_you, R.drawable.songli_zijue_you, R.drawable.songli_bojue_you, R.drawable.songli_houjue_you, R.drawable.songli_gongjue_you, R.drawable.songli_guowang_you};

    //礼物背景
    public static final int[] giftBg_zuo = {
            R.drawable.songliwu_diyi_zuo,
            R.drawable.songliwu_dier_zuo,
            R.drawable.songliwu_disan_zuo
    };

    /**
     * Three entries parallel to giftBg and giftBg_zuo, so an index from 0 to 2 picks the
     * right-side variant of the same gift background.
     */
    public static final int[] giftBg_you = {
            R.drawable.songliwu_diyi_you,
            R.drawable.songliwu_dier_you,
            R.drawable.songliwu_disan_you
    };

    //vip等级
    public static int getVipLevel(String vipLevel) {
        // Assigned in every branch, including default, so the method always returns a drawable id.
        int res;
        // A switch on a String calls hashCode on the value, so a null vipLevel throws
        // NullPointerException. Callers must pass a non-null string.
        switch (vipLevel) {
            // Only the exact strings "0" to "3" match. There is no trimming or numeric parsing, so
            // "01" or " 1" reach default.
            case "0":
                res = R.drawable.vip_unopened;
                break;
            case "1":
                res = R.drawable.vip_ordinary_member;
                break;
            case "2":
                res = R.drawable.vip_senior_member;
                break;
            case "3":
                res = R.drawable.vip_diamond_member;
                break;
            // Any unmatched string, including "" or "4", gets the same unopened image as "0". An
            // unknown level therefore looks like no membership.
            default:
                res = R.drawable.vip_unopened;
                break;
        }
        return res;
    }


    /**
     * 标签颜色
     */
    public static int getTagBgColor(String tagName) {
        // This starting value is returned for null and for any tag name outside the four cases.
        // The "外形" case therefore gives the same result as an unknown tag.
        int color = R.drawable.me_edit_information_label_blue_selected;
        // The guard is needed because switching on a null String throws NullPointerException.
        // Without it, a missing tag name would crash the call instead of falling back to blue.
        if (tagName != null) {
            switch (tagName) {
                // Matching is exact on the Chinese category text. A name with extra spaces or a
                // different wording keeps the blue default.
                case "性格":
                    color = R.drawable.me_edit_information_label_orange_selected;
                    break;
                case "爱好":
                    color = R.drawable.me_edit_information_label_green_selected;
                    break;
                case "外形":
                    color = R.drawable.me_edit_information_label_blue_selected;
                    break;
                case "技能":
                    color = R.drawable.me_edit_information_label_red_selected;
                    break;
            }
        }
        return color;
    }

    /**
     * 标签背景
     */
    public static int getTagEditBgColor(String tagName) {
        // Uses the same four names and colour families as getTagBgColor, but returns the _bg
        // variant instead of _selected. A tag therefore keeps its colour between the two states,
        // and a new category must be added to both methods to stay paired.
        int color = R.drawable.me_edit_information_label_blue_bg;
        if (tagName != null) {
            switch (tagName) {
                case "性格":
                    color = R.drawable.me_edit_information_label_orange_bg;
                    break;
                case "爱好":
                    color = R.drawable.me_edit_information_label_green_bg;
                    break;
                case "外形":
                    color = R.drawable.me_edit_information_label_blue_bg;
                    break;
                case "技能":
                    color = R.drawable.me_edit_information_label_red_bg;
                    break;
            }
        }
        return color;
    }

    //粉丝团等级
    public static int getClubLevelRes(String level) {
        // This is the result for null, empty and any level below 3.
        int res = R.drawable.fensituan_1ji;
        // TextUtils.isEmpty is true for both null and "", so either returns before parsing instead
        // of throwing.
        if (TextUtils.isEmpty(level)) {
            return res;
        }

        // Integer.valueOf throws NumberFormatException for non-numeric text such as "abc", " 5" or
        // "3.0". Only empty input is caught above. A negative number parses and falls into the
        // first branch.
        int _level = Integer.valueOf(level);
        // The branches run from low to high and the first match wins. For example, level 12 fails
        // the checks against 3, 5, 7 and 9, then meets 9 <= 12 < 15 and gets fensituan_9ji. The
        // bands are two levels wide up to 9, then 9 to 14, 15 to 19, then ten levels each.
        if (_level < 3) {
            res = R.drawable.fensituan_1ji;
        } else if (_level >= 3 && _level < 5) {
            res = R.drawable.fensituan_3ji;
        } else if (_level >= 5 && _level < 7) {
            res = R.drawable.fensituan_5ji;
        } else if (_level >= 7 && _level < 9) {
            res = R.drawable.fensituan_7ji;
        } else if (_level >= 9 && _level < 15) {
            res = R.drawable.fensituan_9ji;
        } else if (_level >= 15 && _level < 20) {
            res = R.drawable.fensituan_15ji;
        } else if (_level >= 20 && _level < 30) {
            res = R.drawable.fensituan_20ji;
        } else if (_level >= 30 && _level < 40) {
            res = R.drawable.fensituan_30ji;
        } else if (_level >= 40 && _level < 50) {
            res = R.drawable.fensituan_40ji;
        } else if (_level >= 50 && _level < 60) {
            res = R.drawable.fensituan_50ji;
        } else if (_level >= 60 && _level < 70) {
            res = R.drawable.fensituan_60ji;
        } else if (_level >= 70 && _level < 80) {
            res = R.drawable.fensituan_70ji;
        } else if (_level >= 80 && _level < 90) {
            res = R.drawable.fensituan_80ji;
        } else if (_level >= 90 && _level < 100) {
            res = R.drawable.fensituan_90ji;
        } else {
            res = R.drawable.fensituan_100ji;
        }
        return res;
    }

    /**
     * PK 段位圈
     */
    public static int getPkLevel(int level) {

        // The tiers are tested from the top down with strict greater-than, so each tier's lower
        // bound is exclusive. Level 30 is not above 30 but is above 25, so it gets xingyaoquan.
        // Level 20 passes "> 19" and gets zuanshiquan, while 19 drops to bojinquan. The resulting
        // bands are 31 and up, 26 to 30, 20 to 25, 16 to 19, 11 to 15, 6 to 10, and 5 or below.
        if (level > 30) {
            return R.drawable.zhibojian_wangzhequan;
        } else if (level > 25) {
            return R.drawable.zhibojian_xingyaoquan;
        } else if (level > 19) {
            return R.drawable.zhibojian_zuanshiquan;
        } else if (level > 15) {
            return R.drawable.zhibojian_bojinquan;
        } else if (level > 10) {
            return R.drawable.zhibojian_huangjinquan;
        } else if (level > 5) {
            return R.drawable.zhibojian_baiyinquan;
        } else {
            // Every level of 5 or less ends here, including 0 and negative values. No input is
            // rejected.
            return R.drawable.zhibojian_qingtongquan;
        }
    }

    /**
     * PK 段位图标
     */
    public static int getPkLevelRes(int level) {
        // Uses the same seven thresholds as getPkLevel, so the rank icon and the rank ring always
        // describe the same tier. Changing a boundary in one method without the other would show a
        // mismatched ring and icon.
        int pkImageRes;
        // The highest threshold is tested first. For example, level 26 fails "> 30" and passes ">
        // 25", so it gets pkduanwei_6, matching xingyaoquan in getPkLevel.
        if (level > 30) {
            pkImageRes = R.drawable.pkduanwei_7;
        } else if (level > 25) {
            pkImageRes = R.drawable.pkduanwei_6;
        } else if (level > 19) {
            pkImageRes = R.drawable.pkduanwei_5;
        } else if (level > 15) {
            pkImageRes = R.drawable.pkduanwei_4;
        } else if (level > 10) {
            pkImageRes = R.drawable.pkduanwei_3;
        } else if (level > 5) {
            pkImageRes = R.drawable.pkduanwei_2;
        } else {
            pkImageRes = R.drawable.pkduanwei_1;
        }

        // The value comes from exactly one branch of the chain above, since the final else covers
        // every remaining int.
        return pkImageRes;
    }

    //首页频道背景
    public static final int[] indexZoneColor = {
            R.drawable.icon_shouye_pindao,
            R.drawable.icon_shouye_pindao_hong,
            R.drawable.icon_shouye_pindao_huang,
            R.drawable.icon_shouye_pindao_lan,
            R.drawable.icon_shouye_pindao_lv,
            R.drawable.icon_shouye_pindao_zi,
    };
}
