package com.midatix.blesdk.command;

import android.bluetooth.BluetoothDevice;

import com.baidu.protect.sdk.Acb85b8632ae5988e5a44ec9340a4fe24667fe85d;

import java.io.File;

/**
 * 笔的固件升级命令的OTA 版本
 */
public class KCOtaCommand {
    private static final String CMD_00 = "00";
    private static final String CMD_01 = "01";
    private static final String CMD_02 = "02";
    private static final String CMD_FF = "FF";
    // 发送ota的size
    private static int packetCounter = 0;

    /**
     * 根据传入的字符串转化为16 进制相邻的字符串进行显示, 主要是为了方便进行对固件升级文件进行发送
     *
     * @param source String 数据需要为偶数的长度, 否则解析不完整
     * @return String 字符序列进行当成 Hex 进行显示
     */
    private static String convert(String source) {
        // The result is cast to String, so any other return type fails here with a
        // ClassCastException. Per the doc, an odd-length source is not fully converted.
        return (String) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-15923, null, source);
    }

    /**
     * 获取升级固件的头命令
     *
     * @param file 待发送固件的文件
     */
    public static void getOTABeginCommand(File file) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15886, null, file);
    }

    /**
     * 获取升级固件的头命令
     *
     * @param file   待发送固件的文件
     * @param device 指定的蓝牙设备
     */
    public static void getOTABeginCommand(File file, BluetoothDevice device) {
        // This overload uses a different code from the file-only form. The file is passed first,
        // then the device.
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15885, null, file, device);
    }

    /* 以下为构成OTA升级的命令 */

    /**
     * 根据byte的数据来构造OTA生成的命令
     *
     * @param packet 文件的byte[]数据
     * @param size   数据的长度
     * @return 一条OTA固件升级命令
     */
    public static String getOTACommand(byte[] packet, int size) {
        // This method only builds and returns the command string. sendOTAFileDataCommand is the
        // one documented as also sending it over Bluetooth.
        return (String) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-15888, null, packet, size);
    }

    /**
     * 获取升级固件的尾部命令
     */
    public static void getOTAEndCommand() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15887, null, null);
    }

    /**
     * 获取升级固件的尾部命令
     *
     * @param device 指定的蓝牙设备
     */
    public static void getOTAEndCommand(BluetoothDevice device) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15882, null, device);
    }

    /**
     * 根据byte数据生成命令的OTA, 并且将完整的命令通过蓝牙进行 发送
     *
     * @param packet 文件的byte[]数据
     * @param size   数据的长度
     */
    public static void sendOTAFileDataCommand(byte[] packet, int size) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15883, null, packet, size);
    }

    /**
     * 根据传输的byte[]的数据转化为Command命令 通过蓝牙发送出去
     *
     * @param packet 文件的byte[]数据
     * @param size   数据的长度
     * @param device 指定的蓝牙
     */
    public static void sendOTAFileDataCommand(byte[] packet, int size, BluetoothDevice device) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15878, null, packet, size, device);
    }

    /**
     * 获取得到建议的ota包大小
     *
     * @return int 数据包大小
     */
    public static int getPacketSize() {
        // The suggested chunk size comes back as a plain int. Callers size the byte arrays they
        // hand to the data commands by this value.
        return Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.i(-15884, null, null);
    }

    /**
     * 获取OTA的文件包数据
     *
     * @param data byte的数据
     * @param size 数据的长度
     */
    public static void getOTAFileDataCommand(byte[] data, int size) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-15881, null, data, size);
    }
}
