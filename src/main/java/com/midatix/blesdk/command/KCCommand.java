/*
 * Each public static method wraps one pen command by making a single call to the static v method
 * of the imported class. The call passes a fixed negative integer that selects the command, then
 * null, then the method's own parameters, or null when it has none. No method returns a value or
 * keeps state, so the order of calls and any reply handling belong to v and its callers. Overloads
 * that take a BluetoothDevice use a different selector from their device-less twins rather than
 * adding an argument under the same selector.
 */
package com.midatix.blesdk.command;

import android.bluetooth.BluetoothDevice;

import com.baidu.protect.sdk.Acb85b8632ae5988e5a44ec9340a4fe24667fe85d;

/**
 * 根据笔的通信协议, 生成基础数据的Command命令
 *
 */
public class KCCommand {

    /**
     * 请求获取固件版本的Command命令
     */
    public static void genFirmVersionCommand() {
        // No target device is given here; the overload below uses selector -15920 instead of
        // -15917 and passes the device as its payload.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15917, null, null);
    }

    /**
     * 请求获取固件版本的Command命令
     *
     * @param device 指定的蓝牙设备
     */
    public static void genFirmVersionCommand(BluetoothDevice device) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15920, null, device);
    }

    /**
     * 请求获取笔的电池信息的Command命令
     */
    public static void genPowerCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15916, null, null);
    }


    /**
     * 印证通信算法
     */
    public static void genUnixTime(long unixTime) {
        // The timestamp is forwarded as given, with no conversion between seconds and milliseconds
        // in this method.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15910, null, unixTime);
    }

    /**
     * 测试模式
     *
     * @param timeout 超时时间，0为默认且立即启动测试模式
     */
    public static void testModeCMD(int timeout) {
        // The timeout is not range-checked, so negative values reach v unchanged.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15921, null, timeout);
    }

    /**
     * Counterpart of startAdjPen: both take no argument and pass null as the payload, each under
     * its own selector.
     */
    public static void stopAdjPen() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15922, null, null);
    }

    /**
     * 获取内存使用情况
     */
    public static void genMemeryUsageCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15919, null, null);
    }

    /**
     * 删除笔离线数据
     */
    public static void genDeleteOfflineDataCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15918, null, null);
    }

    /**
     * 获取笔离线数据的数据长度
     *
     * @param flag 命令参数
     */
    public static void genOfflineDataLenCommand(boolean flag) {
        // The boolean goes through untouched, and its meaning is decided inside v.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15914, null, flag);
    }

    /**
     * 暂停笔的离线数据发送
     */
    public static void genPauseOfflineDataCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15913, null, null);
    }

    /**
     * 请求笔的离线数据
     */
    public static void genRequestOfflineDataCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15915, null, null);
    }

    /* 相机相关的命令 */
    /**
     * 请求笔上的相机传回的命令
     */
    public static void reqCameraImgCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15909, null, null);
    }

    /**
     * 请求多张相机图片命令
     */
    public static void reqCameraMoreImgCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15911, null, null);
    }

    /**
     * 请求相机数据的通知
     */
    public static void reqCameraImgDataCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15912, null, null);
    }

    /**
     * 请求多张图片数据
     *
     * @param notifyImgCount 多图数量
     */
    public static void reqCameraMoreImgDataCMD(int notifyImgCount) {
        // notifyImgCount is forwarded without a check, so zero or negative counts are not rejected
        // here.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15906, null, notifyImgCount);
    }


    /**
     * 获取笔的帧率
     */
    public static void reqGetCameraRRateCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15905, null, null);
    }

    /**
     * 获取笔的算法模块
     */
    public static void reqGetPenAlgoModeCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15908, null, null);
    }

    /**
     * 获取关机的超时时间
     */
    public static void reqGetShutDownTimeoutCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15907, null, null);
    }

    /**
     * 设置笔算法功能模块，穿插PxVal模块
     *
     * @param algoMode 算法模块编号，0.穿插PxValue模块, 1.单纯PxValue模块
     */
    public static void reqSetPenAlgoModeCMD(int algoMode) {
        // Only 0 and 1 are documented, but any int is passed on.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15933, null, algoMode);
    }

    /**
     * 获取笔的TR功率
     */
    public static void reqGetTXPowerCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15934, null, null);
    }

    /**
     * 设置关机的超时时间
     *
     * @param timeout 关机的时间为分钟
     */
    public static void reqSetShutDownTimeoutCMD(int timeout) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15936, null, timeout);
    }

    /**
     * 重置笔的出厂设置
     */
    public static void resetFactory() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15935, null, null);
    }

    /**
     * 设置笔的蓝牙地址
     *
     * @param bleMacAddr 蓝牙地址
     */
    public static void setBleMacAddrCMD(String bleMacAddr) {
        // The address string is neither validated nor reformatted, and a null string reaches v as
        // null.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15930, null, bleMacAddr);
    }

    /**
     * 设置笔的CID
     *
     * @param cid 笔的CID
     */
    public static void setCIDCMD(String cid) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15929, null, cid);
    }

    /**
     * 将固件版本信息写入到笔的内部
     *
     * @param version 固件版本信息
     */
    public static void setFirmVersionCMD(String version) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15932, null, version);
    }

    /**
     * 将固件版本信息写入到笔的内部
     *
     * @param version 固件版本信息
     * @param device  指定的蓝牙设备
     */
    public static void setFirmVersionCMD(String version, BluetoothDevice device) {
        // This is the only call here with four arguments: version comes before device, and the
        // selector differs from the one-argument overload.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15931, null, version, device);
    }

    /**
     * 设置笔的型号，默认为1
     */
    public static void setMidaTixModelCommand() {
        // No model number is passed and the payload is null, so a caller cannot choose a model
        // through this method.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15926, null, null);
    }

    /**
     * 设置笔发射端的功率
     *
     * @param rssi TX的功率
     */
    public static void setPenRSSICommand(int rssi) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15925, null, rssi);
    }

    /**
     * 关机的命令
     */
    public static void shutDownCMD() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15928, null, null);
    }

    /**
     * 开始头戴式调笔
     */
    public static void startAdjPen() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15927, null, null);
    }

    /**
     * 开关笔的浮动点
     *
     * @param state 0:表示打开，1表示关闭
     */
    public static void toggleFloatingDotCMD(int state) {
        // Values other than 0 and 1 are not filtered out before reaching v.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15924, null, state);
    }
}
