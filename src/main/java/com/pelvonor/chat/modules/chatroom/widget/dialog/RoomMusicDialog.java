/*
 * Shows a bottom-sheet dialog that lists the user's saved room songs and drives background music
 * playback through the room's music manager. One shared instance builds the dialog once, fills the
 * list from the repository, then loads the stored volume, play order and last-played song id. The
 * play/pause button, the order toggle and player callbacks all move the play index mMusicPosition
 * through the adapter's list. Player callbacks are posted as messages to MyHandler, which runs the
 * next-song, save or error step. Each time a song starts, pauses, resumes or fails, the current
 * title (or an empty one) is reported to the server, and the last song id is persisted.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.callback.IZegoMediaPlayerCallback;
import com.torvalia.roomlibrary.entity.ZegoPlayerState;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.MusicSetting;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.chat.modules.chatroom.adapter.RoomMusicAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.RoomAddMusicFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomMusicManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class RoomMusicDialog implements View.OnClickListener {
    private static final String TAG = RoomMusicDialog.class.getSimpleName();
    /**
     * Static, so the dialog and the instance below are shared by every caller until destoryDialog
     * clears them.
     */
    private static Dialog mDialog;
    private static RoomMusicDialog mInstance;

    private Context mContext;
    private ImageView mMusicState;
    private TextView mMusicType;
    private TextView mMuiscNoData;
    private RecyclerView mRecyclerView;
    private RelativeLayout mMuiscNoDataLayout;
    private RoomAddMusicFragment mRoomAddMusicFragment;
    private RoomMusicAdapter mRoomMusicAdapter;
    private MusicSetting mMusicSetting;
    /**
     * Index into the adapter's list of the song being played, or -1 when none is selected.
     */
    private int mMusicPosition = -1;

    //自动播放-循环
    private static final int MSG_OREDER_OREDER = 1001;
    //自动播放-单曲循环
    private static final int MSG_OREDER_ONE = 1002;
    //自动播放-随机
    private static final int MSG_OREDER_RANDOM = 1003;

    /**
     * The 100x codes come from onPlayEnd, one per play order; the 200x codes come from
     * onAudioBegin and onPlayError.
     */
    private static final int MSG_MUSIC_SAVE = 2001;
    private static final int MSG_MUSIC_ERROR = 2002;

    private MyHandler mHandler;

    /**
     * The handler is created here, so it delivers messages on the looper of the thread that
     * constructs the dialog.
     */
    public RoomMusicDialog(Context context) {
        this.mContext = context;
        this.mHandler = new MyHandler(this);
    }

    /**
     * Builds the instance and its dialog only on the first call; later calls return it unchanged
     * and ignore the context passed in.
     */
    public static RoomMusicDialog getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RoomMusicDialog(context);
            mDialog = mInstance.builder();
        }
        return mInstance;
    }

    /**
     * Rebuilds both the instance and the dialog if either has been cleared, for example after
     * destoryDialog, so callers always get a built dialog.
     */
    public static Dialog getmDialog(Context context) {
        if (mInstance == null || mDialog == null) {
            mInstance = new RoomMusicDialog(context);
            mDialog = mInstance.builder();
        }
        return mDialog;
    }

    /**
     * Sets up views and listeners, then loads songs and settings; updateMusic must run before
     * getMusicSetting because locating the last-played song needs a filled adapter.
     */
    private Dialog builder() {
        Dialog dialog = new Dialog(mContext, R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent status flag needs API 19 or higher.
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        dialog.setContentView(R.layout.dialog_music);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        mMusicState = dialog.findViewById(R.id.dialog_music_state);
        mMusicType = dialog.findViewById(R.id.dialog_type);
        mRecyclerView = dialog.findViewById(R.id.dialog_recycleview);
        mMuiscNoDataLayout = dialog.findViewById(R.id.dialog_music_nodata_layout);
        mMuiscNoData = dialog.findViewById(R.id.dialog_music_nodata);
        SpannableString spannableString = new SpannableString(mContext.getResources().getString(R.string.room_music_no_data));
        // Tints characters 11 up to 15 (end exclusive) of the no-data string; the string resource
        // must be at least 15 characters long, or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)),
                11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMuiscNoData.setText(spannableString);

        // Change animations are turned off, so rows rebound by notifyDataSetChanged when the play
        // position moves redraw at once, with no fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRoomMusicAdapter = new RoomMusicAdapter(mContext);
        mRecyclerView.setAdapter(mRoomMusicAdapter);
        mRoomAddMusicFragment = new RoomAddMusicFragment();
        mRoomAddMusicFragment.setDialogContext(this);

        mMusicType.setOnClickListener(this);
        dialog.findViewById(R.id.dialog_add).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_root).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_delete_all).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_music_volume).setOnClickListener(this);
        mMuiscNoDataLayout.setOnClickListener(this);

        // The play/pause button goes through NoDoubleClickListener with 1000, unlike the other
        // buttons, which share onClick.
        mMusicState.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                setMusicState();
            }
        });

        updateMusic();
        getMusicSetting();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_type:
                setMusicType();
                break;
            case R.id.dialog_add:
            // The empty-list placeholder opens the same add-song fragment as the add button, but
            // only when the context is a BaseActivity that can supply a fragment manager.
            case R.id.dialog_music_nodata_layout:
                if (mContext instanceof BaseActivity)
                    mRoomAddMusicFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), "local_music");
                break;
            case R.id.dialog_delete_all:
                removeAllMusic();
                break;
            case R.id.dialog_music_volume:
                // The volume dialog opens with the stored volume; on success the new value is only
                // saved through updateMusicSetting.
                if (mContext != null && mMusicSetting != null) {
                    RoomMusicVolume musicVolume = new RoomMusicVolume(mContext, mMusicSetting.getVolume(), new RoomMusicVolume.UploadScuessListener() {
                        @Override
                        public void onScucess(int volume) {
                            updateMusicSetting(volume);
                        }
                    });
                    musicVolume.show();
                }
                break;
        }
    }

    // 歌曲添加或者移除更新界面
    public void updateMusic() {
        // Replaces the whole adapter list with the repository's current list; mMusicPosition is
        // not changed here.
        List<LocalMusic> localMusicList = ChatRepository.getInstance().getLocalMusicList();
        mRoomMusicAdapter.clear();
        if (localMusicList != null && !localMusicList.isEmpty()) {
            mRoomMusicAdapter.addAll(localMusicList);
        }
        updateView();
    }

    // 页面初始化、获取默认参数界面
    private void getMusicSetting() {
        // A fresh MusicSetting is filled either by copying the stored values or, when nothing is
        // stored yet, with volume 50 and order "order_order", which are saved at once.
        MusicSetting musicSetting = ChatRepository.getInstance().getMusicSetting();
        mMusicSetting = new MusicSetting();
        if (musicSetting == null) {
            mMusicSetting.setVolume(50);
            mMusicSetting.setOrderType("order_order");
            ChatRepository.getInstance().updateMusicSetting(mMusicSetting);
        } else {
            mMusicSetting.setVolume(musicSetting.getVolume());
            mMusicSetting.setOrderType(musicSetting.getOrderType());
            mMusicSetting.setLastMusicId(musicSetting.getLastMusicId());
        }

        // The loaded volume is applied to the player only if a room music manager exists at this
        // point.
        if (RoomController.getInstance().getRoomMusicManager() != null) {
            RoomController.getInstance().getRoomMusicManager().setVolume(mMusicSetting.getVolume());
        }

        updateMusicState();
        updateMusiceType();
        updateLastMusic();
    }

    // 音量更新
    private void updateMusicSetting(int volume) {
        // Saves the whole setting object, so the order type and last song id are written again
        // along with the new volume.
        if (mMusicSetting != null) {
            mMusicSetting.setVolume(volume);
            ChatRepository.getInstance().updateMusicSetting(mMusicSetting);
        }
    }

    // 刷新当前播放状态图标
    private void updateMusicState() {
        RoomMusicManager roomMusicManager = RoomController.getInstance().getRoomMusicManager();
        if (roomMusicManager != null) {
            // Stopped, stopping and paused all show the paused icon; any state other than these
            // and playing leaves the icon as it is.
            if (roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Stopped ||
                    roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Stopping ||
                    roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Pause) {
                mMusicState.setImageResource(R.drawable.icon_zanting);
            } else if (roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Playing) {
                mMusicState.setImageResource(R.drawable.icon_bofangzhong);
            }
        }
    }

    // 刷新列表
    private void updateView() {
        // Shows the list when it has items, and the no-data layout when it is empty.
        if (mRoomMusicAdapter != null) {
            if (mRoomMusicAdapter.getItemCount() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mMuiscNoDataLayout.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mMuiscNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 刷新播放方式图标
    private void updateMusiceType() {
        // Only the three known order strings change the label; any other value leaves the text and
        // icon untouched.
        if ("order_order".equals(mMusicSetting.getOrderType())) {
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_order));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xunhuan);
            // setCompoundDrawables draws the drawable at its bounds, so the bounds are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----updateMusiceType---ORDER_ORDER");
        } else if ("order_one".equals(mMusicSetting.getOrderType())) {
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_one));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_danquxunhuan);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----updateMusiceType---ORDER_ONE");
        } else if ("order_random".equals(mMusicSetting.getOrderType())) {
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_random));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_suiji);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----updateMusiceType---ORDER_RANDOM");
        }
    }

    // 更新上次播放歌曲
    private void updateLastMusic() {
        // With no settings or an empty list, mMusicPosition keeps its old value, which is -1 at
        // startup.
        if (mMusicSetting == null || mRoomMusicAdapter.getItemCount() == 0) {
            return;
        }

        // Defaults to the first song; a stored id of 0 means no last song, and an id not found in
        // the list also leaves index 0. Example: ids [7, 12, 30] with last id 12 give index 1.
        mMusicPosition = 0;
        if (mMusicSetting.getLastMusicId() != 0) {
            for (int i = 0; i < mRoomMusicAdapter.getItemCount(); i ++) {
                if (mMusicSetting.getLastMusicId() == mRoomMusicAdapter.getmDatas().get(i).getId()) {
                    mMusicPosition = i;
                    break;
                }
            }
        }

        // Both casts rely on builder having set a LinearLayoutManager.
        int firstPostion =((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPositon = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

        // Before the list is laid out, findFirstVisibleItemPosition returns -1
        // (RecyclerView.NO_POSITION), as does findLastVisibleItemPosition. Then any position of 0
        // or more satisfies the second test, and the list scrolls to it.
        if (mMusicPosition < firstPostion || mMusicPosition > lastPositon) {
            mRecyclerView.scrollToPosition(mMusicPosition);
        }

        // Rebinds every row after the play index may have changed.
        mRoomMusicAdapter.notifyDataSetChanged();
    }

    // 移除歌曲
    public void removeMusic(int position) {
       // Called with the index of a removed row; this method only adjusts the play index and the
       // empty view, and the row itself is not removed here.
       if (position == mMusicPosition) {
           resetMusicSetting();
           mRoomMusicAdapter.notifyDataSetChanged();
           Log.d(TAG, "----removeMusic---music--now");
       } else {
           // Keeps the index on the same song after an earlier row goes. Example: playing index 3,
           // removing index 1 gives 2; removing index 5 leaves 3.
           if (position < mMusicPosition) {
               mMusicPosition--;
           }
           Log.d(TAG, "----removeMusic---music");
       }

       updateView();
    }

    // 移除所有歌曲
    private void removeAllMusic() {
        // Deletion happens only after the user confirms in the pop-up.
        PopConfirmView.getInstance()
                .setText(mContext.getResources().getString(R.string.room_music_del_all_content))
                .setTitle(mContext.getResources().getString(R.string.room_music_del_all))
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatRepository.getInstance().delAllLocalMusic(new IOnDbSaveListener() {
                            @Override
                            public void saveSuccess() {
                                // The player is stopped and the list cleared only in the success
                                // callback; on failure the list and playback stay as they were.
                                resetMusicSetting();
                                mRoomMusicAdapter.clear();
                                updateView();
                            }

                            @Override
                            public void savFail() {

                            }
                        });
                    }
                }).show(mContext);
    }

    // 停止播放并重置上次播放歌曲
    private void resetMusicSetting() {
        // Stops playback and stores a last song id of 0, which updateLastMusic reads as "no last
        // song".
        mMusicPosition = -1;
        if (RoomController.getInstance().getRoomMusicManager() != null)
            RoomController.getInstance().getRoomMusicManager().stopPlay();
        mMusicSetting.setLastMusicId(0);
        ChatRepository.getInstance().updateMusicSetting(mMusicSetting);
        updateMusicState();
    }

    // 循环播放
    private void playOrder() {
        // Advances one song and wraps to the start. Example: with 3 songs at index 2, the index
        // becomes 3, which is past the end, so it plays index 0; from -1 it plays index 0.
        mMusicPosition += 1;
        if (mRoomMusicAdapter != null) {
            if (mMusicPosition < mRoomMusicAdapter.getmDatas().size()) {
                playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
            } else {
                mMusicPosition = 0;
                playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
            }
        }
    }

    // 单曲循环
    private void playOne() {
        if (mRoomMusicAdapter != null) {
            // Replays the same index; if the list has shrunk so the index is at or past its end,
            // playback restarts from index 0.
            if (mMusicPosition < mRoomMusicAdapter.getmDatas().size()) {
                playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
            } else {
                mMusicPosition = 0;
                playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
            }
        }
    }

    // 随机播放
    private void playRandom() {
        if (mRoomMusicAdapter != null) {
            // Picks any index from 0 to count minus 1 with equal chance, so the same song can play
            // twice in a row.
            mMusicPosition = new Random().nextInt(mRoomMusicAdapter.getItemCount());
            playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
        }
    }

    // 播放、暂停
    private void setMusicState() {
        RoomMusicManager roomMusicManager = RoomController.getInstance().getRoomMusicManager();
        if (roomMusicManager != null) {
            // From stopped, the index is recomputed from the stored last song id, so playback
            // restarts from that song and not from the old mMusicPosition.
            if (roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Stopped ||
                    roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Stopping) {
                if (mMusicSetting != null && mRoomMusicAdapter.getItemCount() != 0) {
                    updateLastMusic();
                    playMusic(mMusicPosition, mRoomMusicAdapter.getmDatas().get(mMusicPosition).getUrl());
                    Log.d(TAG, "----setMusicState---start");
                }
            } else if (roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Playing) {
                Log.d(TAG, "----setMusicState---pause");
                // After pausing, the now-playing name is cleared and an empty name is reported.
                roomMusicManager.pausePlay();
                updateMusicState();

                if (RoomController.getInstance().getRoomMusicManager() != null) {
                    RoomController.getInstance().getRoomMusicManager().setNowMusicName("");
                }
                requestData("");
            } else if (roomMusicManager.getPlayState() == ZegoPlayerState.ZGPlayerState_Pause) {
                Log.d(TAG, "----setMusicState---resume");
                roomMusicManager.resume();
                updateMusicState();

                // On resume, the title is set and reported again only when the index is below the
                // item count.
                if (RoomController.getInstance().getRoomMusicManager() != null &&
                        mRoomMusicAdapter != null && mMusicPosition < mRoomMusicAdapter.getItemCount()) {
                    RoomController.getInstance().getRoomMusicManager().setNowMusicName(mRoomMusicAdapter.getmDatas().get(mMusicPosition).getTitle());
                    requestData(mRoomMusicAdapter.getmDatas().get(mMusicPosition).getTitle());
                }
            }
        }
    }

    // 上报当前播放的歌曲名
    private void requestData(String name) {
        // An empty or null name sends "&name=" with no value; other names are URL-encoded as UTF-8
        // first.
        String url = ApiUtils.getApiRoomSetMusic("&name=" + (TextUtils.isEmpty(name) ? "" : encodeName(name)));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout, 0 retries; the listeners are empty, so success and failure are both
        // ignored.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * UTF-8 is an encoding every Java platform must support, so the catch branch returns the raw
     * name only in theory.
     */
    private static String encodeName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    // 播放异常
    private void playError() {
        // The empty-name report is sent only when a manager exists; the icon refresh and the toast
        // happen either way.
        if (RoomController.getInstance().getRoomMusicManager() != null) {
            RoomController.getInstance().getRoomMusicManager().stopPlay();
            requestData("");
        }
        updateMusicState();
        if (mContext != null)
            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_music_error));
    }

    // 播放方式更新
    private void setMusicType() {
        if (mMusicSetting == null || mContext == null)
            return;
        // Cycles order, then one, then random, then back to order; the setting is saved even when
        // the stored type matched none of them.
        if ("order_order".equals(mMusicSetting.getOrderType())) {
            mMusicSetting.setOrderType("order_one");
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_one));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_danquxunhuan);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----setMusicType---ORDER_ONE");
        } else if ("order_one".equals(mMusicSetting.getOrderType())) {
            mMusicSetting.setOrderType("order_random");
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_random));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_suiji);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----setMusicType---ORDER_RANDOM");
        } else if ("order_random".equals(mMusicSetting.getOrderType())) {
            mMusicSetting.setOrderType("order_order");
            mMusicType.setText(mContext.getResources().getString(R.string.room_music_type_order));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xunhuan);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMusicType.setCompoundDrawables(drawable, null, null, null);
            Log.d(TAG, "----setMusicType---ORDER_ORDER");
        }
        ChatRepository.getInstance().updateMusicSetting(mMusicSetting);
    }

    /**
     * Runs when audio actually begins, so the id of a song that never starts playing is never
     * stored as the last song.
     */
    private void saveMusic() {
        if (mRoomMusicAdapter != null && mMusicPosition < mRoomMusicAdapter.getmDatas().size()) {
            if (RoomController.getInstance().getRoomMusicManager() != null) {
                RoomController.getInstance().getRoomMusicManager().setNowMusicName(mRoomMusicAdapter.getmDatas().get(mMusicPosition).getTitle());
                Log.d(TAG, "----saveMusic---");
            }

            // The id saved here is what updateLastMusic and setMusicState use to find the song
            // again after a restart.
            mMusicSetting.setLastMusicId(mRoomMusicAdapter.getmDatas().get(mMusicPosition).getId());
            ChatRepository.getInstance().updateMusicSetting(mMusicSetting);
            requestData(mRoomMusicAdapter.getmDatas().get(mMusicPosition).getTitle());
        }
    }

    // 设置播放
    public void playMusic(int position, String url) {
        // The index is recorded before playback starts, so the row refresh at the end and later
        // callbacks use the new song.
        mMusicPosition = position;
        if (RoomController.getInstance().getRoomMusicManager() != null) {
            RoomController.getInstance().getRoomMusicManager().startPlay(url, false);
        }
        // 播放状态回调，转到主线程处理
        RoomApiManager.setCallback(new IZegoMediaPlayerCallback() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayResume() {

            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onPlayError(int i) {
                Log.d(TAG, "----onPlayError---");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_MUSIC_ERROR);
                }
            }

            @Override
            public void onAudioBegin() {
                Log.d(TAG, "----onAudioBegin---");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_MUSIC_SAVE);
                }
            }

            @Override
            public void onVideoBegin() {

            }

            @Override
            public void onPlayEnd() {
                Log.d(TAG, "----onPlayEnd---");
                // The order type is read when the song ends, so an order change made during a song
                // applies to the next one.
                if ("order_order".equals(mMusicSetting.getOrderType())) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_OREDER_OREDER);
                    }
                } else if ("order_one".equals(mMusicSetting.getOrderType())) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_OREDER_ONE);
                    }
                } else if ("order_random".equals(mMusicSetting.getOrderType())) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_OREDER_RANDOM);
                    }
                }
            }

            @Override
            public void onBufferBegin() {

            }

            @Override
            public void onBufferEnd() {

            }

            @Override
            public void onSeekComplete(int i, long l) {

            }
        });
        // Refreshes the icon right after startPlay; the manager's state at that moment decides
        // which icon shows.
        updateMusicState();
        mRoomMusicAdapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 when no song is selected.
     */
    public int getmMusicPosition() {
        return mMusicPosition;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the dialog alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomMusicDialog> mHandleDialog;

        public MyHandler(RoomMusicDialog dialog) {
            this.mHandleDialog = new WeakReference<RoomMusicDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomMusicDialog dialog = mHandleDialog.get();
            if (dialog == null) return;
            switch (msg.what) {
                case MSG_OREDER_OREDER:
                    dialog.playOrder();
                    break;
                case MSG_OREDER_ONE:
                    dialog.playOne();
                    break;
                case MSG_OREDER_RANDOM:
                    dialog.playRandom();
                    break;
                case MSG_MUSIC_SAVE:
                    dialog.saveMusic();
                    break;
                case MSG_MUSIC_ERROR:
                    dialog.playError();
                    break;
            }
        }
    }

    /**
     * Uninitialises the room music manager before tearing down the dialog.
     */
    public void onDestroy() {
        if (RoomController.getInstance().getRoomMusicManager() != null)
            RoomController.getInstance().getRoomMusicManager().unInit();

        destoryDialog();
    }

    /**
     * Clearing the statics makes the next getInstance or getmDialog build everything again.
     */
    public void destoryDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
        if (mHandler != null) {
            // Removes queued next-song, save and error messages, so none of them runs after
            // teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
