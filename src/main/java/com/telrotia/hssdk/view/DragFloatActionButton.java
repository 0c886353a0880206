/*
 * Floating image button that drags the dialog window holding it and acts on a tap. onTouchEvent
 * separates a tap from a drag by the system touch slop; while dragging it writes clamped offsets
 * into windowParams and applies them, and on release it may snap to the nearer side and saves the
 * position in a static field of the matching dialog class. Taps reach performClick, which opens a
 * picture, an activity page or list, or the game dialog by type and urlType. Without setWindow and
 * setWindowParams nothing moves and nothing is saved, though taps still work.
 */
package com.telrotia.hssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;

/**
 * Float button: dragging it moves the window of the dialog that holds it, a tap does what its type
 * says. The window is centred, so its x/y are offsets from the screen centre.
 */
public class DragFloatActionButton extends ImageView {
    /**
     * 0 主悬浮球（个人中心），2 推广图片，3 限时活动
     */
    private int type;
    /**
     * Page opened by a type 3 tap when urlType is not 4.
     */
    private String url;
    /**
     * 4 = activity list entry (TimeDialogFraRepNew), otherwise a single activity page.
     */
    private int urlType;
    private String img;
    private String activityID;
    private boolean shouldInHalf;
    private Window window;
    private WindowManager.LayoutParams windowParams;

    /**
     * Distance in pixels a finger must travel before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private float downX, downY;
    private int startX, startY;
    /**
     * Set once the slop is passed and kept until the next ACTION_DOWN, so a drag that ends near
     * its start is still not a tap.
     */
    private boolean moved;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setWindowParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }

    /**
     * When true, a dropped button moves to the side of the screen it is nearer to.
     */
    public void setShouldInHalf(boolean shouldInHalf) {
        this.shouldInHalf = shouldInHalf;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url, int urlType) {
        this.url = url;
        this.urlType = urlType;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                if (window != null && windowParams != null) {
                    startX = clamp(windowParams.x, maxX());
                    startY = clamp(windowParams.y, maxY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // For example, a slop of 24 and a movement of (10, 30) gives about 31.6, which
                // starts the drag.
                if (!moved && Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                }
                if (moved && window != null && windowParams != null) {
                    // New offset is start plus finger delta, clamped: with screen width 1080 and
                    // window width 200, maxX is 440, so starting at 400 and dragging by +100 gives
                    // 440.
                    windowParams.x = clamp(startX + (int) dx, maxX());
                    windowParams.y = clamp(startY + (int) dy, maxY());
                    window.setAttributes(windowParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                } else if (window != null && windowParams != null) {
                    if (shouldInHalf) {
                        // Only x snaps: a negative offset goes to the left edge, zero or positive
                        // to the right; y stays where dropped.
                        windowParams.x = windowParams.x < 0 ? -maxX() : maxX();
                        window.setAttributes(windowParams);
                    }
                    savePosition(windowParams.x, windowParams.y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (type == 2) {
            PictureDiaFra.show(HSSDK.getGameActivity().getFragmentManager(), img, 1);
        } else if (type == 3) {
            if (urlType == 4) {
                // As the forced opening does: when it opened and that it was not forced; a tap's open type is 1.
                String userKey = HSLoginInfo.getCurrentLoginInfo().getUid() + "_" + activityID + "_";
                SPUtils.getInstance().put(userKey + Constant.OPEN_TIME_MORE, System.currentTimeMillis());
                // This key holds the activity id only, not the user id, unlike the other two keys.
                SPUtils.getInstance().put(activityID + "_" + Constant.OPEN_TYPE_MORE, false);
                SPUtils.getInstance().put(userKey + Constant.OPEN_TYPE_NUM_MORE, 1);
                HSSDK.showActDialogMore(HSSDK.dialogMap.get(activityID));
            } else {
                HSSDK.showActDialog(url);
            }
        } else {
            HSSDK.showGameDialog();
        }
        return true;
    }

    /**
     * 记住拖放的位置，下次显示同类悬浮窗时使用
     */
    private void savePosition(int x, int y) {
        if (type == 2) {
            ActivityFloat.activityX = x;
            ActivityFloat.activityY = y;
        } else if (type == 3 && urlType == 4) {
            TimeDialogFraRepNew.timeX = x;
            TimeDialogFraRepNew.timeY = y;
        } else if (type == 3) {
            TimeDialogFra.timeX = x;
            TimeDialogFra.timeY = y;
        } else {
            TestDialogFra.testX = x;
            TestDialogFra.testY = y;
        }
    }

    /**
     * Largest offset from the centre that keeps the window on the screen.
     */
    private int maxX() {
        // Callers check window first; if the window is wider than the screen the result is 0,
        // pinning it to the centre.
        return Math.max(0, (ScreenUtils.getScreenWidth() - window.getDecorView().getWidth()) / 2);
    }

    private int maxY() {
        return Math.max(0, (ScreenUtils.getScreenHeight() - window.getDecorView().getHeight()) / 2);
    }

    /**
     * Limits value to the range from -max to max, e.g. clamp(-500, 440) gives -440.
     */
    private static int clamp(int value, int max) {
        return Math.max(-max, Math.min(max, value));
    }
}
