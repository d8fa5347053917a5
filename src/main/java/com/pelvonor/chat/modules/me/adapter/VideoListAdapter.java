/*
 * Shows a grid of video tiles, each with a cover, a length and an overlay tied to the publish
 * time. When uid is 0 or the signed-in user's id, the grid belongs to the owner: position 0
 * becomes an upload tile, each video moves down one position, and getItem maps positions back to
 * indexes in data. For other users positions map straight to data. showLayer picks which cover
 * field is loaded.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context context;
    private int uid;
    public ArrayList<Video> data = new ArrayList<Video>();
    /**
     * True loads getCover and false loads getCover_filename, for every video tile.
     */
    private boolean showLayer = true;

    public VideoListAdapter(Context context, int uid){
        this.context = context;
        this.uid = uid;
    }

    public void showLayer(boolean show){
        showLayer = show;
    }

    public void clear(){
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public Video getItem(int pos){
        if (data == null){
            return null;
        }
        // In owner mode positions above 0 step back one; e.g. with 3 videos, position 2 returns
        // data.get(1). Position 0 returns data.get(0), so the upload tile reads the first video.
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()){
            if (pos > 0){
                return data.get(pos -1);
            }else{
                return data.get(pos);
            }
        }else{
            return data.get(pos);
        }
    }

    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.me_video_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.ViewHolder holder, final int position) {

        // Length is in milliseconds and is divided down to whole seconds before formatting, e.g.
        // 65000 gives 65; zero or less shows 00:00. In owner mode the upload tile also gets this
        // text from the first video.
        holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");

        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()){
            // The upload tile shows a local drawable stretched to fit and hides the overlay and
            // play icon. Video tiles set all of these again, since holders are reused between the
            // two kinds.
            if (position == 0){
                // 上传视频
                holder.check_bg.setVisibility(View.GONE);
                holder.play_icon.setVisibility(View.GONE);
                holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.img.setImageResource(R.drawable.upload_video);
                holder.img.setVisibility(View.VISIBLE);
            }else{
                // The overlay shows while getPublic_at is 0 or less and hides once it is positive.
                holder.check_bg.setVisibility(getItem(position).getPublic_at() > 0 ? View.GONE : View.VISIBLE);
                holder.play_icon.setVisibility(View.VISIBLE);
                holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.img.setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getCover_filename()));
            }
        }else{
            holder.check_bg.setVisibility(getItem(position).getPublic_at() > 0 ? View.GONE : View.VISIBLE);
            holder.play_icon.setVisibility(View.VISIBLE);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.img.setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getCover_filename()));
        }
    }

    @Override
    public int getItemCount() {
        int c = data.size();
        // The extra upload slot is counted only when uid is 0 or equals the signed-in user and at
        // least one video exists. An empty list shows no tiles at all.
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && data.size() > 0){
            c++;
        }
        return c;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mIconLine;
        SimpleDraweeView img;
        TextView length;
        ImageView play_icon;
        LinearLayout check_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconLine = (RelativeLayout) itemView.findViewById(R.id.iconLine);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            length = (TextView) itemView.findViewById(R.id.length);
            play_icon = (ImageView) itemView.findViewById(R.id.play_icon);
            check_bg = (LinearLayout) itemView.findViewById(R.id.check_bg);
            // Stores the holder on its view, so code that holds only the view can get the holder
            // back.
            itemView.setTag(this);
        }

    }
}
