/*
 * Shows a list of users, each with an avatar, a nickname and a follow button, backed by Likes_info
 * rows in mDatas. Tapping an avatar opens HomepageActivity for that user's uid, and tapping the
 * follow button calls fav, which sends a Volley request to the user-fav-create API. When the reply
 * status is "ok", fav records the row's position in mSelectedFavList and rebinds every row, so
 * that row keeps its button hidden. clear empties both lists together, because the recorded
 * positions only make sense against the current rows.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicLikeAdapter extends RecyclerView.Adapter<DynamicLikeAdapter.ViewHolder> {
    private Context context;
    /**
     * Rows in display order. They are added only through addAll and removed only through clear.
     */
    private List<Likes_info> mDatas = new ArrayList<>();

    /**
     * Adapter positions whose follow request succeeded. onBindViewHolder hides the button for
     * these rows, so entries index into mDatas and must be reset whenever mDatas is.
     */
    private List<Integer> mSelectedFavList = new ArrayList<>();

    public DynamicLikeAdapter(Context context) {
        this.context = context;

    }


    @Override
    public DynamicLikeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_list, parent, false));
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Empties the recorded positions along with the rows, so a later addAll cannot inherit hidden
     * buttons at reused positions.
     */
    public void clear() {
        mDatas.clear();
        mSelectedFavList.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies only the appended range, starting at the old size. For example, 10 rows plus 5 new
     * ones notifies the range starting at 10 with a count of 5. An empty list makes addAll return
     * false, so no notification is sent.
     */
    public void addAll(List<Likes_info> list) {
        int size = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(size, list.size());
        }
    }


    @Override
    public void onBindViewHolder(DynamicLikeAdapter.ViewHolder holder, final int position) {
        final Likes_info likes_info = mDatas.get(position);

        holder.mFavAvatar.setImageURI(OtherUtils.getFileUrl(likes_info.getAvatar()));

        holder.mFavAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", likes_info.getUid());
                context.startActivity(intent);
            }
        });


        holder.mFavName.setText(likes_info.getNickname());


        // Visibility is set on every bind because holders are recycled. The button shows only when
        // is_fav is "0", then the next two checks can still hide it.
        holder.mFavBtn.setVisibility("0".equals(likes_info.getIs_fav()) ? View.VISIBLE : View.GONE);

        // The signed-in user's own row never offers a follow button.
        if (likes_info.getUid() == PreferenceManager.getInstance().getUserId()) {
            holder.mFavBtn.setVisibility(View.GONE);
        }

        holder.mFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what gets recorded if the request
                // succeeds.
                fav(likes_info.getUid(), position);
            }
        });

        if (mSelectedFavList.contains(position)) {
            holder.mFavBtn.setVisibility(View.GONE);
        }

    }

    private void fav(final int uid, final int mPosition) {
        // The loading popup is hidden in both the success and the error listener, so it closes
        // whether or not the request succeeds.
        PopLoading.getInstance().setText("处理中").show(context);
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // Only an exact "ok" status counts as success. Any other reply shows
                            // err_msg as a toast, or returns silently when that field is absent.
                            if (response.has("status") && response.getString("status").equals("ok")) {

                                mSelectedFavList.add(mPosition);
                                // Rebinds every row so the newly followed row reaches the check on
                                // mSelectedFavList and hides its button.
                                notifyDataSetChanged();

                                ToastUtils.getInstance().showToast(context, "关注成功");
                            } else {
                                if (!response.has("err_msg")) return;

                                if (null != response.getString("err_msg")) {
                                    ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                }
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

        // 5000 ms timeout, up to 3 retries, with Volley's default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mFavAvatar;
        private TextView mFavName;
        private TextView mFavBtn;

        public ViewHolder(View view) {
            super(view);
            mFavAvatar = (SimpleDraweeView) view.findViewById(R.id.item_fav_avatar);
            mFavName = (TextView) view.findViewById(R.id.item_fav_name);
            mFavBtn = (TextView) view.findViewById(R.id.item_fav_btn);
        }
    }

}
