/*
 * Lists local songs with a checkbox per row for picking songs to add. mDatas holds every song,
 * mSelectedList the ones already added, whose rows are disabled, and mSelecteding the songs picked
 * in this session. A tap toggles the song in mSelecteding, tells the fragment whether anything is
 * picked through setCommitBg, and rebinds the row so its checkbox drawable matches. Song matching
 * uses List.contains, so it depends on how LocalMusic defines equals.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.chat.modules.chatroom.fragment.RoomAddMusicFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomAddMusicAdapter extends RecyclerView.Adapter<RoomAddMusicAdapter.ViewHolder> {

    private Context context;
    private List<LocalMusic> mDatas = new ArrayList<>();

    // 已选择的歌曲
    private List<LocalMusic> mSelectedList = new ArrayList<>();

    // 正在选择的歌曲
    private List<LocalMusic> mSelecteding = new ArrayList<>();

    private RoomAddMusicFragment mFragment;

    public RoomAddMusicAdapter(Context context, RoomAddMusicFragment fragment) {
        this.context = context;
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_music, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Appends songs and reports only the new range; already-chosen songs add to mSelectedList, and
     * null or empty selectedList is skipped.
     */
    public void addAll(List<LocalMusic> list, List<LocalMusic> selectedList) {
        int start = mDatas.size();
        if (mDatas.addAll(list))
            notifyItemRangeInserted(start, list.size());
        if (selectedList != null && !selectedList.isEmpty())
            mSelectedList.addAll(selectedList);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LocalMusic music = mDatas.get(position);
        holder.mSinger.setText(music.getArtist());
        holder.mMusicName.setText(music.getTitle());
        // Already-chosen songs get the liebiao_bukexuan drawable and a disabled row, so the click
        // listener below gets no taps for them.
        if (mSelectedList.contains(music)) {
            holder.itemView.setEnabled(false);
            holder.mAdd.setButtonDrawable(R.drawable.liebiao_bukexuan);
        } else {
            holder.itemView.setEnabled(true);
            if (mSelecteding.contains(music)) {
                holder.mAdd.setChecked(true);
                holder.mAdd.setButtonDrawable(R.drawable.liebiao_xuanzhong);
            } else {
                holder.mAdd.setChecked(false);
                holder.mAdd.setButtonDrawable(R.drawable.liebiao_xuankuang);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state set during bind tells whether to remove or add, keeping
                // mSelecteding and the checkbox in step.
                if (holder.mAdd.isChecked()) {
                    mSelecteding.remove(music);
                    holder.mAdd.setChecked(false);
                } else {
                    mSelecteding.add(music);
                    holder.mAdd.setChecked(true);
                }

                if (mFragment != null)
                    mFragment.setCommitBg(mSelecteding.size() == 0);

                notifyItemChanged(position);
            }
        });

    }

    /**
     * Returns the live list, so the caller sees later taps and any change it makes alters this
     * adapter's picks.
     */
    public List<LocalMusic> getSelecteding() {
        return mSelecteding;
    }

    /**
     * Replaces the picks without a change notice, so rows show the new state only when they are
     * next bound.
     */
    public void setmSelectes(List<LocalMusic> list) {
        mSelecteding.clear();
        mSelecteding.addAll(list);
    }

    public List<LocalMusic> getmDatas() {
        return mDatas;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSinger;
        private TextView mMusicName;
        private CheckBox mAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            mSinger = (TextView) itemView.findViewById(R.id.item_music_singer);
            mMusicName = (TextView) itemView.findViewById(R.id.item_music_name);
            mAdd = (CheckBox) itemView.findViewById(R.id.item_music_add);
        }
    }
}
