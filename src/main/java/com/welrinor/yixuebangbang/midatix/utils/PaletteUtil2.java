/*
 * Describes one page layout in page units, 140 wide and 210 high, holding three rows. Each row has
 * a word box on the left and a writing band to its right, with a 9.17 strip above the band. The
 * rect methods rebuild these boxes from the constants on each call, and the hit tests use them to
 * find the row or cell a pen dot falls in. The convert methods scale page positions to a target
 * width. RectF.contains counts left and top edges but not right and bottom ones.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import android.graphics.RectF;

import com.midatix.blesdk.model.KCDot;

/**
 * 坐标转屏幕坐标工具类
 */
public class PaletteUtil2 {

    private static final float paddingLeft = 8.6f;
    private static final float paddingTop = 31.5f;
    private static final float paddingRight = 8.8f;
    private static final float wordH = 45.17f; //待评测音标高度
    private static final float wordW = 25f; //待评测音标宽度
    private static final float pyH = 9.17f; //音标与汉字间的高度
    /**
     * Seven of these fill a writing band exactly: 7 × 13.942857 = 97.6, the band width from x 33.6
     * to 131.2.
     */
    private static final float writeWordW = 13.942857f; //手写区域一个汉字的宽度
    private static final float writeWordH = 13.942857f; //手写区域一个汉字的高度
    private static final float space = 7f; //区域之间的间距
    private static final float evalH = 4.057143f; //手写区域评测小区域高度
    private static final float pageW = 140f; //纸张宽度
    private static final float pageH = 210f; //纸张高度
    private static final float offsetX = 1f;

    public static RectF wordRect1() {
        // Word boxes span x 8.6 to 33.6; row 1 spans y 31.5 to 76.67.
        float startX = paddingLeft;
        float startY = paddingTop;
        float endX = paddingLeft + wordW;
        float endY = paddingTop + wordH;
        return new RectF(startX, startY, endX, endY);
    }

    public static RectF wordRect2() {
        float startX = paddingLeft;
        // Rows repeat every 52.17. Row 2 spans y 83.67 to 128.84.
        float startY = paddingTop + wordH + space;
        float endX = paddingLeft + wordW;
        float endY = paddingTop + wordH + space + wordH;
        return new RectF(startX, startY, endX, endY);
    }

    public static RectF wordRect3() {
        float startX = paddingLeft;
        // Row 3 spans y 135.84 to 181.01.
        float startY = paddingTop + (wordH + space) * 2;
        float endX = paddingLeft + wordW;
        float endY = paddingTop + (wordH + space) * 2 + wordH;
        return new RectF(startX, startY, endX, endY);
    }

    public static boolean isInWordRect(KCDot kcDot) {

        RectF rect1 = wordRect1();
        RectF rect2 = wordRect2();
        RectF rect3 = wordRect3();

        boolean isInWord1 = rect1.contains((float) kcDot.get_x(), (float) kcDot.get_y());
        boolean isInWord2 = rect2.contains((float) kcDot.get_x(), (float) kcDot.get_y());
        boolean isInWord3 = rect3.contains((float) kcDot.get_x(), (float) kcDot.get_y());

        return isInWord1 || isInWord2 || isInWord3;

    }


    /**
     * 是否在汉字评测区域
     *
     * @param kcDot
     * @param index
     * @return
     */
    public static boolean isInSWJZ(KCDot kcDot,int index) {
        // Indexes other than 0 to 2 use an empty rectangle, which gives an inverted evaluation box
        // whose contains returns false.
        RectF rect;
        switch (index){
            case 0:
                rect=wordRect1();
                break;
            case 1:
                rect=wordRect2();
                break;
            case 2:
                rect=wordRect3();
                break;
                default:
                    rect=new RectF();

        }
        //三声评测区域
        RectF evalRect = new RectF(rect.left+6,rect.top+(rect.bottom-rect.top)*0.66f,rect.right-6,rect.bottom-pyH);
        // The box is narrowed by 6 on each side and runs from two thirds of its height down to
        // 9.17 above its bottom; for index 0 that is x 14.6 to 27.6, y 61.31 to 67.5.
        return evalRect.contains((float) kcDot.get_x(), (float) kcDot.get_y());
    }

    /**
     * 是否在汉字评测区域的矩形框中
     *
     * @param x
     * @param y
     * @return
     */
    public static int getWordIndex(double x, double y) {
        // Rows do not overlap; a point outside all three word boxes gives -1.
        RectF rect1 = wordRect1();
        RectF rect2 = wordRect2();
        RectF rect3 = wordRect3();
        if (rect1.contains((float) x, (float) y)) {
            return 0;
        } else if (rect2.contains((float) x, (float) y)) {
            return 1;
        } else if (rect3.contains((float) x, (float) y)) {
            return 2;
        }
        return -1;

    }


    public static RectF writeRect1() {
        // Each writing band spans x 33.6 to 131.2 and is 36 high, starting 9.17 below its row's
        // top; row 1 is y 40.67 to 76.67.
        float startX = paddingLeft + wordW;
        float startY = paddingTop + pyH;
        float endX = pageW - paddingRight;
        float endY = paddingTop + wordH;
        return new RectF(startX, startY, endX, endY);
    }

    public static RectF writeRect2() {
        float startX = paddingLeft + wordW;
        float startY = paddingTop + wordH + space + pyH;
        float endX = pageW - paddingRight;
        float endY = paddingTop + space + (wordH) * 2;
        return new RectF(startX, startY, endX, endY);
    }

    public static RectF writeRect3() {
        float startX = paddingLeft + wordW;
        float startY = paddingTop + pyH + (wordH + space) * 2;
        float endX = pageW - paddingRight;
        float endY = paddingTop + (wordH + space) * 2 + wordH;
        return new RectF(startX, startY, endX, endY);
    }

    /**
     * 获取手写区映射坐标
     *
     * @param width 目标宽度
     * @param scrH
     * @param x
     * @param y
     * @return
     */
    public static float[] convert2WriteAreaXY(int width, int scrH, float x, float y) {
        //手写区域
        float[] floats = new float[2];
        float p1 = 0f;
        float p2 = 0f;

        RectF rect1 = writeRect1();
        RectF rect2 = writeRect2();
        RectF rect3 = writeRect3();

        // A width of 976 gives a scale of 10; a zero width would collapse every point, so 1 is
        // used instead.
        float wordScale = (width / (rect1.right - rect1.left));
        if (wordScale == 0f) {
            wordScale = 1f;
        }

        // Adding pyH and subtracting the band top measures y from the top of the whole row.
        // Example: (40, 50) in row 1 gives (7.4, 18.5), then (74, 185) at scale 10. A point
        // outside every band keeps (0, 0).
        if (rect1.contains(x, y)) {
            p1 = (x - rect1.left) + offsetX;
            p2 = ((y+pyH) - (rect1.top));
        } else if (rect2.contains(x, y)) {
            p1 = (x - rect2.left) + offsetX;
            p2 = ((y+pyH) - (rect2.top));
        } else if (rect3.contains(x, y)) {
            p1 = (x - rect3.left) + offsetX;
            p2 = ((y+pyH) - (rect3.top));
        }

        floats[0] = p1 * wordScale;
        floats[1] = p2 * wordScale;
        return floats;
    }


    public static float getWordSize() {
        return writeWordW;
    }

    /**
     * 获取汉字区映射坐标
     *
     * @param width 目标宽度
     * @param scrH
     * @param x
     * @param y
     * @return
     */
    public static float[] convert2WordAreaXY(int width, int scrH, float x, float y) {
        float[] floats = new float[2];

        //获取区域比例
        float areaScale = (width / writeWordW);
        // One cell width maps onto the target width, e.g. 140 / 13.942857 ≈ 10.04. x and y are
        // used as given, with no box origin removed, and only x gets the offset of 1.
        if (areaScale == 0f) {
            areaScale = 1f;
        }

        float p1 = (x + offsetX);
        float p2 = y;

        floats[0] = p1 * areaScale;
        floats[1] = p2 * areaScale;
        return floats;
    }

    /**
     * Result of wordPosition: whether the point lies in a cell's evaluation strip, the cell index,
     * and the cell bounds above that strip.
     */
    public static class WordResult {
        boolean isEval;
        int index;
        float startX;
        float startY;
        float endX;
        float endY;

        public WordResult(boolean eval, int index, RectF evalRect) {
            this.isEval = eval;
            this.index = index;
            this.startX = evalRect.left;
            this.startY = evalRect.top;
            this.endX = evalRect.right;
            this.endY = evalRect.bottom;
        }

        public boolean isEval() {
            return isEval;
        }

        public int getIndex() {
            return index;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }
    }

    /**
     * Splits a writing band into 7 columns and two 18-high halves, numbering cells so the top half
     * is 0 to 6 and the bottom half 7 to 13.
     */
    public static WordResult wordPosition(float x, float y) {
        RectF rect1 = writeRect1();
        RectF rect2 = writeRect2();
        RectF rect3 = writeRect3();

        int rowC = 7;
        float rectH = rect1.bottom - rect1.top;
        float areaH = (float) (rectH * 0.5);
        float evalAreaH = evalH;
        RectF evalRect = new RectF();
        float p1 = 0f;
        float p2 = 0f;
        if (rect1.contains(x, y)) {
            p1 = x - rect1.left;
            p2 = y - rect1.top;
        } else if (rect2.contains(x, y)) {
            // rect1 is reused to hold whichever band was hit, or null when none was.
            rect1 = rect2;
            p1 = x - rect2.left;
            p2 = y - rect2.top;
        } else if (rect3.contains(x, y)) {
            rect1 = rect3;
            p1 = x - rect3.left;
            p2 = y - rect3.top;
        } else {
            rect1 = null;
        }

        // Example: (60, 50) in row 1 gives p1 26.4 and p2 9.33, so nx 1, ny 0, index 1. A point
        // outside every band keeps p1 and p2 at 0, so it yields index 0 with an empty rectangle
        // and eval false.
        int nx = (int) (p1 / writeWordW);
        int ny = (int) (p2 / areaH);

        int index = ny * rowC + nx;

        if (rect1 != null) {
            float startX = nx * writeWordW + rect1.left;
            float startY = ny * areaH + rect1.top;
            float endX = startX + writeWordW;
            // The cell rectangle stops 4.057 short of the half's bottom; for the example it is x
            // 47.54 to 61.49, y 40.67 to 54.61.
            float endY = startY + areaH - evalAreaH;
            evalRect = new RectF(startX, startY, endX, endY);
        }

        //判断是不是在三声评测区域 y轴从写字区下往上算
        float value = areaH - p2;
        if (ny == 1) {//第二行时按整个写字区高度计算
            value = rectH - p2;
        }
        // In either half eval is true only in its bottom 4.057: p2 above 13.94 in the top half,
        // above 31.94 in the bottom. The example's value 8.67 gives false.
        boolean eval = value < evalAreaH;
        return new WordResult(eval, index, evalRect);

    }

}
