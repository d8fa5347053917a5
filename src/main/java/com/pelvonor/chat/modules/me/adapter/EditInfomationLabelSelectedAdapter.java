/*
 * Shows the tags currently chosen in the label dialog as chips, each with a cancel icon, and keeps
 * the dialog's selected count in step with the list. Tags enter through addTag, which toggles by
 * name, addAll, which swaps in a whole list, or addNewEditLabel, which wraps typed text as a
 * custom-category tag. Every change calls mDialog.setSelectCount with the new size and then a full
 * notifyDataSetChanged. Removing a chip through its cancel icon also notifies each registered
 * DelListener after the count is updated.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.widget.EditInformationLabelDialog;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class EditInfomationLabelSelectedAdapter extends RecyclerView.Adapter<EditInfomationLabelSelectedAdapter.ViewHolder> {

    private final Context mContext;
    private EditInformationLabelDialog mDialog;
    /**
     * Backing list for the rows; addAll assigns the caller's list itself and getData returns this
     * same list, so edits made outside change what is shown.
     */
    private ArrayList<Tag> mSelectedDataList = new ArrayList<>();
    /**
     * Listeners run after a chip is removed through its cancel icon; null entries are skipped when
     * they are called.
     */
    private ArrayList<DelListener> delListeners = new ArrayList<>();

    public void addDelListener(DelListener listener) {
        delListeners.add(listener);
    }

    public interface DelListener {
        void delTag();
    }

    public EditInfomationLabelSelectedAdapter(Context context, EditInformationLabelDialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public EditInfomationLabelSelectedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.me_edit_information_label_selected, parent, false));
    }

    @Override
    public int getItemCount() {
        return mSelectedDataList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry keeps the text and background the recycled holder last showed, but the
        // cancel listener is still attached below.
        if (mSelectedDataList.get(position) != null) {
            holder.mSelectedText.setText(mSelectedDataList.get(position).getName());

            holder.mSelectedText.setBackgroundResource(ImageRes.getTagBgColor(mSelectedDataList.get(position).getCategory()));
        }
        holder.mSelectedCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this holder was bound, then updates the
                // dialog count before the listeners run, so they see the new size.
                mSelectedDataList.remove(position);
                mDialog.setSelectCount(mSelectedDataList.size());
                notifyDataSetChanged();
                if (delListeners.size() > 0) {
                    for (DelListener d : delListeners) {
                        if (d != null) {
                            d.delTag();
                        }
                    }
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSelectedText;
        private ImageView mSelectedCancel;

        public ViewHolder(View view) {
            super(view);
            mSelectedText = view.findViewById(R.id.me_edit_selected_tv);
            mSelectedCancel = view.findViewById(R.id.me_edit_selected_img);
        }
    }

    /**
     * Toggles by name: a tag whose name is already in the list is removed and false is returned,
     * otherwise it is appended and true is returned. For example, with [A, B], addTag(B) leaves
     * [A] and returns false.
     */
    public boolean addTag(Tag tag) {
        boolean added = true;
        for (int i = 0; i < mSelectedDataList.size(); i++) {
            if (mSelectedDataList.get(i).getName().equals(tag.getName())) {
                mSelectedDataList.remove(i);
                added = false;
                break;
            }
        }
        if (added) {
            mSelectedDataList.add(tag);
        }
        mDialog.setSelectCount(mSelectedDataList.size());

        notifyDataSetChanged();
        return added;
    }

    public void addAll(ArrayList<Tag> tags) {
        mSelectedDataList = tags;
        mDialog.setSelectCount(mSelectedDataList.size());
        notifyDataSetChanged();
    }

    public ArrayList<Tag> getData() {
        return mSelectedDataList;
    }

    public void addNewEditLabel(EditInformationLabelDialog dialog, String tag) {
        // Adding stops at nine: with 9 tags selected the toast shows the count instead, even when
        // the typed name already exists and addTag would have removed it.
        if (getItemCount() < 9) {
            Tag mTag = new Tag();
            mTag.setCategory("自定义");
            mTag.setName(tag);
            // False means a tag with that name was already selected and addTag removed it; the
            // dialog receives the new Tag either way, together with this flag.
            boolean added = addTag(mTag);
            notifyDataSetChanged();
            dialog.setNew(mTag, added);
        } else {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.me_edit_label_select, getItemCount()));
        }
    }
}
