/*
 * Fills rows for a list of GiftBagItem entries, each showing a picture, a name and a count.
 * getView reuses a recycled row and its tagged ViewHolder when one is given, and otherwise
 * inflates the row layout passed to the constructor.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class BagGiftItemAdapter  extends ArrayAdapter<BagItemList.BagItem.Item.GiftBagItem> {
    private final int resourceId;
    /**
     * Overwritten on every getView call, so view and viewHolder only ever refer to the most
     * recently bound row.
     */
    private View view;

    private ViewHolder viewHolder;

    public BagGiftItemAdapter(Context context, int textViewResourceId,List<BagItemList.BagItem.Item.GiftBagItem> objects){
        super(context,textViewResourceId,objects);
        // Row layout inflated for each new row.
        resourceId=textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView != null) {
            view = convertView;
            // The holder was stored as the tag when this row was first inflated.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // Inflating with a null root means the row's own root layout parameters are not
            // applied; the list view assigns its own.
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(viewHolder);
        }
        // Binds only positions within the adapter's item count.
        if (position < getCount()) {
            BagItemList.BagItem.Item.GiftBagItem item = getItem(position);
            OtherUtils.displayImage(getContext(), item.getPic(), viewHolder.iv_pic);
            viewHolder.tv_name.setText(item.getName());
            // The count is shown after an " X " prefix, so 3 appears as " X 3".
            viewHolder.tv_number.setText(" X "+item.getNumber());
        }
        return view;
    }

    public class ViewHolder {
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_number;
    }
}
