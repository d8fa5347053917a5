/*
 * Renders a feed of posts in a RecyclerView and sends the network calls that change them. Each row
 * shows the author's avatar or live-room badge, the text, either the first video or a photo grid,
 * up to ten liker names and three liker avatars, and up to three comments. Likes, comments,
 * comment deletion and post deletion are Volley GET requests. Their callbacks change the matching
 * Dynamic objects in mDatas in place and then call notifyDataSetChanged, so the rows are rebuilt
 * from the changed data. Several callbacks find their item through the adapter position captured
 * when the row was bound, so mDatas must keep that order between a bind and the callback.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SquareLayout;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicDeletePopupWindow;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicLikeDialog;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicRecommentDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexDynamicItemFragment;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over one shared list of Dynamic items. The list is filled through addAll and emptied
 * through clear, and the network callbacks below change it.
 */
public class IndexDynamicAdapter extends RecyclerView.Adapter<IndexDynamicAdapter.ViewHolder> {
    private Context context;
    /**
     * The single source for rows. It starts empty and is never reassigned, so the null checks on
     * it below never see null. getmDatas hands out this same list, so outside changes to it skip
     * the notify calls.
     */
    private ArrayList<Dynamic> mDatas = new ArrayList<>();
    /**
     * Image viewer built once from the adapter's context. Only displayDialogSinglePhoto reads it.
     */
    private Transferee mTransferee;
    /**
     * Read only after a successful post deletion: if it is an IndexDynamicItemFragment the row is
     * removed, and initData is called on it when the list becomes empty.
     */
    private Fragment fragment;


    public IndexDynamicAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        mTransferee = Transferee.getDefault(context);
    }

    /**
     * Appends only items that mDatas.contains does not already report, so duplicates are judged by
     * Dynamic's equals. A duplicate inside data itself is also skipped, because each add is
     * checked against the growing list. Example: 5 items held, data has 3 with one already
     * present; count is 5, the size becomes 7, and notifyItemRangeInserted(5, 2) runs.
     */
    public void addAll(List<Dynamic> data) {
        int count = mDatas.size();
        for (Dynamic dynamic : data) {
            if (!mDatas.contains(dynamic))
                mDatas.add(dynamic);
        }
        // When data is empty or every item was already present, the size is unchanged and no
        // notification is sent. The size only grows here, so the difference passed on is always
        // positive.
        if (count != mDatas.size()) {
            notifyItemRangeInserted(count, Math.abs(mDatas.size() - count));
        }
    }

    /**
     * Removes every item and redraws the whole list. Handlers already bound keep their captured
     * positions until rows are rebound.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<Dynamic> getmDatas() {
        return mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout. Inflating with the parent but without attaching lets
        // RecyclerView attach the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_item, parent, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Dynamic row = mDatas.get(position);
        // The first row gets no top padding; every later row gets 30dp above it.
        holder.mDynamicLayout.setPadding(0, position == 0 ? 0 : OtherUtils.dpToPx(30), 0, 0);

        // in_room and is_live arrive as strings and are parsed with Integer.valueOf below, so a
        // non-numeric value throws NumberFormatException during binding. Null or empty counts as
        // zero.
        final String room_id = row.getCreated_by_user().getIn_room();  //直播间id
        final String is_live = row.getCreated_by_user().getIs_live();  //是否主播

        //判断头像是不是在直播间，如果在直播间显示在直播中，否则显示在房间中
        if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
            // Inside a room, the plain avatar is replaced by the live layout showing the same
            // picture. The label is chosen by is_live: room "123" with is_live "1" shows the
            // living text, while is_live "0" or empty shows the in-room text.
            holder.mDynamicAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mDynamicLivingAvatar.setImageURI(OtherUtils.getFileUrl(row.getCreated_by_user().getAvatar()));
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
        } else {
            holder.mDynamicAvatar.setVisibility(View.VISIBLE);
            holder.mDynamicAvatar.setImageURI(OtherUtils.getFileUrl(row.getCreated_by_user().getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);

        }
        // The nickname, time text and content are set straight from the model. The content view is
        // hidden when the content is null or empty.
        holder.mDynamicNickname.setText(row.getCreated_by_user().getNickname());

        holder.mDynamicTime.setText(row.getCreated_at_text());
        holder.mDynamicContent.setText(row.getContent());

        holder.mDynamicContent.setVisibility(TextUtils.isEmpty(row.getContent()) ? View.GONE : View.VISIBLE);

        //如果视频集合为0则隐藏视频布局，否则显示视频布局
        holder.mDynamicVideoLayout.setVisibility(row.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        // Opens the author's homepage with the uid extra, unless the author is the logged-in user,
        // in which case the click does nothing.
        holder.mDynamicAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断不是自己
                if (PreferenceManager.getInstance().getUserId() != row.getCreated_by_user().getUid()) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", row.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }
        });
        // Clicking the live badge enters a voice room: with no room id for the user's own avatar,
        // and with the author's room_id for anyone else. Nothing happens if context is null.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {  //头像正在直播中
            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (PreferenceManager.getInstance().getUserId() == row.getCreated_by_user().getUid()) { //自己的头像
                        RoomController.getInstance().startVoiceRoom(context);
                    } else {
                        RoomController.getInstance().startVoiceRoom(context, room_id);  //别人的头像
                    }
                }
            }
        });


        //如果视频集合大于0，则显示
        if (row.getVideo_list().size() > 0) {
            // Only the first video in the list is shown, and its presence hides the photo grid.
            Dynamic.Video videoObj = row.getVideo_list().get(0);
            final String url = videoObj.getUrl(); //视频链接,cover：视频封面图
            final String cover = videoObj.getCover();
            // The length is parsed as an integer and divided by 1000 before formatting, so it is
            // read as milliseconds: 65000 becomes 65 seconds for getTimeStr2. Zero or a negative
            // value shows "00:00", and a non-numeric value throws.
            int timeLength = Integer.valueOf(videoObj.getLength());
            //视频时长
            holder.mDynamicVideoLength.setText(timeLength > 0 ? OtherUtils.getTimeStr2(timeLength / 1000) : "00:00");
            OtherUtils.displayImage(context, cover, holder.mDynamicVideoCover);
            // The cover view is passed along with the cover and video URLs, so VideoPlayer gets
            // the on-screen thumbnail as well.
            holder.mDynamicVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(context, holder.mDynamicVideoCover, cover, url);  //把封面和视频链接传过去
                }
            });
            //设置布局显示如果是视频则不显示图片
            holder.mPhotoLayout.setVisibility(View.GONE);
        } else {
            //显示图片
            holder.mPhotoLayout.setVisibility(View.VISIBLE);
            //判断图片集合数量
            if (row.getPhoto_list().size() == 1) {
                //如果为1排列1列
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                // Column count follows the photo count: 1 photo gives 1 column, 2 or 4 give 2
                // columns (4 shows as 2x2), and every other count gives 3. That includes 0, 3 and
                // 5 or more; for example 5 photos fill a row of three and a row of two.
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                // A new layout manager and photo adapter are set on each bind, so a recycled row
                // never keeps the previous post's photos. The inner RecyclerView itself is also
                // passed to the photo adapter.
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            } else if (row.getPhoto_list().size() == 2 || row.getPhoto_list().size() == 4) {
                //如果为2和4则排列2列
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            } else {
                //排列3列
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            }
        }

        //喜欢集合大于0显示喜欢列表
        holder.mDynamicLike.setVisibility(row.getLikes().size() > 0 ? View.VISIBLE : View.GONE);
        // Builds the liker names. Indexes 0 to 8 each add the name plus a comma, and index 9 adds
        // the name without one and stops. Example: 3 likes give "A,B,C," with a trailing comma,
        // while 12 likes give exactly ten names ending in the tenth.
        StringBuffer strB = new StringBuffer();
        for (int i = 0; i < row.getLikes().size(); i++) {
            if (i < 9) {
                //前9个昵称用逗号拼接
                strB.append(row.getLikes().get(i).getNickname() + ",");
            } else if (i == 9) {
                //最多显示10个昵称
                strB.append(row.getLikes().get(i).getNickname());
                break;
            }
        }
        //设置喜欢列表数据
        if (row.getLikes().size() > 0) {
            // The format string gets the name list and the server's like_count, which may be
            // larger than the number of names shown.
            holder.mDynamicLike.setText(String.format(context.getResources().getString(R.string.homepage_dynamic_like), strB, row.getLike_count()));
        }

        // The no-likes text appears only when the likes list is empty, exactly opposite to the
        // like line.
        holder.mTvNoFav.setVisibility(row.getLikes().size() > 0 ? View.GONE : View.VISIBLE);

        //头像集合为隐藏，喜欢列表如果大于0则显示
        holder.mSimpleDraweeView1.setVisibility(View.GONE);
        // All three avatar slots are hidden first, so a recycled row shows only as many as this
        // post has likers: 2 likers show slots 1 and 2 and leave slot 3 hidden.
        holder.mSimpleDraweeView2.setVisibility(View.GONE);
        holder.mSimpleDraweeView3.setVisibility(View.GONE);

        if (row.getLikes().size() > 0) {
            // Only indexes 0 to 2 fill a slot; the loop runs over later likers without doing
            // anything.
            for (int i = 0; i < row.getLikes().size(); i++) {
                if (i == 0) {
                    holder.mSimpleDraweeView1.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView1.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            // The liker is read from row's likes list when clicked, not when
                            // bound. After setLike replaces that list, the click uses the current
                            // list.
                            intent.putExtra("uid", row.getLikes().get(0).getUid());
                            context.startActivity(intent);
                        }
                    });
                } else if (i == 1) {
                    holder.mSimpleDraweeView2.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView2.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", row.getLikes().get(1).getUid());
                            context.startActivity(intent);
                        }
                    });
                } else if (i == 2) {
                    holder.mSimpleDraweeView3.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView3.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", row.getLikes().get(2).getUid());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // Tapping the like line opens the full liker dialog for this post id.
        holder.mDynamicLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicLikeDialog(context, row.getId()).show();
            }
        });


        /*评论回复布局*/

        holder.mDynamicRecomment_1.setVisibility(row.getComment_count() > 0 ? View.VISIBLE : View.GONE);  //评论内容
        // Slot visibility follows comment_count from the server, while slot text comes from
        // comment_list below. A count of 5 shows all three slots plus the more link, which appears
        // only above 3.
        holder.mDynamicRecomment_2.setVisibility(row.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        holder.mDynamicRecomment_3.setVisibility(row.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        holder.mDynamicRecommentMore.setVisibility(row.getComment_count() > 3 ? View.VISIBLE : View.GONE);  //超过3条以上则显示查看更多。

        if (row.getComment_count() > 0) {
            // index counts from 1, so the first three comments in list order go to slots 1 to 3
            // and the loop stops at the fourth.
            int index = 0;
            for (com.pelvonor.chat.model.Comment item : row.getComment_list()) {
                index++;
                if (index > 3)
                    break;
                switch (index) {
                    case 1:
                        setCommentContent(position, holder.mDynamicRecomment_1, row, item);
                        break;
                    case 2:
                        setCommentContent(position, holder.mDynamicRecomment_2, row, item);
                        break;
                    case 3:
                        setCommentContent(position, holder.mDynamicRecomment_3, row, item);
                        break;
                }
            }
        }
        // Hidden first and shown again only for a positive count, so a recycled row never keeps an
        // old total.
        holder.mTvCommentCount.setVisibility(View.GONE);
        //评论数量大于0，则显示
        if (row.getComment_count() > 0) {
            holder.mTvCommentCount.setVisibility(View.VISIBLE);
            holder.mTvCommentCount.setText(String.format(context.getResources().getString(R.string.homepage_dynamic_recomment_title), row.getComment_count()));
        }

        /*点赞*/
        //说明自己点过喜欢
        holder.mDynamicFav.setImageResource(row.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal_old);

        // The icon set just above is the filled one when like_at is positive. Both the icon and
        // the no-likes text call setLike with this post's id; the screen changes only when the
        // response arrives.
        holder.mDynamicFav.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                setLike(String.valueOf(row.getId()), position);
            }
        });

        holder.mTvNoFav.setOnClickListener(new NoDoubleClickListener(1000) {  //点赞
            @Override
            public void onNoDoubleClick(View v) {
                setLike(String.valueOf(row.getId()), position);   //点赞
            }
        });

        /*回复*/

        holder.mDynamicMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying from the post's message icon passes no reply uid, so sendComment
                // creates a top-level comment.
                showInputDialog(position, String.valueOf(row.getId()), context.getResources().getString(R.string.dynamic_reply), null);
            }
        });

        holder.mDynamicRecommentMore.setOnClickListener(new View.OnClickListener() { //查看更多评论
            @Override
            public void onClick(View v) {
                // The full comment list opens in a dialog that gets the author's nickname and uid
                // and the post id.
                new DynamicRecommentDialog(context, row.getCreated_by_user().getNickname(), row.getCreated_by_user().getUid(), row.getId()).show();
            }
        });

        holder.mDynamicMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared menu is built on each click: the author gets a delete entry and
                // everyone else a report entry, and then it is shown.
                PopMenuView popMenu = PopMenuView.getInstance();

                // The item is looked up again through getItem with the position captured at bind
                // time, not through row.
                if (PreferenceManager.getInstance().getUserId() == getItem(position).getCreated_by_user().getUid()) {
                    popMenu.addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除动态
                            PopLoading.getInstance().setText("正在删除").show(context);
                            // The loading popup is shown before the request is queued, and both
                            // response paths hide it again.
                            String url = ApiUtils.getApiDynamicDelete("&id=" + getItem(position).getId());
                            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // Success requires the status field to equal "ok".
                                        // Otherwise a toast shows err_msg if that field exists;
                                        // with neither field only the loading popup closes. A
                                        // JSONException is printed and shows no message.
                                        if (response.has("status") && response.getString("status").equals("ok")) {
                                            //如果删除成功之后，list集合删除当前数据，并刷新数据
                                            if (fragment instanceof IndexDynamicItemFragment) {
                                                // The row is removed by object (row), not by
                                                // position, and the whole list is redrawn. With any
                                                // other fragment type the list is left unchanged
                                                // even though the success toast still shows.
                                                mDatas.remove(row);
                                                notifyDataSetChanged();
                                                if (mDatas.isEmpty()) {
                                                    ((IndexDynamicItemFragment) fragment).initData();
                                                }
                                            }
                                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                                        } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                            //否则显示错误信息
                                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure only hides the loading popup; no message
                                    // is shown.
                                    PopLoading.getInstance().hide(context);
                                }
                            });
                            // 5000 ms timeout with up to 3 retries using Volley's default backoff
                            // multiplier.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(request);
                        }
                    });
                } else {
                    popMenu.addMenu("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Report type "dynamic", the post id, and the author uid as a string.
                            ReportActivity.intentToReport(context, "dynamic", getItem(position).getId(), String.valueOf(getItem(position).getCreated_by_user().getUid()));
                        }
                    });
                }

                popMenu.show(context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is always the current size of mDatas.
        return mDatas.size();
    }

    /**
     * The null branch never runs because mDatas is always set. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public Dynamic getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    private void playVideo(Context context, ImageView mDynamicVideoCover, String cover, String url) {
        // Passes straight through to VideoPlayer with the same arguments.
        VideoPlayer.playVideo(context, mDynamicVideoCover, cover, url);
    }

    //喜欢
    private void setLike(final String dynamic_id, final int position) {
        // Shows a loading popup and queues the like request for dynamic_id. The response is read
        // as a Dynamic, and only its like fields are copied back.
        PopLoading.getInstance().setText("请稍候").show(context);
        String url = ApiUtils.getApiDynamicLike("&id=" + dynamic_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // Continues only when showErrorCode returns false. Any parse or update
                    // exception is printed, and the loading popup is already hidden by then.
                    if (!MySingleton.showErrorCode(context, response)) {
                        Dynamic mDynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        for (Dynamic target : mDatas) {
                            // Items are matched by comparing ids as strings, not by position, so
                            // the right item changes even if the list moved. Every item with that
                            // id is updated.
                            if (String.valueOf(target.getId()).equals(dynamic_id)) {
                                target.setLike_at(mDynamic.getLike_at());
                                target.setLikes(mDynamic.getLikes());
                                target.setLike_count(mDynamic.getLike_count());
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });
        // Same 5000 ms timeout and up to 3 retries as deletion.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //设置评论内容
    private void setCommentContent(final int position, final TextView textView, final Dynamic dynamic, final Comment item) {
        if (item.getTo_user() != null) {
            // Example offsets: nickname "Li" (2 chars) covers 0 to 2. " 回复 " is 4 chars, so a
            // reply target "Wu" covers 6 to 8.
            SpannableString content = MoonUtil.makeSpannableStringTags(context, item.getCreated_by_user().getNickname() + " 回复 " + item.getTo_user().getNickname() + "  " + item.getContent(), 0.4f, 0, true);
            //回复者着色
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //回复者加粗
            content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //被回复者着色
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), (item.getCreated_by_user().getNickname() + " 回复 ").length(), (item.getCreated_by_user().getNickname() + " 回复 " + item.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //被回复者加粗
            content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), (item.getCreated_by_user().getNickname() + " 回复 ").length(), (item.getCreated_by_user().getNickname() + " 回复 " + item.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //回复者被点击
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link style. The colour is then replaced with
                    // black70 and the underline removed, so a name looks like the bold text around
                    // it.
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false); // 去除下划线
                }

                @Override
                public void onClick(View widget) {
                    // Tapping your own name does nothing; any other name opens that user's
                    // homepage.
                    if (PreferenceManager.getInstance().getUserId() == item.getCreated_by_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", item.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            };
            //被回复的点击
            ClickableSpan toUserSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false); // 去除下划线
                }

                @Override
                public void onClick(View widget) {
                    // The same rule applies to the reply target: no navigation when it is the
                    // logged-in user.
                    if (PreferenceManager.getInstance().getUserId() == item.getTo_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", item.getTo_user().getUid());
                    context.startActivity(intent);
                }
            };
            content.setSpan(clickableSpan, 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(toUserSpan, (item.getCreated_by_user().getNickname() + " 回复 ").length(), (item.getCreated_by_user().getNickname() + " 回复 " + item.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(content);
        } else {
            // A top-level comment has a single span range, from 0 to the commenter nickname's
            // length.
            SpannableString content = MoonUtil.makeSpannableStringTags(context, item.getCreated_by_user().getNickname() + "  " + item.getContent(), 0.4f, 0, true);
            //给回复者着色
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //加粗字体
            content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //回复点击
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false); // 去除下划线
                }

                @Override
                public void onClick(View widget) {
                    if (PreferenceManager.getInstance().getUserId() == item.getCreated_by_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", item.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            };
            content.setSpan(clickableSpan, 0, item.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(content);
        }

        // Tapping a comment opens the reply box. The hint names the commenter, and the commenter's
        // uid becomes the to_uid of the new comment.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(position, String.valueOf(dynamic.getId()), String.format(context.getResources().getString(R.string.dynamic_reply_by), item.getCreated_by_user().getNickname()), String.valueOf(item.getCreated_by_user().getUid()));
            }
        });
        // Only the post author or the comment author gets the delete popup. Returning true then
        // consumes the long press, and false lets other handling go on.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //动态作者或评论作者可删除评论
                if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()
                        || item.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {

                    DynamicDeletePopupWindow mDynamicDeletePopupWindow = new DynamicDeletePopupWindow();
                    mDynamicDeletePopupWindow.showPopUp(context, dynamic.getId(), item.getId(), textView, new DynamicDeletePopupWindow.onDeleteListener() {
                        @Override
                        public void onDeleteScuess() {
                            //刷新评论列表
                            if (mDatas != null &&
                                    mDatas.get(position) != null &&
                                    mDatas.get(position).getComment_list() != null &&
                                    mDatas.get(position).getComment_list().size() != 0) {
                                // On success the comment is removed from the item at the captured
                                // position and comment_count drops by one (5 becomes 4). The guard
                                // skips this when that item's list is null or empty.
                                mDatas.get(position).getComment_list().remove(item);
                                mDatas.get(position).setComment_count(mDatas.get(position).getComment_count() - 1);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });

    }

    //弹出评论输入框
    private void showInputDialog(final int position, final String dynamic_id, String hintText, final String dynamic_reply_id) {
        // Opens a text dialog with the given hint. dynamic_reply_id is passed through unchanged to
        // sendComment.
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(context);
        customInputTextDialog.setHint(hintText);
        customInputTextDialog.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog dialog, CharSequence text) {
                String content = text.toString();
                // Only a zero-length string is skipped; text made only of spaces is still sent.
                if (!content.isEmpty()) {
                    sendComment(position, dynamic_id, content, dynamic_reply_id);
                }
            }
        });
        customInputTextDialog.show();
    }


    //发送评论，发送成功后评论添加到最前面
    private void sendComment(final int position, String dynamic_id, String content, String dynamic_reply_id) {
        // to_uid is appended only for a non-empty reply id, so a null or empty id posts a
        // top-level comment on the dynamic. Content is URL-encoded into the query string.
        String url = ApiUtils.getApiCommentCreate("&created_in=dynamic&created_in_id=" + dynamic_id + "&content=" + DynamicRecommentAdapter.encodeParam(content) + ((dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) ? "&to_uid=" + dynamic_reply_id : ""));
        // On success the returned Comment is put at index 0 of the item at the captured position
        // and comment_count goes up by one, so after the redraw it shows in slot 1. Exceptions are
        // printed and nothing else happens.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        Comment new_comment = JSON.parseObject(response.toString(), Comment.class);
                        mDatas.get(position).getComment_list().add(0, new_comment);
                        mDatas.get(position).setComment_count(mDatas.get(position).getComment_count() + 1);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure shows a retry toast. The comment is not added to the list.
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // Zero retries, so a request that times out is never sent a second time by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    //查看单张大图
    private void displayDialogSinglePhoto(final ImageView imgeview, final String url, int position) {


        // Binds one ImageView and URL to the viewer. A long press in the viewer adds "save image"
        // and "cancel" entries to the shared menu.
        TransferConfig transConfig = TransferConfig.build()
                .bindImageView(imgeview, url)
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(final ImageView imageView, int position) {
                        PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saving needs the displayed drawable to be a BitmapDrawable; any
                                // other or none counts as a failed save, which picks the toast.
                                if (imageView.getDrawable() instanceof BitmapDrawable && OtherUtils.saveImageToGallery(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap())) {
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ));
                                } else {
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                }
                            }
                        }).addMenu("取消", new View.OnClickListener() {
                            // The cancel handler is empty.
                            @Override
                            public void onClick(View v) {

                            }
                        }).show(context);
                    }
                })
                .create();
        // Applies the config to the adapter's one Transferee instance and opens it.
        mTransferee.apply(transConfig).show();
    }

    /**
     * Looks up every child view once when the holder is created, and onBindViewHolder reuses these
     * references on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mDynamicLayout;
        private SimpleDraweeView mDynamicAvatar;

        private SimpleDraweeView mDynamicLivingAvatar;  //直播头像

        private TextView mDynamicNickname;
        private TextView mDynamicTime;
        private ImageView mDynamicMore;
        private TextView mDynamicContent;

        private SquareLayout mDynamicVideoLayout;
        private ImageView mDynamicVideoCover;
        private TextView mDynamicVideoLength;

        private TextView mDynamicLike;
        private TextView mDynamicRecomment_1;
        private TextView mDynamicRecomment_2;
        private TextView mDynamicRecomment_3;
        private TextView mDynamicRecommentMore;
        private ImageView mDynamicFav;   //点赞
        private ImageView mDynamicMsg;
        private SimpleDraweeView mSimpleDraweeView1;
        private SimpleDraweeView mSimpleDraweeView2;
        private SimpleDraweeView mSimpleDraweeView3;
        private TextView mTvNoFav;
        private TextView mTvCommentCount;
        private RelativeLayout mPhotoLayout;
        private RecyclerView mRecyclerView;
        private ImageView mIvSingleBig;
        private SquareLayout mSquareLayout;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Outer layout whose top padding is set per position in onBindViewHolder.
            mDynamicLayout = (LinearLayout) itemView.findViewById(R.id.homepage_dynamic_item_layout);
            mDynamicAvatar = (SimpleDraweeView) itemView.findViewById(R.id.homepage_dynamic_avatar);
            mDynamicLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.homepage_dynamic_avatar_living_avatar);

            mDynamicNickname = (TextView) itemView.findViewById(R.id.homepage_dynamic_nickname);
            mDynamicTime = (TextView) itemView.findViewById(R.id.homepage_dynamic_time);
            mDynamicMore = (ImageView) itemView.findViewById(R.id.homepage_dynamic_more);
            mDynamicContent = (TextView) itemView.findViewById(R.id.homepage_dynamic_content);

            mDynamicVideoLayout = (SquareLayout) itemView.findViewById(R.id.homepage_dynamic_video_layout);  //视频
            mDynamicVideoCover = (ImageView) itemView.findViewById(R.id.homepage_dynamic_video_cover);
            mDynamicVideoLength = (TextView) itemView.findViewById(R.id.homepage_dynamic_video_length);

            mDynamicLike = (TextView) itemView.findViewById(R.id.homepage_dynamic_like);//喜欢
            //评论
            mDynamicRecomment_1 = (TextView) itemView.findViewById(R.id.homepage_dynamic_comment_content_1);
            mDynamicRecomment_2 = (TextView) itemView.findViewById(R.id.homepage_dynamic_comment_content_2);
            mDynamicRecomment_3 = (TextView) itemView.findViewById(R.id.homepage_dynamic_comment_content_3);
            mDynamicRecommentMore = (TextView) itemView.findViewById(R.id.homepage_dynamic_recomment_more);

            mDynamicFav = (ImageView) itemView.findViewById(R.id.homepage_dynamic_fav);
            mDynamicMsg = (ImageView) itemView.findViewById(R.id.homepage_dynamic_msg);
            mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.homepage_dynamic_fav_avatar_1);
            mSimpleDraweeView2 = (SimpleDraweeView) itemView.findViewById(R.id.homepage_dynamic_fav_avatar_2);
            mSimpleDraweeView3 = (SimpleDraweeView) itemView.findViewById(R.id.homepage_dynamic_fav_avatar_3);
            mTvNoFav = (TextView) itemView.findViewById(R.id.homepage_dynamic_text_no_fav);

            mTvCommentCount = (TextView) itemView.findViewById(R.id.homepage_dynamic_recomment_count);  //评论总数
            mPhotoLayout = (RelativeLayout) itemView.findViewById(R.id.homepage_dynamic_photo_layout);   //动态图片布局
            // Inner grid that gets a new layout manager and photo adapter on each bind.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.homepage_dynamic_photo_point_display);//多张图片集合
            mIvSingleBig = (ImageView) itemView.findViewById(R.id.homepage_dynamic_single_photo_point_display);  //大图
            mSquareLayout = (SquareLayout) itemView.findViewById(R.id.homepage_dynamic_single_photo_squarelayout);

            // Live-room badge container. It replaces the plain avatar when the author's in_room is
            // non-zero, and mLivingText shows the live or in-room label.
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.homepage_dynamic_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.homepage_dynamic_avatar_living_text);
        }
    }
}
