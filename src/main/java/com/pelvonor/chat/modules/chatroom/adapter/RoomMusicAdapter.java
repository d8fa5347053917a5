/*
 * Lists local music tracks for RoomMusicDialog, highlights the track the dialog reports as
 * playing, and offers play and delete on each row. The adapter owns its list: clear and addAll
 * change it, and getmDatas exposes it. A row tap calls the dialog's playMusic with the row
 * position and URL. The delete icon opens a confirmation, and the row and the dialog's entry are
 * removed by position only after ChatRepository reports success. Every call reaches the dialog
 * through RoomMusicDialog.getInstance(context).
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomMusicDialog;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomMusicAdapter extends RecyclerView.Adapter<RoomMusicAdapter.ViewHolder> {

    private List<LocalMusic> mDatas = new ArrayList<>();
    private Context context;

    public RoomMusicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_music, parent, false));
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
     * Appends after the current last row and notifies only the inserted range. For an empty list
     * addAll returns false, so no notification is sent. For example, with 3 rows and 2 new tracks,
     * rows 3 and 4 are announced as inserted.
     */
    public void addAll(List<LocalMusic> list) {
        int lastIndex = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the adapter's
     * notifications.
     */
    public List<LocalMusic> getmDatas() {
        return mDatas;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LocalMusic music = mDatas.get(position);

        holder.mSinger.setText(music.getArtist());
        holder.mMusicName.setText(music.getTitle());

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopConfirmView.getInstance()
                        .setText(context.getResources().getString(R.string.room_music_del_title_content))
                        .setTitle(context.getResources().getString(R.string.room_music_del_title))
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The local row and the dialog's entry are removed only in
                                // saveSuccess, after the repository confirms. savFail leaves both
                                // untouched.
                                ChatRepository.getInstance().delLocalMusic(music.getId(), new IOnDbSaveListener() {
                                    @Override
                                    public void saveSuccess() {
                                        // Uses the position captured at bind time, then refreshes
                                        // every row so that the remaining rows are rebound at
                                        // their new positions.
                                        mDatas.remove(position);
                                        notifyDataSetChanged();
                                        RoomMusicDialog.getInstance(context).removeMusic(position);
                                    }

                                    @Override
                                    public void savFail() {

                                    }
                                });
                            }
                        })
                        .show(context);

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomMusicDialog.getInstance(context).playMusic(position, music.getUrl());
            }
        });

        // Both branches set all three text colours because a recycled holder may still carry the
        // highlight from its previous row.
        if (RoomMusicDialog.getInstance(context).getmMusicPosition()==position){
            holder.mSinger.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mMusicName.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mMiddleLine.setTextColor(context.getResources().getColor(R.color.mainColor));
        }else {
            holder.mSinger.setTextColor(context.getResources().getColor(R.color.black70));
            holder.mMusicName.setTextColor(context.getResources().getColor(R.color.black70));
            holder.mMiddleLine.setTextColor(context.getResources().getColor(R.color.black70));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSinger;
        private TextView mMiddleLine;
        private TextView mMusicName;
        private ImageView mDelete;

        public ViewHolder(View view) {
            super(view);
            mSinger = (TextView) view.findViewById(R.id.item_music_singer);
            mMiddleLine = (TextView) view.findViewById(R.id.item_music_middle);
            mMusicName = (TextView) view.findViewById(R.id.item_music_name);
            mDelete = (ImageView) view.findViewById(R.id.item_music_delete);
        }
    }
}
