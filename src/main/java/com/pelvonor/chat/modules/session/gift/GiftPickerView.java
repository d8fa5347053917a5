/*
 * Renders the in-room gift panel. The current user picks a recipient and one of five item pages,
 * then sends gift requests through the shared Volley queue, and each reply updates the coin
 * balance, the wealth-level bar and the room's effects. The recipient lives in static fields that
 * show, updateUserInfo, the recipient strip callback and clear all write, so every instance sees
 * the last choice made. Views are bound when inflation finishes, and setRoomPresenter must then
 * supply the presenter and dialog fragment, because the pager, the effects, hiding and the picker
 * switches all go through them. The pages sit at fixed indexes (bag 0, egg 1, airdrop 2, box 3,
 * store gift 4), and the radio buttons, tab colouring and page listener all rely on that order.
 */
package com.pelvonor.chat.modules.session.gift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.Airdrop.AirdropFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.modules.session.gift.box.BoxFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One object acts as the click listener for the root, recharge, nickname and five tab views, and
 * as the checked-change listener for the send-to-all box, so onClick dispatches on the view id.
 */
public class GiftPickerView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Recipient id shared by all instances: -1 after clear, the room id when show gets uid 0,
     * otherwise the chosen user. The send methods read it when they build a request and again when
     * its reply arrives, so a change in between affects only the reply handling.
     */
    public static long to_uid = -1;
    public static String nick_name;
    public static String avator;
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();

    private Context context;
    private Activity activity;
    /**
     * Bound to the context's main looper, so the award-hide runnable that showMyAwardInfo posts
     * runs on the UI thread.
     */
    private Handler uiHandler;
    public static int selectednumber;
    /**
     * Its child fragment manager hosts the pager's fragments. When it is null, initViewPager still
     * creates the fragments but gives the pager no adapter.
     */
    private GiftPickerDialogFragment mDialogFragment;
    /**
     * Set by setRoomPresenter. Every delegate near the end of the class goes through its widgets
     * helper, so those calls fail with a NullPointerException before setRoomPresenter has run.
     */
    private ARoomPresenter roomPresenter;

    private RelativeLayout mGiftLayoutRoot;
    private TextView mGiftIntro;
    private TextView gift_end;
    private WrapContentViewPager mViewPager;
    private RadioButton mGift, mBag, mBox, mDirdrop, mEgg;
    private LinearLayout mSendeGiftLayout;
    private GiftUserAdapter mGiftUserAdapter;
    private RecyclerView mSendUserGiftList;
    private TextView mNewGiftTip;
    private CheckBox mSendAllBtn;
    private GiftFragment mGiftFragment;
    private BagFragment mBagFragment;
    private AirdropFragment mEntityFragment;
    private BoxFragment mBoxFragment;
    private EggFragment mEggFragment;
    private BlodTextView mMyAwardCoins;
    private TextView mMyAwardName;
    private TextView mMyAwardGiftName;
    private LinearLayout mMyAwardLayout;
    private TextView textView_money;
    private TextView textView_nickname;
    private LinearLayout linearLayout_recharge;
    private TextView textView_sendto;
    private TextView mUserLevelFrom, mUserLevelTo, mUserLevelPercent;
    private ProgressBar mUserLevelProgress;
    /**
     * Timestamp of the last balance that updateMycoins showed. It starts at 0 and only moves
     * forward, so an older reply cannot overwrite a newer balance.
     */
    private long updated_at_coin;
    /**
     * Built lazily by openGiftBag and set back to null whenever it is dismissed, so the next open
     * inflates its layout again.
     */
    private PopupWindow popupWindow_bag;
    private TextView mBagTitle;
    private View mOpen;
    private ListView mBagGiftList;
    /**
     * Makes show write the cached coin balance only on its first call. Nothing in this class
     * resets it.
     */
    private boolean loaded = false;

    /**
     * Undoes what showMyAwardInfo hid: it shows the recipient label and name again and hides the
     * award banner. It is posted 3000 ms after each award.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            textView_sendto.setVisibility(View.VISIBLE);
            textView_nickname.setVisibility(View.VISIBLE);
            mMyAwardLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Every constructor ends in init, which inflates the panel layout into this view.
     */
    public GiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Call this after inflation and before any tab or send action. It stores the presenter and
     * dialog fragment, then builds the pager, which needs the fragment's child manager. A repeat
     * call replaces both fields, but initViewPager returns early once the pager already has page
     * views.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter, GiftPickerDialogFragment mDialogFragment) {
        this.roomPresenter = roomPresenter;
        this.mDialogFragment = mDialogFragment;
        initViewPager();
    }

    /**
     * The Activity found here supplies resources for the tab colours and level text, is the target
     * of toasts and error dialogs, and is checked for isFinishing before the panel or popups are
     * shown or hidden.
     */
    private void init(Context context) {
        this.context = context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());
        // Inflating with this view as the parent is what lets the findViewById calls in
        // setupGiftView find the panel's children.
        LayoutInflater.from(context).inflate(R.layout.room_message_activity_gift_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * A uid of 0 means the room itself: the recipient becomes the room id, with the nickname and
     * avatar from the room state. For example, show(0, null, null) in room 88 sets to_uid to 88.
     * Any other uid is taken as given along with its name and avatar.
     */
    public void show(long uid, String nickname, String avator) {
        if (uid == 0) {
            GiftPickerView.to_uid = getRoomId();
            GiftPickerView.nick_name = getRoomStateInfo().getNickname();
            GiftPickerView.avator = getRoomStateInfo().getAvatar();
        } else {
            GiftPickerView.to_uid = uid;
            GiftPickerView.nick_name = nickname;
            GiftPickerView.avator = avator;
        }
        setVisibility(View.VISIBLE);
        textView_nickname.setText(GiftPickerView.nick_name);
        // Only the first show writes the cached balance. After that the balance text changes only
        // through network replies, updateUserInfo and the update methods below.
        if (!loaded) {
            loaded = true;
            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
        }
    }

    /**
     * Unlike show, a uid of 0 switches to the room only when the room is not a voice room, and the
     * id comes from RoomStateInfo.getId rather than the room manager's id. In a voice room the
     * previous static recipient is kept and only shown again. The balance text is always rewritten
     * from the cached user.
     */
    public void updateUserInfo(long uid, String nickname, String avator) {
        if (uid != 0) {
            GiftPickerView.to_uid = uid;
            GiftPickerView.nick_name = nickname;
            GiftPickerView.avator = avator;
        } else {
            if (!isVoice()) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                GiftPickerView.to_uid = roomStateInfo.getId();
                GiftPickerView.nick_name = roomStateInfo.getNickname();
                GiftPickerView.avator = roomStateInfo.getAvatar();
            }
        }
        textView_nickname.setText(GiftPickerView.nick_name);
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Shows a sliding award banner for 3 s in place of the recipient label. Eggs and boxes show
     * the item name and "X" plus the count, so a count of 5 gives "X5   ". Any other award shows
     * the coin amount through the room_gift_numb format string.
     */
    public void showMyAwardInfo(GiftModel giftModel) {
        if (giftModel == null) return;
        long coins = giftModel.getWin_coin();
        // The branch below tests the name, not the type, so an egg or box whose name is empty is
        // shown as a coin award.
        String giftName = giftModel.isEgg() || giftModel.isBox() ? giftModel.getGift_name() : "";
        boolean isEgg = giftModel.isEgg();
        boolean isBox = giftModel.isBox();
        // Removing the pending hide first means a second award within 3 s restarts the timer
        // instead of being hidden early by the first one.
        uiHandler.removeCallbacks(myawardRunnable);
        Animation slide_in_from_left_anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(slide_in_from_left_anim);
        slide_in_from_left_anim.start();
        mMyAwardLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(giftName)) {
            mMyAwardGiftName.setVisibility(View.GONE);
            mMyAwardCoins.setText(String.format(context.getResources().getString(R.string.room_gift_numb), coins));
        } else {
            mMyAwardGiftName.setVisibility(View.VISIBLE);
            mMyAwardGiftName.setText(giftName);
            mMyAwardCoins.setText("X" + giftModel.getGift_number() + "   ");
        }
        // The title picks the egg text, then box, then coin, so a model flagged as both egg and
        // box gets the egg title.
        mMyAwardName.setText(context.getResources().getString(isEgg ? R.string.get_egg_award : isBox ? R.string.get_box_award : R.string.get_coin_award));
        textView_sendto.setVisibility(View.INVISIBLE);
        textView_nickname.setVisibility(View.INVISIBLE);
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Binds every child view and listener, then starts the coin and level request. This runs
     * before setRoomPresenter, so nothing here may touch roomPresenter directly. The recipient
     * callback set below reaches it only when a user is tapped.
     */
    protected void setupGiftView() {
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);
        mGiftIntro = findViewById(R.id.gift_intro);
        gift_end = findViewById(R.id.gift_end);
        mGift = findViewById(R.id.gift_layout_radio_gift);
        mBag = findViewById(R.id.gift_layout_radio_bag);
        mBox = findViewById(R.id.gift_layout_radio_box);
        mDirdrop = findViewById(R.id.gift_layout_radio_entity);
        mEgg = findViewById(R.id.gift_layout_radio_egg);
        mSendAllBtn = findViewById(R.id.gift_layout_send_all);
        mUserLevelFrom = findViewById(R.id.gift_layout_level_from);
        mUserLevelTo = findViewById(R.id.gift_layout_level_to);
        mUserLevelPercent = findViewById(R.id.gift_layout_level_percent);
        mUserLevelProgress = findViewById(R.id.gift_layout_progressBar_level);
        mSendAllBtn.setOnCheckedChangeListener(this);
        mGift.setOnClickListener(this);
        mBag.setOnClickListener(this);
        mBox.setOnClickListener(this);
        mDirdrop.setOnClickListener(this);
        mEgg.setOnClickListener(this);
        mSendUserGiftList = findViewById(R.id.gift_layout_send_to_ry);
        mSendeGiftLayout = findViewById(R.id.gift_layout_send_to_ll);
        // The adapter holds the mic user list that showSendUserPopwin loads and that
        // isAllMicSelected, sendAllMicGift and onCheckedChanged read or change.
        mGiftUserAdapter = new GiftUserAdapter(context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSendUserGiftList.setLayoutManager(layoutManager);
        mSendUserGiftList.setAdapter(mGiftUserAdapter);
        mNewGiftTip = findViewById(R.id.new_gift_tip);
        mViewPager = findViewById(R.id.gift_gift_viewpager);
        textView_money = findViewById(R.id.textView_money);
        linearLayout_recharge = findViewById(R.id.linearlayout_recharge);
        mMyAwardCoins = findViewById(R.id.textView_my_award);
        mMyAwardName = findViewById(R.id.tv_award_name);
        mMyAwardGiftName = findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = findViewById(R.id.my_award_layout);
        textView_sendto = findViewById(R.id.textView_sendto);
        textView_nickname = findViewById(R.id.textView_nickname);
        linearLayout_recharge.setOnClickListener(this);
        textView_nickname.setOnClickListener(this);

        // Started on every bind, so the balance and wealth bar refresh whenever the panel is
        // built. The reply may arrive after show has already written the cached balance, and it
        // then overwrites it.
        initCoinsAndLevel();

        mGiftUserAdapter.setOnClickItemListener(new GiftUserAdapter.IOnClickItemListener() {
            @Override
            public void onUserSelected(final long uid, final String nickname, final String avatar) {
                GiftPickerView.to_uid = uid;
                GiftPickerView.nick_name = nickname;
                GiftPickerView.avator = avatar;
                getGiftPickerDialogFragment().setData(GiftPickerView.to_uid, GiftPickerView.nick_name, GiftPickerView.avator);

                Drawable nav_down = context.getResources().getDrawable(R.drawable.con_xialahui);
                // setCompoundDrawables draws nothing for a drawable with empty bounds, so the
                // intrinsic size has to be set first.
                nav_down.setBounds(0, 0, nav_down.getIntrinsicWidth(), nav_down.getIntrinsicHeight());
                textView_nickname.setCompoundDrawables(null, null, nav_down, null);
                textView_nickname.setText(nickname);
                mSendAllBtn.setChecked(false);
            }
        });
    }

    /**
     * Builds five fragments in the fixed page order that setSelectTextview and the select methods
     * assume, and opens on the store page. The fragment fields are filled even when no dialog
     * fragment is present, so the getters are non-null after this runs.
     */
    private void initViewPager() {
        // Skips setup when the pager already has page views, so repeat calls to setRoomPresenter
        // do not rebuild the fragments.
        if (mViewPager.getChildCount() != 0) {
            return;
        }

        final List<Fragment> fragments = new ArrayList<>();
        mBagFragment = new BagFragment();
        mEntityFragment = new AirdropFragment();
        mBoxFragment = new BoxFragment();
        mGiftFragment = new GiftFragment();
        mEggFragment = new EggFragment();
        fragments.add(mBagFragment);
        fragments.add(mEggFragment);
        fragments.add(mEntityFragment);
        fragments.add(mBoxFragment);
        fragments.add(mGiftFragment);

        // Without a dialog fragment there is no child fragment manager, so the adapter, the page
        // listener and the default page are all skipped.
        if (mDialogFragment != null) {
            // getItem returns the pre-built instances from the list, so the fragment fields that
            // the send methods and getters use are the fragments the pager shows.
            mViewPager.setAdapter(new FragmentStatePagerAdapter(mDialogFragment.getChildFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public void restoreState(Parcelable state, ClassLoader loader) {

                }
            });
            // A limit of 5 - 1 = 4 keeps the four pages next to the current one loaded, which with
            // five pages means every fragment stays in place while tabs are switched.
            mViewPager.setOffscreenPageLimit(fragments.size() - 1);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        mBag.setChecked(true);
                        setSelectTextview(0);
                        setGiftIntro("");
                        setGiftEnd("");
                        // Clearing the stored tip before refreshBagTip hides the dot once the bag
                        // page is viewed.
                        PreferenceManager.getInstance().setBagNewTip("");
                        refreshBagTip();
                    } else if (position == 1) {
                        mEgg.setChecked(true);
                        setSelectTextview(1);
                        setGiftEnd("");
                        refreshBagTip();
                    } else if (position == 2) {
                        mDirdrop.setChecked(true);
                        setSelectTextview(2);
                        setGiftEnd("");
                        refreshBagTip();
                    } else if (position == 3) {
                        mBox.setChecked(true);
                        setSelectTextview(3);
                        setGiftEnd("");
                        refreshBagTip();
                    } else if (position == 4) {
                        mGift.setChecked(true);
                        setSelectTextview(4);
                        refreshBagTip();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The pager starts at page 0, so moving to 4 fires onPageSelected(4), which checks the
            // gift tab and colours it.
            mViewPager.setCurrentItem(4);
        }
    }

    /**
     * Asks for coins, wealth level and progress, stores the coins on the shared user and writes
     * the balance straight to the text, bypassing updateMycoins ordering. The level texts show
     * level and level + 1. Progress is parsed as a double and truncated for the bar, so "37.8"
     * shows "37.8%" and a bar value of 37. Errors are ignored, so the views keep their layout
     * defaults.
     */
    private void initCoinsAndLevel() {
        String url = ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());
                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

                    mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level()));
                    mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level() + 1));

                    mUserLevelPercent.setText(user.getWealth_next_level_progress() + "%");
                    // Non-numeric progress throws NumberFormatException into the catch below,
                    // after the balance and level texts have already been set.
                    double progress = Double.parseDouble(user.getWealth_next_level_progress());
                    mUserLevelProgress.setProgress((int) progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {

            }
        });
        // This read-only request may be retried up to 3 times, from a 5000 ms timeout that a
        // backoff multiplier of 1 doubles each retry (5, 10, 20, 40 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the root view hides the panel through the widgets helper, but only while the
            // activity is not finishing.
            case R.id.giftLayoutRoot:
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            case R.id.linearlayout_recharge:
                // Opens the one-key recharge view, tagged with the room creation source.
                OnekeyRechargeView.getInstance().setTitle("充值金币").show(activity, CreateInType.ROOM.getValue()); //充值
                break;
            case R.id.textView_nickname:
                // The nickname toggles the recipient strip based on its current visibility.
                if (mSendeGiftLayout.getVisibility() == View.VISIBLE) {
                    hideSendUserPopwin();
                } else {
                    showSendUserPopwin();
                }
                break;
            case R.id.gift_layout_radio_gift:
                selectStore();
                break;
            case R.id.gift_layout_radio_bag:
                selectBag();
                break;
            case R.id.gift_layout_radio_box:
                selectBox();
                break;
            case R.id.gift_layout_radio_entity:
                selectEntity();
                break;
            case R.id.gift_layout_radio_egg:
                selectEgg();
                break;
        }
    }

    /**
     * Null, empty or whitespace-only text hides the intro instead of leaving a blank line. For
     * example, "  " trims to empty and hides it. Other text is shown as given, untrimmed.
     */
    public void setGiftIntro(String giftIntro) {
        if (giftIntro == null || giftIntro.trim().isEmpty()) {
            mGiftIntro.setVisibility(View.GONE);
        } else {
            mGiftIntro.setVisibility(View.VISIBLE);
            mGiftIntro.setText(giftIntro);
        }
    }

    /**
     * Same rule as setGiftIntro, applied to the end text.
     */
    public void setGiftEnd(String giftEnd) {
        if (giftEnd == null || giftEnd.trim().isEmpty()) {
            gift_end.setVisibility(View.GONE);
        } else {
            gift_end.setVisibility(View.VISIBLE);
            gift_end.setText(giftEnd);
        }
    }

    /**
     * Returns true only when send-to-all is checked and the strip holds more than one mic user, so
     * a checked box with a single mic user returns false. On the false path it also records the
     * current recipient in the adapter's send list, unless that recipient is the room or the
     * current user. Calling it therefore has a side effect even when only the answer is wanted.
     */
    public boolean isAllMicSelected() {
        if (mSendAllBtn.isChecked() && mGiftUserAdapter.getAllUserOnMicList() != null && mGiftUserAdapter.getAllUserOnMicList().size() > 1) {
            return true;
        } else {
            // 将当前选中的用户加入送礼用户列表
            if (to_uid != getRoomId() && to_uid != PreferenceManager.getInstance().getUserId()) {
                mGiftUserAdapter.addTalkUser(mGiftUserAdapter.addUser(avator, nick_name, to_uid));
            }
            return false;
        }
    }

    /**
     * 展示礼物
     */
    public void selectStore() {
        // Every select method moves the pager to its fixed index, refreshes the bag dot and tells
        // the dialog which picker to show. The dialog call is skipped while the activity is
        // finishing.
        updatePage(4);
        refreshBagTip();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(GiftPickerDialogFragment.SHOW_Gift_Picker_GIFT);
        }
    }

    /**
     * 展示宝箱
     */
    public void selectBox() {
        // Box is page 3 and uses the dialog's box picker constant.
        updatePage(3);
        refreshBagTip();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(GiftPickerDialogFragment.SHOW_Gift_Picker_BOX);
        }
    }

    /**
     * 展示空投
     */
    public void selectEntity() {
        // Airdrop is page 2 and uses the dialog's entity picker constant.
        updatePage(2);
        refreshBagTip();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(GiftPickerDialogFragment.SHOW_GIF_PICKER_ENTITY);
        }
    }

    /**
     * 展示神蛋
     */
    public void selectEgg() {
        // Egg is page 1 and uses the dialog's egg picker constant.
        updatePage(1);
        refreshBagTip();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(GiftPickerDialogFragment.SHOW_Gift_Picker_EGG);
        }
    }

    /**
     * 展示背包
     */
    public void selectBag() {
        updatePage(0);
        // This repeats the clearing done in onPageSelected because setCurrentItem does not fire
        // that callback when page 0 is already current, and the dot would otherwise stay visible.
        PreferenceManager.getInstance().setBagNewTip("");
        refreshBagTip();
        setGiftIntro("");
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(GiftPickerDialogFragment.SHOW_Gift_Picker_BAG);
        }
    }

    /**
     * Colours the tab first, then moves the pager. When the page actually changes, onPageSelected
     * colours the tabs again and also checks the radio button.
     */
    public void updatePage(int id) {
        setSelectTextview(id);
        mViewPager.setCurrentItem(id);
    }

    /**
     * i is the page index. Only the label for page i gets mainColor and the rest get white50, so
     * an index outside 0 to 4 greys every label.
     */
    private void setSelectTextview(int i) {
        mBag.setTextColor(activity.getResources().getColor(i == 0 ? R.color.mainColor : R.color.white50));
        mEgg.setTextColor(activity.getResources().getColor(i == 1 ? R.color.mainColor : R.color.white50));
        mDirdrop.setTextColor(activity.getResources().getColor(i == 2 ? R.color.mainColor : R.color.white50));
        mBox.setTextColor(activity.getResources().getColor(i == 3 ? R.color.mainColor : R.color.white50));
        mGift.setTextColor(activity.getResources().getColor(i == 4 ? R.color.mainColor : R.color.white50));
    }

    /**
     * These four getters return the fragments built by initViewPager and are null until
     * setRoomPresenter has run it.
     */
    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public BoxFragment getBoxFragment() {
        return mBoxFragment;
    }

    public AirdropFragment getEntityFragment() {
        return mEntityFragment;
    }

    public EggFragment getEggFragment() {
        return mEggFragment;
    }

    /**
     * Fills and shows the strip only when a base room helper exists. It loads the mic list's talk
     * users along with the current recipient, or just the recipient when there is no mic list.
     * Send-to-all appears only with more than one listed user: two mic users show it, one hides
     * it. The arrow switches to the up icon even without a helper, while the strip keeps its
     * hidden state.
     */
    private void showSendUserPopwin() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            mSendeGiftLayout.setVisibility(View.VISIBLE);
            if (RoomController.getInstance().getBaseRoomHelper().getMicList() != null) {
                mGiftUserAdapter.setData(RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user(), to_uid);
            } else {
                mGiftUserAdapter.setData(to_uid);
            }
            mSendAllBtn.setVisibility(mGiftUserAdapter.getAllUserOnMicList().size() > 1 ? View.VISIBLE : View.GONE);
            mGiftUserAdapter.notifyDataSetChanged();
        }

        Drawable nav_up = context.getResources().getDrawable(R.drawable.icon_shanglahui);
        nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
        textView_nickname.setCompoundDrawables(null, null, nav_up, null);
    }

    /**
     * Hides the strip and restores the down arrow. The send-to-all state is left unchanged.
     */
    public void hideSendUserPopwin() {
        mSendeGiftLayout.setVisibility(View.GONE);
        Drawable nav_down = context.getResources().getDrawable(R.drawable.con_xialahui);
        nav_down.setBounds(0, 0, nav_down.getIntrinsicWidth(), nav_down.getIntrinsicHeight());
        textView_nickname.setCompoundDrawables(null, null, nav_down, null);
    }

    /**
     * Unchecking fires onCheckedChanged, which restores the single-recipient label and deselects
     * everyone in the adapter. When the box is already unchecked, no listener runs.
     */
    public void hideSendAllMic() {
        mSendAllBtn.setChecked(false);
    }

    /**
     * Sends a store gift through the gift-log create endpoint. When pack is "1", to_uid is always
     * 0 and the panel stays open. When pack is "0", the gift goes to the current recipient and the
     * panel may close. Any other pack value, including null, sends nothing.
     */
    public void sendStoreGift(final int selectnumber, String gift_id, String pack) {
        // "-1" means nothing is selected. A null gift_id passes this check and is concatenated as
        // the text "null".
        if ("-1".equals(gift_id)) {
            return;
        }
        if ("1".equalsIgnoreCase(pack)) {
            String postparams = "&gift_id=" + gift_id + "&to_uid=0" + "&roomid=" + getRoomId() + "&number="
                    + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();
            // PK mode needs both the base room helper and its PK helper. When either is missing,
            // the pk event tag is left off.
            boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                    RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
            if (pkMode) {
                postparams += "&created_in_event=pk";
            }
            String url = ApiUtils.getApiGiftLogCreate(postparams);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        // When showErrorCode returns true the reply counts as failed, and no
                        // balance, level or effect update follows.
                        if (MySingleton.showErrorCode(activity, response))
                            return;

                        // org.json's getJSONObject and get throw JSONException for a missing key.
                        // A reply without coin_log, has_coins, gift_log or roomid therefore drops
                        // into the catch and skips every later update.
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        long has_coins = 0;
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            has_coins = coin_log.getLong("has_coins");

                            // The cached balance is always replaced. The text goes through
                            // updateMycoins, which keeps the shown value when this reply's
                            // updated_at is older than the last one shown.
                            UserHelper.getInstance().getUser().setCoins(has_coins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                updateMycoins(has_coins, coin_log.getLong("updated_at"));
                            }

                        }

                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String roomId = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            // The reply's roomid, when present, replaces the local room id passed
                            // to the chat entity.
                            roomId = gift_log.getString("roomid");
                        }
                        // The entity parses the whole reply. Its UI type follows the room: audio
                        // for voice rooms, video otherwise.
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                        if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                // A gift model with pack "1" sets the stored new-bag tip, shows
                                // the dot, and toasts coin_log's msg when it is non-empty.
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    refreshBagTip();
                                    if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }

                                // Level texts and bar follow the same rule as initCoinsAndLevel,
                                // here using the gift model's level and percent.
                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                double progress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) progress);

                                // Room money updates only when the recipient is the room, the
                                // effect is an empty string rather than null, and room_money is
                                // non-zero.
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }

                                // The local effect is shown before the panel may be hidden.
                                showLocalGiftEffect(giftChatEntity);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            // Zero retries: a gift request that times out goes straight to the error listener and
            // is not sent again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        } else if ("0".equalsIgnoreCase(pack)) {
            // Unlike the pack "1" branch, this one sends to the selected recipient, and it can
            // close the panel after the reply.
            String postparams = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                    + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();

            boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                    RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
            if (pkMode) {
                postparams += "&created_in_event=pk";
            }
            String url = ApiUtils.getApiGiftLogCreate(postparams);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response))
                            return;

                        JSONObject coin_log = response.getJSONObject("coin_log");
                        long has_coins = 0;
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            has_coins = coin_log.getLong("has_coins");

                            UserHelper.getInstance().getUser().setCoins(has_coins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                updateMycoins(has_coins, coin_log.getLong("updated_at"));
                            }

                        }

                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String roomId = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            roomId = gift_log.getString("roomid");
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                        if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    refreshBagTip();
                                    if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }

                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                double progress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) progress);

                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }

                                showLocalGiftEffect(giftChatEntity);

                                // The panel closes after a gift with a non-blank effect, with
                                // luxury set to 1, or with a non-blank effect picture on a gift
                                // whose combo is not 1. A combo 1 gift with only an effect picture
                                // keeps the panel open for the next send.
                                if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                    if (activity != null && !activity.isFinishing()) {
                                        hideGiftPickerView();
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Builds the same request as the pack "0" store path and handles the reply the same way:
     * coins, bag tip, level bar, room money, local effect and a possible close.
     */
    public void sendBoxGift(final int selectnumber, String gift_id) {
        if ("-1".equals(gift_id)) {
            return;
        }
        String postparams = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();

        boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
        if (pkMode) {
            postparams += "&created_in_event=pk";
        }
        String url = ApiUtils.getApiGiftLogCreate(postparams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response))
                        return;

                    JSONObject coin_log = response.getJSONObject("coin_log");
                    long has_coins = 0;
                    if (coin_log != null && coin_log.get("has_coins") != null) {
                        has_coins = coin_log.getLong("has_coins");

                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null) {
                            updateMycoins(has_coins, coin_log.getLong("updated_at"));
                        }

                    }

                    JSONObject gift_log = response.getJSONObject("gift_log");
                    String roomId = String.valueOf(getRoomId());
                    if (gift_log != null && gift_log.get("roomid") != null) {
                        roomId = gift_log.getString("roomid");
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                    if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                refreshBagTip();
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double progress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) progress);

                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }

                            showLocalGiftEffect(giftChatEntity);

                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Same request and reply handling as sendBoxGift, reached from the airdrop page.
     */
    public void sendAirdropGift(final int selectnumber, String gift_id) {
        if ("-1".equals(gift_id)) {
            return;
        }
        String postparams = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();

        boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
        if (pkMode) {
            postparams += "&created_in_event=pk";
        }
        String url = ApiUtils.getApiGiftLogCreate(postparams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response))
                        return;

                    JSONObject coin_log = response.getJSONObject("coin_log");
                    long has_coins = 0;
                    if (coin_log != null && coin_log.get("has_coins") != null) {
                        has_coins = coin_log.getLong("has_coins");

                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null) {
                            updateMycoins(has_coins, coin_log.getLong("updated_at"));
                        }

                    }

                    JSONObject gift_log = response.getJSONObject("gift_log");
                    String roomId = String.valueOf(getRoomId());
                    if (gift_log != null && gift_log.get("roomid") != null) {
                        roomId = gift_log.getString("roomid");
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                    if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                refreshBagTip();
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double progress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) progress);

                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }

                            showLocalGiftEffect(giftChatEntity);

                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Same request as sendBoxGift. The difference is the bag tip: a pack "1" reply only toasts the
     * message, and the new-bag tip is set at the end of every parsed reply.
     */
    public void sendEggGift(final int selectnumber, String gift_id) {
        if ("-1".equals(gift_id)) {
            return;
        }
        String postparams = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();

        boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
        if (pkMode) {
            postparams += "&created_in_event=pk";
        }
        String url = ApiUtils.getApiGiftLogCreate(postparams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response))
                        return;

                    JSONObject coin_log = response.getJSONObject("coin_log");
                    long has_coins = 0;
                    if (coin_log != null && coin_log.get("has_coins") != null) {
                        has_coins = coin_log.getLong("has_coins");

                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null) {
                            updateMycoins(has_coins, coin_log.getLong("updated_at"));
                        }

                    }

                    JSONObject gift_log = response.getJSONObject("gift_log");
                    String roomId = String.valueOf(getRoomId());
                    if (gift_log != null && gift_log.get("roomid") != null) {
                        roomId = gift_log.getString("roomid");
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                    if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double progress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) progress);

                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }

                            showLocalGiftEffect(giftChatEntity);

                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }

                            // Runs after the panel may already have been hidden, so the dot is
                            // updated even when the panel has closed.
                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            refreshBagTip();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Bag items split by type. A "gift" item is either an effect item, which opens the text input,
     * or a real gift, which is sent using the item's type_id. A "pack" opens the gift-bag popup,
     * and any other type does nothing. bagItem must be non-null, and for gift items so must its
     * inner item.
     */
    public void sendBagGift(final int selectnumber, final String gift_id, final BagItemList.BagItem bagItem) {
        if ("-1".equalsIgnoreCase(gift_id)) {
            return;
        }
        if ("gift".equalsIgnoreCase(bagItem.getType())) {
            if ("room_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {//房间飞屏
                // Effect items are refused in voice rooms with a toast. Otherwise room_bullet
                // passes 0, broadcast_bullet passes 1 and speaker passes 2 to showFlyScreenButton,
                // after the input window opens.
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(0);
                }
                return;
            } else if ("broadcast_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {//全站飞屏
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(1);
                }
                return;
            } else if ("speaker".equalsIgnoreCase(bagItem.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(2);
                }
                return;
            }

            // Sending a bag gift to yourself is blocked with a toast. The store, box, airdrop and
            // egg sends in this class have no such check.
            if (to_uid == PreferenceManager.getInstance().getUserId()) {
                ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                return;
            }

            // The server receives the bag item's type_id, while gift_id is kept for the local bag
            // refresh after the reply. created_from=bag marks the request's origin.
            String postparams = "&gift_id=" + bagItem.getType_id() + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                    + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId()
                    + "&created_from=bag";

            boolean pkMode = RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                    RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
            if (pkMode) {
                postparams += "&created_in_event=pk";
            }
            String url = ApiUtils.getApiGiftLogCreate(postparams);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response))
                            return;

                        // The bag fragment updates its own copy by gift_id and count, and only
                        // while it is added. This handler reads neither coin_log nor the level
                        // data.
                        if (mBagFragment != null && mBagFragment.isAdded()) {
                            mBagFragment.refreshBagItem(gift_id, selectnumber);
                        }

                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String roomId = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            roomId = gift_log.getString("roomid");
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                        if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }

                                showLocalGiftEffect(giftChatEntity);

                                if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                    if (activity != null && !activity.isFinishing()) {
                                        hideGiftPickerView();
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

        } else if ("pack".equalsIgnoreCase(bagItem.getType())) {
            // A pack without its item, or without that item's gift list, is ignored.
            if (bagItem.getItem() == null) {
                return;
            }
            if (bagItem.getItem().getItem() == null) {
                return;
            }
            // A pack opens with number "1", its name as the title and its contents as the list.
            openGiftBag(gift_id, "1", bagItem.getItem().getName(), bagItem.getItem().getItem());
        }
    }

    /**
     * Sends one gift to every mic user listed in the adapter through the group endpoint. The bag
     * rules apply only on page 0: effect items open the input, self-sends are blocked, gift items
     * add created_from=bag, and non-gift items return without a group send. On other pages bagItem
     * is not read and may be null. No pk event tag is added on this path.
     */
    public void sendAllMicGift(final int selectnumber, String gift_id, BagItemList.BagItem bagItem) {
        // Only null is rejected here. A "-1" id is still sent.
        if (gift_id == null) {
            return;
        }
        String from = "";
        int currentPage = mViewPager.getCurrentItem();
        if (currentPage == 0) {
            if ("gift".equalsIgnoreCase(bagItem.getType())) {
                if ("room_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {//房间飞屏
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(0);
                    }
                    return;
                } else if ("broadcast_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {//全站飞屏
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(1);
                    }
                    return;
                } else if ("speaker".equalsIgnoreCase(bagItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(2);
                    }
                    return;
                }

                // The self check compares the single recipient field, not the mic user list that
                // is sent below.
                if (to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                from = "&created_from=bag";
            } else {
                if ("pack".equalsIgnoreCase(bagItem.getType())) {
                    if (bagItem.getItem() == null) {
                        return;
                    }
                    if (bagItem.getItem().getItem() == null) {
                        return;
                    }
                    // A pack on the bag page opens its popup, and the method then returns without
                    // sending anything to the group.
                    openGiftBag(gift_id, "1", bagItem.getItem().getName(), bagItem.getItem().getItem());
                }
                return;
            }

        }
        // The to_uid parameter carries whatever getUserOnMicIds returns for the listed mic users,
        // instead of the single recipient.
        String postparams = "&gift_id=" + gift_id + "&to_uid=" + mGiftUserAdapter.getUserOnMicIds() + "&roomid=" + getRoomId() + "&number="
                + selectnumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId()
                + from;

        String url = ApiUtils.getApiGiftLogGroup(postparams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response))
                        return;

                    // Group replies carry the balance in user.coins and its time in gift_log.at. A
                    // missing object or key throws into the catch before any balance or effect
                    // update.
                    JSONObject user = response.getJSONObject("user");
                    JSONObject gift_log = response.getJSONObject("gift_log");
                    if (user != null && user.get("coins") != null && gift_log != null && gift_log.get("at") != null) {
                        long has_coins = user.getLong("coins");
                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null) {
                            updateMycoins(has_coins, gift_log.getLong("at"));
                        }
                    }

                    // Built with the local room id and the extra true argument. Group replies get
                    // no roomid override.
                    GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), response.toString(), true);
                    if (giftChatEntity != null && giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            // There is no recipient check here, so room money updates whenever the
                            // effect is empty and room_money is non-zero.
                            if (giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }

                            // The group path uses the all-mic effect and never closes the panel.
                            showAllMicGiftEffect(giftChatEntity);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows a balance only when its timestamp is not older than the last one shown. After 200, a
     * reply stamped 150 is ignored, while one stamped 200 is shown, so with equal stamps the later
     * arrival wins.
     */
    public void updateMycoins(long money, long updated_at) {
        if (textView_money != null && updated_at >= updated_at_coin) {
            updated_at_coin = updated_at;
            textView_money.setText(OtherUtils.format3Num(money));
        }
    }

    /**
     * Writes the balance without touching updated_at_coin, so a later updateMycoins whose
     * timestamp is at least the stored one can still replace it.
     */
    public void updateMyCoinsByShow(long money) {
        textView_money.setText(OtherUtils.format3Num(money));
    }

    /**
     * Does nothing when the dot view is not bound yet, so it can be called before setupGiftView
     * has run.
     */
    public void setBagTip(int visibility) {
        if (mNewGiftTip != null) {
            mNewGiftTip.setVisibility(visibility);
        }
    }

    public void setRestPKUserList() {
        // The adapter's PK user list is reset only when the recipient is a user rather than the
        // room.
        if (to_uid != getRoomId()) {
            if (mGiftUserAdapter != null) {
                mGiftUserAdapter.setRestPKUserList();
            }
        }
    }

    /**
     * Shows a full-screen, focusable popup with a pack's gifts and an open button. The popup view
     * is built once and reused until it is dismissed. Title, list adapter and button listener are
     * replaced on every call, so the button always sends the latest id and number to the bag-use
     * endpoint.
     */
    private void openGiftBag(final String id, final String number, String title, List<BagItemList.BagItem.Item.GiftBagItem> bagList) {
        if (popupWindow_bag == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_gift_bag_open, null);
            view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && !activity.isFinishing()) {
                        // Closing is ignored while the activity is finishing. Otherwise the popup
                        // is dismissed and dropped so the next call builds a new one.
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });
            mBagTitle = view.findViewById(R.id.tv_title);
            mOpen = view.findViewById(R.id.tv_open);
            mBagGiftList = view.findViewById(R.id.lv_gift_list);

            // Focusable and full size in both directions. A background drawable is set because
            // older platform versions honour setOutsideTouchable only when the popup has one.
            popupWindow_bag = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }
        mBagTitle.setText(title);
        BagGiftItemAdapter bagGiftItemAdapter = new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, bagList);
        mBagGiftList.setAdapter(bagGiftItemAdapter);
        mOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String postparams = "&id=" + id + "&number=" + number;
                String url = ApiUtils.getApiUserBagUse(postparams);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(activity, response))
                                return;


                            // A reply with user sets the cached and shown balance directly,
                            // bypassing updateMycoins ordering.
                            if (response.has("user")) {
                                JSONObject user = response.getJSONObject("user");
                                long has_coins = user.getLong("coins");
                                UserHelper.getInstance().getUser().setCoins(has_coins);
                                if (textView_money != null && textView_money.getContext() != null) {
                                    textView_money.setText(OtherUtils.format3Num(has_coins));
                                }

                                if (activity != null && !activity.isFinishing()) {
                                    // Room money is refreshed with a null model only when the room
                                    // id equals the current user's id.
                                    if (getRoomId() == PreferenceManager.getInstance().getUserId()) {
                                        updateRoomMoney(null);
                                    }
                                }

                            }

                            // action "refresh" switches to the bag tab, which clears the tip and
                            // shows the bag picker, and then closes the popup.
                            if (response.has("action") && "refresh".equalsIgnoreCase(response.getString("action"))) {
                                selectBag();

                                if (activity != null && !activity.isFinishing()) {
                                    popupWindow_bag.dismiss();
                                    popupWindow_bag = null;
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getContext(), error);
                    }
                });
                // Retries are turned off, so a pack-open request that times out is not sent to the
                // server again.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });

        // Shown centred on the root view only while the activity is alive. Otherwise the built
        // popup stays in the field, unshown, until the next call.
        if (activity != null && !activity.isFinishing()) {
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Send-to-all swaps the label to the all-users text and hides the nickname, and unchecking
        // restores both. Either way, the adapter's selection follows the box.
        if (isChecked) {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to_all));
            textView_nickname.setVisibility(View.GONE);
        } else {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to));
            textView_nickname.setVisibility(View.VISIBLE);
        }
        if (mGiftUserAdapter != null) {
            mGiftUserAdapter.selectAll(isChecked);
        }
    }

    private void refreshBagTip() {
        // The dot shows only when the stored tip equals new_bag, ignoring case. getBagNewTip must
        // not return null, because equalsIgnoreCase is called on its result.
        String tip = PreferenceManager.getInstance().getBagNewTip();
        if (tip.equalsIgnoreCase("new_bag")) {
            setBagTip(View.VISIBLE);
        } else {
            setBagTip(View.GONE);
        }
    }

    /**
     * Consumes back only while this view is visible, and then just hides the view itself, without
     * going through hideGiftPickerView.
     */
    public boolean onBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Converts the room manager's id to a long. The result is used as a request parameter and as
     * the recipient when the room itself is chosen.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Reaches the dialog through the presenter's widgets helper, not through the stored
     * mDialogFragment.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment();
    }


    /**
     * 隐藏礼物界面
     */
    public void hideGiftPickerView() {
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }

    /**
     * 展示指定礼物界面
     */
    public void showGiftBag(int bagType) {
        // bagType is one of the dialog's SHOW constants passed by the select methods.
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().showGiftBag(bagType);
    }

    public void updateRoomMoney(GiftModel model) {
        // Chooses the target by the helper's concrete type: the video room's action list or the
        // voice room's seat view. Any other helper type ignores the model. A null model is passed
        // on as given.
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomActionList().updateRoomMoney(model);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateMoney(model);
        }
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        // Both effect methods hand the chat entity to the room message list of the presenter's
        // widgets helper.
        roomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(giftChatEntity);
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showAllMicGiftEffect(giftChatEntity);
    }

    public void showInputWindow(String hint, String placeHold, String text) {
        // The bullet price is set up on the message list before its input window opens.
        roomPresenter.getWidgetsHelper().getRoomMessageList().initBulletPrice();
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(hint, placeHold, text);
    }

    public void showFlyScreenButton(int type) {
        roomPresenter.getWidgetsHelper().getInputTextMsgDialog().showFlyScreenButton(type);
    }

    /**
     * A missing room manager counts as not voice. The room type is compared to "voice" ignoring
     * case.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager == null ? false : "voice".equalsIgnoreCase(roomManager.getRoomType());
    }

    /**
     * Resets all the shared static state to its starting values and replaces the history list with
     * a new empty one, so the next show starts from the defaults.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<TalkUserList.TalkUser>();
    }
}
