/*
 * Shows a list of wealth-level rows, each pairing a level badge image with a coin text inflated
 * from item_my_level. Callers fill it through clear and addAll, and both refresh the whole list.
 * onBindViewHolder turns each entry's code into an index into ImageRes.imageWealthRes.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.LevelListData;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class MyWealthLevelAdapter extends RecyclerView.Adapter<MyWealthLevelAdapter.ViewHolder>{

    /**
     * Rows in display order; each adapter position is the same index in this list.
     */
    private List<LevelListData.ListBean> mDatas = new ArrayList<>();
    private Context context;

    public MyWealthLevelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyWealthLevelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_level, parent, false);
        return new MyWealthLevelAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<LevelListData.ListBean> list){
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyWealthLevelAdapter.ViewHolder holder, int position) {
        LevelListData.ListBean listBean = mDatas.get(position);
        // A null code counts as level 0. Any other code must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        int level = Integer.valueOf(listBean.getCode() == null ? "0" : listBean.getCode());
        // The index is the smaller of the level and the last index of ImageRes.imageLiveLevelRes;
        // for example, level 40 against a 30-entry array uses index 29.
        holder.mLevelImage.setImageResource(ImageRes.imageWealthRes[Math.min(level, ImageRes.imageLiveLevelRes.length - 1)]);
        holder.mCoin.setText(listBean.getNumber_text());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mLevelImage;
        private TextView mCoin;

        public ViewHolder(View itemView) {
            super(itemView);
            mLevelImage = (ImageView) itemView.findViewById(R.id.item_level_image);
            mCoin = (TextView) itemView.findViewById(R.id.item_level_coin);
        }
    }
}
