/*
 * Per-pen OTA transfer record: a BluetoothDevice plus an int counter and boolean flags, each held
 * in an atomic so threads can read and set them without locking. Identity is the device alone, and
 * getAddress supplies the key under which KCOtaPenItemMap files the item.
 */
package com.midatix.blesdk.model;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description：OTA 升级 表笔传输实体
 */
public class KCOtaPenItem {
    private BluetoothDevice oPen;
    private AtomicInteger n = new AtomicInteger(0);

    /**
     * Holders are final, so setters change only the value inside; a get on any thread sees the
     * latest set.
     */
    final private AtomicBoolean mSendOTAFileEnd = new AtomicBoolean(false);


    //FLAG: 只进行OTA 升级
    final private AtomicBoolean mSendOTAOnlyMode = new AtomicBoolean(false);
    final private AtomicBoolean mReadOTAFile = new AtomicBoolean(false);

    public KCOtaPenItem() {
    }

    public BluetoothDevice getPen() {
        return oPen;
    }

    /**
     * Returns "" rather than null when no device is set, so every item without a pen lands on the
     * same empty-string key in KCOtaPenItemMap.
     */
    public String getAddress() {
        return (oPen == null) ? ("") : oPen.getAddress();
    }

    public void setPen(BluetoothDevice pen) {
        this.oPen = pen;
    }

    public void setN(int n) {
        this.n.set(n);
    }

    public int getN() {
        return this.n.get();
    }

    public boolean isSendOTAFileEnd() {
        return mSendOTAFileEnd.get();
    }

    public void setSendOTAFileEnd(boolean sendOTAFileEnd) {
        this.mSendOTAFileEnd.set(sendOTAFileEnd);
    }

    public boolean isSendOTAOnlyMode() {
        return mSendOTAOnlyMode.get();
    }

    public boolean isReadOTAFile() {
        return mReadOTAFile.get();
    }

    public void setReadOTAFile(boolean readOTAFile) {
        this.mReadOTAFile.set(readOTAFile);
    }

    /**
     * Equality and hashCode use only the device: n and the flags are ignored, so two items for one
     * pen are equal whatever their progress, and two items without a pen are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KCOtaPenItem that = (KCOtaPenItem) o;
        return Objects.equals(oPen, that.oPen);
    }

    @Override
    public int hashCode() {
        return Objects.hash(oPen);
    }

}
