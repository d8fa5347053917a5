/*
 * Bottom dialog panel with two spinners, one for beauty level and one for filter, whose selections
 * are sent straight to RoomApiManager. A flag swallows the first selection callback of each
 * spinner, so building the dialog does not push a setting. Later choices call enableBeautifying or
 * setFilter. On dismiss, the room's widgets helper is asked to show the related avatar again.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.quezhao.huakui.R;

/**
 * 美丽面板
 *
 */
public class BeautyDialogFragment3 extends DialogFragment {
    private Activity activity;
    /**
     * Each flag turns true on its spinner's first onItemSelected call, which the spinner delivers
     * for its initial selection rather than for a user choice.
     */
    private boolean mSpinnerOfBeautyInitialed = false;
    private boolean mSpinnerOfFilterInitialed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_beauty_area_3);
        dialog.setCanceledOnTouchOutside(true);

        ArrayAdapter<String> beautyAdapter = new ArrayAdapter<String>(activity ,
                R.layout.item_spinner,
                getResources().getStringArray(R.array.beauties));
        Spinner spBeautify = (Spinner) dialog.findViewById(R.id.sp_beauties);
        spBeautify.setAdapter(beautyAdapter);
        spBeautify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSpinnerOfBeautyInitialed) {
                    // The spinner position is translated through getZegoBeauty before it is passed
                    // on; for example, position 4 sends 5.
                    enableBeautifying(getZegoBeauty(position));
                } else {
                    mSpinnerOfBeautyInitialed = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects position 3. Because of the flag, this only moves the spinner and does not
        // call enableBeautifying.
        spBeautify.setSelection(3);

        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(activity ,
                R.layout.item_spinner,
                getResources().getStringArray(R.array.filters));

        Spinner spFilter = (Spinner) dialog.findViewById(R.id.sp_filters);
        spFilter.setAdapter(filterAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSpinnerOfFilterInitialed) {
                    setFilter(position);
                } else {
                    mSpinnerOfFilterInitialed = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;  // 设置显示在底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满

        window.setAttributes(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.beautyDialogAnim;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any link in the chain RoomController, BaseRoomHelper, BaseRoomPresenter,
        // BaseWidgetsHelper may be null, and then the avatar call is skipped without error.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
            if (baseRoomPresenter != null) {
                BaseWidgetsHelper widgetsHelper = baseRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    widgetsHelper.showRelativeAvatar();
                }
            }
        }
    }

    public boolean enableBeautifying(int feature) {
		// Returns RoomApiManager's result unchanged. The spinner listeners ignore it.
		return RoomApiManager.enableBeautifying(feature);
    }

    public boolean setFilter(int filter){
		return RoomApiManager.setFilter(filter);
    }


    // Maps a spinner position to the beauty feature value
    public static int getZegoBeauty(int index) {
        // Positions 0 to 3 map to themselves and 4 maps to 5. Any other position, negative ones
        // included, falls back to 0.
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 5;
        }
        return 0;
    }
}
