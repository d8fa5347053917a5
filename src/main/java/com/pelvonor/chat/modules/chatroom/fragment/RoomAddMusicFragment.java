/*
 * Shows a full-screen dialog listing device audio from the media store, lets the user pick tracks,
 * and stores the picks through ChatRepository. onCreateDialog builds the views and the adapter,
 * then addLoaclMusic fills mMusicList and hands it to the adapter. The select-all checkbox and the
 * adapter share mMusicList and the adapter's selection list, and the commit button saves that
 * selection. setDialogContext must be called before a commit for a successful save to refresh the
 * RoomMusicDialog and close this dialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.chat.modules.chatroom.adapter.RoomAddMusicAdapter;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomMusicDialog;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomAddMusicFragment extends DialogFragment implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private RoomAddMusicAdapter mRoomAddMusicAdapter;
    private CheckBox mSelectedAll;
    private TextView mCommit;

    private RoomMusicDialog mRoomMusicDialog;

    /**
     * Without this reference, saveSuccess in save() neither refreshes the parent dialog nor
     * dismisses this one.
     */
    public void setDialogContext(RoomMusicDialog mRoomMusicDialog) {
        this.mRoomMusicDialog = mRoomMusicDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        bottomDialog.setContentView(R.layout.activity_room_add_music);
        bottomDialog.setCanceledOnTouchOutside(true);

        // getWindow() can be null, so the size is set only when a window exists; it stretches the
        // dialog to the full screen in both directions.
        if (bottomDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = bottomDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            bottomDialog.getWindow().setAttributes(layoutParams);
        }

        mRecyclerView = (RecyclerView) bottomDialog.findViewById(R.id.local_recycleview);
        // Change animations are turned off, so a row redrawn after its check state changes is
        // swapped in place without a cross-fade.
        SimpleItemAnimator mMessageItemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        mMessageItemAnimator.setSupportsChangeAnimations(false);
        mMessageItemAnimator.setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before addLoaclMusic runs, because that method ends by passing
        // its results to the adapter.
        mRoomAddMusicAdapter = new RoomAddMusicAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mRoomAddMusicAdapter);
        addLoaclMusic();
        mSelectedAll = (CheckBox) bottomDialog.findViewById(R.id.local_select_all);
        mSelectedAll.setOnClickListener(this);
        mCommit = (TextView) bottomDialog.findViewById(R.id.local_select_all_commit);
        mCommit.setOnClickListener(this);
        bottomDialog.findViewById(R.id.back_btn).setOnClickListener(this);
        return bottomDialog;
    }

    public void addLoaclMusic(){
        // Asks for all columns of external audio lasting at least 30000 ms (30 seconds), sorted by
        // the media store's title key.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DURATION + ">=" + "30000", null,
                MediaStore.Audio.Media.TITLE_KEY);
        // Clearing first keeps a repeated load from adding the same tracks twice.
        mMusicList.clear();
        if (cursor.moveToFirst()) {
            // The cursor moves once at the end of every pass, including skipped rows, so the loop
            // visits exactly getCount() rows.
            for (int i = 0; i < cursor.getCount(); i++) {
                LocalMusic data = new LocalMusic();
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // The media store's placeholder for an unknown artist is swapped for a localized
                // label.
                if (MediaStore.UNKNOWN_STRING.equals(artist)) {
                    artist = getActivity().getResources().getString(R.string.room_music_unkonw);
                }
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                String format = null;
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                // The format is the last three characters of the display name, so "song.mp3" gives
                // "mp3". Names shorter than three characters leave it null and are skipped. The
                // check is case-sensitive, so "SONG.MP3" is skipped too.
                if (displayName != null && displayName.length() >= 3) {
                    format = displayName.substring(displayName.length() - 3, displayName.length());
                }
                // Only rows flagged as music and ending in mp3 or mp4 make it into the list.
                if (isMusic != 0 && ("mp3".equals(format) || "mp4".equals(format))) {
                    data.setId(id);
                    data.setTitle(title);
                    data.setArtist(artist);
                    data.setDuration(duration);
                    data.setSize(size);
                    data.setUrl(url);
                    data.setAlbum(album);
                    data.setAlbum_id(albumId);
                    mMusicList.add(data);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // The adapter gets the filtered tracks together with the music list already stored in
        // ChatRepository.
        mRoomAddMusicAdapter.addAll(mMusicList, ChatRepository.getInstance().getLocalMusicList());
    }

    /**
     * Shared by the loader and the select-all branch in onClick, which hands this exact list to
     * the adapter as the selection.
     */
    private List<LocalMusic> mMusicList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_select_all:
                // isChecked() already reflects the click. Checking selects every loaded track, and
                // unchecking empties the adapter's selection list in place.
                if (mSelectedAll.isChecked()) {
                    mRoomAddMusicAdapter.setmSelectes(mMusicList);
                    mRoomAddMusicAdapter.notifyDataSetChanged();
                } else {
                    mRoomAddMusicAdapter.getSelecteding().clear();
                    mRoomAddMusicAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.local_select_all_commit:
                save(mRoomAddMusicAdapter.getSelecteding());
                break;
            case R.id.back_btn:
                dismiss();
                break;

        }
    }

    public void save(List<LocalMusic> localMusicList){
        // A null or empty selection saves nothing and leaves the dialog open.
        if (localMusicList != null && !localMusicList.isEmpty()) {
            ChatRepository.getInstance().insertMusicList(localMusicList, new IOnDbSaveListener() {
                @Override
                public void saveSuccess() {
                    // Only a successful insert refreshes the parent music dialog and closes this
                    // one. A failed insert leaves the dialog as it is.
                    if (mRoomMusicDialog != null) {
                        mRoomMusicDialog.updateMusic();
                        dismiss();
                    }
                }

                @Override
                public void savFail() {

                }
            });
        }
    }

    /**
     * true paints the commit button black20, and false paints it mainColor.
     */
    public void setCommitBg(boolean select) {
        mCommit.setBackgroundColor(getActivity().getResources()
                .getColor(select ? R.color.black20 : R.color.mainColor));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
