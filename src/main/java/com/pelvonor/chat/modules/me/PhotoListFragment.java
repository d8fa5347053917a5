/*
 * Shows one user's photos in a three-column grid, loading them page by page from the user-info
 * API. The same request also brings back the user's gender and coin balance, kept in user. When
 * uid is 0 or the logged-in user's id, position 0 is an upload tile, a long press deletes a photo,
 * and taps open the viewer. For other users, a tap asks the photo-view API whether the photo is
 * paid for, and may prompt a recharge or call consume before opening the viewer. When type is set,
 * a tap instead returns the chosen approved photo's id to the calling activity. Refresh,
 * load-more, upload, delete and the handler all set page and isPullUpRefresh, then call initData,
 * which reads both.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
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
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.PhotoListAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListFragment extends BaseLazyFragment implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. The upload success callback posts MESSAGE_REFRESH_LIST here to
     * reload the list from page 1.
     */
    public MyHandler myHandler = new MyHandler();
    private boolean isFirstLoad = true;

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets to the first page, so the response clears the adapter instead of
                // appending to it.
                case MESSAGE_REFRESH_LIST:
                    page = 1;
                    initData();
                    break;
            }
        }
    }

    /**
     * One-based page number sent to the API. onLoadMore increments it, and initData rolls it back
     * when a later page fails or comes back empty.
     */
    private int page = 1;
    public static final int MESSAGE_REFRESH_LIST = 0;
    /**
     * Read from the activity intent and defaulting to 0. A value of 0 or the logged-in user's id
     * marks the list as the viewer's own.
     */
    private int uid;
    private PhotoListAdapter adapter;
    /**
     * Starts as an empty User and is replaced by each successful initData response. Its coin
     * balance is also lowered locally after a purchase in consume.
     */
    private User user = new User();
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mInflate;
    private LinearLayout mLl_recyclerview_anim;
    private SimpleItemAnimator mItemAnimator;
    /**
     * True only while a load-more request is in flight. It makes initData notify just the appended
     * range instead of the whole data set.
     */
    private boolean isPullUpRefresh;
    /**
     * Null means normal viewing. Any non-null value turns taps into picking a photo for the
     * calling activity.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.createView(R.layout.homepage_photo_fragment, inflater, container, savedInstanceState);

        // Read before initAdapter, because the adapter is built with uid.
        uid = getActivity().getIntent().getIntExtra("uid", 0);

        // Uses mLRecyclerView and mInflate, so initView must already have assigned them by this
        // point.
        initAdapter();

        lazyLoad();
        return rootView;
    }

    /**
     * Returns this so the call can be chained onto the constructor when the fragment is created.
     */
    public PhotoListFragment setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Passes every photo filename in adapter order, plus an index into that list, to
     * PhotoViewerActivity. On the own list the adapter position counts the upload tile, so it is
     * shifted down by one: tapping position 3 sends id 2. On another user's list, position 3 sends
     * id 3.
     */
    private void PhotoViewerActivity(int position) {
        try {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
            ArrayList<String> photo_list = new ArrayList<>();
            for (int i = 0; i < adapter.data.size(); i++) {
                photo_list.add(adapter.data.get(i).getFilename());
            }
            intent.putStringArrayListExtra("photo_list", photo_list);
            intent.putExtra("id", ((uid != 0 && uid != PreferenceManager.getInstance().getUserId()) ? position : position - 1));
            intent.putExtra("uid", uid);
            intent.putExtra("flag", "photolist");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRl_loading = (RelativeLayout) rootView.findViewById(R.id.vs_one_to_one_loading);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.photo_list);

        mLRecyclerView.setCanScroll(true);
        // Three columns, with vertical scrolling forced on.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLRecyclerView.getLayoutParams();
        // Inset of 4 dp on the left, top and right, and none at the bottom.
        layoutParams.setMargins(OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), 0);
        mLRecyclerView.setLayoutParams(layoutParams);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations keeps items rebound by notifyItemRangeChanged from
        // cross-fading.
        mItemAnimator.setSupportsChangeAnimations(false);

        // Footer with a loading indicator. initData shows it only for pages after the first and
        // hides it when any response arrives.
        mInflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            // Image fetching is paused while the list is dragged or settling and resumed once it
            // is idle, so decoding does not compete with scrolling.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        // Runs here with the empty initial User. initData calls it again once the real gender is
        // known, so the other-user text picks the right pronoun.
        setEmptyPage();
    }

    private void initAdapter() {
        adapter = new PhotoListAdapter(this.getContext(), uid);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // On the own list, position 0 is the upload tile. On another user's list, position
                // 0 is an ordinary photo and falls through to the branches below.
                if (position == 0 && (uid == 0 || uid == PreferenceManager.getInstance().getUserId())) {
                    showUploadMenu();
                } else {
                    if (PhotoListFragment.this.type == null) {
                        photoView(position);
                    } else {
                        // Only photos with a positive public_at can be picked. The selected id
                        // goes back in an int array under "ids", and the host activity finishes
                        // with RESULT_OK.
                        if (adapter.getItem(position).getPublic_at() > 0) {
                            int ids[] = new int[]{adapter.getItem(position).getId()};

                            Intent intent = new Intent(getActivity(), ImagesGridActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putIntArray("ids", ids);
                            intent.putExtras(bundle);
                            getActivity().setResult(getActivity().RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            ToastUtils.getInstance().showToast(getActivity(), "请选择已审核通过的照片");
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // Deleting is offered only on the own list, meaning uid 0 or the logged-in user's
                // id. Position 0 is skipped because it is the upload tile.
                if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
                    if (position == 0) {
                        return;
                    }
                    PopMenuView.getInstance().addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopConfirmView.getInstance().setText("确定删除吗？").setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guards against a position beyond the item count, since the
                                    // list may have been reloaded while the confirm dialog was
                                    // open.
                                    if (adapter.getItemCount() >= position) {
                                        // The value returned by removePhoto becomes the id in the
                                        // delete request. deletePhoto then reloads page 1, so the
                                        // server's list replaces the local one.
                                        deletePhoto(adapter.removePhoto(position));
                                    }
                                }
                            }).show(getActivity());
                        }
                    }).show(PhotoListFragment.this.getActivity());
                }
            }
        });
    }

    /**
     * Own photos open directly. For another user's photo, the server is asked first whether a
     * purchase already exists.
     */
    private void photoView(final int position) {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            PhotoViewerActivity(position);
        } else {
            String url = ApiUtils.getApiPhotoView("&expand=price&id=" + adapter.getItem(position).getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (!MySingleton.showErrorCode(PhotoListFragment.this.getContext(), response)) {
                                    // A null coin_log means the photo is not yet paid for. A
                                    // present one skips all payment steps and opens the viewer.
                                    if (JSON.parseObject(response.getString("coin_log"), Coin_log.class) == null) {
                                        final Photo photo = JSON.parseObject(response.getString("photo"), Photo.class);
                                        // The balance compared here is the coins field from the
                                        // last initData response, or the value consume wrote after
                                        // a purchase.
                                        if (user.getCoins() < photo.getPrice()) {
                                            OnekeyRechargeView.getInstance().setTitle("查看私照需要" + photo.getPrice() + "金币").show(getActivity(), CreateInType.HOME_PAGE.getValue());
                                        } else if (!PreferenceManager.getInstance().getPhotoPromptPay()) {
                                            final PromptPayView promptPayView = new PromptPayView(PhotoListFragment.this.getContext());
                                            promptPayView.setText("解锁私照需要" + photo.getPrice() + "金币");
                                            promptPayView.setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PreferenceManager.getInstance().setPhotoPromptPay(promptPayView.getSelect());
                                                    consume(position);
                                                }
                                            });
                                            promptPayView.show();
                                            promptPayView.showDialog();
                                        } else {
                                            consume(position);
                                        }
                                    } else {
                                        PhotoViewerActivity(position);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // 5000 ms initial timeout with up to 3 retries, the same policy every request here
            // uses.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void setEmptyPage() {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            setEmpty("没有私照", "去上传一些照片让更多人关注你吧", "去上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadMenu();
                }
            });
        } else {
            String str;
            // Gender 2 selects the feminine pronoun, and any other value the masculine one.
            if (user.getGender() != 2) {
                str = "他";
            } else {
                str = "她";
            }
            setEmpty("没有私照", str + "还没有上传过私照，你来邀请" + str + "上传吧", "邀请上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invit();
                }
            });
        }
    }

    private void invit() {
        PopLoading.getInstance().setText("正在发送邀请").show(this.getContext());

        // to_uid is read again from the intent extra that also set uid. A missing extra sends 0.
        String url = ApiUtils.getApiUserSendMsg("&type=invite_create_photo&to_uid=" + this.getActivity().getIntent().getIntExtra("uid", 0));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
                            if (!MySingleton.showErrorCode(PhotoListFragment.this.getContext(), response)) {
                                if (response.has("msg")) {
                                    ToastUtils.getInstance().showToast(PhotoListFragment.this.getContext(), response.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Hides the loading popup and reloads from page 1 on any response, whatever the body holds. A
     * network error only hides the popup.
     */
    private void deletePhoto(long photo) {
        PopLoading.getInstance().setText("正在删除").show(this.getContext());

        String url = ApiUtils.getApiPhotoDelete("&id=" + photo);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
                            page = 1;
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Buys access to the photo at position. Success requires status "ok"; otherwise err_msg, if
     * present, is shown as a toast and nothing opens.
     */
    private void consume(final int position) {
        PopLoading.getInstance().setText("加载中").show(getActivity());

        String url = ApiUtils.getApiPhotoPay("&id=" + adapter.getItem(position).getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
                            if (!MySingleton.showErrorCode(PhotoListFragment.this.getContext(), response)) {
                                if (!response.has("status") || !response.getString("status").equals("ok")) {
                                    if (response.has("err_msg") && response.getString("err_msg") != null) {
                                        ToastUtils.getInstance().showToast(PhotoListFragment.this.getContext(), response.getString("err_msg"));
                                    }
                                    return;
                                }
                                // has_coins from the purchase log replaces the local balance, so
                                // the next price check in photoView uses the post-purchase value.
                                Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                                if (coin_log == null) {
                                    return;
                                }
                                user.setCoins(coin_log.getHas_coins());
                                PhotoViewerActivity(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhotoListFragment.this.getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void showUploadMenu() {
        // The callback fires only after picking. Uploading then runs as a task on
        // UploadTaskManager, and only a successful upload reaches the photo-create request.
        AppHelper.pickPhotos(getActivity(), 10, true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
                if (items != null && !items.isEmpty()) {
                    PopLoading.getInstance().setText("正在上传").show(PhotoListFragment.this.getContext());

                    UploadTaskManager.getInstance().addTask(new UploadFileTask2(items), new IUploadCallback() {

                        @Override
                        public void onSuccess(int requestCode, final ArrayList<UploadFile> uploadFiles) {
                            if (uploadFiles != null && !uploadFiles.isEmpty()) {
                                Map<String, String> data = new HashMap<String, String>();
                                String photos = "";
                                for (UploadFile item : uploadFiles) {
                                    // Joins the uploaded file names with a trailing separator. For
                                    // example, files a.jpg and b.jpg give "a.jpg|b.jpg|".
                                    photos += item.getFile_name() + "|";
                                }
                                data.put("photos", photos);
                                data.put("created_in", CreateInType.PHOTO_LIST_ACTIVITY.getValue());
                                String url = ApiUtils.getApiPhotoCreate();
                                NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            PopLoading.getInstance().hide(getActivity());
                                            if (!MySingleton.showErrorCode(PhotoListFragment.this.getActivity(), response)) {
                                                // Reloads through the handler instead of calling
                                                // initData directly, so the reload runs on the
                                                // handler's looper.
                                                myHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        PopLoading.getInstance().hide(getActivity());
                                        MySingleton.showVolleyError(PhotoListFragment.this.getActivity(), error);
                                    }

                                }, data);

                                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                            } else {
                                PopLoading.getInstance().hide(getActivity());
                                ToastUtils.getInstance().showToast(getActivity(), "上传文件失败");
                            }
                        }

                        @Override
                        public void onFailure(int requestCode, int errorCode, int extra) {
                            PopLoading.getInstance().hide(getActivity());
                            ToastUtils.getInstance().showToast(getActivity(), "未知错误，上传失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops if the fragment is no longer attached, since the response handlers need the activity
     * and views.
     */
    private void initData() {
        if (getActivity() == null) {
            return;
        }
        // The full-screen loading view appears only when nothing is shown yet. Later loads rely on
        // the pull-to-refresh header or the footer.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // Asks for gender, coins and photo_list in one call. uid is appended only when positive,
        // so the own list sends no uid.
        String url = "gender|coins|photo_list&page=" + page;
        if (uid > 0) {
            url = url + "&uid=" + uid;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserInfo(url), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The whole response is parsed as a User, so its gender and coins are
                    // refreshed on every page, not just the first.
                    user = JSON.parseObject(response.toString(), User.class);
                    setEmptyPage();

                    // Page 1 replaces the list, and later pages append to it.
                    if (page == 1)
                        adapter.clear();
                    if (user != null && user.getPhoto_list() != null) {
                        adapter.data.addAll(user.getPhoto_list());
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }

                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);

                    if (isPullUpRefresh) {
                        if (user != null && user.getPhoto_list() != null) {
                            // Notifies only the appended items. Example: 10 new photos with an
                            // item count of 30 afterwards gives start 21 and count 10.
                            mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - user.getPhoto_list().size() + 1, user.getPhoto_list().size());
                        }
                        // An empty page means there is nothing more. Stepping page back lets the
                        // next load-more request the same page number again.
                        if (user == null || user.getPhoto_list() == null || user.getPhoto_list().size() == 0) {
                            page--;
                        }
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isPullUpRefresh = false;

                    // The layer is requested only when viewing another user's photos.
                    adapter.showLayer((uid != 0 && uid != PreferenceManager.getInstance().getUserId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(isFirstLoad){
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // A failed first page stays at 1. A failed later page is undone, so the next
                // load-more retries it.
                if (page != 1) {
                    page--;
                }

                // The retry click always restarts from page 1, whichever page failed.
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void lazyLoad() {
        page = 1;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }
}
