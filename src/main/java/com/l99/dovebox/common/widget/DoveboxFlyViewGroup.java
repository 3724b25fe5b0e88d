/*
 * Turns a floating dove icon into a draggable button that picks the list row it is dropped beside
 * and passes that row's Dashboard to a FlyInterface listener. A touch-down records where the
 * finger grabbed the view, the GestureDetector moves it on scroll within stored bounds, and the
 * release either slides it left out of sight and back in at the left edge or, when it already sits
 * at x = 0, reports straight away. onDoveTop maps the icon's top, shifted by the static
 * NodifyHeight, onto the ListView's visible children. setModify or setUserDomain must set those
 * bounds and NodifyHeight before a drag is clamped or a row is matched.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.business.timeline.adapter.TimeLineItem;
import com.l99.dovebox.common.data.dao.Dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * 鸽子拖动控制过程继承RelativeLayout
 *
 */
public class DoveboxFlyViewGroup extends RelativeLayout {

    /**
     * Vertical shift added to the icon's top before it is compared with row tops; it is static, so
     * every instance shares the last value written by setModify or setUserDomain.
     */
    private static int NodifyHeight;
    /**
     * Finger offset from the view's left and top edges at touch-down, subtracted from raw
     * coordinates so the view does not jump to put its corner under the finger.
     */
    private int X_MODIFY = 0;
    private int Y_MODIFY = 0;
    /**
     * Last left and top the view was laid out at; lastX of 0 means the icon is resting at the left
     * edge, and lastY is the height used for row matching.
     */
    private int lastX;
    private int lastY;
    private GestureDetector gd;
    private int screenHeight;
    private FlyInterface mListener;
    /**
     * Base time unit in milliseconds for the slide-out, slide-in and the delay between them.
     */
    public static final int duration = 10;
    private TranslateAnimation AnimaIn;
    private TranslateAnimation AnimaOut;
    private Dashboard dashboard;
    private List<Dashboard> mDashboards;
    private ListView mListView;
    private boolean timeshaft = false;
    private boolean userdomain = false;
    /**
     * Adapter position of the first visible row, changed to 1 when a time-shaft header row is
     * skipped.
     */
    private int firstVisible = -1;
    private View view;
    private int childNum = 0;
    private int targetNum = 0;
    /**
     * Window y of each visible row, refilled on every onDoveTop call and cleared before it
     * returns.
     */
    private List<Integer> target = new ArrayList<Integer>();
    private ImageView dove;
    /**
     * Alternate image shown in place of the dove while the slide-out animation runs.
     */
    private ImageView dove_op;
    private int mWidth;
    private int mHeight;
    /**
     * Clamp bounds for dragging; they stay 0 until setModify or setUserDomain fills them.
     */
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    private int mNodity = 0;

    public DoveboxFlyViewGroup(Context context) {
        this(context, null);
    }

    public DoveboxFlyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setTimeShaftData(boolean data) {
        timeshaft = data;
    }

    public void setUserDomain(boolean data) {
        userdomain = data;
    }

    public void setInterface(FlyInterface fIn) {
        this.mListener = fIn;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setDashboards(List<Dashboard> dashboards) {
        mDashboards = dashboards;
    }

    /**
     * Starts the icon half a screen down, wires the gesture detector and stacks both images at the
     * top-left corner.
     */
    private void init() {
        screenHeight = DoveboxApp.screenHeight;
        lastX = 0;
        lastY = (screenHeight / 2);
        gd = new GestureDetector(getContext(), new GDetector());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dove_op = new ImageView(getContext());
        dove_op.setImageResource(R.drawable.btn_float_op);
        addView(dove_op, params);
        dove_op.setVisibility(INVISIBLE);
        // Added after dove_op, so RelativeLayout draws it on top.
        dove = new ImageView(getContext());
        dove.setImageResource(R.drawable.btn_float);
        addView(dove, params);

        //初始化数据
        post(new Runnable() {
            @Override
            public void run() {
                // Size is read after the first layout pass; until this runs both stay 0.
                mWidth = getWidth();
                mHeight = getHeight();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside the user domain, bounds and NodifyHeight are refreshed from the list's current
        // window position on every event.
        if (!userdomain) {
            setModify();
        }
        boolean result = true;
        //当手指松开时	
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only an icon moved away from the left edge is animated back; one already at x = 0 is
            // matched at once below.
            if (lastX != 0) {
                // Animation time grows with distance: lastX 200 gives i = 40, a 400 ms slide-out
                // and a 410 ms delay before the slide-in.
                final int i = lastX / 5;
                // Number of own widths to slide left; with lastX 200, mWidth 100 and mHeight 100,
                // j = 2 + 0 = 2 and the slide covers j + 2 = 4 widths.
                final int j = lastX / mWidth + (lastX % mHeight > 0 ? 1 : 0);
                dove.setVisibility(INVISIBLE);
                dove_op.setVisibility(VISIBLE);
                post(new Runnable() {

                    @Override
                    public void run() {
                        // Moves only horizontally, from the current spot to the left by (j + 2)
                        // widths, and setFillAfter keeps the view there until the slide-in
                        // replaces it.
                        AnimaOut = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -1
                                * ((j + 2) * 1.0f), Animation.RELATIVE_TO_SELF,
                                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        if (i >= 0) {
                            AnimaOut.setDuration(i * duration);
                        }
                        AnimaOut.setFillAfter(true);
                        AnimaOut.start();
                        startAnimation(AnimaOut);
                    }
                });
                // 进入的动画
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs one unit after the slide-out ends, swapping the images back and
                        // sliding in from one width to the left.
                        dove.setVisibility(VISIBLE);
                        dove_op.setVisibility(INVISIBLE);
                        AnimaIn = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        AnimaIn.setDuration(4 * duration);
                        AnimaIn.setFillAfter(true);
                        AnimaIn.start();
                        startAnimation(AnimaIn);
                        // Fixes the real position at the left edge, which also makes lastX 0 from
                        // here on, and reports the row at the kept height.
                        layout(0, lastY, mWidth, lastY + mHeight);
                        if (DoveboxApp.getInstance().getUser_2() != null
                                && (mDashboards != null && mDashboards.size() != 0)) {

                            Dashboard temDashboard = onDoveTop(lastY);
                            if (temDashboard != null) {
                                mListener.onOpeData(temDashboard);
                            }
                        }
                    }
                }, (i + 1) * duration);
            } else if (lastX == 0 && DoveboxApp.getInstance().getUser_2() != null
                    && (mDashboards != null && mDashboards.size() != 0)) {
                // Icon already at the left edge: no animation, just report the row at the current
                // height.
                Dashboard temDashboard = onDoveTop(lastY);
                if (temDashboard != null) {
                    mListener.onOpeData(temDashboard);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen point minus the current left and top, used by onScroll to find where the
            // view's corner should follow.
            X_MODIFY = (int) (event.getRawX() - this.getLeft());
            Y_MODIFY = (int) (event.getRawY() - this.getTop());
            lastX = this.getLeft();// 得到ViewGroup距离屏幕左边的距离
            lastY = this.getTop();// 得到ViewGroup距离屏幕顶部的距离
        } else {
            result = gd.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Returns the Dashboard of the visible row whose span holds barTop + NodifyHeight, falling
     * back to the last visible row, and marks that row's view with TimeShaft.addNoteItem. In
     * time-shaft mode adapter position 0 is a header, so data index = position - 1. Returns null
     * when the list is empty or the index passes the end.
     */
    private Dashboard onDoveTop(int barTop) {
        if ((mDashboards != null && mDashboards.size() != 0)) {
            firstVisible = mListView.getFirstVisiblePosition();
            childNum = mListView.getChildCount();
            targetNum = -1;
            // With one visible child there are no row boundaries to compare, so the single-child
            // branch below is used.
            if (childNum != 1) {
                for (int i = 0; i < childNum; i++) {
                    view = mListView.getChildAt(i);
                    int[] tem = new int[2];
                    view.getLocationInWindow(tem);
                    target.add(tem[1]);
                }
                boolean isRemove = false;
                // The header row is visible in time-shaft mode; it is dropped from the boundaries
                // and the first real row counts as position 1.
                if (timeshaft && firstVisible == 0) {
                    target.remove(0);
                    childNum--;
                    isRemove = true;
                    firstVisible = 1;
                }
                // Finds the first pair of adjacent row tops bracketing the point, e.g. tops 100,
                // 250, 400 and point 300 give targetNum 1.
                for (int i = 0; i < childNum - 1; i++) {
                    if (barTop + NodifyHeight >= target.get(i)
                            && barTop + NodifyHeight <= target.get(i + 1)) {
                        targetNum = i;
                        break;
                    }
                }
                // Emptied here so the next call does not read stale positions.
                target.clear();
                // A point below the last row top matches no pair and is given to the last visible
                // row.
                if (targetNum == -1 && childNum > 0) {
                    targetNum = childNum - 1;
                }
                if ((targetNum + firstVisible) >= 0) {
                    // Time-shaft data is one behind the adapter position because of the header
                    // row.
                    if (timeshaft) {
                        if ((targetNum + firstVisible) - 1 >= mDashboards.size()) {
                            return null;
                        }
                        dashboard = mDashboards
                                .get(targetNum + firstVisible - 1);
                        // After the header was removed from the boundaries, list child indexes are
                        // one ahead of targetNum.
                        if ((firstVisible == 1) && isRemove) {
                            TimeLineItem temView = (TimeLineItem) mListView
                                    .getChildAt(targetNum + 1);
                            TimeShaft.addNoteItem(temView);
                        } else {
                            TimeLineItem temView = (TimeLineItem) mListView
                                    .getChildAt(targetNum);
                            TimeShaft.addNoteItem(temView);
                        }
                    } else {
                        if ((targetNum + firstVisible) >= mDashboards.size()) {
                            return null;
                        }
                        dashboard = mDashboards.get((targetNum + firstVisible));
                        TimeLineItem temView = (TimeLineItem) mListView
                                .getChildAt(targetNum);
                        TimeShaft.addNoteItem(temView);
                    }
                }
            } else { // 当自由球只与一个item作用时
                // One visible child: its position alone selects the data, clamped to 0 in
                // time-shaft mode when the header is first.
                if (timeshaft) {
                    if ((firstVisible - 1) < 0) {
                        dashboard = mDashboards.get(0);
                    } else {
                        dashboard = mDashboards.get(firstVisible - 1);
                    }
                    TimeLineItem temView = (TimeLineItem) mListView.getChildAt(0);
                    TimeShaft.addNoteItem(temView);
                } else {
                    if (firstVisible >= mDashboards.size()) {
                        return null;
                    }
                    dashboard = mDashboards.get(firstVisible);
                    TimeLineItem temView = (TimeLineItem) mListView.getChildAt(0);
                    TimeShaft.addNoteItem(temView);
                }

            }

            return dashboard;
        } else {
            return null;
        }
    }

    // 处理单击与拖动手势
    class GDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Reports the row at the current height only when a user exists and data has been set.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (DoveboxApp.getInstance().getUser_2() != null
                    && (mDashboards != null && mDashboards.size() != 0)) {
                Dashboard temDashboard = onDoveTop(lastY);
                if (temDashboard != null) {
                    mListener.onOpeData(temDashboard);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            int left = 0, top = 0, right = 0, bottom = 0;
            // Distance from the last laid-out position to where the grabbed corner should now be,
            // taken from raw coordinates so scrolling inside the view does not skew it.
            int dx = ((int) (e2.getRawX() - X_MODIFY)) - lastX;
            int dy = ((int) (e2.getRawY() - Y_MODIFY)) - lastY;
            left = getLeft() + dx;
            top = getTop() + dy;
            right = getRight() + dx;
            bottom = getBottom() + dy;
            // left,top,right,bottom都是指ViewGroup距离其父容器RelativeLayout左上右下边的距离
            if (left < mLeft) { // 让ViewGroup不能移出RelativeLayout
                // Each clamp pins one edge and recomputes the opposite edge from mWidth or
                // mHeight, keeping the size fixed.
                left = mLeft;
                right = left + mWidth;
            }

            if (right > mRight) {
                right = mRight;
                left = right - mWidth;
            }

            if (top < mTop) {
                top = mTop;
                bottom = top + mHeight;
            }

            if (bottom > mBottom) {
                bottom = mBottom;
                top = bottom - mHeight;
            }

            // Moves the view by relayout rather than by animation, so getLeft and getTop stay in
            // step with lastX and lastY.
            DoveboxFlyViewGroup.this.layout(left, top, right, bottom);// 改变view的位置。
            lastX = left;// 更改
            lastY = top;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Used in the user domain: rows are matched offset by the gap between the list's top and its
     * second child's top, dragging is kept below the list's top, and at most half the icon may
     * leave the bottom of the screen.
     */
    public void setUserDomain() {
        if (mListView != null && mListView.getChildAt(1) != null) {
            View mViews = mListView.getChildAt(1);
            int[] poss = new int[2];
            mViews.getLocationInWindow(poss);
            int mNodity2 = poss[1];
            int[] pos = new int[2];
            mListView.getLocationInWindow(pos);
            mNodity = pos[1];
            NodifyHeight = (mNodity2 - mNodity);
            mTop = mNodity;
            // Depends on mHeight, so it only gives a real limit after the posted size read in init
            // has run.
            mBottom = screenHeight - mHeight / 2;
            mLeft = 0;
            mRight = DoveboxApp.screenWidth;

        }
    }

    /**
     * Default bounds: the whole width, from 0 down to the list's height, with the match point at
     * the icon's middle shifted by the list's window top.
     */
    public void setModify() {
        View mView = mListView;
        if (mView != null) {
            int[] pos = new int[2];
            mView.getLocationInWindow(pos);
            mNodity = pos[1];
            NodifyHeight = mNodity + mHeight / 2;
            mTop = 0;
            // Bottom limit is taken from the list only once; later calls keep the first value.
            if (mListView != null && mBottom == 0) {
                mBottom = mListView.getHeight();
            }
            mLeft = 0;
            mRight = DoveboxApp.screenWidth;
        }

    }
}
