// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.model;

/** One point the pen reads on a printed page: its kind, the page, the position in page units, the time. */
public class KCDot {
    private final KCDotType type;
    private final int bookID;
    private final int pageID;
    private final double x;
    private final double y;
    private final long timeLong;

    public KCDot(KCDotType type, int bookID, int pageID, double x, double y, long timeLong) {
        this.type = type;
        this.bookID = bookID;
        this.pageID = pageID;
        this.x = x;
        this.y = y;
        this.timeLong = timeLong;
    }

    public KCDotType getType() {
        return type;
    }

    public int getBookID() {
        return bookID;
    }

    public int getPageID() {
        return pageID;
    }

    public double get_x() {
        return x;
    }

    public double get_y() {
        return y;
    }

    public long getTimeLong() {
        return timeLong;
    }
}
