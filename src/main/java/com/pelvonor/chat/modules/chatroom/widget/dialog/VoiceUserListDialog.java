/*
 * Shows a bottom-anchored, full-width dialog whose body is a VoiceUserListFragment hosted in the
 * layout's dialog_fragment container. initFragment forwards the dialog's arguments to that
 * fragment under new keys, and adds it only once.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvonor.chat.modules.chatroom.fragment.VoiceUserListFragment;
import com.quezhao.huakui.R;

public class VoiceUserListDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transaction is queued rather than run at once, so it executes after this inflated
        // view, which holds the dialog_fragment container, is returned.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_room_voice_online, container, false);
        initFragment();
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        super.onStart();

    }

    private void initFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // After the dialog is recreated, the child fragment manager already holds the restored
        // fragment, so adding another would stack a duplicate.
        if (fragmentManager.findFragmentById(R.id.dialog_fragment) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        VoiceUserListFragment fragment = new VoiceUserListFragment();
        if (getArguments() != null) {
            // Defaults apply when the keys are missing: no close, seat -1. Without any arguments
            // the fragment gets no bundle at all.
            boolean needclose = getArguments().getBoolean("needclose", false);
            int seat = getArguments().getInt("seat", -1);
            Bundle bundle = new Bundle();
            bundle.putInt("seat", seat);
            // The dialog's "needclose" is passed on under the key "close", which is what the
            // fragment reads.
            bundle.putBoolean("close", needclose);
            fragment.setArguments(bundle);
        }

        transaction.add(R.id.dialog_fragment, fragment);

        // Unlike commit, this does not throw if the host's state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }
}
