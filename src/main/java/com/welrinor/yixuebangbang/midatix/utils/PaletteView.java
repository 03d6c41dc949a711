/*
 * Renders pen strokes into an offscreen bitmap the size of the view and copies that bitmap to the
 * screen in onDraw. onDotEvent drops moves and lifts that arrive without a prior pen-down. It maps
 * page coordinates into the view with PaletteUtil2.convert2WriteAreaXY and hands the result to
 * onPenDraw. onPenDraw starts a Path on pen-down and extends it with smoothed segments on move and
 * lift. Strokes build up in the bitmap until clear or a size change.
 */
package com.welrinor.yixuebangbang.midatix.utils;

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

public class PaletteView extends View {

    private static final String TAG = "PaletteView";

    private Paint mPaint;
    private Path mPath;
    private Canvas mBufferCanvas;
    private Bitmap mBufferBitmap;

    private float mLastX;
    private float mLastY;

    private float mDrawSize = GlobalUtil.dp2px(0.9f);
    private boolean mDotDown = false;

    /**
     * 画布绘制过滤（抗锯齿、位图滤波）
     */
    private PaintFlagsDrawFilter pfd;

    public PaletteView(final Context context) {
        this(context, null);
    }

    public PaletteView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaletteView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG |
                        Paint.FILTER_BITMAP_FLAG);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(80);

        mPaint.setFilterBitmap(true);   //对位图进行滤波处理
        mPaint.setStrokeJoin(Paint.Join.ROUND);//设置所画的线或者点的样式
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置线条端点形状
        mPaint.setStrokeWidth(mDrawSize);
        mPaint.setColor(Color.BLACK);
        // SRC makes stroke pixels replace what is already in the buffer rather than blend with it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new blank bitmap replaces the old one, so any drawing made before a resize is lost.
        if (w != oldw || h != oldh) {
            initBuffer();
        }
    }

    private void initBuffer() {
        // createBitmap rejects a zero width or height, so this needs the view to be laid out
        // first.
        mBufferBitmap = Bitmap
                .createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBufferCanvas = new Canvas(mBufferBitmap);
    }


    public void setPenRawSize(float w) {
        this.mDrawSize = w;
        mPaint.setStrokeWidth(mDrawSize);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mBufferBitmap != null) {
            // 设置画布的抗锯齿也会影响到位图的抗锯齿
            canvas.setDrawFilter(pfd);
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
    }

    private void drawPaletteView(float dx, float dy) {
        // Before any pen-down, or after clear, there is no path and the point is ignored.
        if (mPath == null) {
            return;
        }

        // The previous point becomes the control point and the midpoint the end, which rounds
        // corners. Last (10, 10) and new (20, 30) give a curve ending at (15, 20). The whole path
        // since pen-down is drawn again onto the buffer each time.
        mPath.quadTo(mLastX, mLastY, (dx + mLastX) / 2, (dy + mLastY) / 2);

        if (mBufferBitmap == null) {
            initBuffer();
        }
        // Reapplied for each segment so a size from setPenRawSize takes effect on the next one.
        mPaint.setStrokeWidth(mDrawSize);
        mBufferCanvas.drawPath(mPath, mPaint);
        invalidate();

        mLastX = dx;
        mLastY = dy;
    }

    // 清空画布
    public void clear() {
        Log.d(TAG, "画被清除 clear");
        if (mBufferBitmap == null) {
            return;
        }

        mPath = null;
        mLastX = 0;
        mLastY = 0;
        mBufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mBufferBitmap.eraseColor(Color.TRANSPARENT);

        invalidate();
    }

    public boolean onDotEvent(final KCDot dot) {
        KCDotType type = dot.getType();
        float x;
        float y;
        switch (type) {
            case PEN_DOWN:
                mDotDown = true;
                break;
            case PEN_MOVE: {
                // 未按下
                if (!mDotDown) {
                    return false;
                }
                break;
            }
            case PEN_UP: {
                // 未按下
                if (!mDotDown) {
                    return false;
                }
                // The flag is cleared before drawing, so the lift still draws its final segment.
                mDotDown = false;
                break;
            }
            default:
                break;
        }

        // Points outside all three writing bands come back as (0, 0).
        float[] floats = PaletteUtil2.convert2WriteAreaXY(getWidth(), getHeight(), (float) dot.get_x(), (float) dot.get_y());
        x = floats[0];
        y = floats[1];

        Log.d(TAG, String.format("onDotEvent: 类型 type = %s, 坐标 x = %f, y = %f, 屏幕坐标 x = %f, y = %f, pageID = %d, time = %d",
                dot.getType(), dot.get_x(), dot.get_y(), x, y, dot.getPageID(), dot.getTimeLong()));
        /* 转换成手机屏幕上的点*/
        return onPenDraw(type, x, y);
    }

    public boolean onPenDraw(KCDotType type, float x, float y) {
        // A disabled view still has its pen-down flag updated by onDotEvent, but it draws nothing
        // and returns false.
        if (!isEnabled()) {
            return false;
        }

        switch (type) {
            case PEN_DOWN:
                mLastX = x;
                mLastY = y;
                mPath = new Path();
                mPath.moveTo(mLastX, mLastY);
                break;
            case PEN_MOVE:
                drawPaletteView(x, y);
                break;
            case PEN_UP:
                // A zero coordinate, which convert2WriteAreaXY gives for points outside the bands,
                // ends the stroke without drawing a last segment.
                if (x == 0 || y == 0) {
                    mLastX = 0;
                    mLastY = 0;
                    break;
                }
                drawPaletteView(x, y);
                mLastX = 0;
                mLastY = 0;
                break;
            default:
                break;
        }
        return true;
    }

}
