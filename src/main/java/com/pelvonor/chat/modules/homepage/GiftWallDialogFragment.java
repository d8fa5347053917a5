/*
 * Bottom-sheet style dialog showing a gift wall as a 4-column grid. The caller passes the list in
 * with setData before the dialog's view is created. onCreateView then hands that list to a new
 * GiftWallDialogAdapter once. The window is anchored to the bottom, dimmed, and stretched to
 * screen width. The dialog closes itself whenever it pauses.
 */
package com.pelvonor.chat.modules.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvonor.chat.model.GiftCollectList;
import com.pelvonor.chat.modules.homepage.adapter.GiftWallDialogAdapter;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * The lint suppression covers the non-default constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class GiftWallDialogFragment extends AppCompatDialogFragment {
    /**
     * Read only in onCreateView, so a setData call after the view exists does not reach the
     * adapter.
     */
    private List<GiftCollectList.GiftWallBean> mGiftWallData;

    private Context context;

    public GiftWallDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These window settings place the dialog at the bottom, full width, with its height
        // following the content and the background dimmed to 0.7. On KitKat and later the status
        // bar is also made translucent.
        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.7f;
            window.setAttributes(attributes);

        }
        View view = inflater.inflate(R.layout.dialog_fragment_gift_wall, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_gift_wall);
        recyclerView.setHasFixedSize(true);
        GiftWallDialogAdapter adapter = new GiftWallDialogAdapter(getActivity());
        // The grid uses the Context given to the constructor, while the adapter uses the hosting
        // activity.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);
        adapter.setData(mGiftWallData);
        return view;
    }


    @Override
    public void onStart() {
        // Width is set again from the screen's pixel width and gravity reapplied before
        // super.onStart shows the dialog. This keeps the full-width bottom layout in place.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = displayMetrics.widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never survives the app going to the background.
        dismiss();
    }


    public void setData(List<GiftCollectList.GiftWallBean> giftCollectList) {
        mGiftWallData = giftCollectList;

    }
}
