/*
 * Lists the comments on one dynamic inside a DynamicRecommentDialog and lets the user reply to
 * them or delete them. Each row shows the author's avatar, a styled name line, the emoji-tagged
 * content and a time text, and the avatar and nicknames open HomepageActivity for that user.
 * Tapping the name line opens a CustomInputTextDialog. Its text is posted through Volley as a
 * reply to that comment's author, and the returned Comment is put at the top of mDatas. A long
 * press hands the comment to DynamicDeletePopupWindow, and a successful send or delete asks the
 * owning dialog to refresh its title.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicDeletePopupWindow;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicRecommentDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Row data lives only in mDatas; the owner fills it through addAll and clear, and this class
 * itself prepends sent replies and removes deleted comments.
 */
public class DynamicRecommentAdapter extends RecyclerView.Adapter<DynamicRecommentAdapter.ViewHolder> {
    private Context context;
    private List<Comment> mDatas = new ArrayList<Comment>();
    /**
     * Owning dialog, may be null; when set, its title is refreshed after each add or removal made
     * here.
     */
    private DynamicRecommentDialog mDialog;
    /**
     * Id of the dynamic the comments belong to; sent as created_in_id with new replies and passed
     * to the delete popup.
     */
    private int mDynamicId;
    /**
     * Uid of the dynamic's author, compared with the signed-in user so the post owner may delete
     * any comment on it.
     */
    private int mDynamicUid;

    public DynamicRecommentAdapter(DynamicRecommentDialog mDialog, Context context, int dynamicId, int dynamicUid) {
        this.context = context;
        this.mDialog = mDialog;
        this.mDynamicId = dynamicId;
        this.mDynamicUid = dynamicUid;
    }

    @Override
    public DynamicRecommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate( R.layout.item_recomment_list, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mRecommentAvatar;
        private TextView mRecommentName;
        private TextView mRecommentContent;
        private TextView mRecommentTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecommentAvatar = (SimpleDraweeView) itemView.findViewById( R.id.item_recomment_avatar );
            mRecommentName = (TextView) itemView.findViewById( R.id.item_recomment_name );
            mRecommentContent = (TextView) itemView.findViewById( R.id.item_recomment_content );
            mRecommentTime = (TextView) itemView.findViewById( R.id.item_recomment_time );
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page and notifies only the inserted range, starting at the old size; e.g. with 10
     * rows and 5 new comments, rows 10 to 14 are announced. ArrayList.addAll returns false for an
     * empty list, so nothing is notified then.
     */
    public void addAll(List<Comment> datas) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(datas)) {
            notifyItemRangeInserted(lastIndex, datas.size());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Comment comment = mDatas.get(position);
        holder.mRecommentAvatar.setImageURI(OtherUtils.getFileUrl(comment.getCreated_by_user().getAvatar()));
        holder.mRecommentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", comment.getCreated_by_user().getUid());
                context.startActivity(intent);

            }
        });
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString commentContent = MoonUtil.makeSpannableStringTags(context, comment.getContent(), 0.6f, 0);
        stringBuilder.append(commentContent);
        holder.mRecommentContent.setText(commentContent);
        holder.mRecommentTime.setText(comment.getCreated_at_text());
        holder.mRecommentName.setText(comment.getCreated_by_user().getNickname());

        // Replaces the plain nickname set just above with the styled, clickable name line and
        // attaches the reply click handler.
        setCommentContent(holder.mRecommentName, comment);

        // The long press is consumed only when the signed-in user owns the dynamic or wrote this
        // comment; otherwise false is returned and no popup appears.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mDynamicUid == PreferenceManager.getInstance().getUserId() || comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId())
                {
                    DynamicDeletePopupWindow modePopupWindow = new DynamicDeletePopupWindow();
                    // The popup is anchored on the content view and deletes on the server by
                    // dynamic id and comment id; this callback runs only after the server answers
                    // ok.
                    modePopupWindow.showPopUp(context, mDynamicId, comment.getId(), holder.mRecommentContent, new DynamicDeletePopupWindow.onDeleteListener() {
                        @Override
                        public void onDeleteScuess() {
                            if(mDatas != null && mDatas.size() != 0)
                            {
                                // Removal is by the comment object captured at bind time rather
                                // than by position, so it still finds the right entry if rows
                                // above were inserted since binding.
                                mDatas.remove(comment);
                                notifyDataSetChanged();
                            }
                            if(mDialog != null)
                            {
                                mDialog.setRecommentTitle();
                            }
                        }
                    });
                    return true;
                }
                return  false;
            }
        });
    }

    /**
     * Builds the name line either as "author 回复 target" when the comment answers someone, or as
     * just the author's nickname, and then makes the whole line open a reply dialog aimed at the
     * author. Each nickname gets the same black70 colour, bold style and a ClickableSpan to that
     * user's homepage.
     */
    private void   setCommentContent(final TextView view, final Comment comment) {
        if (comment.getTo_user() != null) {
            SpannableString commentContent = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname(), 0.4f, 0, true);
            // Span bounds come from string lengths: for author "Ann" and target "Bo" the text is
            // "Ann 回复 Bo", so the author range is 0 to 3, and the target range starts at the
            // length of "Ann 回复 ", which is 7, and ends at 9.
            commentContent.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setSpan(new StyleSpan(Typeface.BOLD), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            commentContent.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            commentContent.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // This second span goes to the reply target's homepage, while the first goes
                    // to the author's.
                    intent.putExtra("uid", comment.getTo_user().getUid());
                    context.startActivity(intent);
                }
            }, (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(commentContent);
        } else {
            SpannableString commentContent = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname(), 0.4f, 0, true);
            commentContent.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(commentContent);
        }
        // A click on the name line replies to the comment's author, never to its target, and
        // passes the author's uid as a string.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(String.format(context.getResources().getString(R.string.dynamic_reply_by), comment.getCreated_by_user().getNickname()), String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
    }

    /**
     * Opens a text input whose hint is supplied by the caller; the entered text is sent with
     * to_uid as the reply target, and empty input is ignored without a request.
     */
    public void showInputDialog(String hint, final String to_uid) {
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(context);
        customInputTextDialog.setHint(hint);
        customInputTextDialog.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog dialog, CharSequence input) {
                String inputContent = input.toString();
                if (!inputContent.isEmpty()) {
                    sendComment(inputContent, to_uid);
                }
            }
        });

        customInputTextDialog.show();
    }

    /**
     * Builds the query fragment for ApiUtils: created_in is always dynamic, created_in_id is this
     * dynamic, content is URL-encoded, and to_uid is added only when present, e.g.
     * "&created_in=dynamic&created_in_id=7&content=hi+there&to_uid=42".
     */
    private void sendComment(String input, String to_uid) {
        String params = "&created_in=dynamic&created_in_id=" + mDynamicId + "&content=" + encodeParam(input);

        if (to_uid != null && !to_uid.isEmpty())
            params += "&to_uid=" + encodeParam(to_uid);

        String url = ApiUtils.getApiCommentCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A response that showErrorCode does not flag is treated as the created
                    // comment itself and parsed into a Comment.
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        Comment commentJson = JSON.parseObject(jsonObject.toString(), Comment.class);
                        // Index 0 puts the new reply first; notifyDataSetChanged rebinds every row
                        // because all positions shift by one.
                        mDatas.add(0, commentJson);
                        notifyDataSetChanged();
                        if (mDialog != null)
                        {
                            mDialog.setRecommentTitle();
                        }
                    }
                }catch (Exception e) {
                    // A parse failure is only printed; the success toast has already shown and the
                    // list stays unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including a timeout, only shows this toast; the list is not
                // touched.
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // 5 s timeout and no retry: a resent create would post the comment twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * URL-encodes with UTF-8, so spaces become "+" and reserved characters are escaped, e.g. "a
     * b&c" becomes "a+b%26c"; UTF-8 is always supported on Java, so the wrapped exception is not
     * expected in practice.
     */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
