/*
 * Loads the current user's reward history into a pull-to-refresh LRecyclerView and lets the user
 * claim a prize. initView wraps the adapter so a header can be added, binds the header's views and
 * calls loadData right away; lazyLoad is empty, so loading does not wait for visibility. loadData
 * requests the history for the user id, and setData puts entry 0 into the header, removes it and
 * gives the remaining entries to the adapter. The header button and the adapter's click callback
 * both go to onClickRewardListener. That method sends the claim, reloads the list and shows a
 * success dialog. Pulling down calls onRefresh, which runs loadData again.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.chatroom.adapter.TeacherRewardAdapter;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherWinSuccessDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherRewardFragment extends BaseLazyFragment implements OnRefreshListener, TeacherRewardAdapter.onClickReward {

    private LinearLayout mRewardToadyLayout;
    private SimpleDraweeView mRewardToadyAvatar;
    private TextView mRewardToadyName;
    private TextView mRewardToadyMoney;
    private TextView mRewardToadyBtn;
    private TeacherRewardAdapter mTeacherRewardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_teacher_reward, inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView)rootView.findViewById(R.id.fragment_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list, and each setData call clears and refills it.
        mTeacherRewardAdapter = new TeacherRewardAdapter(getActivity(), new ArrayList<TeacherRewardList.ListBean>());
        // The wrapper makes it possible to add the header view below.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mTeacherRewardAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // Each outcome of the request ends with refreshComplete, so the pull-down spinner always
        // stops. The only exception is the early return in loadData when there is no activity.
        mLRecyclerView.setOnRefreshListener(this);
        // The fragment registers itself as the adapter's claim callback, so a tap on a row and a
        // tap on the header button take the same path.
        mTeacherRewardAdapter.setOnClickRewardListener(this);

        //初始化HeadView
        View headview = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_reward_head,
                ((ViewGroup) rootView.getParent()), false);
        // The header is inflated with attachToRoot false, so the parent only supplies layout
        // params. The view is added to the list only through addHeaderView.
        lRecyclerViewAdapter.addHeaderView(headview);

        //实例化HeadView
        mRewardToadyLayout = (LinearLayout)headview.findViewById(R.id.teacher_reward_today_layout);
        mRewardToadyAvatar = (SimpleDraweeView)headview.findViewById(R.id.teacher_reward_today_avatar);
        mRewardToadyName = (TextView)headview.findViewById(R.id.teacher_reward_today_name);
        mRewardToadyMoney = (TextView)headview.findViewById(R.id.teacher_reward_today_jifen);
        mRewardToadyBtn = (TextView)headview.findViewById(R.id.teacher_reward_today_btn);

        // The first load starts here, since lazyLoad does nothing.
        loadData();
    }

    public void loadData(){
        // With no activity attached, no request is sent. The callbacks use getActivity for
        // showErrorCode, the dialog and resources.
        if (getActivity() == null){
            return;
        }
        showLoadingView();
        // The user id is appended as a query parameter to the URL that ApiUtils builds.
        String path = "&uid=" + PreferenceManager.getInstance().getUserId();
        String url = ApiUtils.getApiRankInviteWinnerHistory(path);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean isError = MySingleton.showErrorCode(getActivity(), response);
                            if (!isError) {
                                hideLoadingView();
                                TeacherRewardList teacherRewardList = JSON.parseObject(response.toString(), TeacherRewardList.class);
                                setData(teacherRewardList);
                            }else {
                                // On a server error code, the loading views are hidden and the
                                // spinner stops. The list and header keep their old content.
                                hideLoadingView();
                                mRl_loading.setVisibility(View.GONE);
                                mLRecyclerView.refreshComplete();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            // A parse or setData exception shows the no-network view, and its
                            // retry callback calls loadData again.
                            showNewNoNetWorkView(false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadData();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }
        });
        // Up to four attempts of 5, 10, 20 and 40 s (3 retries, multiplier 1) before the error
        // listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(TeacherRewardList result) {
        // A null result, a null list and an empty list all lead to the same no-network view with
        // retry. There is no separate empty state.
        if (null == result || null == result.getList() || result.getList().size() == 0){
            showNewNoNetWorkView(false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }else {
            showHasNetWorkView(true);
            //保存今天的中框榜首
            final TeacherRewardList.ListBean listBean = result.getList().get(0);
            mRewardToadyLayout.setVisibility(View.VISIBLE);
            mRewardToadyAvatar.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));
            mRewardToadyAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HomepageActivity.class);
                    // The uid string is parsed to an int for the "uid" extra, so a value that is
                    // not a number throws NumberFormatException when the avatar is tapped.
                    intent.putExtra("uid", Integer.parseInt(listBean.getUid()));
                    getActivity().startActivity(intent);
                }
            });
            mRewardToadyName.setText(listBean.getNickname());
            mRewardToadyMoney.setText(listBean.getPrize_text());
            mRewardToadyBtn.setText(listBean.getButton_text());
            // Only the exact string "1" enables the button. Null or any other value gives the
            // disabled style.
            if (listBean.getButton_click() != null && "1".equals(listBean.getButton_click())){
                mRewardToadyBtn.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                mRewardToadyBtn.setClickable(true);
            }else {
                mRewardToadyBtn.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white50));
                mRewardToadyBtn.setClickable(false);
            }
            // The winner id is captured in a final local, so the listener keeps this entry's id
            // after the list changes.
            final String winner_id = listBean.getWinner_id();
            mRewardToadyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickRewardListener(winner_id);
                }
            });
            // setOnClickListener makes the view clickable, so the state chosen above is applied again.
            mRewardToadyBtn.setClickable("1".equals(listBean.getButton_click()));

            //删除第一条数据
            result.getList().remove(0);

            //设置adapter
            mTeacherRewardAdapter.clear();
            // The clear call above makes a refresh replace the rows rather than add to them.
            mTeacherRewardAdapter.addAll(result.getList());
        }

        //设置标题
        if (result != null && !TextUtils.isEmpty(result.getTitle()) && getActivity() instanceof TeacherRewardActivity){
            ((TeacherRewardActivity) getActivity()).setTitle(result.getTitle());
        }

        // Reached on both the empty and the filled path of setData.
        mLRecyclerView.refreshComplete();
    }

    /**
     * Left empty because initView already starts the load.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {
        // A pull-down refresh runs the same request as the first load.
        loadData();
    }

    @Override
    public void onClickRewardListener(String winner_id) {
        // The loading popup stays up until the response or the error listener hides it.
        PopLoading.getInstance().show(getActivity());
        String path = "&uid=" + PreferenceManager.getInstance().getUserId() +
                "&winner_id=" + winner_id;
        String url = ApiUtils.getApiRankGetInviteWinnerPrize(path);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getActivity());
                            boolean isError = MySingleton.showErrorCode(getContext(), response);
                            // When the claim returns an error code, the list is not reloaded and
                            // no dialog appears.
                            if (isError)
                                return;
                            // After a successful claim, the history is requested again before the
                            // success dialog is built from the same response.
                            loadData();
                            TeacherWinSuccessBean parseObject = JSON.parseObject(response.toString(), TeacherWinSuccessBean.class);
                            RoomTeacherWinSuccessDialog roomTeacherWinSuccessDialog = new RoomTeacherWinSuccessDialog(getActivity(), parseObject);
                            roomTeacherWinSuccessDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                error.printStackTrace();
            }
        });
        // With zero retries, the claim is sent once with a 5000 ms timeout. A timeout goes
        // straight to the error listener, which only hides the popup.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
