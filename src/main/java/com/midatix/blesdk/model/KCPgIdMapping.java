/*
 * Plain holder for one row of three long values, mId, mPgIdx and mmPgIdx, filled by the
 * constructor or the setters and printed by toString.
 */
package com.midatix.blesdk.model;

/**
 * description：APP层缓存pg表
 */
public class KCPgIdMapping {
    private long mId;
    private long mPgIdx;
    private long mmPgIdx;

    public KCPgIdMapping() {
    }

    /**
     * Argument order matters: pgIdx goes to mPgIdx, and the parameter named mPgIdx goes to
     * mmPgIdx.
     */
    public KCPgIdMapping(long id, long pgIdx, long mPgIdx) {
        mId = id;
        this.mPgIdx = pgIdx;
        this.mmPgIdx = mPgIdx;
    }

    public long getId() {
        return mId;
    }

    /**
     * Setters take int, widened to long, so only the constructor can store values outside the int
     * range.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public long getPgIdx() {
        return mPgIdx;
    }

    public void setPgIdx(int pgIdx) {
        this.mPgIdx = pgIdx;
    }

    public long getmPgIdx() {
        return mmPgIdx;
    }

    public void setmPgIdx(int mPgIdx) {
        this.mmPgIdx = mPgIdx;
    }

    @Override
    public String toString() {
        return "KCPgIdMapping{" +
                "mId=" + mId +
                ", mPgIdx=" + mPgIdx +
                ", mmPgIdx=" + mmPgIdx +
                '}';
    }
}
