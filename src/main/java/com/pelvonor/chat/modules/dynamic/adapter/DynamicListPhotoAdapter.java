/*
 * Shows one post's photos in a RecyclerView and opens a full-screen viewer when a photo is tapped.
 * A single photo is laid out at wrap-content size, capped at 400dp wide, while several photos fill
 * square cells. Each image stays hidden until its loader reports completion, and taps are ignored
 * while it is hidden. A tap collects the URLs of all photos. If any filename looks like a GIF, it
 * opens PhotoViewerActivity; otherwise it opens the Transferee viewer, tied to the RecyclerView,
 * with a long-press menu to save the image. data is null until setData is called, and getItemCount
 * reports 0 in that case.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SquareLayout;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class DynamicListPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Stored as passed to setData. The click handler reads it when a tap happens, not when the row
     * was bound.
     */
    private ArrayList<Photo> data;
    /**
     * Created once per adapter and reused for every tap that does not involve a GIF.
     */
    private Transferee transferee;
    /**
     * Handed to the Transferee config along with the image view id R.id.img.
     */
    private RecyclerView recyclerView;

    public DynamicListPhotoAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.transferee = Transferee.getDefault(context);
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    public void setData(ArrayList<Photo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 rows, so onBindViewHolder never runs before setData has
        // supplied photos.
        if(data == null || data.size() == 0){
            return 0;
        }
        return data.size();
    }

    public Photo getItem(int position){
        return data.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root does not take layout params from the
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_photo_item, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setPosition(position);

        // With exactly one photo, the square constraint is turned off and the image keeps its own
        // size, up to 400dp wide. Both branches set layout params and the max width, so each bind
        // fully determines the image's size on a recycled holder.
        if (getItemCount() == 1) {
            viewHolder.photo_list.setAvailable(false);
            viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewHolder.img.setMaxWidth(OtherUtils.dpToPx(400));
        } else {
            viewHolder.photo_list.setAvailable(true);
            viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewHolder.img.setMaxWidth(-1);
        }

        // Stays hidden until onLoadingComplete makes it visible. A failed or cancelled load leaves
        // it hidden, so that cell cannot open a viewer.
        viewHolder.img.setVisibility(View.GONE);

        String uri = OtherUtils.getFileUrl(getItem(position).getFilename());
        ImageLoader imageLoader = new ImageLoader.Builder().url(uri).loadImgListener(new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }).imgView(viewHolder.img).build();
        ImageLoaderUtil.getInstance().loadImage(context, imageLoader);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private SquareLayout photo_list;
        private ImageView img;

        /**
         * Index of the bound photo, set on each bind. It is used as the starting index for
         * whichever viewer opens.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);
            photo_list = (SquareLayout) view.findViewById(R.id.photo_list);
            img = (ImageView) view.findViewById(R.id.img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on a photo that has not finished loading.
                    if (img.getVisibility() == View.GONE){
                        return;
                    }

                    ArrayList<String> photo_list = new ArrayList<>();
                    boolean has_gif = false;
                    for (int i = 0; i < data.size(); i++) {
                        photo_list.add(OtherUtils.getFileUrl(data.get(i).getFilename()));
                        // A filename containing ".gif" or "gif_" marks the set as having a GIF. A
                        // single match anywhere sends the whole list to PhotoViewerActivity. For
                        // example, with three photos where only the second is "a.gif", tapping the
                        // first still opens PhotoViewerActivity at index 0.
                        if (data.get(i).getFilename().contains(".gif") || data.get(i).getFilename().contains("gif_")) {
                            has_gif = true;
                        }
                    }

                    if (has_gif) {
                        Intent intent = new Intent(context, PhotoViewerActivity.class);
                        // Passes the tapped index, the current user's id, the "dynamiclist" flag
                        // and every photo URL.
                        intent.putExtra("id", position);
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        intent.putExtra("flag", "dynamiclist");
                        intent.putStringArrayListExtra("photo_list", photo_list);

                        context.startActivity(intent);
                    } else {

                        // Shows a pie progress indicator and a numeric index, loads only the
                        // tapped image, and ties the viewer to recyclerView and R.id.img.
                        TransferConfig config = TransferConfig.build()
                            .setSourceImageList(photo_list)
                            .setProgressIndicator(new ProgressPieIndicator())
                            .setIndexIndicator(new NumberIndexIndicator())
                            .setJustLoadHitImage(true)
                            .setRecyclerView(recyclerView)
                            .setImageId(R.id.img)
                            .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                                @Override
                                public void onLongClick(final ImageView imageView, int pos) {
                                    // Long press opens a two-item menu: one entry saves the shown
                                    // image, and the other has an empty handler.
                                    PopMenuView.getInstance()
                                            .addMenu("保存图片", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Saving requires the viewer's drawable to be a
                                                    // BitmapDrawable. A missing or other drawable type
                                                    // reports a save failure.
                                                    if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                                                        ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                                        return;
                                                    }
                                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                    // The boolean result of the gallery save chooses
                                                    // between the success and failure toasts.
                                                    if (OtherUtils.saveImageToGallery(context, bitmap)) {
                                                        ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ));
                                                    } else {
                                                        ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                                    }
                                                }
                                            }).addMenu("取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show(context);
                                }
                            })
                            .create();

                        // Opens the viewer on the tapped thumbnail.
                        config.setNowThumbnailIndex(position);
                        transferee.apply(config).show();
                    }
                }
            });
        }
    }
}
