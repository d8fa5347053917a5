/*
 * Pages the user's bottles into a RecyclerView backed by a list of fastjson objects, asking for
 * the next page when a downward scroll reaches the last row. page, isLoading and hasMore are
 * shared between the scroll listener and loadData's callbacks. isLoading blocks overlapping
 * requests, hasMore stops paging after an empty page, and page is rolled back when a page fails.
 * Deletes and clear both go through change, which on success resets paging and reloads from page
 * 1, replacing the whole list.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的瓶子: the bottles the user threw or picked up (bottle/list, paged). A row opens the other
 * user's homepage, a long press deletes the bottle (bottle/delete), the right button clears all
 * (bottle/clear). Extras: isDaytime, bg (background url or null).
 */
public class DriftBottleMyBottleActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    /**
     * Created with the activity; loadData fills its rows list directly.
     */
    private BottleAdapter mAdapter = new BottleAdapter();
    private boolean isDayTime;
    /**
     * 1-based number of the last page asked for.
     */
    private int page = 1;
    private boolean isLoading = false;
    /**
     * Only an empty page sets this false, so one extra request follows the last full page.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle_my_bottle);
        // A missing extra means daytime.
        isDayTime = getIntent().getBooleanExtra("isDaytime", true);
        String bg = getIntent().getStringExtra("bg");
        if (bg != null) {
            OtherUtils.displayImage(this, bg, (ImageView) findViewById(R.id.bg));
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.drift_bottle_my_bottle));
        TextView right = (TextView) findViewById(R.id.top_right_text);
        right.setText(getResources().getString(R.string.drift_bottle_clear));
        // Dark text by day and white text at night, for both the title and the clear button.
        int textColor = getResources().getColor(isDayTime ? R.color.black3 : R.color.white);
        title.setTextColor(textColor);
        right.setTextColor(textColor);
        findViewById(R.id.backBtn).setOnClickListener(this);
        right.setOnClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.empty_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 rows loaded, last visible position 19 and a downward scroll ask
                // for page 2. Upward scrolls, and scrolls while a request runs, are ignored.
                if (dy > 0 && hasMore && !isLoading && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    page++;
                    loadData();
                }
            }
        });
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar style is reapplied on each resume with the day or night flag.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }

    private void loadData() {
        // Set before the request so the scroll listener cannot send the same page again while this
        // one runs.
        isLoading = true;
        String url = ApiUtils.getApiBottleList("&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                boolean loaded = false;
                try {
                    if (!MySingleton.showErrorCode(DriftBottleMyBottleActivity.this, response)) {
                        // The org.json response is turned back into text and reparsed with
                        // fastjson to read the data array.
                        JSONArray list = JSON.parseObject(response.toString()).getJSONArray("data");
                        if (page == 1) {
                            // Page 1 replaces the list, which is how the reload in change drops
                            // deleted bottles.
                            mAdapter.rows.clear();
                        }
                        if (list == null || list.isEmpty()) {
                            hasMore = false;
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                mAdapter.rows.add(list.getJSONObject(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        // Reached only when showErrorCode returned false and parsing went through.
                        loaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed later page is rolled back: if page 3 fails, page returns to 2 and the
                // next scroll asks for 3 again. Page 1 is never rolled back.
                if (!loaded && page > 1) {
                    page--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Network errors get the same rollback as above and are then passed to
                // showVolleyError.
                if (page > 1) {
                    page--;
                }
                MySingleton.showVolleyError(DriftBottleMyBottleActivity.this, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends a change (delete one, clear all) and reloads the first page when it succeeds.
     */
    private void change(String url) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(DriftBottleMyBottleActivity.this, response)) {
                    // Paging restarts from the top, with hasMore set again.
                    page = 1;
                    hasMore = true;
                    loadData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(DriftBottleMyBottleActivity.this, error);
            }
        });
        // No retries, so the queue sends a delete or clear only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.top_right_text:
                // Clears every bottle at once, with no confirmation step.
                change(ApiUtils.getApiBottleClear());
                break;
        }
    }

    private class BottleAdapter extends RecyclerView.Adapter<BottleAdapter.ViewHolder> {
        /**
         * Rows are fastjson objects, named in full because org.json's JSONObject is imported for
         * the responses.
         */
        private List<com.alibaba.fastjson.JSONObject> rows = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drift_bottle_my_bottle, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final com.alibaba.fastjson.JSONObject row = rows.get(position);
            // The keys read here (avatar, nickname, content, created_at, uid, id) come straight
            // from each row of the data array.
            holder.avatar.setImageURI(OtherUtils.getFileUrl(row.getString("avatar")));
            holder.nickname.setText(row.getString("nickname"));
            holder.content.setText(row.getString("content"));
            holder.time.setText(row.getString("created_at"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DriftBottleMyBottleActivity.this, HomepageActivity.class);
                    // getIntValue gives 0 when uid is missing.
                    intent.putExtra("uid", row.getIntValue("uid"));
                    startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletes the bottle by its id; the list redraws only after change reloads
                    // page 1.
                    change(ApiUtils.getApiBottleDelete("&id=" + row.getString("id")));
                    // Returning true consumes the long press, so the click listener does not also
                    // open the homepage.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * Holds the row's views so that binding skips findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView nickname, content, time;

            ViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
                nickname = (TextView) itemView.findViewById(R.id.nickname);
                content = (TextView) itemView.findViewById(R.id.content);
                time = (TextView) itemView.findViewById(R.id.time);
            }
        }
    }
}
