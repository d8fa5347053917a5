/*
 * Shows sign-in prizes as an image and a name with count, from a list supplied at construction.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class RoomSignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PrizeBean> mDatas;

    /**
     * Keeps the caller's list itself rather than a copy. The list must be non-null, because
     * getItemCount calls size on it directly.
     */
    public RoomSignInAdapter(Context context, List<PrizeBean> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the dialog_room_sign_in layout, which must contain
        // item_sign_in_image and item_sign_in_tv for the holder to find.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_room_sign_in, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder= (ViewHolder) holder;
        viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
        // The label joins name and number with a plain x and no spaces, so name Coin and number 5
        // give Coinx5.
        viewHolder.mCoin.setText(mDatas.get(position).getName()+"x"+mDatas.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView mImage;
        private TextView       mCoin;

        public ViewHolder(View view) {
            super(view);
            mImage = (SimpleDraweeView) view.findViewById(R.id.item_sign_in_image);
            mCoin = (TextView) view.findViewById(R.id.item_sign_in_tv);
        }
    }
}
