/*
 * Shows zone menu entries as coloured chips and tracks which position is highlighted. Each chip is
 * drawn from the entry's hex colour: filled with white text when selected, or outlined with
 * coloured text when not. Taps record the position and pass it to an optional IndexZoneClick
 * listener. Neither setIndex nor a tap refreshes the rows, so the highlight moves only when rows
 * are bound again.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.ZoneMenu;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Zone menu chips. mSelectedIndex holds the highlighted position and starts at 0.
 */
public class IndexZoneAdapter extends RecyclerView.Adapter<IndexZoneAdapter.ViewHolder> {

    private List<ZoneMenu> mDatas = new ArrayList<>();
    private Context context;
    private IndexZoneClick mIndexZoneClick;
    private int mSelectedIndex;

    public IndexZoneAdapter(Context context) {
        mSelectedIndex = 0;
        this.context = context;
    }

    public void setOnIndexZoneClickListener(IndexZoneClick listener)
    {
        mIndexZoneClick = listener;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setIndex(int index)
    {
        mSelectedIndex = index;
    }

    /**
     * Appends every entry without checking for duplicates. ArrayList.addAll returns false for an
     * empty list, so nothing is reported then.
     */
    public void addAll(List<ZoneMenu> newList) {
        int startIndex = mDatas.size();
        if (mDatas.addAll(newList)) {
            notifyItemRangeInserted(startIndex, newList.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_zone_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ZoneMenu item = mDatas.get(position);
        if(position == mSelectedIndex)
        {
            // getColor is expected to be a hex string without '#'. The prefix is added here and in
            // both drawable builders before Color.parseColor.
            holder.mBg.setBackgroundDrawable(getSelectedBg(item.getColor()));
            holder.mContent.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            holder.mBg.setBackgroundDrawable(getBg(item.getColor()));
            holder.mContent.setTextColor(Color.parseColor("#" + item.getColor()));
        }
        // Splits the name after its first two characters over two lines, so "ABCD" shows as "AB"
        // above "CD". Names must have at least two characters.
        holder.mContent.setText(item.getName().substring(0,2)+"\n"+item.getName().substring(2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The highlight updates only after the rows
                // are bound again.
                mSelectedIndex = position;
                if (mIndexZoneClick != null)
                    mIndexZoneClick.onZoneClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The unselected chip has a 0.5dp outline in the zone colour, 4dp corners and no fill.
     */
    private GradientDrawable getBg(String color)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(ScreenUtil.dip2px(0.5f), Color.parseColor("#" + color));
        gd.setCornerRadius(OtherUtils.dpToPx(4));
        return gd;
    }
    /**
     * The selected chip is filled with the zone colour and has no outline, which is why its text
     * is drawn in white.
     */
    private GradientDrawable getSelectedBg(String color)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(OtherUtils.dpToPx(4));
        gd.setColor(Color.parseColor("#" + color));
        return gd;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mBg;
        private TextView mContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mBg = itemView.findViewById(R.id.item_bg);
            mContent = itemView.findViewById(R.id.item_content);
        }
    }

    public interface IndexZoneClick {
        void onZoneClick(int position);
    }
}
