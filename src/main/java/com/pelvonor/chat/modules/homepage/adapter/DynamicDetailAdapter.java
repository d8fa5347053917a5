/*
 * Shows a list of posts in a RecyclerView, each row with the author's avatar or a live-room badge,
 * the text, either one video or a photo grid, a like summary with up to three liker avatars, and
 * up to three comment previews. Every row reads from the one list held in mDatas. The host
 * replaces that list with setmDatas, appends to it with addAll, and shrinks it with clear or
 * removeData. Row listeners send Volley requests to like, comment or delete; on success each
 * changes the matching Dynamic in mDatas and notifies the adapter so the row binds again. The row
 * position captured at bind time ties each callback back to its entry.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SquareLayout;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.modules.dynamic.activity.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.activity.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicHomepagePhotoRecyclerViewAdapter;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicRecommentAdapter;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicDeletePopupWindow;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicLikeDialog;
import com.pelvonor.chat.modules.dynamic.dialog.DynamicRecommentDialog;
import com.pelvonor.chat.modules.homepage.HomePageDynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomePageDynamicDetailFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailAdapter extends RecyclerView.Adapter<DynamicDetailAdapter.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount and addAll work before any data arrives. setmDatas
     * stores the caller's list object itself, so later edits made here also change that caller's
     * list.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    private Context context;
    /**
     * The uid given by the host. The name links in comment previews compare against it: when the
     * context is a HomePageDynamicDetailActivity, a click on a name whose uid equals it does
     * nothing.
     */
    private int mUid;
    /**
     * Full-screen image viewer bound to the context at construction; displayDialogSinglePhoto
     * shows its single image through it.
     */
    private Transferee mTransferee;
    /**
     * Host fragment. It launches the detail screen for a result, and if it is a
     * HomePageDynamicDetailFragment it is told when the last post has been deleted.
     */
    private Fragment fragment;

    public DynamicDetailAdapter(Context context, int uid, Fragment fragment) {
        this.context = context;
        mUid = uid;
        this.fragment = fragment;
        mTransferee = Transferee.getDefault(context);
    }

    /**
     * Returns null only when mDatas was set to null; otherwise a position out of range throws from
     * List.get.
     */
    public Dynamic getItem(int position) {
        if (mDatas == null) return null;
        else return mDatas.get(position);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up here without
     * the adapter being notified.
     */
    public List<Dynamic> getmDatas() {
        return mDatas;
    }

    /**
     * Keeps the list by reference and redraws every row. Callers should pass a non-null list,
     * since getItemCount and addAll call methods on it directly.
     */
    public void setmDatas(List<Dynamic> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Appends only items not already present, as judged by List.contains and so by Dynamic's
     * equals. A duplicate inside datas is dropped after its first copy is added. Example: with 10
     * rows and a datas of 5 of which 2 already exist, 3 are added and rows 10 to 12 are announced
     * as inserted.
     */
    public void addAll(List<Dynamic> datas) {
        int oldSize = mDatas.size();
        for (Dynamic item : datas) {
            if (!mDatas.contains(item)) mDatas.add(item);
        }
        // The size can only grow here, so Math.abs just yields the count of added rows. When
        // nothing new was added, no notification is sent.
        if (oldSize != mDatas.size()) notifyItemRangeInserted(oldSize, Math.abs(mDatas.size() - oldSize));
    }

    /**
     * Empties the same list object in place, so a caller holding it from getmDatas also sees it
     * empty.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes one row in place. A position past the end leaves the list unchanged.
     */
    public void removeData(int position) {
        if (mDatas != null) {
            if (mDatas.size() > position) {
                mDatas.remove(position);
            }
        }
        // Tells the view that one row left at position so it can animate the removal.
        notifyItemRangeRemoved(position, 1);
        // The rows below move up one place. Binding them again gives their listeners the new
        // position.
        if (mDatas != null && mDatas.size() > position) {
            notifyItemRangeChanged(position, mDatas.size() - position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row inflates the same layout with no view types, so each bind has to reset every
        // view that an earlier post may have changed.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_list_item, viewGroup, false));
    }

    /**
     * Binds every part of a row from the Dynamic at position. Listeners capture row and position
     * as they stand at this bind. Callbacks that run later look the entry up again by that
     * position, so after a removal the rows must be rebound before their listeners point at the
     * right entries again.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Dynamic row = mDatas.get(position);
        // The first row has no top padding; every other row gets 30 dp of space above it.
        holder.mDynamicLayout.setPadding(0, position == 0 ? 0 : OtherUtils.dpToPx(30), 0, 0);
        final String room_id = row.getCreated_by_user().getIn_room();
        final String is_live = row.getCreated_by_user().getIs_live();

        // Room ids are numeric strings. An empty id or "0" means the author is in no room, so the
        // plain avatar shows. A non-numeric id makes Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mDynamicAvatar.setVisibility(View.VISIBLE);
            holder.mDynamicAvatar.setImageURI(OtherUtils.getFileUrl(row.getCreated_by_user().getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
        } else {
            // Otherwise the avatar moves into the live layout. Its label uses the living string
            // when is_live is a non-zero number, and the in-room string when is_live is empty or
            // "0".
            holder.mDynamicAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mDynamicLivingAvatar.setImageURI(OtherUtils.getFileUrl(row.getCreated_by_user().getAvatar()));
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
        }
        holder.mDynamicNickname.setText(row.getCreated_by_user().getNickname());
        holder.mDynamicTime.setText(row.getCreated_at_text());
        holder.mDynamicContent.setText(row.getContent());
        // The text view hides when the content is null or empty; TextUtils.isEmpty treats both
        // alike.
        holder.mDynamicContent.setVisibility(TextUtils.isEmpty(row.getContent()) ? View.GONE : View.VISIBLE);
        holder.mDynamicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen answers DynamicListFragment with "pos" when it deletes the post.
                fragment.startActivityForResult(new Intent(context, DynamicDetailActivity.class).putExtra("id", row.getId()).putExtra("pos", position), DynamicActivity.REQUEST_CODE_DETAIL);
            }
        });
        // A post with a video shows only its first video and hides the photo grid. getVideo_list
        // must not return null here, or this line throws.
        holder.mDynamicVideoLayout.setVisibility(row.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);

        holder.mDynamicAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on your own avatar does nothing; the profile screen opens only for other
                // users.
                if (PreferenceManager.getInstance().getUserId() != row.getCreated_by_user().getUid()) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", row.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }
        });
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // Your own live badge opens your own voice room without an id; anyone else's
                    // badge joins the room id read at bind time.
                    if (PreferenceManager.getInstance().getUserId() == row.getCreated_by_user().getUid()) {
                        RoomController.getInstance().startVoiceRoom(context);
                    } else {
                        RoomController.getInstance().startVoiceRoom(context, room_id);
                    }
                }
            }
        });

        if (row.getVideo_list().size() > 0) {
            Dynamic.Video video = row.getVideo_list().get(0);
            final String url = video.getUrl();
            final String cover = video.getCover();
            // The length string is parsed as an int of milliseconds and divided by 1000 to give
            // whole seconds for getTimeStr2. Example: "65400" becomes 65 seconds. A length of 0 or
            // less shows "00:00".
            int length = Integer.valueOf(video.getLength());//毫秒单位

            holder.mDynamicVideoLength.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            OtherUtils.displayImage(context, cover, holder.mDynamicVideoCover);
            holder.mDynamicVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the cover view, the cover url and the video url read at this bind,
                    // not any later state of the row.
                    playVideo(context, holder.mDynamicVideoCover, cover, url);
                }
            });
            holder.mPhotoLayout.setVisibility(View.GONE);
        } else {
            holder.mPhotoLayout.setVisibility(View.VISIBLE);
            // The column count follows the photo count: 1 photo gives one column, 2 or 4 give two
            // (four photos make a 2 by 2 grid), and any other count, including 0 and 3, gives
            // three.
            if (row.getPhoto_list().size() == 1) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                // A new layout manager and photo adapter are made on every bind, so a recycled row
                // never keeps the previous post's photos.
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            } else if (row.getPhoto_list().size() == 2 || row.getPhoto_list().size() == 4) {//布局两列
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            } else {//布局三列
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.mRecyclerView.setLayoutManager(gridLayoutManager);
                holder.mRecyclerView.setAdapter(new DynamicHomepagePhotoRecyclerViewAdapter(context, row.getPhoto_list(), holder.mRecyclerView));
            }
        }

        holder.mDynamicLike.setVisibility(row.getLikes().size() > 0 ? View.VISIBLE : View.GONE);
        // Builds the liker names. The first nine are each followed by a comma, the tenth is
        // appended with none, and the loop then stops. Example: 3 likes give "A,B,C," and 12 likes
        // give ten names ending in the tenth. The string and like_count fill the
        // homepage_dynamic_like format.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < row.getLikes().size(); i++) {
            if (i < 9) {
                stringBuffer.append(row.getLikes().get(i).getNickname() + ",");
            } else if (i == 9) {
                stringBuffer.append(row.getLikes().get(i).getNickname());
                break;
            }
        }
        if (row.getLikes().size() > 0) {
            holder.mDynamicLike.setText(String.format(context.getResources().getString(R.string.homepage_dynamic_like), stringBuffer, row.getLike_count()));
        }
        holder.mDynamicLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DynamicLikeDialog(context, row.getId()).show();
            }
        });

        // The no-likes text shows only when there are no likes and also works as a like button.
        // All three avatar slots are hidden first, so a recycled row shows only as many as this
        // post has.
        holder.mTvNoFav.setVisibility(row.getLikes().size() > 0 ? View.GONE : View.VISIBLE);
        holder.mSimpleDraweeView1.setVisibility(View.GONE);
        holder.mSimpleDraweeView2.setVisibility(View.GONE);
        holder.mSimpleDraweeView3.setVisibility(View.GONE);
        if (row.getLikes().size() > 0) {
            // Only indices 0 to 2 fill a slot; later likers fall through. Each click looks up its
            // liker in row by a fixed index at click time and opens that profile.
            for (int i = 0; i < row.getLikes().size(); i++) {
                if (i == 0) {
                    holder.mSimpleDraweeView1.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView1.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", row.getLikes().get(0).getUid());
                            context.startActivity(intent);
                        }
                    });
                } else if (i == 1) {
                    holder.mSimpleDraweeView2.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView2.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", row.getLikes().get(1).getUid());
                            context.startActivity(intent);
                        }
                    });
                } else if (i == 2) {
                    holder.mSimpleDraweeView3.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView3.setImageURI(OtherUtils.getFileUrl(row.getLikes().get(i).getAvatar()));
                    holder.mSimpleDraweeView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", row.getLikes().get(2).getUid());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // The slots follow comment_count, not the size of comment_list. Example: a count of 2
        // shows slots 1 and 2; a count of 5 shows all three slots and the more link.
        holder.mDynamicRecomment_1.setVisibility(row.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        holder.mDynamicRecomment_2.setVisibility(row.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        holder.mDynamicRecomment_3.setVisibility(row.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        holder.mDynamicRecommentMore.setVisibility(row.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        if (row.getComment_count() > 0) {
            int i = 0;
            // ++i runs before the check, so i is 1, 2 and 3 for the first three comments and the
            // fourth ends the loop.
            for (final Comment comment : row.getComment_list()) {
                if (++i > 3) break;
                switch (i) {
                    case 1:
                        setCommentContent(position, holder.mDynamicRecomment_1, row, comment);
                        break;
                    case 2:
                        setCommentContent(position, holder.mDynamicRecomment_2, row, comment);
                        break;
                    case 3:
                        setCommentContent(position, holder.mDynamicRecomment_3, row, comment);
                        break;
                }
            }
        }
        holder.mTvCommentCount.setVisibility(View.GONE);
        if (row.getComment_count() > 0) {
            holder.mTvCommentCount.setVisibility(View.VISIBLE);
            holder.mTvCommentCount.setText(String.format(context.getResources().getString(R.string.homepage_dynamic_recomment_title), row.getComment_count()));
        }

        // A positive like_at picks the highlighted icon; zero or less picks the normal one.
        holder.mDynamicFav.setImageResource(row.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal_old);
        // The icon and the no-likes text both call setLike with the same id and position. The new
        // like state comes from the server reply, not from a local toggle.
        holder.mDynamicFav.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                setLike(String.valueOf(row.getId()), position);
            }
        });
        holder.mTvNoFav.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                setLike(String.valueOf(row.getId()), position);
            }
        });

        holder.mDynamicMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply to the post itself passes null as the reply uid, so sendComment adds no
                // to_uid.
                showInputDialog(position, String.valueOf(row.getId()), context.getResources().getString(R.string.dynamic_reply), null);
            }
        });
        holder.mDynamicRecommentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment dialog with the author's nickname, the author's uid and
                // the post id.
                new DynamicRecommentDialog(context, row.getCreated_by_user().getNickname(), row.getCreated_by_user().getUid(), row.getId()).show();
            }
        });
        holder.mDynamicMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu comes from a shared getInstance, and one entry is added on each click
                // just before show.
                PopMenuView instance = PopMenuView.getInstance();
                // The author gets a delete entry and everyone else gets a report entry. Both read
                // the post through getItem at click time, using the position from this bind.
                if (PreferenceManager.getInstance().getUserId() == getItem(position).getCreated_by_user().getUid()) {
                    instance.addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading popup stays up until the reply or the error callback
                            // hides it.
                            PopLoading.getInstance().setText("正在删除").show(context);
                            String url = ApiUtils.getApiDynamicDelete("&id=" + getItem(position).getId());
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // Success requires status to equal "ok" exactly. Otherwise
                                        // an err_msg, when present, is shown as a toast; a reply
                                        // with neither field shows nothing.
                                        if (response.has("status") && response.getString("status").equals("ok")) {
                                            // The row leaves the list whatever the host. When the
                                            // last post is removed, a HomePageDynamicDetailFragment
                                            // host is told through emptyDynamic.
                                            mDatas.remove(position);
                                            notifyDataSetChanged();
                                            if (mDatas.isEmpty() && fragment instanceof HomePageDynamicDetailFragment) {
                                                ((HomePageDynamicDetailFragment) fragment).emptyDynamic();
                                            }
                                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                                        } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure only closes the loading popup; no toast is
                                    // shown.
                                    PopLoading.getInstance().hide(context);
                                }
                            });
                            // Timeout is 5000 ms with backoff 1.0, so the timeout doubles each
                            // retry: 5, 10, 20, 40 s. With three retries the request can go out up
                            // to four times.
                            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                        }
                    });
                } else {
                    instance.addMenu("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports with the type "dynamic", the post id and the author's uid as
                            // a string.
                            ReportActivity.intentToReport(context, "dynamic", getItem(position).getId(), String.valueOf(getItem(position).getCreated_by_user().getUid()));
                        }
                    });
                }
                instance.show(context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Thin wrapper that passes the cover view, the cover url and the video url on to VideoPlayer
     * in that order.
     */
    private void playVideo(Context context, ImageView iv_cover, String imageUrl, String videoUrl) {
        VideoPlayer.playVideo(context, iv_cover, imageUrl, videoUrl);
    }

    /**
     * Shows url in the full-screen viewer, opened from imageView. A long press opens a menu whose
     * save entry writes the viewer's current bitmap to the gallery and toasts the result, and
     * whose cancel entry does nothing. The save step assumes the drawable shown is a
     * BitmapDrawable; any other type throws ClassCastException.
     */
    private void displayDialogSinglePhoto(final ImageView imageView, String url, int position) {
        TransferConfig config = TransferConfig.build()
                .bindImageView(imageView, url)
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int longClickPosition) {
                        PopMenuView.getInstance()
                                .addMenu("保存图片", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (OtherUtils.saveImageToGallery(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap())) {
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
        mTransferee.apply(config).show();
    }

    /**
     * Renders one comment preview into textView. The text is the author, the reply marker, the
     * target and two spaces before the content, or the author and two spaces before the content
     * when there is no target, built by MoonUtil.makeSpannableStringTags. Spans sit at character
     * offsets in that text. Example: author "Amy" and target "Bo" give an author span from 0 to 3
     * and a target span from 7 to 9, because the marker with its spaces is four characters.
     */
    private void setCommentContent(final int position, final TextView textView, final Dynamic row, final Comment comment) {
        if (comment.getTo_user() != null) {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname() + "  " + comment.getContent(), 0.4f, 0, true);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The end offset is the length of author, marker and target together, so the span
            // covers exactly the target's nickname.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Inside HomePageDynamicDetailActivity, a click on a name whose uid equals
                    // mUid does nothing; everywhere else it opens that user's profile.
                    if (context instanceof HomePageDynamicDetailActivity && mUid == comment.getCreated_by_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (context instanceof HomePageDynamicDetailActivity && mUid == comment.getTo_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getTo_user().getUid());
                    context.startActivity(intent);
                }
            }, (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname() + "  " + comment.getContent(), 0.4f, 0, true);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black70)), 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.black70));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (context instanceof HomePageDynamicDetailActivity && mUid == comment.getCreated_by_user().getUid())
                        return;
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    context.startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }

        // A tap on the comment starts a reply addressed to the comment's author. The hint names
        // that author, and the author's uid becomes to_uid.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(position, String.valueOf(row.getId()), String.format(context.getResources().getString(R.string.dynamic_reply_by), comment.getCreated_by_user().getNickname()), String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });

        // Long press offers delete only to the post's author or the comment's author. Returning
        // false for anyone else lets the long press go on to normal handling.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (row.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId() || comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                    DynamicDeletePopupWindow waterfallPopupWindow = new DynamicDeletePopupWindow();
                    waterfallPopupWindow.showPopUp(context, row.getId(), comment.getId(), textView, new DynamicDeletePopupWindow.onDeleteListener() {
                        @Override
                        public void onDeleteScuess() {
                            // On delete success the comment object is removed from the list of the
                            // entry at the bind-time position, the count drops by one, and every
                            // row binds again. Nothing changes if that comment list is null or
                            // empty.
                            if (mDatas != null && mDatas.get(position) != null && mDatas.get(position).getComment_list() != null && mDatas.get(position).getComment_list().size() != 0) {
                                mDatas.get(position).getComment_list().remove(comment);
                                mDatas.get(position).setComment_count(mDatas.get(position).getComment_count() - 1);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Empty text is dropped before any request is made; text of only whitespace is still sent.
     */
    private void showInputDialog(final int position, final String dynamic_id, String hint, final String dynamic_reply_id) {
        CustomInputTextDialog dialog = new CustomInputTextDialog(context);
        dialog.setHint(hint);
        dialog.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog dialog, CharSequence content) {
                String comment = content.toString();
                if (comment.isEmpty()) return;
                sendComment(position, dynamic_id, comment, dynamic_reply_id);
            }
        });
        dialog.show();
    }

    private void sendComment(final int position, String dynamic_id, String comment, String dynamic_reply_id) {
        // Only the comment text goes through DynamicRecommentAdapter.encodeParam; the ids are
        // appended raw. to_uid is added only for a non-empty reply uid. Example: post 42 replying
        // to uid 7 gives "&created_in=dynamic&created_in_id=42&content=...&to_uid=7".
        String query = "&created_in=dynamic&created_in_id=" + dynamic_id + "&content=" + DynamicRecommentAdapter.encodeParam(comment);
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) query += "&to_uid=" + dynamic_reply_id;
        String url = ApiUtils.getApiCommentCreate(query);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only when showErrorCode returns false is the reply treated as the new
                    // comment.
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        // The reply body is parsed as a Comment and inserted at index 0, so it
                        // fills the first preview slot, and the count rises by one. The entry is
                        // looked up by the bind-time position.
                        Comment row = JSON.parseObject(response.toString(), Comment.class);
                        mDatas.get(position).getComment_list().add(0, row);
                        mDatas.get(position).setComment_count(mDatas.get(position).getComment_count() + 1);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // With zero retries the request goes out only once and times out after 5 s, leading to the
        // failure toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setLike(String dynamic_id, final int position) {
        // The loading popup stays up until the reply or the error callback hides it.
        PopLoading.getInstance().setText("请稍候").show(context);
        String url = ApiUtils.getApiDynamicLike("&id=" + dynamic_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (!MySingleton.showErrorCode(context, response)) {
                        // The reply is parsed as a Dynamic, and only like_at, likes and like_count
                        // are copied onto the row; its other fields stay as they were.
                        // notifyItemChanged redraws just that row.
                        Dynamic row = JSON.parseObject(response.toString(), Dynamic.class);
                        getItem(position).setLike_at(row.getLike_at());
                        getItem(position).setLikes(row.getLikes());
                        getItem(position).setLike_count(row.getLike_count());
                        notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                ToastUtils.getInstance().showToast(context, "操作失败，请重试");
            }
        });
        // Same policy as delete: a 5 s first timeout, doubling on each of up to three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Looks up every view of dynamic_list_item once per holder, so that each bind only sets
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mDynamicLayout;
        private SimpleDraweeView mDynamicAvatar;
        private SimpleDraweeView mDynamicLivingAvatar;
        private TextView mDynamicNickname;
        private TextView mDynamicTime;
        private TextView mDynamicContent;
        private SquareLayout mDynamicVideoLayout;
        private ImageView mDynamicVideoCover;
        private TextView mDynamicVideoLength;
        private TextView mDynamicLike;
        private TextView mDynamicRecomment_1;
        private TextView mDynamicRecomment_2;
        private TextView mDynamicRecomment_3;
        private TextView mDynamicRecommentMore;
        private TextView mTvCommentCount;
        private ImageView mDynamicFav;
        private ImageView mDynamicMsg;
        private SimpleDraweeView mSimpleDraweeView1;
        private SimpleDraweeView mSimpleDraweeView2;
        private SimpleDraweeView mSimpleDraweeView3;
        private TextView mTvNoFav;
        private ImageView mDynamicMore;

        private RelativeLayout mPhotoLayout;
        private RecyclerView mRecyclerView;
        private ImageView mIvSingleBig;
        private SquareLayout mSquareLayout;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mDynamicLayout = itemView.findViewById(R.id.homepage_dynamic_item_layout);
            mDynamicAvatar = itemView.findViewById(R.id.homepage_dynamic_avatar);
            mDynamicLivingAvatar = itemView.findViewById(R.id.homepage_dynamic_avatar_living_avatar);
            mDynamicNickname = itemView.findViewById(R.id.homepage_dynamic_nickname);
            mDynamicTime = itemView.findViewById(R.id.homepage_dynamic_time);
            mDynamicMore = itemView.findViewById(R.id.homepage_dynamic_more);
            mDynamicContent = itemView.findViewById(R.id.homepage_dynamic_content);
            mDynamicVideoLayout = itemView.findViewById(R.id.homepage_dynamic_video_layout);
            mDynamicVideoCover = itemView.findViewById(R.id.homepage_dynamic_video_cover);
            mDynamicVideoLength = itemView.findViewById(R.id.homepage_dynamic_video_length);
            mDynamicLike = itemView.findViewById(R.id.homepage_dynamic_like);
            mDynamicRecomment_1 = itemView.findViewById(R.id.homepage_dynamic_comment_content_1);
            mDynamicRecomment_2 = itemView.findViewById(R.id.homepage_dynamic_comment_content_2);
            mDynamicRecomment_3 = itemView.findViewById(R.id.homepage_dynamic_comment_content_3);
            mDynamicRecommentMore = itemView.findViewById(R.id.homepage_dynamic_recomment_more);
            mDynamicFav = itemView.findViewById(R.id.homepage_dynamic_fav);
            mDynamicMsg = itemView.findViewById(R.id.homepage_dynamic_msg);
            mSimpleDraweeView1 = itemView.findViewById(R.id.homepage_dynamic_fav_avatar_1);
            mSimpleDraweeView2 = itemView.findViewById(R.id.homepage_dynamic_fav_avatar_2);
            mSimpleDraweeView3 = itemView.findViewById(R.id.homepage_dynamic_fav_avatar_3);
            mTvNoFav = itemView.findViewById(R.id.homepage_dynamic_text_no_fav);
            mTvCommentCount = itemView.findViewById(R.id.homepage_dynamic_recomment_count);

            mPhotoLayout = itemView.findViewById(R.id.homepage_dynamic_photo_layout);
            mRecyclerView = itemView.findViewById(R.id.homepage_dynamic_photo_point_display);
            mIvSingleBig = itemView.findViewById(R.id.homepage_dynamic_single_photo_point_display);
            mSquareLayout = itemView.findViewById(R.id.homepage_dynamic_single_photo_squarelayout);

            mLivingLayout = itemView.findViewById(R.id.homepage_dynamic_avatar_is_living);
            mLivingText = itemView.findViewById(R.id.homepage_dynamic_avatar_living_text);
        }
    }
}
