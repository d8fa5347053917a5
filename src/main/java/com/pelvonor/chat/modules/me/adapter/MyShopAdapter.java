/*
 * Lists the user's pets (MyPetList.MyPetListBean) as RecyclerView rows. Each row shows image,
 * name, expiry text and two buttons driven by the bean's actions list. The first button sends
 * actions[0] as a Volley request to the shop API and asks MyShopFragment to refresh when no error
 * code comes back. The second button opens ShopPetsDetailDialog with actions[1] and refreshes the
 * fragment after a successful payment.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyPetList;
import com.pelvonor.chat.modules.me.fragment.MyShopFragment;
import com.pelvonor.chat.modules.me.widget.ShopPetsDetailDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyShopAdapter extends RecyclerView.Adapter<MyShopAdapter.ViewHolder> {

    private List<MyPetList.MyPetListBean> mDatas = new ArrayList<>();
    private Context context;
    private MyShopFragment mMyShopFragment;

    public MyShopAdapter(Context context,MyShopFragment myShopFragment) {
        this.context = context;
        this.mMyShopFragment = myShopFragment;
    }

    public void clear() {

        mDatas.clear();

        notifyDataSetChanged();
    }

    /**
     * Appends every bean, duplicates included, and notifies only the appended range. An empty
     * batch leaves the size unchanged, so nothing is notified.
     */
    public void addAll(List<MyPetList.MyPetListBean> mDatas) {
        int oldSize = this.mDatas.size();
        this.mDatas.addAll(mDatas);
        if (oldSize != this.mDatas.size())
            notifyItemRangeInserted(oldSize, Math.abs(this.mDatas.size() - oldSize));
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_mine, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final MyPetList.MyPetListBean petListBean = mDatas.get(i);
        viewHolder.mAvatar.setImageURI(OtherUtils.getFileUrl(petListBean.getPic()));
        viewHolder.mTitle.setText(petListBean.getName());
        viewHolder.mTime.setText(petListBean.getExpires_in_text());
        // "1".equals is null-safe, so a missing is_default gets the normal purple background.
        if ("1".equals(petListBean.getIs_default())){
            viewHolder.mBtn1.setBackgroundResource(R.drawable.shape_4_gradient_light_purple);
        }else {
            viewHolder.mBtn1.setBackgroundResource(R.drawable.shape_4_gradient_purple);
        }
        // Button texts are set only when at least two actions exist, because both indexes are
        // read. Otherwise a recycled row gets back the layout's own words.
        if (petListBean.getActions() != null && petListBean.getActions().size() > 1){
            viewHolder.mBtn1.setText(petListBean.getActions().get(0).getButton_text());
            viewHolder.mBtn2.setText(petListBean.getActions().get(1).getButton_text());
        }else {
            viewHolder.mBtn1.setText(R.string.seat_drive_use);
            viewHolder.mBtn2.setText(R.string.seat_drive_renew);
        }

        // The click always goes to setPetDefault, which does nothing unless the bean has at least
        // one action.
        viewHolder.mBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPetDefault(petListBean);
            }
        });

        viewHolder.mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a second action. With fewer than two, the click does nothing.
                if (petListBean.getActions() != null && petListBean.getActions().size() > 1){
                    new ShopPetsDetailDialog(context, petListBean.getActions().get(1).getParams(), petListBean.getActions().get(1).getAction(), new ShopPetsDetailDialog.onPaySuccessListener() {
                        @Override
                        public void onSuccess() {
                            if (mMyShopFragment != null){
                                mMyShopFragment.onRefresh();
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Appends "&" plus the first action's params to the shop API URL that ApiUtils builds for that
     * action. With a null body, JsonObjectRequest sends a GET. The fragment refreshes only when
     * showErrorCode returns false, and network errors are ignored.
     */
    private void setPetDefault(MyPetList.MyPetListBean item){
        if (item !=null && item.getActions() != null && item.getActions().size() !=0){
            String o = "&"+item.getActions().get(0).getParams();
            String url = ApiUtils.getApiShop(item.getActions().get(0).getAction(), o);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!MySingleton.showErrorCode(context, response)){
                        if (mMyShopFragment != null){
                            mMyShopFragment.onRefresh();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // 5000 ms initial timeout with 3 retries, so up to four attempts in total, using
            // Volley's default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private TextView mTitle,mTime,mBtn1,mBtn2;
        /**
         * Half of the screen width after 38 dp is removed. Example: on a 1080 px screen where
         * dip2px(38) gives 114, the size is (1080 - 114) / 2 = 483 px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(38)) / 2;

        public ViewHolder(View view) {
            super(view);

            mAvatar = view.findViewById(R.id.shop_avatar);
            mTitle = view.findViewById(R.id.shop_title);
            mTime = view.findViewById(R.id.shop_time);
            mBtn1 = view.findViewById(R.id.shop_text_1);
            mBtn2 = view.findViewById(R.id.shop_text_2);

            // Forces a square avatar. The cast requires the avatar's parent in item_shop_mine to
            // be a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mAvatar.getLayoutParams();
            params.height = params.width = avatarSize;
        }
    }
}
