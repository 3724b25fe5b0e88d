/*
 * Builds a vertical A–Z plus # bar whose touch position selects a letter, shows it in an optional
 * hint TextView and scrolls the bound list to that letter's section. The letter views are created
 * after the first layout, because their text size is derived from the bar's measured height.
 * Touch-down and move share the lookup path; release starts a 500 ms delayed hide of the hint.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.l99.utils.Log;

/**
 * 字母快捷栏
 *
 */
public class IndexSideBar extends LinearLayout {

    private Context mContext;
    private int mHeight;
    private TextView mTextView;
    /**
     * Screen density, used both to scale letter text size and in convertDipToPx.
     */
    private float mDensity;
    private AbsListView mListView;
    private SectionIndexer mSectionIndexer;

    /**
     * 字母index排序
     */
    private final char[] mIndexLetter = new char[]{'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    public IndexSideBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public IndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initSideBarLayout();
    }

    /**
     * Every letter gets weight 1, so the 27 rows split the height evenly.
     */
    private void initSideBarLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
        mDensity = mContext.getResources().getDisplayMetrics().density;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Posted so getMeasuredHeight is known; before that no letters exist.
        this.post(new Runnable() {

            @Override
            public void run() {
                mHeight = getMeasuredHeight();
                // Integer row height times 0.8 / density: height 1080 at density 3 gives 40 *
                // 0.267 ≈ 10.7 sp, about 32 px or 80% of a row when the font scale is 1.
                float size = mHeight / mIndexLetter.length
                        * (0.8f / mDensity);
                int length = mIndexLetter.length;
                for (int i = 0; i < length; i++) {
                    TextView mTextView = new TextView(mContext);
                    mTextView.setTextColor(Color.argb(150, 150, 150, 150));
                    mTextView.setText(String.valueOf(mIndexLetter[i]));
                    mTextView.setTextSize(size);
                    mTextView.setGravity(Gravity.CENTER);
                    mTextView.setLayoutParams(params);
                    mTextView.setIncludeFontPadding(false);// 这个地方特别坑，让字母紧贴在一起
                    mTextView.setTag(i + 1);
                    IndexSideBar.this.addView(mTextView);
                }
            }
        });
    }

    /**
     * 和LISTVIEW绑定起来，主要是适用于有关键字匹配和快捷定位有效
     *
     * @param mListView
     */
    public void setListView(AbsListView mListView) {
        this.mListView = mListView;
        // The list must have a HeaderViewListAdapter whose wrapped adapter implements
        // SectionIndexer; either cast throws ClassCastException otherwise.
        HeaderViewListAdapter ha = (HeaderViewListAdapter) mListView.getAdapter();
        mSectionIndexer = (SectionIndexer) ha.getWrappedAdapter();
    }

    /**
     * 加入一个文本显示框让用户可以再按下时有提示
     *
     * @param mTextView
     */
    public void setTextWindow(TextView mTextView) {
        this.mTextView = mTextView;
    }

    /**
     * 触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHeight == 0) {
                    mHeight = this.getMeasuredHeight();
                }
                if (mTextView != null) {
                    // Cancels a pending hide from an earlier release so the hint does not vanish
                    // during this touch.
                    mTextView.removeCallbacks(hideTextWindow);// 在点击的时候将安排好的消息列表删除这样防止动作的错乱
                }
                this.setBackgroundColor(Color.argb(50, 100, 200, 100));// 选中的时候所要做的背景事件
                if (mTextView != null) {
                    mTextView.setVisibility(View.VISIBLE);
                }
            // ACTION_DOWN has no break and falls through, so the first touch also selects a
            // letter.
            case MotionEvent.ACTION_MOVE:
                // Row from the touch height: height 1080 gives rows of 40, y = 85 gives l = 2,
                // letter C; values outside the bar are clamped to A or #.
                int l = (int) ((event.getY()) / (mHeight / 27));
                if (l > 26) {
                    l = 26;
                } else if (l < 0) {
                    l = 0;
                }
                if (mSectionIndexer == null) {
                    // Fallback when setListView was not called: the list's own adapter is cast to
                    // SectionIndexer.
                    mSectionIndexer = (SectionIndexer) mListView.getAdapter();
                }
                int pos = -1;
                try {
                    // The char is widened to its character code, so the adapter receives the code
                    // rather than a 0–26 section index.
                    pos = mSectionIndexer.getPositionForSection(mIndexLetter[l]);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e("error", "listview has no data!");
                }
                if (mTextView != null) {
                    mTextView.setText(mIndexLetter[l] + "");
                }
                // -1 is left when the lookup threw, and the list is then not scrolled.
                if (pos != -1) {
                    mListView.setSelection(pos);
                }
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(0);
                if (mTextView != null) {
                    // Hides the hint half a second after release; a new touch-down cancels this.
                    mTextView.postDelayed(hideTextWindow, 500);
                }
        }

        return true;
    }

    /**
     * 用于隐藏文本提示框
     */
    private Runnable hideTextWindow = new Runnable() {
        @Override
        public void run() {
            if (mTextView != null) {
                mTextView.setVisibility(View.GONE);
            }
        }
    };

    public int convertDipToPx(float dip) {
        // Rounds half away from zero: 3 dip at density 1.5 gives 4.5 + 0.5 = 5, and -3 dip gives
        // -5.
        int value = (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * mDensity);
        return value;
    }
}
