/*
 * Lists the user's gift records in a RecyclerView. onCreate reads the extra once into received,
 * which picks the title, the API key and the list field to show. initData then fetches once and
 * replaces the adapter's contents with the chosen list. An empty-state view shows when the adapter
 * has no items, after a response or after a network error.
 */
package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.adapter.GiftLogListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Gift records. With the "gender" extra 2 it lists the gifts the user received (with each sender),
 * otherwise the gifts the user sent (with each receiver), as GiftLogListAdapter shows them.
 */
public class GiftLogListActivity extends BaseActivity {

    private GiftLogListAdapter adapter;
    /**
     * Fixed in onCreate from the "gender" extra: 2 means received, and any other value or a
     * missing extra means sent.
     */
    private boolean received;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_log_list);
        received = getIntent().getIntExtra("gender", 0) == 2;
        ((TextView) findViewById(R.id.title)).setText(received ? "收到的礼物" : "送出的礼物");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_gift_log);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GiftLogListAdapter(this);
        list.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // The same user-info endpoint serves both lists; only the key passed to it differs.
        String url = ApiUtils.getApiUserInfo(received ? "gift_log_list" : "send_gift_log_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(GiftLogListActivity.this, response)) {
                        return;
                    }
                    GiftLogList logList = JSON.parseObject(response.toString(), GiftLogList.class);
                    // Cleared before adding, so a reload replaces the list instead of appending to
                    // it. A null parse result leaves the list empty.
                    adapter.clear();
                    if (logList != null) {
                        adapter.addAll(received ? logList.getGift_log_list() : logList.getSend_gift_log_list());
                    }
                    // The empty-state view shows if the response held none of the chosen records.
                    // An exception while parsing skips this line and leaves the view as it was.
                    findViewById(R.id.tv_gift_log_empty).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the earlier items stay, and the empty view shows only if
                // there are none.
                findViewById(R.id.tv_gift_log_empty).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
        // This request only reads a list, so unlike the dialogs' writes it may retry up to three
        // times after a 5-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
