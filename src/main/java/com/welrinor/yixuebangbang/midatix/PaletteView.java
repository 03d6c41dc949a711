/*
 * Custom view that renders smart-pen strokes into an offscreen ARGB bitmap and only blits that
 * bitmap in onDraw. Points come either live from the SDK (onDotEvent) or from recorded evaluation
 * dots (onEvalDotEvent); both map device coordinates to view pixels through the Convertable, which
 * must be set before any dot arrives. The mDotDown flag makes moves and ups count only after a
 * down, and onPenDraw then starts a Path on down and extends it with smoothed segments on move and
 * up. clear() erases the buffer and drops the current path.
 */
package com.welrinor.yixuebangbang.midatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.midatix.blesdk.model.KCDot;
import com.midatix.blesdk.model.KCDotType;
import com.welrinor.yixuebangbang.midatix.utils.GlobalUtil;

public class PaletteView extends View {

    private static final String TAG = "PaletteView";

    /**
     * Default stroke width: 0.9 dp converted to pixels; setPenRawSize replaces it with a raw pixel
     * value.
     */
    private float mDrawSize = GlobalUtil.dp2px(0.9f);

    private float mLastX;
    private float mLastY;
    private Path mPath;
    private Paint mPaint;
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;
    private boolean mDotDown = false;

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PaletteView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init();
    }

    private void init() {
        // Applied to the on-screen canvas in onDraw so the buffer bitmap is drawn with
        // anti-aliasing and bitmap filtering.
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(0x50);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mDrawSize);
        mPaint.setColor(Color.BLACK);
        // SRC transfer mode makes stroke pixels replace what is already in the buffer instead of
        // blending with it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 只有控件大小改变以后才重新创建缓冲区
        if (w != oldw || h != oldh) {
            // Recreating the buffer discards everything drawn so far, because the old bitmap is
            // not copied into the new one.
            initBuffer();
        }
    }

    private void initBuffer() {
        // Sized from the current view size, so this needs a laid-out view; Bitmap.createBitmap
        // rejects a zero width or height.
        mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBufferCanvas = new Canvas(mBufferBitmap);
    }

    /**
     * 设置笔尖大小
     **/
    public void setPenRawSize(float size) {
        mDrawSize = size;
        // drawPaletteView also reapplies mDrawSize on every segment, so a new size takes effect on
        // the next drawn segment.
        mPaint.setStrokeWidth(mDrawSize);
    }

    /**
     * 设置笔的颜色
     **/
    public void setPenColorRed() {
        mPaint.setColor(0xFFFF4564);
    }

    /**
     * 设置笔的颜色
     **/
    public void setPenColorBlack() {
        mPaint.setColor(Color.BLACK);
    }

    private PaintFlagsDrawFilter pfd;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBufferBitmap != null) {
            // 抗锯齿和位图滤波
            canvas.setDrawFilter(pfd);
            // 只绘制缓冲区Bitmap
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
    }

    /**
     * Smooths strokes by using the previous point as the control point and the midpoint as the
     * end: last (10,10), new (20,30) gives a curve to (15,20). The whole accumulated path is
     * redrawn into the buffer each time. Nothing happens when no PEN_DOWN has created a path or
     * after clear() dropped it.
     */
    private void drawPaletteView(float x, float y) {
        if (mPath == null) {
            return;
        }
        mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
        // 初始化缓冲区
        if (mBufferBitmap == null) {
            initBuffer();
        }
        mPaint.setStrokeWidth(mDrawSize);
        mBufferCanvas.drawPath(mPath, mPaint);
        invalidate();

        mLastX = x;
        mLastY = y;
    }

    private Convertable convertable;

    public void setConvertable(Convertable convertable) {
        this.convertable = convertable;
    }

    /**
     * Maps a device coordinate to view pixels given the view's current size; callers read index 0
     * as x and index 1 as y.
     */
    public interface Convertable {
        float[] convert2View(int width, int height, float x, float y);
    }

    /**
     * 擦除画板
     **/
    public void clear() {
        Log.d(TAG, "画被清除 clear");
        // Nothing is erased before the buffer exists; the path is dropped so moves are ignored
        // until the next PEN_DOWN, while mDotDown is left as it is.
        if (mBufferBitmap != null) {
            mPath = null;
            // 回到起始位置
            mLastX = 0;
            mLastY = 0;
            // 清除缓冲区bitmap
            mBufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // 清除画布内容
            mBufferBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    /**
     * Returns false for a move or up that arrives without a preceding down; other dot types leave
     * the flag untouched and are passed to onPenDraw, which ignores them but reports true.
     */
    public boolean onDotEvent(KCDot dot) {
        KCDotType type = dot.getType();
        switch (type) {
            case PEN_DOWN:
                mDotDown = true;
                break;
            case PEN_MOVE:
                if (!mDotDown) {
                    return false;
                }
                break;
            case PEN_UP:
                if (!mDotDown) {
                    return false;
                }
                mDotDown = false;
                break;
            default:
                break;
        }
        // convertable is used without a null check, so setConvertable must be called before dots
        // are delivered.
        float[] point = convertable.convert2View(getWidth(), getHeight(), (float) dot.get_x(), (float) dot.get_y());
        Log.i(TAG, String.format("onDotEvent: 类型 type = %s, " +
                        "坐标 x = %f, y = %f, 屏幕坐标 x = %f, y = %f, pageID = %d, time = %d",
                dot.getType(), dot.get_x(), dot.get_y(), point[0], point[1], dot.getPageID(), dot.getTimeLong()));
        return onPenDraw(type, point[0], point[1]);
    }

    /**
     * The recorded point is shifted by the stroke's start offset before conversion, e.g. dot
     * (120,80) with start (100,50) becomes (20,30). An unknown typeString returns false without
     * changing mDotDown.
     */
    public boolean onEvalDotEvent(KCEvaluationItem.KCEvaluationDot dot, float startX, float startY) {
        float x = (float) dot.x - startX;
        float y = (float) dot.y - startY;
        KCDotType type;

        switch (dot.typeString) {
            case "PEN_UP":
                type = KCDotType.PEN_UP;
                if (!mDotDown) {
                    return false;
                }
                mDotDown = false;
                break;
            case "PEN_MOVE":
                type = KCDotType.PEN_MOVE;
                if (!mDotDown) {
                    return false;
                }
                break;
            case "PEN_DOWN":
                type = KCDotType.PEN_DOWN;
                mDotDown = true;
                break;
            default:
                return false;
        }
        float[] point = convertable.convert2View(getWidth(), getHeight(), x, y);
        return onPenDraw(type, point[0], point[1]);
    }

    public boolean onPenDraw(KCDotType type, float x, float y) {

        if (!isEnabled()) {
            return false;
        }

        // A point is rejected only when both coordinates are at or below zero; (0,5) still passes
        // this check.
        if (x <= 0 && y <= 0) {
            return false;
        }

        Log.i(TAG, "onPenDraw: x = " + x + "y = " + y);

        switch (type) {
            case PEN_DOWN:
                mLastX = x;
                mLastY = y;
                mPath = new Path();
                mPath.moveTo(x, y);
                break;
            case PEN_MOVE:
                drawPaletteView(x, y);
                break;
            case PEN_UP:
                // An up with either coordinate zero, such as (0,5), skips the final segment but
                // still resets the last point and reports success.
                if (x != 0 && y != 0) {
                    drawPaletteView(x, y);
                    mLastX = 0;
                    mLastY = 0;
                } else {
                    mLastX = 0;
                    mLastY = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return true;
    }

}
