/*
 * Lists system announcements with a title and an update date, and turns a tap on a row into
 * navigation. Rows of type link open the bean's type_id as a URL in the in-app web view. Rows of
 * type custom carry JSON content whose action string picks a screen, a voice room, a web page, a
 * recharge page, an update check and so on, with params supplying ids or links. Taps on other
 * types do nothing. Clearing the list also empties selectedItems and switches the application out
 * of group-chat mode, so clear reaches beyond this adapter.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.SystemNoticHolder> {

    private Context context;
    private List<Announcement.AnnsBean> mDatas = new ArrayList<Announcement.AnnsBean>();
    /**
     * This adapter never adds to this public list; it only empties it in clear.
     */
    public ArrayList<Announcement.AnnsBean> selectedItems = new ArrayList<>();

    public SystemNoticeAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<Announcement.AnnsBean> data) {
        int start = mDatas.size();
        // List.addAll returns true only when the list grew, so an empty input triggers no
        // notification; the range starts at the old size, e.g. 5 rows plus 3 gives
        // notifyItemRangeInserted(5, 3).
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
            selectedItems.clear();
            MyApplication.getInstance().setInGroupChatMode(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public SystemNoticHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_notice, parent, false);
        return new SystemNoticHolder(view);
    }

    @Override
    public void onBindViewHolder(final SystemNoticHolder holder, final int position) {
        // A null bean leaves the recycled holder's title and date as they were, and the click
        // listener below is still attached.
        if (mDatas.get(position)!=null) {
            if (mDatas.get(position).getTitle() != null) {
                holder.tv_item_title.setText(mDatas.get(position).getTitle());
            }
            if (mDatas.get(position).getUpdated_at() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // updated_at is read as seconds since the epoch and multiplied by 1000 because
                // Date takes milliseconds; e.g. 86400 becomes 86,400,000 ms. The date is formatted
                // in the device's default time zone.
                long l_timestamap = Long.valueOf(mDatas.get(position).getUpdated_at());
                holder.tv_item_time.setText(sdf.format(new Date(l_timestamap * 1000L)));
            }
        }
        holder.rl_item_system_notice.setOnClickListener(new View.OnClickListener() {
            // These fields are filled from the row's content on each tap; as fields of the
            // listener they last across taps on the same bound row.
            private String action_key;
            private JSONObject params;
            private String title;

            @Override
            public void onClick(View view) {
                // The bean is looked up by the position captured at bind time, so the tap reads
                // whatever bean sits at that index in mDatas when the tap happens.
                String type = mDatas.get(position).getType();
                if (!"custom".equals(type)) {
                    if ("link".equals(type)) {
                        // A link row needs a non-empty title and a non-null type_id, and type_id
                        // is used as the URL.
                        if (mDatas.get(position) != null && mDatas.get(position).getTitle() != null && !"".equals(mDatas.get(position).getTitle()) && mDatas.get(position).getType_id() != null) {
                            String title = mDatas.get(position).getTitle();
                            MyWebView.getInstance().setTitle(title).setUrl(mDatas.get(position).getType_id()).show(context);
                        }
                    }
                } else {
                    if (mDatas.get(position).getContent() != null) {
                        // fastjson parses content from its text form. params is parsed again from
                        // its string form, so it may arrive either as a nested object or as a JSON
                        // string.
                        JSONObject node = JSON.parseObject(mDatas.get(position).getContent().toString());
                        if (node.get("action") != null) {
                            action_key = node.get("action").toString();
                        }
                        if (node.get("title") != null) {
                            title = node.get("title").toString();
                        }
                        if (node.get("params") != null) {
                            params = JSON.parseObject(node.get("params").toString());
                        }
                        // Without an action key nothing happens; each branch below that needs
                        // params also returns quietly when params or its required key is missing.
                        if (action_key == null) {
                            return;
                        }

                        // Actions are matched case-insensitively; an unknown action falls through
                        // every branch and does nothing.
                        if (action_key.equalsIgnoreCase("live/room")) {
                            if (params == null) {
                                return;
                            }
                            if (params.get("id") == null) {
                                return;
                            }
                            // The room id is read as a long and passed on as its decimal string,
                            // e.g. 1024 becomes "1024".
                            long room_id = params.getLong("id");
                            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(room_id));
                        } else if (action_key.equalsIgnoreCase("url")) {
                            if (params == null) {
                                return;
                            }
                            if (params.get("link") == null) {
                                return;
                            }
                             // Unlike link rows, custom url pages get an LKJSObject bound to the
                             // Activity found from the Context, and the title taken from the JSON
                             // may be null.
                             MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).setJSObj(new LKJSObject(OtherUtils.scanForActivity(SystemNoticeAdapter.this.context))).show(context);
                        } else if (action_key.equalsIgnoreCase("pay")) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            // Marks the recharge page as opened from chat; pay/vip below opens the
                            // same page with pagerPosition 1 instead.
                            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
                            context.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("update")) {
                            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
                            // Casts the Context straight to Activity, so this branch needs the
                            // adapter to be built with an Activity.
                            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
                        } else if (action_key.equalsIgnoreCase("kf")) {
                            if (params == null) {
                                return;
                            }
                            if (params.get("id") == null) {
                                return;
                            }
                            // The id under params is handed to openQQ as a string.
                            OtherUtils.openQQ(context, params.getString("id"));
                        } else if (action_key.equalsIgnoreCase("user/homepage")) {
                            if (params == null) {
                                return;
                            }
                            if (params.get("id") == null) {
                                return;
                            }
                            Intent intent = new Intent(context, HomepageActivity.class);
                            // The user id goes to the homepage as an int extra named uid.
                            intent.putExtra("uid", params.getIntValue("id"));
                            context.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("withdraw")) {
                            context.startActivity(new Intent(context, ExchargeActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/profile/edit")) {
                            context.startActivity(new Intent(context, EditInformationActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/auth/card")) {
                            context.startActivity(new Intent(context, AuthNameActivity.class));
                        } else if (action_key.equalsIgnoreCase("photo/create")) {
                            Intent intent = new Intent(context, PhotoListActivity.class);
                            // The photo list and the video list both open for the signed-in user's
                            // id, taken from PreferenceManager.
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            context.startActivity(intent);

                        } else if (action_key.equalsIgnoreCase("video/create")) {
                            Intent intent = new Intent(context, VideoListActivity.class);
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            context.startActivity(intent);

                        } else if (action_key.equalsIgnoreCase("dynamic/create")) {

                            // The picker's callback gets its own Context, which is cast to
                            // AppCompatActivity to start DynamicEditActivity for a result with
                            // has_img true; the picked list is not put in the intent.
                            ImagePicker.getInstance().pickMultiFilter(context, new ImagePicker.OnImagePickFilterCompleteListener() {
                                @Override
                                public void onImagePickFilterComplete(Context context, List<ImageModel> list) {
                                    AppCompatActivity activity = (AppCompatActivity) context;
                                    Intent intent = new Intent(context, DynamicEditActivity.class);
                                    intent.putExtra("has_img", true);
                                    activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                                }
                            });

                        } else if (action_key.equalsIgnoreCase("rank/diamond")) {
                            context.startActivity(new Intent(context, DiamondRankActivity.class));
                        } else if (action_key.equalsIgnoreCase("pay/vip")) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            intent.putExtra("pagerPosition", 1);
                            context.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("user/invite")) {
                            context.startActivity(new Intent(context, InviteActivity.class));
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class SystemNoticHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_item_system_notice;
        private TextView tv_item_title;
        private TextView tv_item_time;

        public SystemNoticHolder(View itemView) {
            super(itemView);
            rl_item_system_notice = (RelativeLayout) itemView.findViewById(R.id.rl_item_system_notice);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_time = (TextView) itemView.findViewById(R.id.tv_item_time);
        }
    }
}
