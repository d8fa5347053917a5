/*
 * Lists preset chat backgrounds in a three-column grid and saves the tapped one as a user setting.
 * onCreateView builds the grid and its adapter. loadBackgrounds then fetches the first page and
 * refills the images list that the adapter reads. A tap on a cell hands its Image to select, which
 * sends the user ID, the hosting activity's type as key and the file path as value. A loading
 * popup shows until the reply. A successful save finishes the activity, setting RESULT_OK only for
 * the speak key.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.HomepageConverList;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The preset backgrounds offered by ChatBackgroundActivity; a tap stores the chosen one under the
 * activity's settings key and closes the screen.
 */
public class ChatBackgroundFragment extends Fragment {

    /**
     * Backing list for the adapter, so positions in it are the grid positions. Each successful
     * load replaces its whole contents.
     */
    private final List<Image> images = new ArrayList<>();
    private BackgroundAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_background, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.background_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BackgroundAdapter();
        recyclerView.setAdapter(adapter);
        // Must run after the adapter is assigned, because the response callback calls
        // adapter.notifyDataSetChanged.
        loadBackgrounds();
        return view;
    }

    private void loadBackgrounds() {
        String url = ApiUtils.getApiUserInfo("default_background_list&page=1");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    HomepageConverList list = JSON.parseObject(response.toString(), HomepageConverList.class);
                    // A null body or a missing list leaves the current images in place. The
                    // adapter reads the list directly, so it has to be told of the change after
                    // clear and addAll.
                    if (list != null && list.getDefault_background_list() != null) {
                        images.clear();
                        images.addAll(list.getDefault_background_list());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the grid keeps what it already showed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure a toast says loading failed ("加载失败"), and the list is not
                // touched.
                ToastUtils.getInstance().showToast(getActivity(), "加载失败");
            }
        });
        // The first timeout is 5 s, with up to three retries. With Volley's default backoff
        // multiplier of 1, each retry doubles the timeout: 5, 10, 20 and then 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void select(Image image) {
        // The activity is captured once, so both callbacks act on the same instance even if the
        // fragment has detached by the time the reply arrives.
        final Activity activity = getActivity();
        // Only a ChatBackgroundActivity can supply the setting key, and an image without a file
        // name has nothing to save, so both cases return without a request.
        if (!(activity instanceof ChatBackgroundActivity) || image.getFilename() == null) {
            return;
        }
        final String type = ((ChatBackgroundActivity) activity).getType();
        PopLoading.getInstance().setText("正在保存").show(activity);
        // The stored value is the file name as reduced by getUrlAfterHostName. The key is the type
        // the activity was opened with.
        String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + type + "&value=" + OtherUtils.getUrlAfterHostName(image.getFilename()));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The popup is hidden first on a reply and also in the error listener, so each
                // outcome closes it.
                PopLoading.getInstance().hide(activity);
                try {
                    // When showErrorCode returns true, the screen stays open. Otherwise the save
                    // counts as done and the activity finishes, with RESULT_OK set only for the
                    // speak key.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (ChatBackgroundActivity.SELECT_CHAT_TYPE_SPEEK_KEY.equals(type)) {
                            activity.setResult(Activity.RESULT_OK);
                        }
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_background, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The listener is rebuilt on every bind and captures this position's Image, so a
            // recycled holder selects what it currently shows.
            final Image image = images.get(position);
            holder.image.setImageURI(OtherUtils.getFileUrl(image.getFilename()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(image);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            SimpleDraweeView image;

            Holder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.background_image);
            }
        }
    }
}
