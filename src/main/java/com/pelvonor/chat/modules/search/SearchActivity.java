/*
 * Runs a search screen whose content area fl_search_content shows either the saved history or the
 * results for the typed text. Above it sits a horizontal, paged list of users seen before.
 * onCreate builds the views, puts the history fragment in place and requests the first page of the
 * viewed list from the server. Emptying the text field brings the history back. The search button
 * or the keyboard's search action saves the trimmed text through ChatRepository and swaps in a
 * SearchResultFragment. mViewdPage is shared by paging: scrolling to the end raises it, and an
 * empty page or a failed request lowers it again.
 */
package com.pelvonor.chat.modules.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchViewedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText et_content;
    private TextView btn_search;
    private View clean, mViewedLinearLayout;
    private RecyclerView mRecyclerView;
    /**
     * Page number of the viewed list sent to the server; it starts at 1 and never drops below 1.
     */
    private int mViewdPage = 1;
    private SearchViewedAdapter mSearchViewedAdapter;
    private View error_empty;
    private FragmentManager supportFragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        initTitle();
        initView();
        initData();
        initViewedData();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText("搜索");
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void initView() {
        error_empty = findViewById(R.id.error_empty);
        ((ImageView) findViewById(R.id.new_error_image)).setImageResource(R.drawable.wuguanzhu_bg);
        ((TextView) findViewById(R.id.new_error_tv)).setText("没有浏览过任何人，快去看看吧~");

        et_content = (EditText) findViewById(R.id.et_content);
        mViewedLinearLayout = findViewById(R.id.search_my_view_ll);
        et_content.addTextChangedListener(new SearchActivity.EditChangedListener());
        et_content.setOnEditorActionListener(this);
        clean = findViewById(R.id.clean);
        clean.setOnClickListener(this);

        btn_search = (TextView) findViewById(R.id.btn_search);

        btn_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_my_view_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchViewedAdapter = new SearchViewedAdapter(this);
        mRecyclerView.setAdapter(mSearchViewedAdapter);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 横向列表滑到末尾时加载下一页
                    if (!mRecyclerView.canScrollHorizontally(1)) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        supportFragmentManager = getSupportFragmentManager();

        // The keyboard is requested 500 ms after setup rather than at once; the Handler uses the
        // main looper because onCreate runs on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OtherUtils.showSoftInputFromWindow(et_content);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean:
                et_content.setText("");
                initData();
                OtherUtils.showSoftInputFromWindow(et_content);
                break;
            case R.id.btn_search:
                pressSearch();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Always swaps in a new SearchHistoryFragment, so the saved history is reloaded each time. At
     * onCreate the viewed list has not loaded yet, so the empty notice shows until the first
     * response arrives; a null adapter falls to the else branch and shows the list.
     */
    private void initData() {
        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        SearchHistoryFragment historyFragment = new SearchHistoryFragment();
        transaction.replace(R.id.fl_search_content, historyFragment);
        transaction.commitAllowingStateLoss();

        if (mSearchViewedAdapter != null && mSearchViewedAdapter.getItemCount() == 0) {
            mViewedLinearLayout.setVisibility(View.GONE);
            error_empty.setVisibility(View.VISIBLE);
        } else {
            mViewedLinearLayout.setVisibility(View.VISIBLE);
            error_empty.setVisibility(View.GONE);
        }
    }

    public void startSearch() {
        OtherUtils.hideSoftInputFromWindow(et_content);
        // Needs supportFragmentManager from initView; the new fragment replaces whatever fills
        // fl_search_content, whether history or an earlier result.
        SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(et_content.getText().toString());
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_search_content, searchResultFragment);
        transaction.commitAllowingStateLoss();
    }

    public void hideView() {
        mViewedLinearLayout.setVisibility(View.GONE);
        error_empty.setVisibility(View.GONE);
    }

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field restores the history, hides the clear button and greys the search
            // label; any text shows the clear button and the normal label colour. Whitespace
            // counts as text here, unlike in isEmpty.
            if (et_content.getText().toString().length() == 0) {
                initData();
                clean.setVisibility(View.GONE);
                btn_search.setTextColor(getResources().getColor(R.color.black50));
            } else {
                clean.setVisibility(View.VISIBLE);
                btn_search.setTextColor(getResources().getColor(R.color.mainTextColor));
            }
        }
    }

    private void initViewedData() {
        // Requests one page using mViewdPage; Volley delivers both callbacks on the main thread,
        // so they can update the adapter and views directly.
        String url = ApiUtils.getApiUserInfo("live_list_history&page=" + mViewdPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a response that MySingleton.showErrorCode does not flag is parsed; on
                    // page 1 the adapter is cleared first so a reload does not append to the old
                    // rows.
                    if (!MySingleton.showErrorCode(SearchActivity.this, response)) {
                        User userInfo = JSON.parseObject(response.toString(), User.class);
                        if (mViewdPage == 1)
                            mSearchViewedAdapter.clear();
                        if (userInfo != null && userInfo.getLive_list_history() != null && userInfo.getLive_list_history().size() != 0) {

                            mSearchViewedAdapter.addAll(userInfo.getLive_list_history());
                        } else {
                            // An empty page undoes the increment from onLoadMore: if page 3 comes
                            // back empty the counter returns to 2, and the next scroll to the end
                            // asks for page 3 again.
                            if (mViewdPage > 1) mViewdPage--;
                        }
                        // The list and the empty notice are shown one at a time, chosen by the
                        // adapter's total count rather than by this page's size.
                        boolean isExist = mSearchViewedAdapter.getItemCount() == 0 ? false : true;
                        mViewedLinearLayout.setVisibility(isExist ? View.VISIBLE : View.GONE);
                        error_empty.setVisibility(isExist ? View.GONE : View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse or UI failure is only logged; the page counter stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request rolls the page back the same way, so the next scroll to the end
                // retries that page.
                if (mViewdPage > 1) mViewdPage--;
            }
        });
        // 5000 ms initial timeout, up to 3 retries, with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed; other actions return false for default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pressSearch();
            return true;
        }
        return false;
    }

    private void onLoadMore() {
        mViewdPage++;
        initViewedData();
    }

    public EditText getEt_content() {
        return et_content;
    }

    /**
     * Whitespace-only input counts as empty.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(et_content.getText().toString().trim());
    }

    private void pressSearch() {
        if (isEmpty()) {
            ToastUtils.getInstance().showToast(this, "请输入昵称或ID");
        } else {
            // The trimmed query is saved to history before the result fragment replaces the
            // content.
            ChatRepository.getInstance().addSearchHistory(et_content.getText().toString().trim());
            startSearch();
        }
    }

}
