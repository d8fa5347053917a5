/*
 * Builds a clickable image banner from ad entries and maps each entry's action string to an app
 * screen or operation. getBanner pairs the URL list with the ad list by position, so a click on
 * page N hands entry N's custom data to setClick. setClick compares the action, ignoring case,
 * against a fixed set of keys and checks the parameters that key needs. It then starts an
 * activity, opens the web view, checks for updates, opens a staff chat or enters a room. A null or
 * unknown action does nothing.
 */
package com.pelvonor.chat.modules.live.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.TaskActivity;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class ADHelper {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ADHelper _instance;

    public static ADHelper getInstance() {
        if (_instance == null) {
            _instance = new ADHelper();
        }
        return _instance;
    }

    /**
     * Wraps a new banner in match-parent by wrap-content RecyclerView layout params so it can
     * serve directly as a RecyclerView item. It then configures the banner with the overload
     * below. This banner is returned even when that overload returns null.
     */
    public ConvenientBanner getBanner(final Context context, final ArrayList<Ad_list.AdListBean> adListBeans, ArrayList<String> urls) {
        ConvenientBanner banner = new ConvenientBanner<String>(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        banner.setLayoutParams(params);
        getBanner(banner, context, adListBeans, urls);
        return banner;
    }

    public ConvenientBanner getBanner(ConvenientBanner banner, final Context context, final ArrayList<Ad_list.AdListBean> adListBeans, ArrayList<String> urls) {
        // If any argument is null, returns null without configuring the banner.
        if (banner == null || context == null || adListBeans == null || urls == null) {
            return null;
        }
        CBViewHolderCreator holderCreator = new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        };
        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The page position indexes adListBeans, so that list must follow the same order
                // as urls and be at least as long.
                Ad_list.AdListBean adListBean = adListBeans.get(position);
                setClick(context, adListBean.getCustom());
            }
        };
        banner.setPages(holderCreator, urls)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(
                        new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        //设置指示器的位置
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(clickListener);
        return banner;
    }

    public void setClick(Context context, Ad_list.AdListBean.CustomBean bean) {
        String action = bean.getAction();
        Ad_list.AdListBean.CustomBean.ParamsBean paramsBean = bean.getParams();
        // A null action ends here. The params object may still be null, and only the branches that
        // read it check it.
        if (action == null) {
            return;
        }
        if (action.equalsIgnoreCase("url")) {
            if (paramsBean == null || paramsBean.getLink() == null) {
                return;
            }
            // A null or empty audio value becomes "", so the web view always gets a non-null
            // string.
            String audio =  TextUtils.isEmpty( paramsBean.getAudio() ) ? "" : paramsBean.getAudio();
            MyWebView.getInstance()
                    .setTitle(paramsBean.getTitle())
                    .setUrl(paramsBean.getLink())
                    .setAudio(audio)
                    .show(context);
        } else if (action.equalsIgnoreCase("pay")) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("from", CreateInType.VIDEO_LIST_ACTIVITY.getValue());
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("update")) {
            // The loading popup is shown before the manual update check. The cast requires context
            // to be an Activity and throws ClassCastException otherwise.
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
        } else if (action.equalsIgnoreCase("kf")) {
            OtherUtils.openQQ(context, UserHelper.getInstance().getUser().getStaff_uid());
        } else if (action.equalsIgnoreCase("user/homepage")) {
            if (paramsBean == null || paramsBean.getId() == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // The id must be decimal integer text, or Integer.valueOf throws
            // NumberFormatException. HomepageActivity receives it as an Integer under "uid".
            intent.putExtra("uid", Integer.valueOf(paramsBean.getId()));
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("live/room")) {
            if (paramsBean == null || paramsBean.getId() == null) {
                return;
            }
            // The room id stays a string, and the Activity is found from context through
            // scanForActivity.
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), paramsBean.getId());
        } else if (action.equalsIgnoreCase("withdraw")) {
            context.startActivity(new Intent(context, ExchargeActivity.class));
        } else if (action.equalsIgnoreCase("user/profile/edit")) {
            context.startActivity(new Intent(context, EditInformationActivity.class));
        } else if (action.equalsIgnoreCase("user/auth/card")) {
            context.startActivity(new Intent(context, AuthNameActivity.class));
        } else if (action.equalsIgnoreCase("limo")) {
            Intent intent = new Intent(context, StoreActivity.class);
            intent.putExtra("type", "my");
            context.startActivity(intent);
        } else if (action.equalsIgnoreCase("room/start-live") && context instanceof MainActivity) {
            if (RoomController.checkPushPermissions((MainActivity) context)) {
                RoomController.getInstance().startLiveRoom(context);
            }
        } else if (action.equalsIgnoreCase("user/invite")) {
            context.startActivity(new Intent(context, InviteActivity.class));
        } else if (action.equalsIgnoreCase("user/task")) {
            context.startActivity(new Intent(context, TaskActivity.class));
        } else if (action.equalsIgnoreCase("user/noble")) {
            context.startActivity(new Intent(context, NobleActivity.class));
        }
    }
}
