/*
 * Shows one post and its comments in a single list: adapter position 0 is the post header and each
 * later position shows the comment at index position minus one in `data`. Both kinds of row use
 * one layout and one ViewHolder, and each bind shows one section and hides the other. Header and
 * comment actions (like, report, delete, comment, reply) send Volley GET requests through
 * MySingleton's shared queue. On success they change the shared `dynamic` and `data` fields in
 * place and notify the adapter. `setDynamicData` must be called before the header row is bound,
 * because `setDynamicView` reads `dynamic` with no null check.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.dynamic.activity.DynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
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
 * A single view type serves every row, so a recycled holder may go from header to comment and
 * back. For that reason each bind sets the visibility of both sections.
 */
public class DynamicListCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set as the hosting activity's result when the post is deleted, together with "id" and "pos"
     * extras, so the caller can drop that entry from its own list.
     */
    public static final int RESULT_CODE_DEL = 2000;

    /**
     * Only used in the shown code to build the liked-by avatar views.
     */
    private Fragment fragment;
    /**
     * Taken once from the fragment at construction. The post-delete handler casts it to
     * DynamicDetailActivity, so the fragment has to be hosted in that activity for deletion to
     * work.
     */
    private Context context;
    /**
     * Comment at index i is drawn at adapter position i + 1. New comments from `sendComment` go in
     * at index 0, while `addAll` appends at the end.
     */
    private ArrayList<Comment> data = new ArrayList<Comment>();
    /**
     * The post drawn in row 0, null until `setDynamicData`. The object is handed out by
     * `getDynamic` and its like and comment fields are changed in place by the request callbacks.
     */
    private Dynamic dynamic;

    public DynamicListCommentAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    /**
     * Only stores the post and does not notify, so the caller has to refresh the list afterwards
     * for row 0 to appear or update.
     */
    public void setDynamicData(Dynamic dynamic) {
        this.dynamic = dynamic;

    }

    public Dynamic getDynamic() {
        return this.dynamic;
    }

    /**
     * Appends a page of comments after the existing ones. Example: header plus 3 comments gives
     * count 4; adding 2 gives count 6 and notifies a range starting at position 4 with 2 items.
     */
    public void addAll(List<Comment> userList) {
        int pos = getItemCount();

        // ArrayList.addAll returns false for an empty list, so nothing is notified when there is
        // nothing to add. pos is read before the add, so it is the old item count.
        if (data.addAll(userList)) {
            notifyItemRangeInserted(pos, getItemCount() - pos);
        }
    }

    /**
     * `data` is never null here because it is initialised at declaration. After clearing, the
     * header row still counts if `dynamic` is set.
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the header row plus one row per comment. Examples: 5 comments gives 6; no
        // comments with a post gives 1; no comments and no post gives 0. If comments exist while
        // `dynamic` is null, the count still includes the header.
        int count = 0;
        if (data != null && data.size() != 0) {
            count = data.size() + 1;
        } else {
            if (dynamic != null) {
                count = 1;
            }
        }
        return count;
    }

    /**
     * Takes an index into `data`, not an adapter position; for adapter position p, pass p - 1.
     */
    public Comment getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes whenever rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `viewType` is ignored: every row inflates the layout that holds both the post section
        // and the comment section.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_comment_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Row 0 is always the post header; every other row is a comment.
        if (position == 0) {
            setDynamicView((ViewHolder) holder);
        } else {
            setCommentView((ViewHolder) holder, position);
        }
    }

    /**
     * 设置动态dynamic_item的view控件
     *
     * @param holder
     */
    private void setDynamicView(final ViewHolder holder) {

        // Both visibility calls are needed on each bind because the holder may last have shown a
        // comment.
        holder.dynamic_layout.setVisibility(View.VISIBLE);
        holder.comment_item_layout.setVisibility(View.GONE);

        holder.dynamic_avatar.setImageURI(OtherUtils.getFileUrl(dynamic.getCreated_by_user().getAvatar()));
        if (dynamic.getCreated_by_user().getVip_data() != null && dynamic.getCreated_by_user().getVip_data().getLevel() != null) {
            // A level of "0" means no badge; any other level string picks its image from ImageRes.
            if (!"0".equalsIgnoreCase(dynamic.getCreated_by_user().getVip_data().getLevel())) {
                holder.iv_dynamic_vip_level.setImageResource(ImageRes.getVipLevel(dynamic.getCreated_by_user().getVip_data().getLevel()));
                holder.iv_dynamic_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_dynamic_vip_level.setVisibility(View.GONE);
            }
        }
        holder.dynamic_nickname.setText(dynamic.getCreated_by_user().getNickname());


        // The avatar and the nickname both open the author's homepage, using `dynamic.getUid()` as
        // the "uid" extra.
        holder.dynamic_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", dynamic.getUid());
                context.startActivity(intent);
            }
        });

        holder.dynamic_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", dynamic.getUid());
                context.startActivity(intent);
            }
        });
        // Only gender value 2 gets the girl style; every other value, unknown ones included, gets
        // the boy style.
        if (dynamic.getCreated_by_user().getGender() == 2) {
            holder.dynamic_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.dynamic_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.dynamic_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.dynamic_gender.setImageResource(R.drawable.dynamic_man);
        }
        holder.dynamic_age.setText(String.valueOf(dynamic.getCreated_by_user().getAge()));

        holder.dynamic_content.setText(dynamic.getContent());
        holder.align_text_view_layout.setVisibility(StringUtil.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
        // A positive `like_at` is treated as "already liked" and shows the highlighted icon.
        holder.iv_fav.setImageResource(dynamic.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal_old);
        holder.dynamic_time.setText(dynamic.getCreated_at_text());
        holder.fav_content.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // This visibility can be overridden just below: when a video exists the photo grid is
        // hidden again, so a video takes the place of the photos.
        holder.photo_list.setVisibility(dynamic.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);


        holder.rl_video.setVisibility(dynamic.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);

        if (dynamic.getVideo_list().size() > 0) {
            Dynamic.Video video = dynamic.getVideo_list().get(0);
            final String url = video.getUrl();
            final String cover = video.getCover();
            // `Integer.valueOf` throws NumberFormatException if the length string is not numeric.
            // The value is in milliseconds: "65000" becomes 65 seconds for `getTimeStr2`, and 0 or
            // less shows "00:00".
            int length = Integer.valueOf(video.getLength());

            holder.tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            OtherUtils.displayImage(context, cover, holder.iv_video_cover);
            holder.rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(context, holder.iv_video_cover, cover, url);

                }
            });
            // This must come after the photo-list visibility line above, or photos would show
            // alongside the video.
            holder.photo_list.setVisibility(View.GONE);

        }


        // Four photos are laid out as a 2x2 grid two thirds of the screen wide. With integer
        // division a 1080 px screen gives 1080 / 3 * 2 = 720 px, and a 1000 px screen gives 333 *
        // 2 = 666 px.
        if (dynamic.getPhoto_list().size() == 4) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            param.width = OtherUtils.getScreenWidth(context) / 3 * 2;
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            param.width = LinearLayout.LayoutParams.MATCH_PARENT;
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(param);
        }
        // Columns: 1 for a single photo, 2 for exactly four, and 3 for every other count,
        // including 2, 3 and 5 or more.
        if (dynamic.getPhoto_list().size() == 1) {
            holder.photo_list.setLayoutManager(new GridLayoutManager(context, 1));
        } else {
            if (dynamic.getPhoto_list().size() == 4) {
                holder.photo_list.setLayoutManager(new GridLayoutManager(context, 2));
            } else {
                holder.photo_list.setLayoutManager(new GridLayoutManager(context, 3));
            }
        }
        // With photos, the text sits flat on white with no padding. Without photos, it becomes a
        // padded card, 20 dp left and right and 25 dp top and bottom, with a rounded background.
        if (dynamic.getPhoto_list().size() > 0) {
            holder.align_text_view_layout.setPadding(0, 0, 0, 0);
            holder.align_text_view_layout.setBackgroundColor(context.getResources().getColor(R.color.white));

            // A new photo adapter is created on each bind and then given the photo list through
            // the cast just after.
            holder.photo_list.setAdapter(new DynamicListPhotoAdapter(context, holder.photo_list));
            ((DynamicListPhotoAdapter) holder.photo_list.getAdapter()).setData(dynamic.getPhoto_list());
        } else {
            holder.align_text_view_layout.setPadding(OtherUtils.dpToPx(20), OtherUtils.dpToPx(25), OtherUtils.dpToPx(20), OtherUtils.dpToPx(25));
            holder.align_text_view_layout.setBackgroundResource(R.drawable.shape_radius_4_solid_wbg);
        }
        // Liked-by avatars are rebuilt from scratch. `removeAllViews` comes first so a rebind does
        // not append a second copy. Each avatar is a 32 dp circle with 5 dp margins that opens
        // that user's homepage.
        if (dynamic.getLikes().size() > 0) {
            holder.fav_list.removeAllViews();
            for (final Likes_info fav : dynamic.getLikes()) {
                SimpleDraweeView imageView = new SimpleDraweeView(fragment.getContext());
                holder.fav_list.addView(imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(32), OtherUtils.dpToPx(32));
                layoutParams.setMargins(OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5));
                imageView.setLayoutParams(layoutParams);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(roundingParams);
                imageView.getHierarchy().setPlaceholderImage(R.color.whiteE);
                imageView.setImageURI(OtherUtils.getFileUrl(fav.getAvatar()));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", fav.getUid());
                        context.startActivity(intent);
                    }
                });
            }
        }


        holder.iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input dialog for a top-level comment with no reply target.
                comment();
            }
        });

        holder.iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocking loading popup is shown until either the success or the error callback
                // hides it.
                PopLoading.getInstance().setText("请稍候").show(context);

                String url = ApiUtils.getApiDynamicLike("&id=" + dynamic.getId());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(context);

                            // A false return from `showErrorCode` is taken as success. Only the
                            // three like fields are copied from the parsed response before the
                            // whole list is redrawn.
                            if (!MySingleton.showErrorCode(context, jsonObject)) {
                                Dynamic mdynamic = JSON.parseObject(jsonObject.toString(), Dynamic.class);

                                dynamic.setLike_at(mdynamic.getLike_at());
                                dynamic.setLikes(mdynamic.getLikes());
                                dynamic.setLike_count(mdynamic.getLike_count());
                                notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(context);
                    }
                });

                // 5-second initial timeout with up to 3 retries using Volley's default backoff
                // multiplier.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenuView popMenuView = PopMenuView.getInstance();
                // On someone else's post the menu offers reporting; on the user's own post it
                // offers deletion.
                if (dynamic.getCreated_by_user().getUid() != PreferenceManager.getInstance().getUserId()) {
                    popMenuView.addMenu("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report is filed with type "dynamic", the post id, and the author
                            // uid as a string.
                            ReportActivity.intentToReport(context, "dynamic", dynamic.getId(), String.valueOf(dynamic.getCreated_by_user().getUid()));
                        }
                    });
                } else {
                    popMenuView.addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopLoading.getInstance().setText("处理中").show(context);

                            String url = ApiUtils.getApiDynamicDelete("&id=" + dynamic.getId());
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // Success is judged only by `status` equal to "ok", not
                                        // through `showErrorCode`. Any other reply shows `err_msg`
                                        // when that key is present.
                                        if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));

                                            // The "id" and "pos" result is set only when the
                                            // activity was started with a "pos" extra. The
                                            // activity is finished after any successful delete.
                                            if (((DynamicDetailActivity) context).getIntent().hasExtra("pos")) {
                                                Intent intent = new Intent();
                                                intent.putExtra("id", dynamic.getId());
                                                intent.putExtra("pos", ((DynamicDetailActivity) context).getIntent().getIntExtra("pos", 0));
                                                ((DynamicDetailActivity) context).setResult(RESULT_CODE_DEL, intent);
                                            }
                                            ((DynamicDetailActivity) context).finish();
                                        } else {
                                            if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                                ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    PopLoading.getInstance().hide(context);

                                }
                            });

                            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                        }
                    });
                }
                popMenuView.show(context);
            }
        });


    }

    /**
     * 设置评论comment_item的view控件
     *
     * @param holder
     * @param position 注意position需要减一
     */
    private void setCommentView(final ViewHolder holder, final int position) {

        // Mirrors `setDynamicView`: the post section is hidden because this holder may have been a
        // header before.
        holder.dynamic_layout.setVisibility(View.GONE);
        holder.comment_item_layout.setVisibility(View.VISIBLE);

        // Minus one skips the header. Position 1 maps to `data[0]`, which is the newest comment
        // after `sendComment` prepends one.
        final Comment comment = data.get(position - 1);
        holder.comment_avatar.setImageURI(OtherUtils.getFileUrl(comment.getCreated_by_user().getAvatar()));
        // Unlike the header, the comment badge is also hidden when VIP data or level is missing.
        if (comment.getCreated_by_user().getVip_data() != null && comment.getCreated_by_user().getVip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(comment.getCreated_by_user().getVip_data().getLevel())) {
                holder.iv_comment_vip_level.setImageResource(ImageRes.getVipLevel(comment.getCreated_by_user().getVip_data().getLevel()));
                holder.iv_comment_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_comment_vip_level.setVisibility(View.GONE);
            }
        } else {
            holder.iv_comment_vip_level.setVisibility(View.GONE);
        }
        holder.comment_nickname.setText(comment.getCreated_by_user().getNickname());

        // The divider is hidden on the last row. With 3 comments the count is 4, so positions 1
        // and 2 show it and position 3 does not.
        holder.comment_line.setVisibility(position < (getItemCount() - 1) ? View.VISIBLE : View.GONE);


        holder.comment_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", comment.getCreated_by_user().getUid());
                context.startActivity(intent);
            }
        });

        holder.comment_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", comment.getCreated_by_user().getUid());
                context.startActivity(intent);
            }
        });
        holder.comment_time.setText(comment.getCreated_at_text());

        // A reply is shown as "回复 " + target nickname + ": " + content. The prefix is 3 characters
        // (two plus a space), so the nickname spans [3, 3 + length). A nickname "abc" covers
        // offsets 3 to 6.
        if (comment.getTo_user() != null) {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(context, "回复 " + comment.getTo_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 3, comment.getTo_user().getNickname().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span makes only the target's nickname open that user's homepage. It receives
            // taps because `comment_content` uses LinkMovementMethod, set in the ViewHolder.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Overrides the default link style so the nickname stays blue with no
                    // underline.
                    ds.setColor(context.getResources().getColor(R.color.blue));    //设置文字颜色

                    ds.setUnderlineText(false);    //设置是否有下划线
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getTo_user().getUid());
                    context.startActivity(intent);
                }

            }, 3, comment.getTo_user().getNickname().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.comment_content.setText(spannableString);
        } else {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(context, comment.getContent(), 0.4f, 0, true);

            holder.comment_content.setText(spannableString);
        }

        // Tapping the text or the row opens a reply to the comment's author. The dialog hint uses
        // a full-width colon, unlike the ": " in the displayed text.
        holder.comment_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(String.valueOf(dynamic.getId()), "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
        holder.comment_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(String.valueOf(dynamic.getId()), "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });

        // When `onLongClickComment` returns false the long press is not consumed. The tap then
        // also counts as a click on release and opens the reply dialog.
        holder.comment_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongClickComment(comment);
            }
        });
        holder.comment_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongClickComment(comment);
            }
        });
    }

    /**
     * Deletion is offered only to the post's author or the comment's author. Returning true
     * consumes the long press; false leaves it to the click listener.
     */
    private boolean onLongClickComment(final Comment comment) {
        if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId() || comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
            PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.addMenu("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopLoading.getInstance().setText("处理中").show(context);

                    String url = ApiUtils.getApiDynamicDeleteComment("&id=" + dynamic.getId() + "&comment_id=" + comment.getId());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(context);

                                if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                                    // The comment is removed by object equality, not by index. The
                                    // count is lowered but never below 0, and the whole list is
                                    // redrawn because positions after it shift.
                                    data.remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() > 0 ? dynamic.getComment_count() - 1 : 0);
                                    notifyDataSetChanged();
                                } else {
                                    if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                        ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(context);

                        }
                    });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);


                }
            });
            popMenuView.show(context);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Public entry for a top-level comment; the null reply uid means no `to_uid` is sent.
     */
    public void comment() {
        showInputDialog(String.valueOf(dynamic.getId()), "发表评论", null);
    }

    /**
     * The title is used as the input hint. On send, only a completely empty string is dropped, so
     * whitespace-only text is still posted.
     */
    private void showInputDialog(final String dynamicId, String title, final String reply_created_by_uid) {
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(context);
        customInputTextDialog.setHint(title);
        customInputTextDialog.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog timKeyBoardInput, CharSequence charSequence) {

                String content = charSequence.toString();
                if (!content.isEmpty()) {
                    sendComment(dynamicId, content, reply_created_by_uid);
                }
            }
        });
        customInputTextDialog.show();
    }

    private void sendComment(final String dynamicId, String content, String reply_created_by_uid) {

        // Example: id "42", content "hi", reply uid "7" builds
        // "&created_in=dynamic&created_in_id=42&content=" + encoded "hi" + "&to_uid=7". `to_uid`
        // is added only for a non-empty uid.
        StringBuilder sb = new StringBuilder("&created_in=dynamic&created_in_id=").append(dynamicId)
                .append("&content=").append(DynamicRecommentAdapter.encodeParam(content));
        if (reply_created_by_uid != null && !reply_created_by_uid.isEmpty()) {
            sb.append("&to_uid=").append(reply_created_by_uid);
        }
        String url = ApiUtils.getApiCommentCreate(sb.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        Comment comment = JSON.parseObject(jsonObject.toString(), Comment.class);
                        if (data != null) {
                            // The new comment goes to `data[0]`, which is adapter position 1,
                            // hence `notifyItemInserted(1)`. The header at 0 is then refreshed for
                            // the raised comment count.
                            data.add(0, comment);
                            notifyItemInserted(1);
                            Dynamic dynamic = getDynamic();
                            dynamic.setComment_count(dynamic.getComment_count() + 1);
                            notifyItemChanged(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });

        // Zero retries here, unlike the like and delete requests; a timeout goes straight to the
        // failure toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Hands the cover view and both URLs to VideoPlayer, which plays from the tapped thumbnail.
     */
    private void playVideo(Context context, ImageView imgThum, String cover, String url) {
        VideoPlayer.playVideo(context, imgThum, cover, url);
    }

    /**
     * Holds the views of both sections, looked up once per inflated row and reused by whichever
     * bind method runs.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout dynamic_layout, comment_item_layout, align_text_view_layout;
        private SimpleDraweeView dynamic_avatar;
        private ImageView iv_dynamic_vip_level;
        private TextView dynamic_nickname;
        private ImageView iv_fav, iv_msg;
        private ImageView dynamic_gender;
        private LinearLayout dynamic_gender_box;
        private TextView dynamic_age;
        private TextView dynamic_content;
        private TextView dynamic_time;
        private ImageView iv_more;
        private LinearLayout fav_content;
        private RecyclerView photo_list;
        private FlowLayout fav_list;

        private SimpleDraweeView comment_avatar;
        private ImageView iv_comment_vip_level;
        private TextView comment_nickname;
        private TextView comment_time;
        private TextView comment_content;
        private View comment_line;

        private RelativeLayout rl_video;
        private ImageView iv_video_cover;
        private TextView tv_video_length;

        public ViewHolder(View itemView) {
            super(itemView);

            dynamic_layout = (LinearLayout) itemView.findViewById(R.id.dynamic_layout);
            comment_item_layout = (LinearLayout) itemView.findViewById(R.id.comment_item_layout);

            align_text_view_layout = (LinearLayout) itemView.findViewById(R.id.align_text_view_layout);
            dynamic_avatar = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_avatar);

            iv_dynamic_vip_level = (ImageView) itemView.findViewById(R.id.iv_dynamic_vip_level);

            dynamic_nickname = (TextView) itemView.findViewById(R.id.dynamic_nickname);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            iv_msg = (ImageView) itemView.findViewById(R.id.iv_msg);
            dynamic_gender = (ImageView) itemView.findViewById(R.id.dynamic_gender);
            dynamic_gender_box = (LinearLayout) itemView.findViewById(R.id.dynamic_gender_box);
            dynamic_age = (TextView) itemView.findViewById(R.id.dynamic_age);
            dynamic_content = (TextView) itemView.findViewById(R.id.dynamic_content);
            dynamic_time = (TextView) itemView.findViewById(R.id.dynamic_time);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            fav_content = (LinearLayout) itemView.findViewById(R.id.fav_content);
            photo_list = (RecyclerView) itemView.findViewById(R.id.photo_list);
            fav_list = (FlowLayout) itemView.findViewById(R.id.fav_list);

            comment_avatar = (SimpleDraweeView) itemView.findViewById(R.id.comment_avatar);
            iv_comment_vip_level = (ImageView) itemView.findViewById(R.id.iv_comment_vip_level);
            comment_nickname = (TextView) itemView.findViewById(R.id.comment_nickname);
            comment_time = (TextView) itemView.findViewById(R.id.comment_time);
            comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            // Needed for the ClickableSpan on a reply's target nickname to receive taps.
            comment_content.setMovementMethod(LinkMovementMethod.getInstance());
            comment_line = itemView.findViewById(R.id.comment_line);

            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            iv_video_cover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);


        }
    }
}
