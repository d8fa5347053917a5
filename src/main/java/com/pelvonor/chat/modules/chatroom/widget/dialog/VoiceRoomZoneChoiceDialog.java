/*
 * Shows a bottom-anchored dialog for browsing the voice zones of the current room and picking one.
 * initView builds a horizontal tab strip, an animated icon and a join button, then initChoiceRoom
 * fetches the room's zone list. The response fills the tab adapter and the zone name, and
 * initViewPager builds one child fragment per zone. mSelectedZone is the shared index kept in step
 * across the tab strip, the pager, onChoice and joinZone. joinZone sends the chosen zone's id to
 * the server and closes the dialog once the server accepts it.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.VoiceZoneListInRoom;
import com.pelvonor.chat.model.ZoneListBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomZonChoiceNewAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomZoneChoiceFragment;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class VoiceRoomZoneChoiceDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView mRecyclerview;
    private TextView mZoneName;
    private TextView mZoneJoin;
    private ViewPager mViewPager;
    /**
     * Tab adapter for the zone strip; it is handed this dialog and the starting selection, and
     * gets the zone list through addAll once the fetch returns.
     */
    private RoomZonChoiceNewAdapter mAapter;
    /**
     * Last parsed server response; null until the fetch succeeds, and every later lookup
     * null-checks its whole chain before indexing into the zone list.
     */
    private VoiceZoneListInRoom mZoneListInRoom;
    /**
     * Index into the zone list of the zone currently shown; starts at 0, may be replaced by the
     * server's pos, and then changes with pager swipes and onChoice.
     */
    private int mSelectedZone = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zone_choice, container, false);
        initView(view);
        return view;
    }

    /**
     * Window attributes are set before super.onStart, which shows the dialog, so it opens already
     * sized and positioned.
     */
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the sheet to the bottom edge at full screen width, sized in height by its
            // content.
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        super.onStart();
    }

    private void initView(View view) {
        if (view == null) {
            return;
        }
        mViewPager = (ViewPager) view.findViewById(R.id.index_viewpager);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.dialog_recyclerview);
        mZoneName = (TextView) view.findViewById(R.id.choice_zone);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        // The adapter is built with the initial selection, 0, before any data arrives; a later
        // selection from the server is pushed in by initViewPager.
        mAapter = new RoomZonChoiceNewAdapter(getContext(), this, mSelectedZone);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerview.setAdapter(mAapter);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change.
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {

            int padding = ScreenUtil.dip2px(4f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every tab gets 4dp on each side, so neighbouring tabs sit 8dp apart and the
                // first and last keep 4dp from the edges.
                outRect.set(padding, 0, padding, 0);
            }
        });
        SimpleDraweeView imageAnim = (SimpleDraweeView) view.findViewById(R.id.image_anim);
        // A res-scheme URI whose path is the drawable's resource id lets Fresco load a local
        // resource the same way as a remote image.
        Uri uri =
                new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(String.valueOf(R.drawable.online))
                        .build();
        // Auto-play starts the animation as soon as it loads; passing the old controller lets
        // Fresco reuse it.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(imageAnim.getController())
                .build();
        imageAnim.setController(controller);
        mZoneJoin = (TextView) view.findViewById(R.id.zone_join);
        mZoneJoin.setOnClickListener(this);
        // The join button is shown only when RoomController reports isAnchor; other users can
        // browse zones but not switch the room's zone.
        mZoneJoin.setVisibility(RoomController.getInstance().isAnchor() ? View.VISIBLE : View.GONE);
        // Runs last because the response handler writes to mZoneName and mAapter, which must
        // already exist.
        initChoiceRoom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_join:
                OtherUtils.clickAnimation(mZoneJoin);
                joinZone();
                break;
        }
    }

    private void initChoiceRoom() {

        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        // Without a current zone the request is just the list; with one, its id is appended, e.g.
        // zone id 12 gives "voice_zone_list_in_room&zone_id=12".
        String params = "voice_zone_list_in_room";
        if (roomStateInfo != null && roomStateInfo.getVoice_zone_info() != null && !TextUtils.isEmpty(roomStateInfo.getVoice_zone_info().getZone_id())) {
            params = "voice_zone_list_in_room"+"&zone_id="+roomStateInfo.getVoice_zone_info().getZone_id();
        }
        String uri = ApiUtils.getApiUserInfo(params);

        // A null request body makes Volley send this as a GET.
        JsonObjectRequest mVoluntary = new JsonObjectRequest(uri,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // showErrorCode returns true when the response carries an error, and
                            // then nothing is parsed or shown.
                            if (MySingleton.showErrorCode(getActivity(), response)) {
                                return;
                            }
                            VoiceZoneListInRoom info = JSON.parseObject(response.toString(), VoiceZoneListInRoom.class);
                            // Stored even when null so initViewPager and joinZone see the latest
                            // result and skip their work if it is empty.
                            mZoneListInRoom = info;
                            if (info != null && info.getVoice_zone_list_in_room() != null ) {
                                if (info.getVoice_zone_list_in_room().getZone_info() != null) {
                                    mZoneName.setText(info.getVoice_zone_list_in_room().getZone_info().getName());
                                }

                                if (info.getVoice_zone_list_in_room().getZone_list() != null && !info.getVoice_zone_list_in_room().getZone_list().isEmpty()) {
                                    mAapter.addAll(info.getVoice_zone_list_in_room().getZone_list());
                                }
                            }
                            // Called whatever the parse gave; initViewPager does its own emptiness
                            // check.
                            initViewPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms first timeout and up to 3 retries; with Volley's default backoff multiplier of 1
        // each retry doubles the timeout, giving 5, 10, 20 and 40 seconds.
        mVoluntary.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mVoluntary);
    }

    private void initViewPager() {

        // The pager is built only when the response holds a non-empty zone list; otherwise the
        // dialog shows no pages.
        if (mZoneListInRoom != null && mZoneListInRoom.getVoice_zone_list_in_room() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list() != null && !mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().isEmpty()) {
            IndexFragmentStatePagerAdapter pagerAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
            ArrayList<Fragment> fragments = new ArrayList<>();
            for (ZoneListBean param : mZoneListInRoom.getVoice_zone_list_in_room().getZone_list()) {
                VoiceRoomZoneChoiceFragment fragment = new VoiceRoomZoneChoiceFragment();
                Bundle bundle = new Bundle();
                // Each page receives only its zone's params string, which its fragment uses to
                // load that zone's content.
                bundle.putString("params", param.getParams());
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            if (mZoneListInRoom.getVoice_zone_list_in_room().getZone_info() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_info().getPos() != null) {
                // The server's pos string, e.g. "2", becomes the starting page and tab.
                mSelectedZone = Integer.parseInt(mZoneListInRoom.getVoice_zone_list_in_room().getZone_info().getPos());
            }

            pagerAdapter.setFragments(fragments);

            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(mSelectedZone);
            // Index 0 already matches the adapter's starting selection, so only a non-zero pos
            // needs the tabs refreshed and scrolled.
            if (mSelectedZone != 0) {
                mAapter.setSelectedZone(mSelectedZone);
                mAapter.notifyDataSetChanged();
                mRecyclerview.scrollToPosition(mSelectedZone);
            }


            // Added after setCurrentItem so the initial selection does not fire it; that case is
            // handled by the block above.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe moves the tab highlight, scrolls the strip to it and shows that
                    // zone's name.
                    mSelectedZone = position;
                    mAapter.setSelectedZone(mSelectedZone);
                    mAapter.notifyDataSetChanged();
                    mRecyclerview.scrollToPosition(mSelectedZone);
                    // Bounds check, so a page index past the end of the list leaves the name
                    // unchanged.
                    if (mZoneListInRoom != null && mZoneListInRoom.getVoice_zone_list_in_room() != null  && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().size() > mSelectedZone) {
                        mZoneName.setText(mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().get(mSelectedZone).getName());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }


    public void joinZone() {
        // Sends nothing unless the selected index is inside the list, e.g. with 3 zones an index
        // of 3 is ignored.
        if (mZoneListInRoom != null && mZoneListInRoom.getVoice_zone_list_in_room() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().size() > mSelectedZone) {
            String uri = ApiUtils.getApiSaveVoiceZone("&id="+mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().get(mSelectedZone).getZone_id());
            JsonObjectRequest mVoluntary = new JsonObjectRequest(uri,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (MySingleton.showErrorCode(getActivity(), response)) {
                                    return;
                                }
                                // The dialog closes only after the server accepts the zone; on an
                                // error response it stays open.
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            mVoluntary.setRetryPolicy(new DefaultRetryPolicy(5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(mVoluntary);
        }
    }

    /**
     * Public entry for picking a zone by position; it updates the name at once and then moves the
     * pager.
     */
    public void onChoice(int position) {
        mSelectedZone = position;
        if (mZoneListInRoom != null && mZoneListInRoom.getVoice_zone_list_in_room() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list() != null && mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().size() > mSelectedZone) {
            mZoneName.setText(mZoneListInRoom.getVoice_zone_list_in_room().getZone_list().get(mSelectedZone).getName());
        }
        // When the page actually changes, setCurrentItem fires onPageSelected, which updates the
        // tab highlight; choosing the page already shown fires nothing.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }
}
