/*
 * Inflates its layout and wraps the grid in MotionView, an adapter that also owns the grid's click
 * handling. Callers fill the grid through getMotionView().showMotionGridView. A tap sends that
 * item's id with the current room's id, then dismisses the dialog fragment if one was set and is
 * added. A tap does nothing when no room manager exists.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音房表情动作面板：网格列出动作，点一个即在房间里发出（room/motion），并关闭面板
 */
public class MotionPickerView extends LinearLayout {
    private MotionDialogFragment motionDialogFragment;
    private MotionView motionView;

    public MotionPickerView(Context context) {
        super(context);
        init(context);
    }

    public MotionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so creation from XML or from code gives the same view tree. The
     * grid with id motion_grid_view must be in the layout, because MotionView sets its adapter on
     * it right away.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.motion_picker_layout, this, true);
        motionView = new MotionView((GridView) findViewById(R.id.motion_grid_view));
    }

    /**
     * Optional; without it a motion is still sent, but nothing is dismissed.
     */
    public void setMotionDialogFragment(MotionDialogFragment motionDialogFragment) {
        this.motionDialogFragment = motionDialogFragment;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public MotionView getMotionView() {
        return motionView;
    }

    private void sendMotion(MotionList.MotionItem item) {
        // With no room manager there is no room id, so the tap is ignored and the panel stays
        // open.
        if (RoomController.getInstance().getRoomManager() == null) {
            return;
        }
        String url = ApiUtils.getApiRoomMotion("&id=" + RoomController.getInstance().getRoomManager().getRoomId()
                + "&motion_id=" + item.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies and network errors both go only to MySingleton's display helpers;
                // nothing else changes on success.
                MySingleton.showErrorCode(getContext(), response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // Zero retries, so each tap sends the motion once, with a 5 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
        // The panel closes right after the request is queued, before the reply arrives. isAdded
        // avoids dismissing a fragment that is not attached.
        if (motionDialogFragment != null && motionDialogFragment.isAdded()) {
            motionDialogFragment.dismiss();
        }
    }

    /**
     * 动作网格
     */
    public class MotionView extends BaseAdapter {
        private final GridView gridView;
        /**
         * Its own list: showMotionGridView copies entries in, so later changes to the caller's
         * list do not reach the grid.
         */
        private final List<MotionList.MotionItem> items = new ArrayList<>();

        MotionView(GridView gridView) {
            this.gridView = gridView;
            // The adapter registers itself on construction, so each MotionView is bound to exactly
            // one grid.
            gridView.setAdapter(this);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sendMotion(items.get(position));
                }
            });
        }

        public void showMotionGridView(List<MotionList.MotionItem> list) {
            items.clear();
            // A null list clears the grid instead of failing.
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MotionList.MotionItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but the child views are looked up again on every call,
            // with no holder cache.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.motion_item_layout, parent, false);
            }
            MotionList.MotionItem item = items.get(position);
            SimpleDraweeView cover = (SimpleDraweeView) convertView.findViewById(R.id.motion_item_cover);
            TextView name = (TextView) convertView.findViewById(R.id.motion_item_name);
            cover.setImageURI(Uri.parse(OtherUtils.getFileUrl(item.getCover())));
            name.setText(item.getName());
            return convertView;
        }
    }
}
