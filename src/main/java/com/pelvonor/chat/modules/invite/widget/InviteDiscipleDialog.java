/*
 * A list of users is fetched from the server page by page and shown in a dialog pinned to the
 * bottom of the screen. onRefresh resets the shared page counter to 1 and onLoadMore raises it,
 * and both call initData, which sends a Volley request. On response the adapter is cleared for
 * page 1 or appended to for later pages. When a later page fails or comes back empty, page is
 * stepped back by one, so the next load-more asks for that page number again. showNewNoNetWorkView
 * then shows either the list or an error/empty panel, depending on whether the adapter holds any
 * items.
 */
package com.pelvonor.chat.modules.invite.widget;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteDiscipleAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Takes the hosting BaseActivity rather than a plain Context because it needs the activity's
 * content view and resources.
 */
public class InviteDiscipleDialog extends Dialog implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Animated Fresco image inside mLoadingLayout; it is only used for the first-page load.
     */
    private SimpleDraweeView mLoading;
    private View mLoadingLayout;
    /**
     * 1-based page number sent with each request; the response callbacks read this field when the
     * response arrives.
     */
    private int page = 1;
    private LRecyclerView mLRecyclerView;
    private InviteDiscipleAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private BaseActivity mContext;
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text;
    private TextView tv_loading_end;
    /**
     * Inflated once in onCreate; its views are then looked up by id and shown or hidden.
     */
    private ViewStub mErrorEmpty;
    public InviteDiscipleDialog(BaseActivity context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is only added on KitKat and later, and only if the dialog
        // has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {//顶部 状态栏下沉
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//创建透明的系统栏
        }
        // Must run before the findViewById calls below, or they find nothing.
        super.setContentView(R.layout.fragment_invite_disciple_detail);

        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            // Full-width, wrap-height and bottom gravity make the dialog sit as a sheet along the
            // screen's bottom edge.
            WindowManager.LayoutParams lp = window.getAttributes();
            //全局的屏幕底部
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mErrorEmpty = (ViewStub) findViewById(R.id.error_empty);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new InviteDiscipleAdapter(mContext);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 去掉 刷新时item闪烁问题
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The activity's content view is passed only for layout params; attachToRoot is false
        // because addFooterView attaches the footer.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) mContext.findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) view.findViewById(R.id.ll_loading_view);
        // These ids come from another library's R class, so the footer layout has to define views
        // with them.
        loading_progress = (AVLoadingIndicatorView) view.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = (TextView) view.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = (TextView) view.findViewById(R.id.tv_loading_end);
        // The footer stays in the adapter for good, and initData only toggles the visibility of
        // its parts.
        mLRecyclerViewAdapter.addFooterView(view);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        mLoadingLayout = findViewById(R.id.vs_one_to_one_loading);
        mLoading = (SimpleDraweeView) findViewById(R.id.iv_loading);
        // A resource-scheme URI whose path is the drawable id lets Fresco load and auto-play the
        // bundled animation.
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.loading_animation))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true).setOldController(mLoading.getController()).build();
        mLoading.setController(controller);
        // Inflating here makes new_error_rl, new_error_image and new_error_tv findable, and
        // setVisibility on an inflated stub passes through to the inflated view.
        mErrorEmpty.inflate();
        mErrorEmpty.setVisibility(View.GONE);
        findViewById(R.id.dialog_root).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);//关闭监听

        // First load, with page still 1.
        initData();
    }

    @Override
    public void onClick(View v) {
        // The close button and the root view share one branch, so either one dismisses the dialog.
        switch (v.getId()) {
            case R.id.dialog_close:
            case R.id.dialog_root:
                dismiss();
                break;
        }
    }

    protected void initData() {
        // Page 1 gets the full loader; later pages show the footer spinner and hide the
        // end-of-list text.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }

        // The page number is appended to the query; for example, a second load-more after a
        // refresh sends "&page=3".
        String url = ApiUtils.getApiUserInfo("inviter_number2|inviter_user2&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // fastjson maps the whole response onto User, and the list is read back
                    // through getInviter_user2.
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Clearing only on page 1 makes a refresh replace the list while load-more
                    // appends to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    ArrayList<User> friendArrayList = new ArrayList<>();
                    // An empty later page undoes the increment; for example, page 3 returning
                    // nothing sets page back to 2, so the next load-more asks for 3 again.
                    if (user != null && user.getInviter_user2() != null && user.getInviter_user2().size() != 0) {
                        adapter.addAll(user.getInviter_user2());
                        friendArrayList = user.getInviter_user2();
                    } else if (page > 1) {
                        page--;
                    }
                    // Passes true whenever the adapter has any items, so an empty later page keeps
                    // the list visible; with no items the empty panel uses the no-data text and
                    // image, and tapping it reruns initData.
                    showNewNoNetWorkView(adapter.getItemCount() > 0 ? true : false, mContext.getResources().getString(R.string.me_inviter2_nodata), R.drawable.wuren_bg,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                    // The "end" footer text shows only when this response added nothing but
                    // earlier items exist; otherwise the footer is hidden.
                    if (friendArrayList.size() == 0 && adapter.getItemCount() > 0) {
                        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                        loading_progress.setVisibility(View.GONE);
                        loading_text.setVisibility(View.GONE);
                        tv_loading_end.setVisibility(View.VISIBLE);
                    } else {
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure is handled like a network error: the page is stepped back,
                    // and null/0 make the panel fall back to its default text and image.
                    e.printStackTrace();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                    showNewNoNetWorkView(adapter.getItemCount() > 0 ? true : false, null, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                }
                // Runs after both the success and the parse-failure branches, to stop the
                // pull-to-refresh or load-more indicator.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The same page rollback and panel choice as the parse-failure path, applied to a
                // Volley error.
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(adapter.getItemCount() > 0 ? true : false, null, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
            }
        });

        // 5000 ms timeout, up to 3 retries, with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Hides the list, the loader and the panel first, then shows the list when x is true; when x
     * is false it shows the panel. With no network the panel ignores strLabel and resid and shows
     * the offline image and server_error_click text; with a network, null strLabel falls back to
     * no_data_click and resid 0 to wushuju_bg.
     */
    protected void showNewNoNetWorkView(boolean x, String strLabel, int resid, View.OnClickListener listener) {
        //传入标签判断
        mErrorEmpty.setVisibility(View.GONE);
        mLRecyclerView.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        if (x) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            //刷新页面
            if (mContext != null) {
                mErrorEmpty.setVisibility(View.VISIBLE);

                // The retry listener is set again on every call, replacing the one from an earlier
                // call.
                findViewById(R.id.new_error_rl).setOnClickListener(listener);

                if (OtherUtils.isNetworkAvailable(mContext)) {
                    ((ImageView) findViewById(R.id.new_error_image)).setImageResource(resid == 0 ? R.drawable.wushuju_bg : resid);
                    ((TextView) findViewById(R.id.new_error_tv)).setText(strLabel == null ? mContext.getResources().getString(R.string.no_data_click) : strLabel);
                } else {
                    ((ImageView) findViewById(R.id.new_error_image)).setImageResource(R.drawable.wuwangluo_bg);
                    ((TextView) findViewById(R.id.new_error_tv)).setText(mContext.getResources().getString(R.string.server_error_click));
                }
            }
        }
    }

    /**
     * Only showNewNoNetWorkView hides the loader again, so every request path must reach it.
     */
    private void showLoadingView() {
        mLRecyclerView.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the fetch; the response handlers undo this if the page fails or is
        // empty.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Reset to 1 so the response handler clears the adapter before adding results.
        page = 1;
        initData();
    }
}
