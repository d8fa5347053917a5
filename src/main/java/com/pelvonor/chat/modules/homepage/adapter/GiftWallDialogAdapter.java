/*
 * Lists every gift of a collection in a dialog and marks the ones not yet received. setData
 * replaces the list and rebinds all rows. onBindViewHolder then works out each row's look from the
 * gift's picture path and its count. mContext is used only to read the "not received" string.
 * gift_wall is null until setData runs, and getItemCount reads its size.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.GiftCollectList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class GiftWallDialogAdapter extends RecyclerView.Adapter<GiftWallDialogAdapter.ViewMolder> {

    private List<GiftCollectList.GiftWallBean> gift_wall;
    private Context mContext;

    public GiftWallDialogAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewMolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_wall_dialog,parent,false);
        return new ViewMolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewMolder molder, int position) {

        molder.textGiftName.setText(gift_wall.get(position).getGift_name());

        // The count text, dimming and marker are only set when the gift has a picture. A row
        // without one gets just its name, with the picture, dimming, count text and marker cleared.
        if (!TextUtils.isEmpty(gift_wall.get(position).getGift_pic())) {
            molder.imageGift.setImageURI(OtherUtils.getFileUrl(gift_wall.get(position).getGift_pic()));

            // A count of zero marks a gift not yet received. The picture is dimmed to 35% opacity,
            // the count text becomes the gift_wall_no_get string, and the marker image is shown.
            // Any other count, such as 3, gives full opacity, the text "x3" and a hidden marker.
            if (gift_wall.get(position).getNum() == 0) {

                molder.imageGift.setAlpha(0.35f);
                molder.textGiftNum.setText(mContext.getResources().getString(R.string.gift_wall_no_get));

                molder.imageNoGet.setVisibility(View.VISIBLE);

            } else {

                // Both branches set the marker, the alpha and the count text because holders are
                // reused. Without this, a row could keep a previous gift's dimming or marker.
                molder.imageNoGet.setVisibility(View.GONE);

                molder.imageGift.setAlpha(1.0f);
                molder.textGiftNum.setText("x" + gift_wall.get(position).getNum());
            }
        } else {
            molder.imageGift.setImageURI((String) null);
            molder.imageGift.setAlpha(1.0f);
            molder.textGiftNum.setText("");
            molder.imageNoGet.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return gift_wall.size();
    }

    public void setData(List<GiftCollectList.GiftWallBean> mData) {
        // The caller's list is held as given, with no four-item cap here.
        gift_wall = mData;
        notifyDataSetChanged();
    }

    class ViewMolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageGift;
        private ImageView imageNoGet;
        private TextView textGiftName;
        private TextView textGiftNum;

        public ViewMolder(View view) {
            super(view);

            imageGift = view.findViewById(R.id.image_gift);
            imageNoGet = view.findViewById(R.id.image_gift_no_get);
            textGiftName = view.findViewById(R.id.text_gift_name);
            textGiftNum = view.findViewById(R.id.text_num);
        }
    }

}
