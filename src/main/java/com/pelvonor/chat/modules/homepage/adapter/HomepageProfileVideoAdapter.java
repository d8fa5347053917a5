/*
 * Backs an AdapterView with Video items. Each row shows a cover image and a formatted length.
 * setData replaces the public data list and requests a redraw. Row views are reused through a
 * ViewHolder stored as each view's tag, which the constructor sets and getView reads back.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class HomepageProfileVideoAdapter extends BaseAdapter {

    private Activity activity;
    public ArrayList<Video> data = new ArrayList<>();

    public HomepageProfileVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Video> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give a count of 0.
        if (data != null && data.size() > 0)
            return data.size();
        return 0;
    }

    @Override
    public Video getItem(int position) {
        // Null only for a null element. A position outside the list throws from ArrayList.get.
        if (data.get(position) != null)
            return data.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_homepage_video_photo_list_item, null);
            holder = new ViewHolder(convertView);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.img.setImageURI(OtherUtils.getFileUrl(OtherUtils.getFileUrl(getItem(position).getCover())));
        // Length is divided by 1000 before formatting, so a length of 65000 passes 65 to
        // getTimeStr2. Zero or negative lengths show the literal "00:00" instead.
        holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");
        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView img;
        TextView length;

        /**
         * Stores itself as the row's tag so that getView can reuse it for a recycled view.
         */
        public ViewHolder(View itemView) {
            img = itemView.findViewById(R.id.img);
            length = itemView.findViewById(R.id.length);
            itemView.setTag(this);
        }
    }
}
