/*
 * Bottom-sheet DialogFragment that hosts a task page and, for anchors, a rate page in one
 * container. The two are switched with show and hide, so both fragments keep their state. The
 * "notshowrate" argument suppresses the rate page. setRule records rule text per page and must be
 * called after onCreateView, because it touches mRule. The rule button opens a RankRuleDialog with
 * the text for the page last reported.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskFragment;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

public class RoomTaskFragmentDialog extends DialogFragment implements View.OnClickListener {
    private RoomTaskFragment mRoomTaskFragment;
    /**
     * Null unless the rate tab is shown, that is, an anchor without "notshowrate".
     */
    private RoomRateFragment mRoomRateFragment;
    private RadioButton mTask;
    private RadioButton mRate;
    private TextView mRule;
    private String mTodayIntro;
    private String mTomorrowIntro;
    /**
     * -1 means setRule has not run yet, so tapping the rule button does nothing.
     */
    private int mPageIndex = -1;

    /**
     * Fragments need a public no-argument constructor to be re-created by the framework.
     */
    public RoomTaskFragmentDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom-anchored, full-width window sized to its content.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_task_rate, container, false);

        // A new task fragment is created each time the view is built.
        mRoomTaskFragment = new RoomTaskFragment();
        mTask = view.findViewById(R.id.dialog_task);
        mRule = view.findViewById(R.id.rule);
        boolean notShowRate = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            notShowRate = arguments.getBoolean("notshowrate", false);
        }
        // The rate tab appears only for an anchor when the "notshowrate" argument is absent or
        // false.
        if (RoomController.getInstance().isAnchor() && !notShowRate) {
            mRate = view.findViewById(R.id.dialog_rate);
            mRate.setVisibility(View.VISIBLE);
            mRate.setOnClickListener(this);
            mRoomRateFragment = new RoomRateFragment();
            // The task tab gets its listener only in this branch, so switching is possible only
            // when both pages exist.
            mTask.setOnClickListener(this);
            // Both pages are added up front with the rate page hidden; later taps only toggle
            // visibility.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomTaskFragment).add(R.id.fragment_container, mRoomRateFragment).show(mRoomTaskFragment).hide(mRoomRateFragment).commit();
        } else {
            // Only the task page is added; mRoomRateFragment stays null, and initTaskFragment is
            // never reached because the task tab has no listener here.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomTaskFragment).show(mRoomTaskFragment).commit();
        }
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        // Tapping the root closes the dialog, as the close button does.
        view.findViewById(R.id.root).setOnClickListener(this);
        mRule.setOnClickListener(this);

        return view;
    }

    private void initTaskFragment() {
        getChildFragmentManager().beginTransaction().show(mRoomTaskFragment).hide(mRoomRateFragment).commit();
    }

    private void initRateFragment() {
        getChildFragmentManager().beginTransaction().show(mRoomRateFragment).hide(mRoomTaskFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_rate:
                initRateFragment();
                break;
            case R.id.dialog_task:
                // Switching to tasks hides the rule button; switching to rate leaves it as it was.
                mRule.setVisibility(View.GONE);
                initTaskFragment();
                break;
            case R.id.rule:
                // Page 0 shows today's intro and any other page shows tomorrow's.
                if (mPageIndex > -1) {
                    new RankRuleDialog(getActivity(), mPageIndex == 0 ? mTodayIntro : mTomorrowIntro, "规则").show();
                }
                break;
        }
    }

    public void setRule(int position, String intro) {
        // Visibility follows only the latest call; setRule(1, "") hides the button even if today's
        // intro was set.
        mRule.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
        mPageIndex = position;
        // Position 0 stores today's intro, and every other position overwrites tomorrow's.
        if (position == 0) {
            mTodayIntro = intro;
        } else {
            mTomorrowIntro = intro;
        }
    }
}
