/*
 * Lists the zones a post can join, each shown as a rounded tile in the zone's own color with a
 * check box, and keeps a single selection as an index. A tap stores the row's position and redraws
 * every row so that only that row shows the checked image. getZoneId then reads the chosen zone's
 * id, or null when nothing valid is chosen.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.DynamicEditZoneList.DynamicZoneListBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicEditJoinZoneAdapter extends RecyclerView.Adapter<DynamicEditJoinZoneAdapter.ViewHolder> {

    private List<DynamicZoneListBean> mDatas=new ArrayList<>();
    private Context context;
    /**
     * Index of the selected row in mDatas, or -1 when nothing is chosen.
     */
    private int mSelected =-1;

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View mBg;
        private TextView mContent;
        /**
         * Shadows the adapter's int mSelected. Inside onBindViewHolder the bare name means the
         * int, and holder.mSelected means this image.
         */
        private ImageView mSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mBg=itemView.findViewById(R.id.item_bg);
            mContent=(TextView)itemView.findViewById(R.id.item_content);
            mSelected=(ImageView)itemView.findViewById(R.id.selected_image);
        }
    }

    public DynamicEditJoinZoneAdapter(Context context){
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_join_zone,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces the whole list but keeps mSelected, so the old index may now point at a different
     * zone or past the end.
     */
    public void addAll(List<DynamicZoneListBean> list){
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DynamicZoneListBean item=mDatas.get(position);
        holder.mBg.setBackgroundDrawable(getBg(item.getColor()));
        holder.mContent.setText(item.getName());
        // Every row sets its image here, so a recycled row never keeps a stale check mark.
        holder.mSelected.setImageResource(mSelected ==position?R.drawable.duihaojiakuang:R.drawable.kuang);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherUtils.clickAnimation(holder.itemView);
                mSelected =position;
                // Redraws all rows, because the previously checked row must also switch back to
                // the empty box.
                notifyDataSetChanged();
            }
        });
    }

    public String getZoneId(){
        // The bounds check covers a list shortened by addAll. For example, mSelected 4 with 3
        // zones returns null instead of throwing.
        if (mSelected !=-1&& mSelected <mDatas.size()){
            return mDatas.get(mSelected).getZone_id();
        } else {
            return null;
        }
    }

    private GradientDrawable getBg(String color){
        GradientDrawable drawable=new GradientDrawable();
        drawable.setCornerRadius(OtherUtils.dpToPx(3));
        // The stored color has no leading #, so FF8800 becomes #FF8800. Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color string.
        drawable.setColor(Color.parseColor("#"+color));
        return drawable;
    }
}
