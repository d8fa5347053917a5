/*
 * Shows a list of gifts (image, name, price) and lets the caller narrow it to a price band without
 * reloading. setData keeps two lists: the full list it was given and the list currently shown.
 * resetData rebuilds the shown list from the full list. getView draws rows from the shown list
 * only.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftList.GiftItem> data = new ArrayList<>();
    /**
     * Holds the full list from the last setData call, so resetData can always filter from it
     * rather than from an already filtered list.
     */
    private List<GiftList.GiftItem> oldGiftItemList = new ArrayList<>();

    public GiftListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces both lists but does not call notifyDataSetChanged, so the caller must refresh the
     * view or call resetData. A null giftList leaves the shown list empty and the full list
     * unchanged.
     */
    public void setData(GiftList giftList){
        data = new ArrayList<>();
        if (giftList!=null) {
            data = new ArrayList<>(giftList.getGift_list());
            oldGiftItemList.clear();
            oldGiftItemList.addAll(giftList.getGift_list());
        }
    }


    /**
     * Type 0 shows every gift. Types 1 to 3 keep one price band. Any other type leaves the list
     * empty.
     */
    public void resetData(int type) {
        data.clear();
        if (type == 0) {
            data.addAll(oldGiftItemList);
            notifyDataSetChanged();
        } else {
            List<GiftList.GiftItem> mData = new ArrayList<>();
            for (GiftList.GiftItem giftItem : oldGiftItemList) {
                // Band limits are exact. A price of 9999 is in band 1, 10000 and 100000 are in
                // band 2, and 100001 is in band 3.
                if (type == 1 && giftItem.getPrice() < 10000) {
                    mData.add(giftItem);
                } else if (type == 2 && giftItem.getPrice() >= 10000 && giftItem.getPrice() <= 100000) {
                    mData.add(giftItem);
                } else if (type == 3 && giftItem.getPrice() > 100000) {
                    mData.add(giftItem);
                }
            }
            data.addAll(mData);
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    @Override
    public GiftList.GiftItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, because the ViewHolder constructor
        // stores itself there.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gift_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OtherUtils.displayImage(activity, getItem(position).getFilename(), holder.img);
        holder.name.setText(getItem(position).getName());
        // The price number is followed by a fixed currency label.
        holder.price.setText(getItem(position).getPrice() + "金币");

        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;

        public ViewHolder(View view) {
            img = view.findViewById(R.id.giftImg);
            name = view.findViewById(R.id.giftName);
            price = view.findViewById(R.id.giftPrice);
            view.setTag(this);
        }
    }
}
