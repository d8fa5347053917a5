/*
 * Shows a paged three-column grid of one user's videos, where uid comes from the host activity's
 * intent and 0 or the signed-in id means the viewer's own list. initData fetches the profile with
 * its gender, coins and one page of the video list, replaces or extends the adapter data, and
 * resets the shared page, loadState and isPullUpRefresh fields; refresh, load-more, resume, delete
 * and retry all enter through it. A tap either starts recording, plays a video, or, when setType
 * gave a non-null type, returns the chosen video id to the calling activity. Another user's video
 * is played only after the server reports it unlocked or videoView's coin check and consume's
 * payment succeed.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.adapter.VideoListAdapter;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Null means browse mode, where taps play videos; any non-null value switches taps to picking
     * a video and returning its id as the activity result.
     */
    private String type;
    private LinearLayout mLl_recyclerview_anim;
    private VideoListAdapter adapter;
    /**
     * 0 before any response, 2 after a successful load, 1 after a failure that followed a load,
     * and 3 after a failure with no earlier load.
     */
    private int loadState = 0;
    private boolean isFirstLoad = true;
    private SimpleItemAnimator mItemAnimator;
    /**
     * Read from the activity intent with default 0; 0 or the signed-in user's id both select
     * own-profile behaviour (upload tile, delete menu, free playback).
     */
    private int uid;
    /**
     * Starts true so the first onResume loads page 1; it is cleared there and nothing here sets it
     * true again.
     */
    private boolean needRefresh = true;
    private int page = 1;
    /**
     * Replaced by each initData response; its coins feed the price check in videoView and consume
     * updates them after a payment.
     */
    private User user = new User();

    /**
     * Footer view holding the load-more spinner; initView inflates it and initAdapter adds it to
     * the wrapper adapter.
     */
    private View mInflate;
    /**
     * Set by onLoadMore so the next successful response notifies only the appended range instead
     * of the whole list.
     */
    private boolean isPullUpRefresh;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.createView(R.layout.homepage_photo_fragment, inflater, container, savedInstanceState);
        // initAdapter uses mLRecyclerView and mInflate, which initView assigns, so they must be
        // set by this point.
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        initAdapter();
        lazyLoad();
        return rootView;
    }

    /**
     * Returns this so the type can be chained onto the constructor when the fragment is created.
     */
    public VideoListFragment setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    protected void initView() {
        super.initView();
        mRl_loading = (RelativeLayout) rootView.findViewById(R.id.vs_one_to_one_loading);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.photo_list);

        // The anonymous manager forces canScrollVertically to true, so the grid scrolls regardless
        // of what the base manager would decide.
        mLRecyclerView.setCanScroll(true);

        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int i, int i1) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    // Fresco image loading is paused while the list is dragged or flinging and
                    // resumed when it stops, so decoding does not compete with scrolling.
                    case RecyclerView.SCROLL_STATE_IDLE://滑动停止
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑行
                        Fresco.getImagePipeline().pause();
                        break;

                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLRecyclerView.getLayoutParams();
        // A 4 dp margin on left, top and right and none at the bottom.
        layoutParams.setMargins(OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), 0);
        mLRecyclerView.setLayoutParams(layoutParams);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();

        // Turning off change animations avoids the cross-fade RecyclerView plays on rebound items
        // when notifyItemRangeChanged runs after load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mInflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Runs before any profile has loaded, so for another user's list the pronoun comes from
        // the default User's gender until initData calls it again.
        setEmptyPage();
    }


    private void initAdapter() {
        // The adapter receives uid as well, since own and other lists differ in the items they
        // show.
        adapter = new VideoListAdapter(getContext(), uid);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In the own list position 0 opens the recorder instead of playing or picking a
                // video.
                if (position == 0 && (uid == 0 || uid == PreferenceManager.getInstance().getUserId())) {
                    uploadVideo();
                    return;
                }
                if (type == null)
                    videoView(view, position);
                else {
                    // Only videos with a positive public_at can be picked; others show a toast
                    // asking for an approved video.
                    if (adapter.getItem(position).getPublic_at() > 0) {
                        int[] ids = {adapter.getItem(position).getId()};
                        Intent intent = new Intent(getActivity(), ImagesGridActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("ids", ids);
                        intent.putExtras(bundle);
                        // The selected id goes back as a one-element int array under "ids" with
                        // RESULT_OK, and the host activity finishes.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        ToastUtils.getInstance().showToast(getActivity(), "请选择已审核通过的视频");
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // The delete menu is only offered on the viewer's own list.
                if (uid == PreferenceManager.getInstance().getUserId() || uid == 0) {
                    PopMenuView.getInstance().addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopConfirmView.getInstance()
                                    .setText("确定删除吗？")
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Indexes the raw data list with position - 1, while
                                            // the tap handler uses adapter.getItem(position); both
                                            // rely on how the adapter maps positions.
                                            deleteVideo(adapter.data.get(position - 1).getId());
                                        }
                                    })
                                    .show(getContext());
                        }
                    })
                            .show(getContext());
                }
            }
        });
    }


    /**
     * Own videos play at once; for another user's video a server check decides between playing,
     * asking to recharge, confirming payment or paying directly.
     */
    private void videoView(final View view, final int position) {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) { // 自己的视频直接播放
            startVideoPlayerActivity(view, position);
        } else {
            String url = ApiUtils.getApiVideoView("&expand=price&id=" + adapter.getItem(position).getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (!MySingleton.showErrorCode(getContext(), response)) {
                                    // A non-null coin_log in the reply means the video is already
                                    // unlocked for this viewer, so it plays without charging.
                                    Coin_log coin_log = JSON.parseObject(response.getString("coin_log"), Coin_log.class);
                                    if (coin_log == null) {
                                        final Video video = JSON.parseObject(response.getString("video"), Video.class);
                                        // Uses the coin balance from the last initData response;
                                        // for example 30 coins against a price of 50 opens the
                                        // recharge dialog instead of paying.
                                        if (user.getCoins() < video.getPrice()) {
                                            OnekeyRechargeView.getInstance()
                                                    .setTitle("查看视频需要" + video.getPrice() + "金币")
                                                    .show(getContext(), CreateInType.HOME_PAGE.getValue());
                                        } else {
                                            // The stored flag means the viewer chose to skip this
                                            // confirmation; while it is false the PromptPayView
                                            // asks first.
                                            if(!PreferenceManager.getInstance().getVideoPromptPay()){
                                                final PromptPayView promptPayView = new PromptPayView(getContext());
                                                promptPayView.setText("解锁视频需要" + video.getPrice() + "金币");


                                                promptPayView.setYesClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clickedView) {
                                                        // Saves the dialog's checkbox state before paying,
                                                        // so ticking it makes later unlocks go straight to
                                                        // consume.
                                                        PreferenceManager.getInstance().setVideoPromptPay(promptPayView.getSelect());
                                                        consume(view, position, adapter.getItem(position));
                                                    }
                                                });
                                                promptPayView.show();
                                                promptPayView.showDialog();
                                            }else{
                                                consume(view, position, adapter.getItem(position));
                                            }
                                        }
                                    } else {
                                        startVideoPlayerActivity(view, position);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored here, so a failed check leaves the screen unchanged
                        // with no message.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // 5000 ms first timeout, 3 retries and a backoff multiplier of 1.0: up to 4 attempts,
            // the timeout doubling each retry (5, 10, 20, 40 s).
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The same timeout and retry settings are used for every request in this class.
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void setEmptyPage() {
        // Own list gets an upload prompt; another user's list offers to send them an invite.
        if (uid == PreferenceManager.getInstance().getUserId() || uid == 0)
            setEmpty("没有视频", "去上传一些视频让更多人关注你吧", "去上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadVideo();
                }
            });
        else {
            // Gender 2 selects the feminine pronoun; every other value, including unset, uses the
            // masculine one.
            String hint = user.getGender() == 2 ? "她" : "他";
            setEmpty("没有视频", hint + "还没有上传过视频，你来邀请" + hint + "上传吧", "邀请上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    invit();
                }
            });
        }
    }


    public void uploadVideo() {
        try {
            // Creates an empty uniquely named .mp4 in the app's video cache directory so the
            // capture screen has a path to write to.
            File tempFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // Request code 110 identifies the recording result to whichever component handles it;
            // if the temp file cannot be created, nothing is started.
            BeautyCaptureVideoActivity.start(getActivity(), tempFile.getAbsolutePath(), 110, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void invit() {
        PopLoading.getInstance().setText("正在发送邀请").show(getContext());
        // Asks the server to send the viewed user an invite_create_video message; the server's
        // msg, if present, is shown as a toast.
        String url = ApiUtils.getApiUserSendMsg("&type=invite_create_video&to_uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loading popup is hidden on every response, and in the error
                            // listener as well, so it never stays on screen.
                            PopLoading.getInstance().hide(getContext());
                            if (!MySingleton.showErrorCode(getContext(), response) && response.has("msg"))
                                ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(getContext());
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void deleteVideo(long id) {
        PopLoading.getInstance().setText("正在删除").show(getContext());
        // Deletes by the server id taken from the adapter data.
        String url = ApiUtils.getApiVideoDelete("&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            // Any response, with or without an error code, reloads the list from
                            // page 1, so the deleted video drops out and the numbering starts
                            // over.
                            page = 1;
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(getContext());
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void consume(final View view, final int position, Video video) {
        PopLoading.getInstance().setText("加载中").show(getContext());
        // Charges the viewer for the video; only a status of "ok" with a coin_log plays it.
        String url = ApiUtils.getApiVideoPay("&id=" + video.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                if (response.has("status") && response.getString("status").equals("ok")) {
                                    Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                                    if (coin_log == null)
                                        return;

                                    // The new balance from coin_log replaces the cached coins, so
                                    // the next price check in videoView uses the post-payment
                                    // figure.
                                    user.setCoins(coin_log.getHas_coins());
                                    startVideoPlayerActivity(view,position);

                                } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(getContext());
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Despite the name, this builds the player arguments and delegates to VideoPlayer rather than
     * starting an activity itself.
     */
    private void startVideoPlayerActivity(View view,int position) {
        String filename = adapter.getItem(position).getFilename();
        String cover_filename = adapter.getItem(position).getCover_filename();
        String cover = "";
        // A non-empty cover wins; otherwise cover_filename is used, which may itself be null.
        if (adapter.getItem(position).getCover() != null && !adapter.getItem(position).getCover().isEmpty()) {
            cover = adapter.getItem(position).getCover();
        } else {
            cover = cover_filename;
        }

        // The thumbnail inside the tapped cell is passed along with the cover and file name.
        ImageView img = (ImageView) view.findViewById(R.id.img);
        playVideo(getActivity(),img, cover, filename);
    }

    /**
     * Loads the page held in the page field; callers set page first (1 to replace the list, a
     * higher value to append).
     */
    public void initData() {
        // Skips the request once the fragment is no longer attached, since the callbacks need an
        // activity and context.
        if (getActivity() == null)
            return;
        // The full-screen loading view is shown only when the list is empty; load-more only
        // reveals the footer spinner.
        if (adapter.getItemCount() == 0)
            showLoadingView();
        if (page != 1)
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        // Requests gender, coins and the video list in one call; without uid the server returns
        // the signed-in user's profile.
        String params = "gender|coins|video_list&page=" + page;
        if (uid > 0)
            params += "&uid=" + uid;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response is parsed as a User, so the gender and coins used
                            // elsewhere come from this same reply.
                            user = JSON.parseObject(response.toString(), User.class);
                            setEmptyPage();
                            // Page 1 replaces the data, so refresh, delete and retry never
                            // duplicate items; later pages append.
                            if (page == 1)
                                adapter.clear();
                            if (user != null && user.getVideo_list() != null) {
                                adapter.data.addAll(user.getVideo_list());
                                if (isFirstLoad) {
                                    isFirstLoad = false;
                                }
                            }

                            showHasNetWorkView(adapter.getItemCount() > 0);
                            if (isPullUpRefresh) {
                                if (user != null && user.getVideo_list() != null) {
                                    // Notifies only the appended block: for example with 25 items
                                    // after adding 10, the range starts at 25 - 10 + 1 = 16 and
                                    // covers 10 items.
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - user.getVideo_list().size() + 1, user.getVideo_list().size());
                                }
                                // An empty or missing page rolls the counter back, so the next
                                // load-more asks for the same page again instead of skipping
                                // ahead.
                                if (user == null || user.getVideo_list() == null || user.getVideo_list().size() == 0) {
                                    page--;
                                }
                            } else {
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            mLRecyclerView.refreshComplete();
                            mLl_recyclerview_anim.setVisibility(View.GONE);
                            isPullUpRefresh = false;
                            loadState = 2;
                            // The adapter's layer is shown only when viewing another user's
                            // videos.
                            adapter.showLayer(uid != 0 && uid != PreferenceManager.getInstance().getUserId() ? true : false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure after any earlier result keeps state 1; a failure with no
                        // earlier result gives state 3.
                        if (loadState == 2 || loadState == 1)
                            loadState = 1;
                        else
                            loadState = 3;
                        if (isFirstLoad)
                            isFirstLoad = false;

                        isPullUpRefresh = false;

                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again next time; page 1 stays at 1.
                        if (page != 1)
                            page--;

                        // The first argument tells the error view whether cached items are on
                        // screen; its retry button restarts from page 1.
                        showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                page = 1;
                                initData();
                            }
                        });
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void lazyLoad() {
        // Lazy loading always starts from the first page.
        page = 1;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with lazyLoad in onCreateView, the first resume also requests page 1.
        if (needRefresh) {
            page = 1;
            initData();
            needRefresh = false;
        }
    }

    @Override
    public void onLoadMore() {
        // Flagging load-more before the increment lets the response handler pick a range
        // notification and roll back the page if the result is empty.
        isPullUpRefresh = true;
        page++;
        initData();

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets to page 1 so the response clears and refills the list.
        page = 1;
        initData();
    }

    private void playVideo(Context context, ImageView img, String cover, String filename) {
        VideoPlayer.playVideo(context, img, cover, filename);
    }
}
