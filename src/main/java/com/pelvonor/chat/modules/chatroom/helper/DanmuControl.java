/*
 * Turns chat-room messages into scrolling danmaku and feeds them to a danmaku view. Each Danmu
 * entry is rendered into one bitmap: the background, a round avatar, optional level and noble
 * badges, and the nickname and content text. That bitmap becomes an image span over placeholder
 * text, and the span is added as a right-to-left danmaku. Calls go in this order: construct, then
 * setDanmakuView, then addDanmuList as messages arrive, and finally destroy. Lists are handed to a
 * private HandlerThread, whose handler calls addDanmu once per entry. The Paint, the context and
 * the view are shared state, and addDanmu and destroy guard them with the same lock.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.CircleDrawable;
import com.pelvonor.chat.modules.chatroom.model.Danmu;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageSize;
import com.quezhao.huakui.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕控制类
 */
public class DanmuControl {
    private final static String TAG = "DanmuControl";
    // 头像宽度
    private int AVATAR_WIDTH = 36;
    // 头像高度
    private int AVATAR_HEIGHT = 36;
    // 头像背景宽度
    private int AVATAR_BG_WIDTH = 40;
    // 头像背景高度
    private int AVATAR_BG_HEIGHT = 40;
    // 等级宽度 和 爵位相同
    private int LEVEL_WIDTH = 24;
    // 等级高度 和 爵位相同
    private int LEVEL_HEIGHT = 24;
    // 爵位宽度 和 等级相同
    private int NOBLE_WIDTH = 24;
    // 爵位高度 和 等级相同
    private int NOBLE_HEIGHT = 24;
    // 昵称和内容的尺寸
    private int DANMU_TEXT_SIZE = 18;
    // 弹幕背景高度
    private int BG_HEIGHT = 71;
    // 头像与文字之间的间距
    private int TEXT_MARGIN = 10;

    // 弹幕padding
    private int DANMU_PADDING = 0;
    // 内部padding
    private int DANMU_PADDING_INNER = 0;

    private Context mContext;

    // 相邻弹幕出现的时间间隔  毫秒单位
    private static final long ADD_DANMU_TIME = 2000;

    private DanmakuContext mDanmakuContext;
    private IDanmakuView mDanmakuView;
    // 系统绘制字体类
    private Paint mPaint;
    // 弹幕圆角
    private int DANMU_RADIUS = 14;
    /**
     * Background thread whose looper drives MyHandler, so rendering in addDanmu runs here rather
     * than on the thread calling addDanmuList.
     */
    private HandlerThread mDanmuThread;
    private Handler mDanmuHandler;
    private static final int MSG_WHAT_ADD_DANMU = 1;

    /**
     * Order matters: setSize must run before initPaint, because the paint's text size is read from
     * the converted DANMU_TEXT_SIZE.
     */
    public DanmuControl(Context mContext) {
        this.mContext = mContext;
        // 设置尺寸
        setSize();
        // 设置绘制
        initPaint();
        // 设置弹幕
        initDanmuConfig();

        mDanmuThread = new HandlerThread("DamuThread222");
        mDanmuThread.start();
        mDanmuHandler = new MyHandler(this, mDanmuThread.getLooper());
    }

    /**
     * Converts each literal in place, so running it a second time would scale the values twice.
     * For example, at a density of 2, AVATAR_WIDTH goes from 36 to 72 px.
     */
    private void setSize() {
        this.AVATAR_WIDTH = OtherUtils.dpToPx(AVATAR_WIDTH);
        this.AVATAR_HEIGHT = OtherUtils.dpToPx(AVATAR_HEIGHT);
        this.AVATAR_BG_WIDTH = OtherUtils.dpToPx(AVATAR_BG_WIDTH);
        this.AVATAR_BG_HEIGHT = OtherUtils.dpToPx(AVATAR_BG_HEIGHT);
        this.LEVEL_WIDTH = OtherUtils.dpToPx(LEVEL_WIDTH);
        this.LEVEL_HEIGHT = OtherUtils.dpToPx(LEVEL_HEIGHT);
        this.NOBLE_WIDTH = OtherUtils.dpToPx(NOBLE_WIDTH);
        this.NOBLE_HEIGHT = OtherUtils.dpToPx(NOBLE_HEIGHT);

        // Both paddings are 0, so they stay 0 whatever the density.
        this.DANMU_PADDING = OtherUtils.dpToPx(DANMU_PADDING);
        this.DANMU_PADDING_INNER = OtherUtils.dpToPx(DANMU_PADDING_INNER);
        this.DANMU_RADIUS = OtherUtils.dpToPx(DANMU_RADIUS);

        // The text size goes through the sp helper instead of the dp helper used for every other
        // field.
        this.DANMU_TEXT_SIZE = OtherUtils.sp2px(DANMU_TEXT_SIZE);
        this.BG_HEIGHT = OtherUtils.dpToPx(BG_HEIGHT);
        this.TEXT_MARGIN = OtherUtils.dpToPx(TEXT_MARGIN);
    }

    private void initPaint() {
        // This single Paint is reused by every addView call, and addView changes its color before
        // each drawText. Renders must therefore not interleave, which the synchronized addDanmu
        // ensures.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(DANMU_TEXT_SIZE);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void initDanmuConfig() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Scrolling right-to-left danmaku are limited to two lines on screen.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 2); // 滚动弹幕最大显示2行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // The same map is passed to preventOverlapping, so both scrolling and fixed-top types are
        // flagged true.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuContext = DanmakuContext.create();
        // DANMAKU_STYLE_NONE adds no library stroke or shadow, and merging of duplicate text is
        // off. The custom stuffer and proxy below handle the spanned image text.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2.5f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter) // 背景绘制类
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

    }

    /**
     * The proxy is registered together with the cache stuffer. prepareDrawing does nothing,
     * because the text is fully built before addDanmaku is called.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 避免持有 spanned的引用
            if (danmaku.text instanceof Spanned) {
                // The text is replaced with an empty String once the library releases the danmaku,
                // so the span and its bitmap are no longer referenced from it.
                danmaku.text = "";
            }
        }

    };

    /**
     * Until this is called with a non-null view, addDanmu returns early and the control methods do
     * nothing. Each call registers a new callback and prepares the view again.
     */
    public void setDanmakuView(IDanmakuView danmakuView) {
        this.mDanmakuView = danmakuView;
        initDanmuView();

    }

    private void initDanmuView() {
        if (mDanmakuView != null) {
            // 设置弹幕控件
            mDanmakuView.setCallback(new DrawHandler.Callback() {

                @Override
                public void prepared() {
                    // Playback starts from the prepared callback, not right after prepare returns.
                    mDanmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {
                }
            });
            // The parser supplies an empty Danmakus, so nothing is preloaded; all content arrives
            // later through addDanmaku.
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }

            }, mDanmakuContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    public void pause() {
        // The isPrepared guard makes a pause before preparation a no-op.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    public void hide() {
        if (mDanmakuView != null) {
            mDanmakuView.hide();
        }
    }

    public void show() {
        if (mDanmakuView != null) {
            mDanmakuView.show();
        }
    }

    public void resume() {
        // The view resumes only when it is both prepared and currently paused, so extra resume
        // calls do nothing.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    public void destroy() {
        // The thread is quit first, so no queued list is handled afterwards; messages posted later
        // are not processed because the looper has quit.
        if (mDanmuThread != null) {
            mDanmuThread.quit();
            mDanmuThread = null;
        }
        // Same monitor as the synchronized addDanmu: a render in progress finishes before the view
        // is released, and later calls see the null view and return.
        synchronized (this) {
            if (mDanmakuView != null) {
                mDanmakuView.release();
                mDanmakuView = null;
            }
            if (mDanmuHandler != null) {
                mDanmuHandler.removeCallbacksAndMessages(null);
            }
            mContext = null;
        }
    }

    /**
     * Holds the controller weakly, so pending messages do not keep it alive. If it has been
     * collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DanmuControl> mDanmuControl;

        public MyHandler(DanmuControl control, Looper looper) {
            super(looper);
            mDanmuControl = new WeakReference<DanmuControl>(control);
        }

        @Override
        public void handleMessage(Message msg) {
            DanmuControl mDanmuControl = this.mDanmuControl.get();
            if (mDanmuControl == null) {
                return;
            }

            if (msg.what == MSG_WHAT_ADD_DANMU) {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    // Reads the list back under the "list" key written by addDanmuList. A null or
                    // empty list is ignored.
                    List<Danmu> danmus = (List<Danmu>) bundle.getSerializable("list");
                    if (danmus != null && danmus.size() != 0) {
                        for (int i = 0; i < danmus.size(); i++) {
                            // The loop index becomes addIndex, which staggers the display times.
                            // Because addDanmu catches its own exceptions, one failing entry does
                            // not stop the rest.
                            mDanmuControl.addDanmu(danmus.get(i), i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list must really be Serializable (for example an ArrayList); otherwise the cast throws
     * ClassCastException on the caller's thread. The work is only queued here, and rendering
     * happens on the danmu thread.
     */
    public void addDanmuList(List<Danmu> danmuList) {
        if (mDanmuHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) danmuList);
            Message msg = mDanmuHandler.obtainMessage();
            msg.what = MSG_WHAT_ADD_DANMU;
            msg.obj = bundle;
            mDanmuHandler.sendMessage(msg);
        }
    }

    /**
     * Builds one scrolling danmaku whose visible content is a single image. Any exception, such as
     * a non-numeric nobleLevel, is printed and that entry is skipped.
     */
    public synchronized void addDanmu(Danmu danmu, int addIndex) {
        try {
            if (mDanmakuView == null) {
                return;
            }

            BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            // Fixed values: every danmaku from this class has userId 0 and isGuest false, and the
            // same false value is passed to CircleDrawable.
            danmaku.userId = 0;

            boolean isGuest = false;
            danmaku.isGuest = isGuest;

            String avatar_url = danmu.avatar_url;
            // Falls back to the male default avatar resource when the URL gives no bitmap.
            Bitmap bitmap = getDefaultBitmap(avatar_url, R.drawable.touxiang_nan);
            Drawable avatarDrawable = new CircleDrawable(mContext, bitmap, isGuest);
            avatarDrawable.setBounds(0, 0, AVATAR_WIDTH, AVATAR_HEIGHT);

            int level_res = danmu.level_res;
            String nickName = danmu.nickname;
            String content = danmu.content;
            String nobleLevel = danmu.nobleLevel;


            // addView draws the whole row into one Drawable, and createSpannable wraps it as an
            // image span.
            danmaku.text = createSpannable(addView(avatarDrawable, level_res, nickName, content, nobleLevel));

            danmaku.padding = DANMU_PADDING;

            danmaku.priority = 1;
            danmaku.isLive = false;
            // Example: with the view at 10000 ms and addIndex 1, the danmaku is timed for 12000
            // ms.
            danmaku.setTime(mDanmakuView.getCurrentTime() + addIndex * ADD_DANMU_TIME);

            // Content longer than 20 characters stays on screen for 12000 ms; shorter content
            // keeps the library's default duration.
            if (danmu.content.length() > 20) {
                Duration longDuration = new Duration(12000);
                danmaku.setDuration(longDuration);
            }

            danmaku.textSize = DANMU_TEXT_SIZE;
            danmaku.textColor = mContext.getResources().getColor(R.color.white);
            danmaku.textShadowColor = 0;
            danmaku.underlineColor = 0;
            danmaku.borderColor = 0;
            mDanmakuView.addDanmaku(danmaku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 生成SpannableStringBuilder
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        // Placeholder text "bitmap" is six characters long, which matches the span end 6 below, so
        // the image covers the placeholder.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(mContext,
                "bitmap", DynamicDrawableSpan.ALIGN_BASELINE, 0.45f);
        SpannableStringBuilder spannable = new SpannableStringBuilder(
                spannableString);
        CenterImageSpan span = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 根据弹幕内容, 生成弹幕绘制内容
     *
     * @param drawable
     * @param level_res
     * @param nickName
     * @param content
     * @param nobleLevel
     * @return
     */
    private Drawable addView(Drawable drawable, int level_res, String nickName, String content, String nobleLevel) {
        Bitmap background;
        // A noble background is used when nobleLevel parses to a positive number. Non-numeric text
        // throws NumberFormatException, which is caught in addDanmu.
        if (nobleLevel != null && Integer.valueOf(nobleLevel) > 0) {
            Drawable noBleDrawable = mContext.getResources().getDrawable(R.drawable.quanzhanpiaoping_di);
            // The drawable is rasterized at its intrinsic size. ARGB_8888 keeps alpha for
            // non-opaque drawables, and RGB_565 is used for opaque ones.
            background = Bitmap.createBitmap(noBleDrawable.getIntrinsicWidth(),
                    noBleDrawable.getIntrinsicHeight(),
                    noBleDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(background);
            noBleDrawable.setBounds(0, 0, noBleDrawable.getIntrinsicWidth(),
                    noBleDrawable.getIntrinsicHeight());
            noBleDrawable.draw(canvas);
        } else {
            Drawable bk = mContext.getResources().getDrawable(R.drawable.quanzhanpiaoping);
            background = Bitmap.createBitmap(bk.getIntrinsicWidth(), bk.getIntrinsicHeight(),
                    bk.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(background);
            bk.setBounds(0, 0, bk.getIntrinsicWidth(), bk.getIntrinsicHeight());
            bk.draw(canvas);
        }
        int backgroundWidth = background.getWidth();
        int backgroundHeight = background.getHeight();
        Bitmap newBackground = Bitmap.createBitmap(background, 0, 0, backgroundWidth, backgroundHeight);

        // 绘制头像背景
        BitmapDrawable bd = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.avatar_bg);
        Bitmap bg = bd.getBitmap();
        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();
        // Scale factors resize the avatar background bitmap toward AVATAR_BG_WIDTH. For example,
        // an 80 px source with an 80 px target gives a scale of 1.0.
        float scaleAvatarWidth = ((float) AVATAR_BG_WIDTH) / bgWidth;
        float scaleAvatarHeight = ((float) AVATAR_BG_WIDTH) / bgHeight;
        // 取得想要缩放的matrix参数
        Matrix avatarMatrix = new Matrix();
        avatarMatrix.postScale(scaleAvatarWidth, scaleAvatarHeight);

        Bitmap newAvatarBgBitmap = Bitmap.createBitmap(bg, 0, 0, bgWidth, bgHeight, avatarMatrix, true);

        // The circular avatar drawable is rasterized at its intrinsic size before it is composited
        // onto the row.
        Bitmap avatar = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas avatarCanvas = new Canvas(avatar);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(avatarCanvas);

        // 绘制等级
        Bitmap newLevelBitmap;
        if (level_res > 0) {
            // The level index is clamped to the last entry. With a 30-entry array, level_res 99
            // uses index 29. A level_res of 0 or below draws no level badge.
            int levelResout = ImageRes.imageWealthRes[Math.min(level_res, ImageRes.imageWealthRes.length - 1)];
            BitmapDrawable ldd = (BitmapDrawable) mContext.getResources().getDrawable(levelResout);
            Bitmap lbg = ldd.getBitmap();
            int lbgWidth = lbg.getWidth();
            int lbgHeight = lbg.getHeight();
            float scaleLbgWidth = ((float) LEVEL_WIDTH) / lbgWidth;
            float scaleLbgHeight = ((float) LEVEL_HEIGHT) / lbgHeight;
            // 取得想要缩放的matrix参数
            Matrix laterMatrix = new Matrix();
            laterMatrix.postScale(scaleLbgWidth, scaleLbgHeight);

            newLevelBitmap = Bitmap.createBitmap(lbg, 0, 0, lbgWidth, lbgHeight, laterMatrix, true);
        } else {
            newLevelBitmap = null;
        }

        // 绘制爵位
        Bitmap newNobleBitmap;
        if (nobleLevel != null && Integer.valueOf(nobleLevel) > 0) {
            // The noble index is nobleLevel − 1, so noble 1 uses the first entry. No clamp is
            // applied, so a value past the array length throws and is caught in addDanmu.
            int nobleResout = ImageRes.imageNoble[Integer.valueOf(nobleLevel) - 1];
            BitmapDrawable nbd = (BitmapDrawable) mContext.getResources().getDrawable(nobleResout);
            Bitmap nbg = nbd.getBitmap();
            int nbgWidth = nbg.getWidth();
            int nbgHeight = nbg.getHeight();
            float scaleNbgWidth = ((float) NOBLE_WIDTH) / nbgWidth;
            float scaleNbgHeight = ((float) NOBLE_HEIGHT) / nbgHeight;
            // 取得想要缩放的matrix参数
            Matrix nobleMatrix = new Matrix();
            nobleMatrix.postScale(scaleNbgWidth, scaleNbgHeight);

            newNobleBitmap = Bitmap.createBitmap(nbg, 0, 0, nbgWidth, nbgHeight, nobleMatrix, true);
        } else {
            newNobleBitmap = null;
        }

        // The row canvas is three background widths wide to leave room for text; anything drawn
        // past that width is cut off.
        int background_width = backgroundWidth * 3;
        Bitmap resizeBitmap = Bitmap.createBitmap(background_width, backgroundHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resizeBitmap);
        mCanvas.drawBitmap(newBackground, 0, 0, null);

        // 绘制头像背景
        mCanvas.drawBitmap(newAvatarBgBitmap, 0, (BG_HEIGHT - AVATAR_BG_WIDTH) / 2, null);
        // 绘制头像
        mCanvas.drawBitmap(avatar, (AVATAR_BG_WIDTH - AVATAR_WIDTH) / 2,
                (BG_HEIGHT - AVATAR_HEIGHT) / 2, null);
        // 绘制爵位
        if (newNobleBitmap != null) {
            // The noble badge is placed near the avatar's upper right, at x = AVATAR_WIDTH − 20dp
            // and y = 11dp.
            mCanvas.drawBitmap(newNobleBitmap, (AVATAR_WIDTH - OtherUtils.dpToPx(20)), OtherUtils.dpToPx(11), null);
        }
        // 绘制等级
        if (newLevelBitmap != null) {

            // The level badge is centred horizontally under the avatar background, 20dp below the
            // avatar's top edge.
            mCanvas.drawBitmap(newLevelBitmap, (AVATAR_BG_WIDTH - LEVEL_WIDTH) / 2,
                    (BG_HEIGHT - AVATAR_HEIGHT) / 2 + OtherUtils.dpToPx(20), null);

        }
        mCanvas.save();
        mCanvas.restore();

        // 绘制文字
        if (!TextUtils.isEmpty(nickName)) {
            String nick = nickName + ":";
            String contentAll = nick + content;
            // 贵族用户的昵称使用贵族颜色, 其他情况全部显示为白色
            if (nobleLevel != null && Integer.valueOf(nobleLevel) > 0) {
                // 绘制昵称 加冒号
                Rect small_bounds = new Rect();
                mPaint.setColor(mContext.getResources().getColor(R.color.noble_piaoping));
                mPaint.getTextBounds(nick, 0, nick.length(), small_bounds);
                // The baseline is at y = AVATAR_BG_HEIGHT, and x starts just past the avatar plus
                // TEXT_MARGIN.
                mCanvas.drawText(nick, (AVATAR_WIDTH + TEXT_MARGIN), AVATAR_BG_HEIGHT, mPaint);
                // 绘制内容
                Rect big_bounds = new Rect();
                big_bounds.set((int) (AVATAR_WIDTH + TEXT_MARGIN + mPaint.measureText(nick)), 0,
                        (int) mPaint.measureText(contentAll), AVATAR_BG_HEIGHT);
                mPaint.setColor(mContext.getResources().getColor(R.color.white));
                mPaint.getTextBounds(content, 0, content.length(), big_bounds);
                // The content starts where the measured width of "nick:" ends, so the two colors
                // join seamlessly. The paint keeps the bold typeface, so the measurement matches
                // the drawn text.
                mCanvas.drawText(content, ((AVATAR_WIDTH + TEXT_MARGIN) + mPaint.measureText(nick)), AVATAR_BG_HEIGHT, mPaint);
            } else {
                // 绘制昵称 加内容
                Rect big_bounds = new Rect();
                mPaint.setColor(mContext.getResources().getColor(R.color.white));
                mPaint.getTextBounds(contentAll, 0, contentAll.length(), big_bounds);
                // Non-noble rows draw nickname, colon and content as one white string.
                mCanvas.drawText(contentAll, (AVATAR_WIDTH + TEXT_MARGIN), AVATAR_BG_HEIGHT, mPaint);
            }

            mCanvas.save();
            mCanvas.restore();
        }
        Drawable toDraw = new BitmapDrawable(resizeBitmap);
        // The bounds cover the full canvas, giving the image span its size.
        toDraw.setBounds(0, 0, background_width, backgroundHeight);
        return toDraw;
    }

    /**
     * 获取网络头像的默认Bitmap
     *
     * @param url
     * @param defaultAvatar
     * @return
     */
    private Bitmap getDefaultBitmap(String url, int defaultAvatar) {
        // Loads the avatar thumbnail at the avatar pixel size. If that yields null and a context
        // is still set, the default resource is decoded instead.
        Bitmap bitmap = OtherUtils.loadImageThumbSync(mContext, url, new ImageSize(AVATAR_WIDTH, AVATAR_HEIGHT), defaultAvatar);
        if (bitmap == null) {
            if (mContext != null)
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultAvatar);
        }

        Bitmap bg = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Scales the bitmap to exactly AVATAR_WIDTH × AVATAR_HEIGHT. For example, a 144 px
            // source with a 72 px target gives a scale of 0.5. The method returns null when no
            // bitmap could be obtained.
            float scaleWidth = ((float) AVATAR_WIDTH) / width;
            float scaleHeight = ((float) AVATAR_HEIGHT) / height;
            // 取得想要缩放的matrix参数
            Matrix viewBgSource = new Matrix();
            viewBgSource.postScale(scaleWidth, scaleHeight);

            bg = Bitmap.createBitmap(bitmap, 0, 0, width, height, viewBgSource, true);
        }
        return bg;
    }

    /**
     * Installed through setCacheStuffer in initDanmuConfig. measure defers unchanged to
     * SpannedCacheStuffer.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 定义背景画笔
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmu, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmu, paint, fromWorkerThread);
        }

        @Override
        public void drawBackground(BaseDanmaku danmu, Canvas canvas, float left, float top) {
            paint.setAntiAlias(true);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.quanzhanpiaoping);
            if (drawable != null) {
                drawable.setBounds((int) left, (int) top, (int) danmu.paintWidth, OtherUtils.dpToPx(45));
            }
        }

        @Override
        public void drawStroke(BaseDanmaku danmu, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }
    }
}
