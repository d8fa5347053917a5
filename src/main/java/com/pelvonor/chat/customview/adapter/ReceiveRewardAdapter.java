/*
 * Shows a list of PrizeBean prizes in a RecyclerView, one inflated item_receive_reward row per
 * entry. Each row gets a caption built from the prize's name and number, a picture loaded from the
 * URL that OtherUtils builds from the prize's pic value, and an animated coin image drawn by
 * Fresco from a local drawable. The list is read in place on every bind and count, so it must stay
 * non-null.
 */
package com.pelvonor.chat.customview.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class ReceiveRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; additions or removals show only after the adapter is notified, as with
     * any RecyclerView adapter.
     */
    private List<PrizeBean> mDatas;

    private Context context;

    public ReceiveRewardAdapter(Context context, List<PrizeBean> Data) {
        this.context = context;
        this.mDatas = Data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mCoin;
        private SimpleDraweeView mIcon;
        private SimpleDraweeView mSvgaCoin;

        public ViewHolder(View view) {
            super(view);
            mCoin = view.findViewById(R.id.item_receive_coin_text);
            mIcon = view.findViewById(R.id.item_receive_pic);
            mSvgaCoin = view.findViewById(R.id.item_receive_coin);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receive_reward, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Name and count are joined with a bare "x", so a prize named "Rose" with number 3 reads
        // "Rosex3".
        viewHolder.mCoin.setText(mDatas.get(position).getName() + "x" + mDatas.get(position).getNumber());
        viewHolder.mIcon.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
        // The URI path is the drawable's numeric resource id under the res scheme, which Fresco
        // resolves to that local drawable rather than a network image.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.award_coin)).build();
        // Handing Fresco the view's current controller as the old one lets it reuse that
        // controller when the row is recycled; auto-play starts the drawable's animation, if it
        // has one, once it loads.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(viewHolder.mSvgaCoin.getController()).build();
        viewHolder.mSvgaCoin.setController(controller);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


}
