/*
 * Drives a grid of picked photos followed by one trailing add cell, with at most nine cells in
 * all. New photos come back from the picker opened by pickPhotos through the listener that
 * IWorkOrderQA supplies, and the host then hands them to addImageItems. Tapping a photo opens
 * PhotoViewerActivity on the whole list, and long-pressing one offers to delete it.
 * setIWorkOrderQA must be called before any cell is tapped, because the click and delete paths
 * call getIsSending on it. While it reports sending, adding and deleting do nothing.
 */
package com.pelvonor.chat.modules.workorder.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.workorder.IWorkOrderQA;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAddPhotoListAdapter extends BaseAdapter {
    /**
     * Photos in the order they were added. getImageItems returns this same list, not a copy.
     */
    private List<ImageItem> imageItems = new ArrayList<>();
    private Activity context;
    /**
     * Side of a square cell in pixels: the screen width minus 10dp on each side, split into three
     * columns. For example, on a 1080px screen where dpToPx(10) gives 30, this is (1080 - 30 - 30)
     * / 3 = 340.
     */
    private int size;
    private IWorkOrderQA mIWorkOrderQA;

    public WorkOrderAddPhotoListAdapter(Activity context) {
        this.context = context;
        this.size = (OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(10) - OtherUtils.dpToPx(10)) / 3;
    }

    public void setIWorkOrderQA(IWorkOrderQA mIWorkOrderQA) {
        this.mIWorkOrderQA = mIWorkOrderQA;
    }

    /**
     * Appends without trimming or deduplication. The total stays within nine only because
     * pickPhotos asks the picker for no more than the free slots.
     */
    public void addImageItems(List<ImageItem> imageItems) {
        this.imageItems.addAll(imageItems);
        notifyDataSetChanged();
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    @Override
    public int getCount() {
        // Below nine photos, one extra position is the add cell, so 4 photos give 5 cells. At nine
        // or more photos the count stays 9, so the add cell disappears and only the first nine
        // photos show.
        if (imageItems.size() >= 9) {
            return 9;
        } else {
            return imageItems.size() + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        // Cells read imageItems by position directly, so no item object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        WorkOrderAddPhotoListAdapter.ViewHolder viewHolder = null;
        // The ViewHolder constructor stores itself as the view's tag, which is how a recycled view
        // gets its holder back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
            viewHolder = new WorkOrderAddPhotoListAdapter.ViewHolder(view);
        } else {
            viewHolder = (WorkOrderAddPhotoListAdapter.ViewHolder) view.getTag();
        }
        // The position right after the last photo is the add cell.
        if (i == imageItems.size()) {
            OtherUtils.displayDrawable(context, viewHolder.imageview_photo, R.drawable.tianjiazhaopian);
            viewHolder.imageview_photo.setBackgroundResource(R.color.work_order_add_photo_bg);
            viewHolder.imageview_photo.setPadding(
                    OtherUtils.dpToPx(30), OtherUtils.dpToPx(30),
                    OtherUtils.dpToPx(30), OtherUtils.dpToPx(30));
            if (i == 9) {
                viewHolder.imageview_photo.setVisibility(View.GONE);
            }

            // Tapping the add cell is ignored while the host is sending, so no picker opens
            // mid-send.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIWorkOrderQA.getIsSending())
                        return;
                    pickPhotos();
                }
            });
            // A recycled photo cell must not keep its delete long-click on the add cell
            view.setOnLongClickListener(null);
        } else {
            // A recycled add cell can come back as a photo cell, so its icon background, 30dp
            // padding and possible hidden state are undone here.
            viewHolder.imageview_photo.setBackground(null);
            viewHolder.imageview_photo.setPadding(0, 0, 0, 0);

            viewHolder.imageview_photo.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, "file://" + imageItems.get(i).path, viewHolder.imageview_photo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The viewer gets the tapped index as "id" and every photo's URI in order, so
                    // it opens on this photo and can page through the rest.
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    intent.putExtra("id", i);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    ArrayList<String> flist = new ArrayList<String>();
                    for (int m = 0; m < imageItems.size(); m++) {
                        flist.add("file://" + imageItems.get(m).path);
                    }
                    intent.putStringArrayListExtra("photo_list", flist);
                    context.startActivity(intent);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletes by the position captured at bind time. After a removal,
                    // notifyDataSetChanged re-binds the cells, so the captured positions match the
                    // list again.
                    showDelete(i);
                    return true;
                }
            });
        }
        return view;
    }

    /**
     * Pops a single-entry menu. Choosing it removes the photo at index i, lets the host react
     * through updateImages, and redraws the grid. The removal is skipped while sending.
     */
    private void showDelete(final int i) {
        final PopMenuView popMenuView = PopMenuView.getInstance().addMenu("删除照片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIWorkOrderQA.getIsSending())
                    return;
                imageItems.remove(i);
                mIWorkOrderQA.updateImages();
                notifyDataSetChanged();
            }
        });
        popMenuView.show(context);
    }

    /**
     * Caches the photo view, hides the separate add overlay, and makes the photo view a
     * size-by-size square. The cast requires the photo view's parent in gridview_item_photo to be
     * a RelativeLayout.
     */
    public class ViewHolder {
        ImageView imageview_photo;
        ImageView mImageViewPhotoAdd;

        public ViewHolder(View view) {
            imageview_photo = view.findViewById(R.id.imageView_photo);
            mImageViewPhotoAdd = view.findViewById(R.id.imageView_photo_add);
            mImageViewPhotoAdd.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageview_photo.getLayoutParams();
            params.width = size;
            params.height = size;
            imageview_photo.setLayoutParams(params);
            view.setTag(this);
        }
    }

    /**
     * Requests only the free slots, so with 3 photos the picker may return up to 6. Results go to
     * the host's listener, not back here.
     */
    private void pickPhotos() {
        AppHelper.pickPhotos(context, 9 - imageItems.size(), true, false, mIWorkOrderQA.getListener());
    }
}
