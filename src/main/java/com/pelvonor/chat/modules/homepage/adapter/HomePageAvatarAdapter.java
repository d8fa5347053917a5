/*
 * Shows a grid of avatar images from URL strings and lets the user pick one. Rows are appended
 * with addAll or wiped with clear. Each bound row gets an image height of a third of the screen
 * width less a 4dp gap. Tapping an image sends the chosen string to the avatar endpoint through
 * Volley. When the response carries no error code, the hosting HomePageAvatarActivity gets
 * RESULT_OK and finishes. The holder records its bound position in pos so the click handler can
 * look up the string at tap time.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.homepage.HomePageAvatarActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageAvatarAdapter extends RecyclerView.Adapter<HomePageAvatarAdapter.ViewHoder> {
    private Context context;

    public HomePageAvatarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Backing list. It starts empty, grows only through addAll and is emptied by clear.
     */
    private List<String> mDatas = new ArrayList<>();

    // 添加数据源的集合
    public void addAll(List<String> list) {
        // The old size is the first inserted index. With 6 items and 3 new ones, positions 6 to 8
        // are reported. If addAll leaves the list unchanged, as with an empty input, no
        // notification is sent.
        int size = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(size, list.size());
        }
    }

    // 清除数据源
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // A full data change is reported even when the list was already empty.
        notifyDataSetChanged();
    }

    // 获取数据源中指定位置的数据对象
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHoder(View.inflate(context, R.layout.homepage_conver_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHoder hoder, int position) {
        // Stores the position for the click handler to read later. It is refreshed on every bind,
        // so a reused holder points at the item it currently shows.
        hoder.setPos(position);

        //图片高度为屏幕宽度减去间距后的三分之一
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hoder.img.getLayoutParams();
        // If dpToPx(4) returns 12 on a 1080px-wide screen, the height is (1080 - 12) / 3 = 356px.
        // Integer division drops any remainder.
        params.height = (OtherUtils.getScreenWidth(hoder.img.getContext()) - (OtherUtils.dpToPx(4))) / 3;
        hoder.img.setLayoutParams(params);

        OtherUtils.displayImage(context, getItem(position), hoder.img);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHoder extends RecyclerView.ViewHolder {
        private ImageView img;
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ViewHoder(View itemView) {
            super(itemView);
            //预绘制监听，始终继续绘制，首次回调后即移除
            itemView.getViewTreeObserver().
                    addOnPreDrawListener(new ViewTreeObserver.
                            OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on its first pass, so it runs once per
                            // holder view. Returning true lets that frame draw.
                            ViewHoder.this.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });

            img = (ImageView) itemView.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar string at the stored position goes into the request as the
                    // avatars query parameter.
                    String api_url = ApiUtils.getApiAvatarCreate("&avatars=" + getItem(pos));
                    JsonObjectRequest request = new JsonObjectRequest(api_url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // A false result from showErrorCode is taken as success.
                                        // Only then, and only when the adapter's context is a
                                        // HomePageAvatarActivity, is RESULT_OK set and the
                                        // activity finished.
                                        if (!(MySingleton.showErrorCode(context, response))) {
                                            if (context instanceof HomePageAvatarActivity) {
                                                ((HomePageAvatarActivity) context).setResult(Activity.RESULT_OK);
                                                ((HomePageAvatarActivity) context).finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a Volley failure, the loading popup is hidden and nothing else
                            // happens, so the activity stays open.
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // Each attempt times out after 5000 ms. Volley then retries up to 3 more
                    // times, using its default backoff multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }
            });
        }
    }
}
