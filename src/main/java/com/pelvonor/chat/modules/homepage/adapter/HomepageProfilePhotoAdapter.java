/*
 * Backs an AdapterView with Photo items, and each row shows the photo's cover picture. setData
 * replaces the list held in the public data field and requests a redraw. getView inflates a row
 * only when no recycled view is given, and otherwise reads the ViewHolder back from the view's
 * tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class HomepageProfilePhotoAdapter extends BaseAdapter {

    private Activity activity;
    public ArrayList<Photo> data = new ArrayList<>();

    public HomepageProfilePhotoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Photo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is counted as empty, so no rows are requested.
        if (data != null && data.size() > 0)
            return data.size();
        return 0;
    }

    @Override
    public Photo getItem(int position) {
        // A null element comes back as null. An index past the end throws from ArrayList.get.
        if (data.get(position) != null)
            return data.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_homepage_photo_list_item, null);
            holder = new ViewHolder(convertView);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The picture URI is built from the photo's cover path through getFileUrl.
        holder.img.setImageURI(OtherUtils.getFileUrl(getItem(position).getCover()));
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
