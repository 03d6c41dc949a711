// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served here: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Bounds of one title, in the navigator's coordinates. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
