/*
 * Shows the PK user list as a bottom-anchored, full-width dialog that hosts a PkUserListFragment.
 * The uid from this dialog's arguments is copied into the child fragment's arguments.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvonor.chat.modules.chatroom.fragment.PkUserListFragment;
import com.quezhao.huakui.R;

public class PkUserListDialog extends DialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme R.style.dialog changes the
        // look.
        setStyle(0, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater from = LayoutInflater.from(getActivity());
        View inflate = from.inflate(R.layout.dialog_pk_user_list, container, false);
        // After recreation the child fragment manager restores the list fragment itself, so adding
        // only when none is found keeps a single copy in the container.
        if (getChildFragmentManager().findFragmentById(R.id.dialog_fragment) == null) {
            initFragment();
        }

        return inflate;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // From API 19 the status bar is made translucent behind the dialog.
        if (Build.VERSION.SDK_INT >= 19) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        // Window attributes are set before super.onStart(), which shows the dialog, so it first
        // appears at the bottom with these sizes.
        super.onStart();
    }

    @Override
    public void onClick(View v) {
    }

    private void initFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        PkUserListFragment fragment = new PkUserListFragment();
        String uid= getArguments().getString("uid");
        Bundle bundle = new Bundle();
        bundle.putString("uid",uid);
        fragment.setArguments(bundle);
        ft.add(R.id.dialog_fragment,fragment);
        // Tolerates being called after state is saved; the transaction runs asynchronously, after
        // onCreateView has returned the layout holding R.id.dialog_fragment.
        ft.commitAllowingStateLoss();

    }
}
