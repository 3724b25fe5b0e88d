/*
 * A floating button, an image with a chat-count label, that the user drags within screen bounds
 * and that snaps to the left or right edge when released. Dragging moves it by rewriting its
 * RelativeLayout margins in onMyLayout. A release at the press position also counts as a click for
 * IFlyInterface. It registers with the Notifies singleton and shows or hides the chat count in
 * onNotifyChat.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.common.data.dao.Notifies;

public class WidgetFlyView extends RelativeLayout implements INotifyListener{
    private IFlyInterface mListener;
    private ImageView fly;
    private TextView notifyNum;

    /**
     * Distance from the view's left and top edges to the finger at press time, so the view keeps
     * the same grip point while it is dragged.
     */
    private int X_MODIFY = 0;
    private int Y_MODIFY = 0;
    private int lastX;
    private int lastY;
    /**
     * Position at press time; if the position is unchanged on release, the touch counts as a
     * click.
     */
    private int downX;
    private int downY;
    // 记录容器距离屏幕左边、上边、右边、底边的距离
    private int mLeft;
    private int mTop;
    private int mBottom;
    private int mRight;

    private int mWidth;
    private int mHeight;

    public WidgetFlyView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fly = new ImageView(getContext());
        fly.setImageResource(R.drawable.btn_float);
        addView(fly, lp);

        notifyNum = new TextView(getContext());
        lp.addRule(CENTER_VERTICAL);
        addView(notifyNum, lp);

        // Posted so it runs after layout, when getWidth and getHeight have values; the bottom
        // limit keeps the bottom edge half a button height above the screen bottom, e.g. a screen
        // height of 1920 and a height of 100 give 1870.
        post(new Runnable() {
            @Override
            public void run() {
                mWidth = getWidth();
                mHeight = getHeight();

                mTop = 0;
                mBottom = DoveboxApp.screenHeight - mHeight / 2;
                mLeft = 0;
                mRight = DoveboxApp.screenWidth;
            }
        });

        Notifies.getInstance().addNotifyListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸事件记录手机的滑动
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 手机抬起，判断放开手指后悬浮按钮与父容器的距离，自动移动到父容器的左右边
            if (getLeft() == downX && getTop() == downY) {
                // 位置未移动则视为点击
                if (mListener != null) {
                    mListener.onFlyClick();
                }
            }
            // Snaps by the centre point: e.g. screen width 1080, button width 100 and left 500
            // give a centre of 550 > 540, so the button moves to 980 at the right edge.
            int mX = getLeft() + mWidth / 2;
            if (mX <= DoveboxApp.screenWidth / 2) {
                lastX = 0; // 靠左边
                onMyLayout(lastX, lastY);
            } else {
                lastX = DoveboxApp.screenWidth - mWidth; // 靠右边
                onMyLayout(lastX, lastY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 手机点在控制悬浮按钮上
            X_MODIFY = (int) (event.getRawX() - getLeft());
            Y_MODIFY = (int) (event.getRawY() - getTop());

            lastX = getLeft();
            lastY = getTop();
            downX = getLeft();
            downY = getTop();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 手机滑动事件
            int dx = (int) (event.getRawX() - X_MODIFY) - lastX;
            int dy = (int) (event.getRawY() - Y_MODIFY) - lastY;

            // 记录移动过程中，悬浮按钮距离父控件的距离
            int left = this.getLeft() + dx;
            int top = this.getTop() + dy;

            int right = this.getRight() + dx;
            int bottom = this.getBottom() + dy;

            // Each clamp keeps the width or height unchanged by moving the opposite edge along
            // with it.
            if (left < mLeft) {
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

            onMyLayout(left, top);

            lastX = left;
            lastY = top;
        }
        // Always consumes the event, so the view keeps receiving MOVE and UP after DOWN.
        return true;
    }

    public void setFlyListener(IFlyInterface listener){
        mListener = listener;
    }

    private void onMyLayout(int left, int top) {
        // The parent must be a RelativeLayout, otherwise this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    //-----------监听动态-------------------
    @Override
    public void onNotify(boolean cover, int mFollowNum,int mCommentNum,int mZanNum) {
        // The other counts are ignored; only chat counts change the label.
        return;
    }

    @Override
    public void onNotifyChat(boolean cover, final int mChatNum) {
        // A non-zero count is shown only when cover is true, and a zero count always resets and
        // hides the label; View.post runs both updates on the UI thread.
        if (mChatNum!=0) {
            if (cover) {
                notifyNum.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyNum.setVisibility(VISIBLE);
                        notifyNum.setText(String.valueOf(mChatNum));
                    }
                });
            }
        }else {
            notifyNum.post(new Runnable() {
                @Override
                public void run() {
                    notifyNum.setText(String.valueOf(0));
                    notifyNum.setVisibility(INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onNotifyTime(boolean cover, int timeNew) { }

    public interface IFlyInterface {
        public void onFlyClick();
    }

}
