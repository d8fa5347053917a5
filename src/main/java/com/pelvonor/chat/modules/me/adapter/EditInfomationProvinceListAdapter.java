/*
 * Lists provinces by name; the list comes from setData or from direct writes to the public data
 * field, and getItem gives the caller the Province at a position. Rows are inflated without a
 * parent, and no click handling is set here.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.Province;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class EditInfomationProvinceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context activity;
    public List<Province> data = new ArrayList<>();

    public EditInfomationProvinceListAdapter(Context activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list reference without notifying the adapter, so the caller has to call
     * notifyDataSetChanged afterwards for the change to show.
     */
    public void setData(List<Province> data) {
        this.data = data;
    }

    public Province getItem(int position) {

        if (data.get(position) != null) {
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.me_editinformation_locationlist_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((ViewHolder) holder).province_city.setText(getItem(i).getName());
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so nothing is bound.
        if (data == null || data.size() <= 0) {
            return 0;
        }
        return data.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView province_city;
        public ViewHolder(View itemView) {
            super(itemView);
            province_city = itemView.findViewById(R.id.province_city);
        }
    }
}
