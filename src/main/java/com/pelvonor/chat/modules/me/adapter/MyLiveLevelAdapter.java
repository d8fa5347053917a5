/*
 * Shows a table of live levels, one RecyclerView row per LevelListData.ListBean, with the level's
 * icon and its number text. addAll appends without filtering duplicates and refreshes the whole
 * list, and clear empties it.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class MyLiveLevelAdapter extends RecyclerView.Adapter<MyLiveLevelAdapter.ViewHolder> {

    private List<LevelListData.ListBean> mDatas = new ArrayList<>();
    private Context context;

    public MyLiveLevelAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_level, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {

        mDatas.clear();

        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, hence this.mDatas. Duplicates are kept, and the whole list
     * is redrawn rather than only the new range.
     */
    public void addAll(List<LevelListData.ListBean> mDatas) {
        this.mDatas.addAll(mDatas);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final LevelListData.ListBean item = mDatas.get(i);
        // A null code counts as level 0. An empty or non-numeric code throws. Math.min clamps high
        // codes to the last icon, so with 40 icons, code 55 uses index 39.
        int code = Integer.valueOf(item.getCode() == null ? "0" : item.getCode());
        int imageRes = ImageRes.imageLiveLevelRes[Math.min(code, ImageRes.imageLiveLevelRes.length - 1)];
        viewHolder.mLevelImage.setImageResource(imageRes);
        viewHolder.mCoin.setText(item.getNumber_text());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mLevelImage;
        private TextView mCoin;

        public ViewHolder(View view) {
            super(view);

            mLevelImage = view.findViewById(R.id.item_level_image);
            mCoin = view.findViewById(R.id.item_level_coin);
        }
    }
}
