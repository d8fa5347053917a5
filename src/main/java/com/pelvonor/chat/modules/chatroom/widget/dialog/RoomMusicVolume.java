/*
 * Shows a seek bar for music volume that applies each change live and reports the final value when
 * the dialog closes. The starting value is given to the constructor. Every progress change updates
 * mVolume and calls RoomApiManager.setVolume at once. On any dismissal, the last value goes to the
 * listener.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.torvalia.roomlibrary.RoomApiManager;
import com.quezhao.huakui.R;

public class RoomMusicVolume extends Dialog implements DialogInterface.OnDismissListener{
    private Context mContext;
    private UploadScuessListener mUploadScuessListener;
    private SeekBar mSeekBar;
    /**
     * Last seek bar value; it starts as the caller's volume and is what onDismiss reports.
     */
    private int  mVolume;
    public RoomMusicVolume(Context context, int volume, UploadScuessListener uploadScuessListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mVolume = volume;
        mUploadScuessListener = uploadScuessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // The translucent status flag is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19 && window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.setContentView(R.layout.dialog_room_music_volume);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Full-width, centered window, with height fitting the layout.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        mSeekBar = findViewById(R.id.music_seekbar);
        // Set before the listener is attached, so the starting value is not pushed to
        // RoomApiManager again.
        mSeekBar.setProgress(mVolume);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes from the user and from code are treated alike; fromUser is ignored.
                RoomMusicVolume.this.mVolume = progress;
                RoomApiManager.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A Dialog keeps a single dismiss listener, so this one replaces any set by a caller
        // before show. It fires for back press, outside touch or dismiss().
        setOnDismissListener(RoomMusicVolume.this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener may be null; then the final volume is simply not reported.
        if (mUploadScuessListener != null) {
            mUploadScuessListener.onScucess(mVolume);
        }
    }

    /**
     * Receives the volume in the seek bar's progress units at the moment of dismissal.
     */
    public interface UploadScuessListener {
        void onScucess(int volume);
    }

}
