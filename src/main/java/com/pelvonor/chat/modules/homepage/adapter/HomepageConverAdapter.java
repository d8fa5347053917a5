/*
 * Shows a grid of Image items, loaded by filename, and lets the user pick one. addAll appends rows
 * with a range-insert notification, and clear empties the list and rebinds. Each bound row gets an
 * image height of a third of the screen width less a 4dp gap. A tap sends that item's filename to
 * the URL built by ApiUtils.getApiBackgroundCreate. When the response has no error code, a hosting
 * HomepageConverActivity is given RESULT_OK and finishes. The holder keeps its bound position in
 * pos so the click handler can find the Image when the tap happens, not when the holder is
 * created.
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
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomepageConverAdapter extends RecyclerView.Adapter<HomepageConverAdapter.ViewHoder> {
    private Context context;

    public HomepageConverAdapter(Context context) {
        this.context = context;
    }

    /**
     * Backing list. It is never reassigned here, only appended to or cleared.
     */
    private List<Image> mDatas = new ArrayList<>();

    // 添加数据源的集合
    public void addAll(List<Image> list) {
        // The size before appending is where the new rows start. Adding 2 items to a list of 4
        // reports inserts at positions 4 and 5. Nothing is reported when addAll returns false.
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
        // Rebinds the whole grid even if nothing was removed.
        notifyDataSetChanged();
    }

    // 获取数据源中指定位置的数据对象
    public Image getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHoder(View.inflate(context, R.layout.homepage_conver_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHoder hoder, int position) {
        // Refreshed on every bind, so a recycled holder's click handler uses the item it currently
        // shows rather than the one it was created for.
        hoder.setPos(position);

        //图片高度为屏幕宽度减去间距后的三分之一
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hoder.img.getLayoutParams();
        // Three images share the width left after the 4dp gap. If getScreenWidth gives 720 and
        // dpToPx(4) gives 8, the height is (720 - 8) / 3 = 237px, with integer division dropping
        // the remainder.
        params.height = (OtherUtils.getScreenWidth(hoder.img.getContext()) - (OtherUtils.dpToPx(4))) / 3;
        hoder.img.setLayoutParams(params);

        // Only the filename is passed to displayImage; the Image's other fields play no part in
        // binding.
        OtherUtils.displayImage(context, getItem(position).getFilename(), hoder.img);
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
            //预绘制监听，首次预绘制时移除自身，始终继续绘制
            itemView.getViewTreeObserver().
                    addOnPreDrawListener(new ViewTreeObserver.
                            OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removes itself on the first pre-draw, so it fires once per holder
                            // view. Returning true never cancels that frame.
                            itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });

            img = (ImageView) itemView.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the filename of the Image at the stored position as the filename query
                    // parameter.
                    String api_url = ApiUtils.getApiBackgroundCreate("&filename=" + getItem(pos).getFilename());
                    JsonObjectRequest request = new JsonObjectRequest(api_url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // Success means showErrorCode returned false. The activity
                                        // is closed only when the adapter's context is a
                                        // HomepageConverActivity, so another host just sees the
                                        // popup hidden.
                                        if (!(MySingleton.showErrorCode(context, response))) {
                                            if (context instanceof HomepageConverActivity) {
                                                ((HomepageConverActivity) context).setResult(Activity.RESULT_OK);
                                                ((HomepageConverActivity) context).finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server failure only hides the loading popup, and the
                            // grid stays open for another tap.
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // A 5000 ms timeout per attempt, with up to 3 retries and Volley's default
                    // backoff multiplier between them.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }
            });
        }
    }
}
