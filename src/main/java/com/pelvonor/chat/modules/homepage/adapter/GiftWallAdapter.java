/*
 * Shows a short preview of the gift wall in a RecyclerView. setData keeps at most the first four
 * gifts and rebinds everything. Each row shows the gift's picture, its name and an "x"-prefixed
 * count, with a divider under every row but the last. A tap on any row calls the single registered
 * ItemClickBack with no position, so the listener reacts to the wall as a whole rather than to one
 * gift. gift_wall starts null, so setData has to run before the view asks for the item count.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.GiftWallList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * 礼物墙
 */
public class GiftWallAdapter extends RecyclerView.Adapter<GiftWallAdapter.ViewMolder> {

    /**
     * Rows being shown. When the caller's list was trimmed, this is a subList view backed by that
     * list; otherwise it is the caller's list itself.
     */
    private List<GiftWallList.GiftWallBean> gift_wall;

    private ItemClickBack itemClickBack;

    @NonNull
    @Override
    public ViewMolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_wall,parent,false);
        return new ViewMolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewMolder molder, int position) {

        // Only the last row hides its divider. The else branch also resets a reused holder that
        // showed one. With three gifts, positions 0 and 1 show the line and position 2 hides it.
        if (position != gift_wall.size() - 1) {
            molder.line.setVisibility(View.VISIBLE);
        } else {
            molder.line.setVisibility(View.GONE);
        }

        molder.textGiftName.setText(gift_wall.get(position).getGift_name());
        molder.textGiftNum.setText("x" + gift_wall.get(position).getNum());

        // An empty picture path clears the image view.
        if (!TextUtils.isEmpty(gift_wall.get(position).getGift_pic())) {
            molder.imageGift.setImageURI(OtherUtils.getFileUrl(gift_wall.get(position).getGift_pic()));
        } else {
            molder.imageGift.setImageURI((String) null);
        }
    }

    @Override
    public int getItemCount() {
        return gift_wall.size();
    }

    public void setData(List<GiftWallList.GiftWallBean> mData) {

        // Caps the preview at four. A list of seven keeps positions 0 to 3, and a list of four or
        // fewer is used as given.
        if (mData.size() > 4) {
            gift_wall = mData.subList(0, 4);
        } else {
            gift_wall = mData;
        }

        notifyDataSetChanged();
    }

    class ViewMolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageGift;
        private TextView textGiftName;
        private TextView textGiftNum;
        private View line;

        public ViewMolder(View view) {
            super(view);

            imageGift = view.findViewById(R.id.image_gift);
            textGiftName = view.findViewById(R.id.text_gift_name);
            textGiftNum = view.findViewById(R.id.text_num);
            line = view.findViewById(R.id.view);

            // The listener is set once per holder and reads itemClickBack at click time, so a
            // callback registered after rows exist still receives taps.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickBack != null) {
                        itemClickBack.itemClick();
                    }
                }
            });
        }
    }

    public void setItemClickBack(ItemClickBack itemClickBack) {
        this.itemClickBack = itemClickBack;
    }

    public interface ItemClickBack {
        void itemClick();
    }

}
