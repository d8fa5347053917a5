/*
 * Backs an AdapterView with gift-log entries, and each row shows only the picture built from the
 * entry's filename. setData swaps in the caller's list and asks for a redraw. getView reuses rows
 * through a ViewHolder kept as the row's tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class HomepageGiftAdapter extends BaseAdapter {

    private Activity activity;
    private List<GiftLogList.GiftLogListBean> data = new ArrayList<>();

    public HomepageGiftAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<GiftLogList.GiftLogListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both give zero rows, so getView is not asked for any position.
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    @Override
    public GiftLogList.GiftLogListBean getItem(int position) {
        // Returns null only when the stored element is itself null. An out-of-range position
        // throws from the list instead.
        if (data.get(position) != null) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow position rather than entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The ViewHolder constructor
        // stores itself as the view's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_homepage_gift_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.img.setImageURI(OtherUtils.getFileUrl(getItem(position).getFilename()));
        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView img;

        public ViewHolder(View itemView) {
            img = itemView.findViewById(R.id.img);
            itemView.setTag(this);
        }
    }
}
