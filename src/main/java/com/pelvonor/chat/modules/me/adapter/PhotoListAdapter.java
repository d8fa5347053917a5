/*
 * Shows a user's photo grid in one of two modes. When uid is 0 or equals the signed-in user id
 * from PreferenceManager, the grid is the owner's: position 0 becomes an upload tile and every
 * photo moves down one position, which getItem, removePhoto and getItemCount all account for.
 * Otherwise positions match data indexes directly. The showLayer flag picks between each photo's
 * cover and its filename, and it also toggles the lock icon.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    public ArrayList<Photo> data = new ArrayList<>();
    private Context context;
    private int uid;
    private boolean showLayer = true;

    public PhotoListAdapter(Context context, int uid) {
        this.context = context;
        this.uid = uid;
    }

    public void showLayer(boolean mShowLayer) {
        // Read on every bind; setting it calls no notify method, so only rows bound afterwards
        // change.
        showLayer = mShowLayer;
    }

    public void clear() {
        if(data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Photo> photo_list){
        data.addAll(photo_list);
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position rather than a data index, so the photo removed is data[position -
     * 1]; for example, position 3 removes index 2. A position above data.size() returns 0 and
     * removes nothing; otherwise the removed photo's id is returned.
     */
    public long removePhoto(int position) {
        if (data == null) {
            return 0;
        }
        if (data.size() < position) {
            return 0;
        }

        long id = data.get(position - 1).getId();
        data.remove(position - 1);
        notifyDataSetChanged();
        return id;
    }

    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(View.inflate(context, R.layout.me_photos_list_item, null));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public Photo getItem(int position) {
        if (data == null)
            return null;
        // Someone else's grid has no upload tile, so the position is the data index.
        if (uid != 0 && uid != PreferenceManager.getInstance().getUserId())
            return data.get(position);
        return data.get(position - 1);
    }

    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Owner mode shows the fixed upload image at position 0, stretched with FIT_XY, and leaves
        // the photo fields untouched.
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && position == 0) {
            holder.check_bg.setVisibility(View.GONE);
            holder.img.setScaleType(ScaleType.FIT_XY);
            holder.img.setImageResource(R.drawable.upload_private_photos);
            holder.img.setVisibility(View.VISIBLE);
            return;
        }
        // The check_bg overlay shows only while the photo has no positive public_at value.
        holder.check_bg.setVisibility(getItem(position).getPublic_at() > 0 ? View.GONE : View.VISIBLE);
        holder.img.setScaleType(ScaleType.CENTER_CROP);
        holder.img.setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getFilename()));
        holder.check_lock_image.setVisibility(showLayer ? View.VISIBLE : View.GONE);
    }

    public int getItemCount() {
        int count = data.size();
        // The upload tile is counted only when uid is 0 or equals the user id and at least one photo
        // exists. With an empty list the grid shows nothing, not even the tile.
        if((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && data.size() > 0){
            count = count + 1;
        }
        return count;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView img;
        LinearLayout check_bg;
        ImageView check_lock_image;

        public PhotoViewHolder(View view) {
            super(view);

            img = (SimpleDraweeView) view.findViewById(R.id.img);
            check_bg = (LinearLayout) view.findViewById(R.id.check_bg);
            check_lock_image = (ImageView) view.findViewById(R.id.check_lock_image);

            // The holder is stored as the view's tag, so code holding only the item view can get
            // it back.
            view.setTag(this);
        }
    }
}
