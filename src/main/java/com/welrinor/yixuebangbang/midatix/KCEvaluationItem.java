/*
 * Plain data holder for one recorded stroke: page, book, colour, pen and time metadata, a
 * start/end box, and the ordered list of KCEvaluationDot points.
 */
package com.welrinor.yixuebangbang.midatix;

import java.util.ArrayList;

public class KCEvaluationItem {
    public static class KCEvaluationDot {
        /**
         * PaletteView.onEvalDotEvent only accepts "PEN_DOWN", "PEN_MOVE" or "PEN_UP" here; any
         * other value, including the empty default, is skipped.
         */
        public String typeString = "";
        public double x = 0;
        public double y = 0;
        public float f = 0;
        public float lineWidth = 0;
    }

    public int action = 0;
    public int color = 0;
    public long time = 0;
    public int page = 0;
    public int bookId = 0;
    public float lineWidth = 0;
    public ArrayList<KCEvaluationDot> list = new ArrayList<>();
    public int penType = 0;
    public float startX = 0;
    public float startY = 0;
    public float endX = 0;
    public float endY = 0;
}
