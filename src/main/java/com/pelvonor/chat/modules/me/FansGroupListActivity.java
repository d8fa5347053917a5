/*
 * Fans group list screen that hosts FansGroupListFragment in its container and fetches a join-club
 * rule over Volley. The response is parsed with fastjson into the rule field. A non-empty detail
 * name becomes the rule label's text and makes the label visible. Tapping the label then opens
 * RankRuleDialog with the intro text and that name.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupListRule;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.me.fragment.FansGroupListFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class FansGroupListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, FansGroupListActivity.class);
        context.startActivity(intent);
    }
    private TextView mRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_group_list);
        initView();
        initFragment();
        getFansGroupRule();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(this);

        mRule = (TextView) findViewById(R.id.text_rule);
        mRule.setOnClickListener(this);
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment, so adding again
        // would put a second copy in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, new FansGroupListFragment());
        // Commits even if the activity state is already saved, accepting that this add may be
        // lost.
        transaction.commitAllowingStateLoss();
    }

    private void getFansGroupRule() {
        String url = ApiUtils.getApiUserInfo("join_club_intro");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed only when MySingleton.showErrorCode returns false for
                    // this response.
                    if (!MySingleton.showErrorCode(FansGroupListActivity.this,response)) {
                        rule = JSON.parseObject(response.toString(), FansGroupListRule.class);
                        // The label changes only when the intro object exists and its detail name
                        // is non-empty; otherwise it keeps the state the layout gave it.
                        if (rule != null && rule.getJoin_club_intro() != null && !TextUtils.isEmpty(rule.getJoin_club_intro().getDetail_name())) {
                            mRule.setVisibility(View.VISIBLE);
                            mRule.setText(rule.getJoin_club_intro().getDetail_name());
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure the error is only logged, and rule keeps its earlier
                    // value, which is null on the first request.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Sets a 5000 ms first timeout with up to 3 retries at the default backoff multiplier of
        // 1. Each retry therefore doubles the timeout: 5000, 10000, 20000 and then 40000 ms over
        // four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private FansGroupListRule rule;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.text_rule:
                // Needs a parsed rule with a non-empty intro, so a tap before the response arrives
                // does nothing.
                if (rule != null && !TextUtils.isEmpty(rule.getJoin_club_intro().getIntro())) {
                    RankRuleDialog dialog = new RankRuleDialog(FansGroupListActivity.this, rule.getJoin_club_intro().getIntro(), rule.getJoin_club_intro().getDetail_name());
                    dialog.show();
                }
                break;
        }
    }
}
