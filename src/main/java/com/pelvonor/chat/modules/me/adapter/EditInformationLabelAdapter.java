/*
 * Displays a user's tags on the edit-information screen and colours each one by matching its
 * category against the first four titles of a string-array resource. Tapping any row opens an
 * EditInformationLabelDialog. When that dialog reports success, the returned tags go to the
 * activity's setLabel; this adapter does not refresh itself on that callback. The list passed to
 * the constructor is held as given, not copied.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.widget.EditInformationLabelDialog;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditInformationLabelAdapter extends RecyclerView.Adapter<EditInformationLabelAdapter.ViewHolder> {
    private ArrayList<Tag> labelList;
    private EditInformationActivity mLabelActivity;
    private List<String> titleList = new ArrayList<>();
    /**
     * Backgrounds are in the same order as the category titles: title 0 pairs with index 0, and so
     * on up to index 3.
     */
    private final int mTextBackageSelected[] = {
            R.drawable.me_edit_information_label_orange_selected,
            R.drawable.me_edit_information_label_green_selected,
            R.drawable.me_edit_information_label_blue_selected,
            R.drawable.me_edit_information_label_red_selected};

    public EditInformationLabelAdapter(ArrayList<Tag> labelList, EditInformationActivity mLabelActivity) {
        this.mLabelActivity = mLabelActivity;
        this.labelList = labelList;
        // Read once at construction; binding reads titles 0 to 3, so the array needs at least four
        // entries.
        titleList = Arrays.asList(mLabelActivity.getResources().getStringArray(R.array.me_edit_lable_title));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_edit_information_label_adapter, null, false);
        ViewHolder holder = new ViewHolder(view);
        // Set once per created holder rather than on each bind, because the listener does not
        // depend on the row position; every row opens the same dialog.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditInformationLabelDialog informationLabelDialog = new EditInformationLabelDialog(mLabelActivity, new EditInformationLabelDialog.UploadScuessListener() {
                    @Override
                    public void onScucess(ArrayList<Tag> mArrayList) {
                        mLabelActivity.setLabel(mArrayList);
                    }
                });
                informationLabelDialog.show();

            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(labelList.get(position).getName());

        // The category is checked against the titles in order. For example, a tag whose category
        // equals the third title gets the blue background at index 2, and an unmatched or null
        // category falls back to index 2 as well.
        if (titleList.get(0).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[0]);
        } else if (titleList.get(1).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[1]);
        } else if (titleList.get(2).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        } else if (titleList.get(3).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[3]);
        } else {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        }

    }

    @Override
    public int getItemCount() {
        return labelList.size();
    }

    /**
     * The id is the position itself, so it changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        /**
         * Holds the same view as the base class's itemView, which this field hides.
         */
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.me_edit_item_label_text);

        }
    }
}
