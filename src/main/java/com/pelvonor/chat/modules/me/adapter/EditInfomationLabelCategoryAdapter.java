/*
 * Shows the tag catalogue of EditInformationLabelDialog. The outer adapter makes one row per
 * category, and each row holds a nested TagAdapter in a four-column grid built from the category's
 * comma-separated list. Whether a tag looks selected is decided by matching its name against
 * mUserSelected, which addAll or setData hand in. Tapping a tag builds a Tag, passes it to the
 * selected-tag adapter's addTag, and reports the tag and that call's result to the dialog through
 * setNew. addAll also registers, once, a delete listener on that selected adapter, so removing a
 * tag there redraws the catalogue.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;
import com.pelvonor.chat.modules.me.widget.EditInformationLabelDialog;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag catalogue of the label dialog: one row per category, holding its tags. A tag the user
 * holds shows in its category colour; tapping a tag toggles it in the dialog's selected grid.
 */
public class EditInfomationLabelCategoryAdapter extends RecyclerView.Adapter<EditInfomationLabelCategoryAdapter.ViewHolder> {

    private final Context mContext;
    private final EditInformationLabelDialog mDialog;
    /**
     * Replaced by reference in addAll, not copied.
     */
    private List<Tag_system_data.TagSystemDataBean> mCategoryList = new ArrayList<>();
    private ArrayList<Tag> mUserSelected = new ArrayList<>();
    /**
     * Guards the delete listener so that calling addAll again does not register a second one.
     */
    private boolean mListening;

    public EditInfomationLabelCategoryAdapter(Context context, EditInformationLabelDialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    public void addAll(List<Tag_system_data.TagSystemDataBean> categories, ArrayList<Tag> userSelected) {
        // A null category list becomes empty, so getItemCount returns 0 instead of failing.
        mCategoryList = categories == null ? new ArrayList<Tag_system_data.TagSystemDataBean>() : categories;
        setData(userSelected);
        // The selected grid's delete button changes the same list; redraw when it does.
        EditInfomationLabelSelectedAdapter selected = getSelectedAdapter();
        if (!mListening && selected != null) {
            mListening = true;
            selected.addDelListener(new EditInfomationLabelSelectedAdapter.DelListener() {
                @Override
                public void delTag() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setData(ArrayList<Tag> userSelected) {
        mUserSelected = userSelected == null ? new ArrayList<Tag>() : userSelected;
        notifyDataSetChanged();
    }

    /**
     * Returns null while the dialog has no selected-tag view, and callers then do nothing. The
     * cast expects that view's adapter to be an EditInfomationLabelSelectedAdapter.
     */
    private EditInfomationLabelSelectedAdapter getSelectedAdapter() {
        RecyclerView view = mDialog.getSelectedTagView();
        return view == null ? null : (EditInfomationLabelSelectedAdapter) view.getAdapter();
    }

    /**
     * Matches on name only and ignores category, so a name that appears in two categories shows as
     * selected in both. Null tags and null names never match.
     */
    private boolean isSelected(String name) {
        for (Tag tag : mUserSelected) {
            if (tag != null && name != null && name.equals(tag.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.me_edit_information_label_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tag_system_data.TagSystemDataBean category = mCategoryList.get(position);
        holder.mTitle.setText(category.getName());
        // list holds the category's tag names joined by commas, the form the tags are saved in.
        List<String> names = new ArrayList<>();
        if (category.getList() != null) {
            // "travel, film,,books" gives travel, film and books: pieces are trimmed and empty
            // ones dropped.
            for (String name : category.getList().split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        // A fresh TagAdapter is made on every bind, so each outer notifyDataSetChanged redraws the
        // inner grids with the current selection.
        holder.mTags.setAdapter(new TagAdapter(category.getName(), names));
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        RecyclerView mTags;

        ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.me_edit_category_title);
            mTags = view.findViewById(R.id.me_edit_category_recycleview);
            // The layout manager is set once per holder, not per bind, because each RecyclerView
            // may only hold one.
            mTags.setLayoutManager(new GridLayoutManager(mContext, 4));
        }
    }

    /**
     * The tags of one category.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {
        private final String mCategory;
        private final List<String> mNames;

        TagAdapter(String category, List<String> names) {
            mCategory = category;
            mNames = names;
        }

        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(mContext).inflate(R.layout.me_edit_information_label_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TagHolder holder, int position) {
            final String name = mNames.get(position);
            holder.mText.setText(name);
            // A selected tag takes its category's background from ImageRes.getTagBgColor. Every
            // other tag gets the unselected drawable, which also resets recycled cells.
            holder.mText.setBackgroundResource(isSelected(name)
                    ? ImageRes.getTagBgColor(mCategory) : R.drawable.me_edit_information_label_unselected);
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditInfomationLabelSelectedAdapter selected = getSelectedAdapter();
                    // Taps do nothing until the dialog's selected-tag view exists.
                    if (selected == null) {
                        return;
                    }
                    // A new Tag is built from this cell's category and name on each tap.
                    Tag tag = new Tag();
                    tag.setCategory(mCategory);
                    tag.setName(name);
                    mDialog.setNew(tag, selected.addTag(tag));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNames.size();
        }

        class TagHolder extends RecyclerView.ViewHolder {
            TextView mText;

            TagHolder(View view) {
                super(view);
                mText = view.findViewById(R.id.me_edit_category_tag);
            }
        }
    }
}
