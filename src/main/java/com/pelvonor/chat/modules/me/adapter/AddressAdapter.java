/*
 * Backs a RecyclerView list of address records, showing province, city and street on one line plus
 * phone, name and a badge for the default address. Callers fill it with clear and addAll, which
 * skips entries it already holds. A ClickListen must be registered with setmClickListen before the
 * user taps, because each row's edit and cancel buttons pass the bound row position to it.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.AddressData;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ItemHolder> {

    private Context context;
    /**
     * Created empty at declaration; clear and addAll change this list in place and never replace
     * it.
     */
    private List<AddressData.Data> mDatas = new ArrayList<>();
    private ClickListen mClickListen;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setmClickListen(ClickListen clickListen){
        this.mClickListen = clickListen;
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * An entry is added only when contains, using equals, finds no match, so duplicates already
     * held or repeated inside newData keep just their first copy. Example: 3 rows held and newData
     * has 4 with 1 already present, so positions 3 to 5 are reported as inserted. If nothing is
     * added, no notification is sent.
     */
    public void addAll(List<AddressData.Data> newData) {
        int startPosition = mDatas.size();
        for (AddressData.Data data: newData) {
            if ( ! mDatas.contains(data)) {
                mDatas.add(data);
            }
        }

        if (startPosition != mDatas.size()) {
            notifyItemRangeInserted(startPosition, Math.abs(mDatas.size() - startPosition));
        }
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException from the list rather than
     * returning null.
     */
    public AddressData.Data getItem(int position){
        return mDatas != null?mDatas.get(position):null;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        AddressData.Data data = mDatas.get(position);
        // Parts are joined with two spaces, for example "Province  City  Street 5".
        holder.tv_address.setText(data.getProvince() + "  " + data.getCity() + "  " + data.getAddress());
        holder.tv_phone.setText(data.getPhone());
        holder.tv_name.setText(data.getName());
        // Only the exact string "1" shows the badge; any other value hides it, which also resets a
        // recycled row that showed it before.
        if (data.getIs_default().equals("1")) {
            holder.tv_default.setVisibility(View.VISIBLE);
        } else {
            holder.tv_default.setVisibility(View.GONE);
        }

        // The listener gets the position captured when this row was bound, not one looked up at
        // click time.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListen.edit(position);
            }
        });

        holder.tv_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListen.cancel(position);
            }
        });

    }

    /**
     * Each TextView is found once when the row is inflated, so binding does not search the view
     * tree again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder{

        private TextView tv_default;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_address;
        private TextView tv_cancal;
        private TextView tv_edit;


        public ItemHolder(View itemView) {
            super(itemView);
            tv_default = (TextView) itemView.findViewById(R.id.tv_default);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_cancal = (TextView) itemView.findViewById(R.id.tv_cancal);
            tv_edit = (TextView) itemView.findViewById(R.id.tv_edit);
        }
    }

    public interface ClickListen{
        public void cancel(int position);
        public void edit(int position);
    }
}
