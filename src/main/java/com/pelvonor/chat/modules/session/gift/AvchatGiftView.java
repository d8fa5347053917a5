/*
 * Fetches the gift list over HTTP the first time showGifts runs and caches it; later calls rebuild
 * from the cache without a request. Each page is its own RecyclerView in a four-column grid, built
 * in build and handed to the ViewPager by PagesAdapter. The selection is one index into the whole
 * list, shared by every page adapter. A tap therefore redraws both the tapped page and the page
 * that held the old selection.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The gift grid of the call and chat gift panel: pages of eight gifts in a ViewPager with page
 * dots. Selecting a gift resets the panel's number strip and intro.
 */
public class AvchatGiftView {

    /**
     * Also maps a list index to its page: index 11 lies on page 11 / 8 = 1, the second page.
     */
    private static final int GIFT_PER_PAGE = 8;

    private final Context context;
    private final ViewPager viewPager;
    private final LinearLayout pageNumberLayout;
    private final GiftPopwindow giftPopwindow;
    /**
     * Filled only by a successful response. It stays empty on error, so each later showGifts call
     * sends the request again.
     */
    private final List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private final List<RecyclerView> pages = new ArrayList<>();
    /**
     * An index into giftItemList, not into a page. It starts at the first gift, and
     * getSelectedGift returns null while it is past the end, e.g. before the list has loaded.
     */
    private int selected = 0;

    public AvchatGiftView(Context context, ViewPager viewPager, LinearLayout pageNumberLayout, GiftPopwindow giftPopwindow) {
        this.context = context;
        this.viewPager = viewPager;
        this.pageNumberLayout = pageNumberLayout;
        this.giftPopwindow = giftPopwindow;
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageDots(position);
            }
        });
    }

    /**
     * Loads the gift list once, then shows it.
     */
    public void showGifts() {
        if (!giftItemList.isEmpty()) {
            build();
            return;
        }
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&created_in=" + CreateInType.AVCHAT.getValue());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response that fails to parse or has no gift_list leaves the cache empty
                    // and the pages untouched. Parse exceptions are only printed.
                    GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                    if (giftList != null && giftList.getGift_list() != null) {
                        giftItemList.clear();
                        giftItemList.addAll(giftList.getGift_list());
                        build();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped silently; because the cache stays empty, the next showGifts call
            // tries again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5 s timeout with up to three retries, using Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void build() {
        // The old RecyclerViews are discarded. PagesAdapter's POSITION_NONE makes the ViewPager
        // drop the pages it still shows and ask for the new ones.
        pages.clear();
        // Rounds up so a partial last page counts: 19 gifts give ceil(19 / 8.0) = 3 pages, the
        // last holding 3. An empty list gives 0 pages.
        int pageCount = (int) Math.ceil((double) giftItemList.size() / GIFT_PER_PAGE);
        for (int i = 0; i < pageCount; i++) {
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            // Each page adapter stores only its start offset and reads giftItemList directly, so
            // page i shows indices i * 8 through i * 8 + 7.
            recyclerView.setAdapter(new GiftPageAdapter(i * GIFT_PER_PAGE));
            pages.add(recyclerView);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // Jumps without animation to the page that holds the current selection; e.g. selected 11
        // opens page 1.
        viewPager.setCurrentItem(selected / GIFT_PER_PAGE, false);
        showPageDots(selected / GIFT_PER_PAGE);
        onSelected();
    }

    private void showPageDots(int current) {
        pageNumberLayout.removeAllViews();
        if (pages.size() <= 1) {
            return;
        }
        // Dots are 6 dp squares with 3 dp margins on each side, so neighbouring dots sit 6 dp
        // apart.
        int size = ScreenUtil.dip2px(6);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(i == current ? R.drawable.avchat_gift_dot_selected : R.drawable.avchat_gift_dot);
            pageNumberLayout.addView(dot, params);
        }
    }

    private void onSelected() {
        GiftList.GiftItem gift = getSelectedGift();
        // There is nothing to push while the list is empty or the index is out of range.
        if (gift == null) {
            return;
        }
        giftPopwindow.setGiftViewReset(gift.getSend_number());
        giftPopwindow.setGiftIntro(TextUtils.isEmpty(gift.getIntro()) ? "" : gift.getIntro());
    }

    public GiftList.GiftItem getSelectedGift() {
        return selected < giftItemList.size() ? giftItemList.get(selected) : null;
    }

    /**
     * The selected gift's id, or "-1" when none is selected.
     */
    public String getSelectedGiftId() {
        GiftList.GiftItem gift = getSelectedGift();
        return gift != null && gift.getId() != null ? gift.getId() : "-1";
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView page = pages.get(position);
            // The same RecyclerView objects are reused across instantiate calls. One that is still
            // attached to a container is detached before it is added again.
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so notifyDataSetChanged in build replaces all pages
            // instead of keeping stale views.
            return POSITION_NONE;
        }
    }

    private class GiftPageAdapter extends RecyclerView.Adapter<GiftPageAdapter.Holder> {
        private final int startIndex;

        GiftPageAdapter(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.avchat_gift_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Maps the cell to the whole list: cell 2 on the page starting at 8 is gift 10.
            final int realPos = startIndex + position;
            GiftList.GiftItem gift = giftItemList.get(realPos);
            holder.image.setImageURI(OtherUtils.getFileUrl(gift.getFilename()));
            holder.name.setText(gift.getName());
            holder.price.setText(gift.getPrice() + "金币");
            // Only the cell whose whole-list index equals selected shows the mark, so at most one
            // cell across all pages is marked.
            holder.selectedMark.setVisibility(realPos == selected ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old page is taken before selected changes. Moving from gift 3 (page 0)
                    // to gift 12 (page 1) must also redraw page 0 to clear its mark.
                    int oldPage = selected / GIFT_PER_PAGE;
                    selected = realPos;
                    notifyDataSetChanged();
                    if (oldPage != realPos / GIFT_PER_PAGE && oldPage < pages.size()) {
                        pages.get(oldPage).getAdapter().notifyDataSetChanged();
                    }
                    onSelected();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Full pages show 8 cells and the last page shows the remainder; e.g. 19 gifts with
            // start 16 give min(8, 3) = 3 cells.
            return Math.min(GIFT_PER_PAGE, giftItemList.size() - startIndex);
        }

        class Holder extends RecyclerView.ViewHolder {
            SimpleDraweeView image;
            TextView name;
            TextView price;
            ImageView selectedMark;

            Holder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.avchat_gift_image);
                name = (TextView) itemView.findViewById(R.id.avchat_gift_name);
                price = (TextView) itemView.findViewById(R.id.avchat_gift_price);
                selectedMark = (ImageView) itemView.findViewById(R.id.avchat_gift_selected);
            }
        }
    }
}
