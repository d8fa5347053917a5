/*
 * Bottom dialog fragment where the user enters a performance text, picks one gift from a paged
 * grid and submits both. Creating the dialog binds the views and starts two GET requests. The
 * first loads the gifts, which setData splits into RecyclerView pages of eight; the pages are kept
 * in mViewList and shown through the inner pager adapter, with a strip of indicator dots below.
 * The second loads suggested texts into a two-column list; picking one fills the edit text. A gift
 * tap stores its overall index in mDefaultSelected, and the finish button posts the trimmed text
 * with that gift's id, then replaces this dialog with MyPerformanceDialog on success.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.PreformRecommendAdapter;
import com.pelvonor.chat.modules.chatroom.adapter.SettingPerformanceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingPerformanceDialog extends AppCompatDialogFragment implements View.OnClickListener, PreformRecommendAdapter.PreformRecommendClick {
    /**
     * Gifts per pager page. setData uses it to count pages and to give each page adapter its start
     * offset, and the item click handler uses it to turn a page-local position into an index in
     * mList.
     */
    public static final int GIFT_PER_PAGE = 8;
    private ConstraintLayout click_layout;
    private Dialog dialog;
    private ViewPager mViewPager;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * One RecyclerView per gift page, with the list index equal to the page number; setData
     * appends to it and the pager adapter reads from it.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private List<GiftList.GiftItem> mList;
    private LinearLayout pageNumberLayout;

    /**
     * Index into the whole mList, not a page position. It starts at 0, so the first gift counts as
     * chosen before any tap, and setfinish sends the id of the gift at this index.
     */
    private int mDefaultSelected = 0;
    /**
     * Page that held the previous selection, kept so that its adapter is redrawn as well when a
     * tap moves the selection to another page.
     */
    private int mLastSelectedPage = 0;
    /**
     * Number of gift pages; it stays 0 until the gift list has arrived and been split by setData.
     */
    private int pageCount;
    private EditText mEditText;
    private LinearLayout preform_recommend_layout;
    private ImageView perform_iv;
    private LinearLayout recycle_layout;
    private RecyclerView recommend_recycleview;
    private PreformRecommendAdapter preformRecommendAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is then stretched to match its parent and anchored to the bottom, with its
        // own enter and exit animation.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 是否显示title
        dialog.setContentView(R.layout.dialog_setting_performance);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.giftDialogAnim);
            //延时弹出键盘，给动画时间
            window.getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod();
                }
            }, 100);
        }
        click_layout = (ConstraintLayout) dialog.findViewById(R.id.click_layout);
        recycle_layout = (LinearLayout) dialog.findViewById(R.id.recycle_layout);
        recommend_recycleview = (RecyclerView) dialog.findViewById(R.id.recommend_recycleview);
        preform_recommend_layout = (LinearLayout) dialog.findViewById(R.id.preform_recommend_layout);
        perform_iv = (ImageView) dialog.findViewById(R.id.perform_iv);
        pageNumberLayout = (LinearLayout) dialog.findViewById(R.id.layout_scr_bottom);
        mViewPager = (ViewPager) dialog.findViewById(R.id.gift_viewpager);
        mEditText = (EditText) dialog.findViewById(R.id.dialog_editext);
        preform_recommend_layout.setOnClickListener(SettingPerformanceDialog.this);
        // Taps on the outer root close the dialog, while taps on click_layout or on the edit text
        // only collapse the recommendation list; see onClick.
        dialog.findViewById(R.id.root).setOnClickListener(this);
        click_layout.setOnClickListener(this);
        mEditText.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.findViewById(R.id.dialog_finish).setOnClickListener(SettingPerformanceDialog.this);


        mPagerAdapter = new GiftViewPaperAdapter();
        // Keeps the indicator dots in step with swipes between gift pages.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setCurPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(1);
        // The gift request is only queued here, so the pager first runs with no pages. Until the
        // reply arrives, getCount reports one page and instantiateItem finds no view for it.
        initGiftData();

        // Suggestions are shown in two columns and start empty until initData's reply calls
        // addAll.
        recommend_recycleview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        preformRecommendAdapter = new PreformRecommendAdapter(getActivity());
        preformRecommendAdapter.setmPreformRecommendClick(this);
        recommend_recycleview.setAdapter(preformRecommendAdapter);
        initData();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The keyboard is hidden before dismiss, while the edit text still has the window
            // token that hideSoftInputFromWindow needs.
            case R.id.root:
                hideInputMethod();
                dismiss();
                break;
            case R.id.dialog_editext:
                if (recycle_layout.getVisibility() == View.VISIBLE) {
                    recycle_layout.setVisibility(View.GONE);
                    perform_iv.setImageResource(R.drawable.icon_xialajiantou_xia_red);
                }
                break;
            // Toggles the recommendation list and swaps the arrow image to match. The edit text,
            // click_layout and RecommendClick only ever collapse the list.
            case R.id.preform_recommend_layout:
                if (recycle_layout.getVisibility() == View.VISIBLE) {
                    recycle_layout.setVisibility(View.GONE);
                    perform_iv.setImageResource(R.drawable.icon_xialajiantou_xia_red);
                } else {
                    recycle_layout.setVisibility(View.VISIBLE);
                    perform_iv.setImageResource(R.drawable.icon_xialajiantou_shang_red);

                }

                break;
            case R.id.dialog_finish:
                setfinish();

                break;
            case R.id.click_layout:
                if (recycle_layout.getVisibility() == View.VISIBLE) {
                    recycle_layout.setVisibility(View.GONE);
                    perform_iv.setImageResource(R.drawable.icon_xialajiantou_xia_red);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Focuses the edit text and asks the input method to show the keyboard. It does nothing if the
     * views have not been bound yet.
     */
    private void showInputMethod() {
        if (mEditText == null) {
            return;
        }

        mEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(mEditText, 0);
        }
    }

    public void hideInputMethod() {
        if (mEditText == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mEditText.clearFocus();
    }

    /**
     * Exposes the selected overall gift index. Each SettingPerformanceAdapter receives this dialog
     * in its constructor.
     */
    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Pager adapter that does not inflate anything itself; it hands out the RecyclerViews that
     * setData stored in mViewList.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports at least one page so the pager is never empty. For example, 13 gifts give 2
            // pages, and no gifts give 1.
            return pageCount == 0 ? 1 : pageCount;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            // A page view can still be attached to an earlier container, and a view can have only
            // one parent, so that parent is cleared of all its children before the view is added
            // here.
            if (mViewList.size() > position) {
                ViewGroup p = (ViewGroup) mViewList.get(position).getParent();
                if (p != null) {
                    p.removeAllViews();
                }
                RecyclerView view = mViewList.get(position);
                container.addView(mViewList.get(position));
                return view;
            }
            return null;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes the pager drop and re-instantiate every page on
         * notifyDataSetChanged, which is how setData's new pages appear.
         */
        @Override
        public int getItemPosition(Object object) {
            //override this method to support data changed
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Validates the input, then posts it. Text that is blank after trimming shows a prompt toast;
     * a missing list or an out-of-range selection stops with no message.
     */
    private void setfinish() {
        if(mEditText.getText().toString().trim().isEmpty()){
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.setting_performance_edit));
            return;
        }
        if (mList == null || mDefaultSelected >= mList.size()) return;
        Map<String, String> params = new HashMap<>();
        params.put("content", mEditText.getText().toString().trim());
        // The id comes from the overall index. For example, tapping position 2 on page 1 selects 2
        // + 1*8 = 10.
        params.put("gift_id", mList.get(mDefaultSelected).getId());
        String url = ApiUtils.getApiUserCreateSkill();
        NormalPostRequest jsonObjectRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A false result from showErrorCode is taken as success. Only then is the
                    // success toast shown, this dialog dismissed and MyPerformanceDialog opened.
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.setting_performance_set_success));
                        dismiss();
                        MyPerformanceDialog myPerformanceDialog =new MyPerformanceDialog();
                        // The new dialog is shown through the activity's fragment manager, and
                        // only while the fragment still has an activity.
                        if (getActivity() != null) {
                            myPerformanceDialog.show(getActivity().getSupportFragmentManager(),"");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, params);
        // 5000 ms timeout and no retries, so the create post is sent only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    private void initGiftData() {
        // Requests the gift list with created_from=skill appended to the gift list request code.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&created_from=skill");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        GiftList list = JSON.parseObject(jsonObject.toString(), GiftList.class);
                        if (list != null) {
                            mList = list.getGift_list();
                            setData();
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
        // This read gets a 5000 ms timeout and up to 3 retries, unlike the single-shot create
        // post.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void setData() {
        // With no gifts, no pages are built and the pager keeps its single empty page.
        if (mList == null || mList.size() == 0) {
            return;
        }
        // Rounds up so that a partial last page still gets a page. For example, 17 gifts give 17/8
        // = 2.125, which becomes 3 pages, the last holding 1 gift.
        pageCount = (int) Math.ceil((float) mList.size() / GIFT_PER_PAGE);
        for (int i = 0; i < pageCount; i++) {
            final RecyclerView view = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // Each page adapter gets the full list together with its start offset i*8, rather than
            // a sub-list.
            SettingPerformanceAdapter adapter = new SettingPerformanceAdapter(this,getActivity(), mList, i * GIFT_PER_PAGE);
            // Copied into a final local so the click listener for this page keeps its own page
            // number.
            final int finalI = i;
            view.addOnItemTouchListener(new OnItemTouchListener(view) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Turns the page position into an overall index. For example, position 3 on
                    // page 2 gives 3 + 2*8 = 19, and curPage is 19/8 = 2, the tapped page itself.
                    mDefaultSelected = position + finalI * GIFT_PER_PAGE;
                    int curPage = mDefaultSelected / GIFT_PER_PAGE;
                    RecyclerView.Adapter adapter = mViewList.get(curPage).getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // When the selection has moved to another page, the old page is redrawn as
                    // well, and it is then replaced as the remembered page.
                    if (mLastSelectedPage != curPage) {
                        adapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        mLastSelectedPage = curPage;
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }
            });
            view.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            view.setAdapter(adapter);
            mViewList.add(view);
        }

        // Because getItemPosition returns POSITION_NONE, this rebuilds the pager from mViewList;
        // the dots are then drawn with the first page selected.
        mPagerAdapter.notifyDataSetChanged();
        setCurPage(0);
    }

    /**
     * Makes the dot strip show exactly pageCount visible dots, with only curPage selected. It
     * reuses existing ImageViews, hides extra ones and creates missing ones. For example, 3
     * children and pageCount 2 leave child 2 hidden, while 1 child and pageCount 3 add two new
     * 10x4 dp dots.
     */
    private void setCurPage(int curPage) {
        ImageView tempView;

        int childCount = pageNumberLayout.getChildCount();
        // Walks over whichever is larger, so the loop reaches both the surplus children to hide
        // and the missing dots to create.
        int count = Math.max(childCount, pageCount);
        for (int i = 0; i < count; ++i) {
            if (pageCount <= childCount) {
                //no new create
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                tempView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                //may new create
                if (i < childCount) {
                    //no new create
                    tempView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    //new create
                    tempView = new ImageView(getActivity());
                    tempView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(tempView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }

            // Each dot's id is set to its page index, and any dot hidden earlier is made visible
            // again.
            tempView.setId(i);
            tempView.setSelected(i == curPage);
            tempView.setVisibility(View.VISIBLE);
        }
    }
    private void initData() {
        // Without an activity, no request is made and the suggestion list stays empty.
        if(getActivity()==null)return;
        String url = ApiUtils.getApiUserInfo("default_skill_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    User loginUser = JSON.parseObject(jsonObject.toString(), User.class);
                    if (loginUser != null) {
                        // A missing or empty suggestion list leaves the adapter unchanged.
                        if(loginUser.getDefault_skill_list()==null||loginUser.getDefault_skill_list().size()==0)return;
                        preformRecommendAdapter.addAll(loginUser.getDefault_skill_list());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void RecommendClick(String content) {
        mEditText.setText(content);
        recycle_layout.setVisibility(View.GONE);
        perform_iv.setImageResource(R.drawable.icon_xialajiantou_xia_red);
    }
}
