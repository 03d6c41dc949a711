/*
 * Defines plain payload classes for pen events, each keeping the values passed to its constructor
 * in fields. Nested interfaces only group related classes, such as the four offline-data classes
 * or the read and set results for the shutdown timeout. Classes with no fields carry no data and
 * signal by their type alone.
 */
package com.welrinor.yixuebangbang.midatix.bean;

import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;

/**
 * Classes nested in an interface are implicitly public and static, so each one is created as, for
 * example, new KCBleEvent.ReceivePower(80), without an outer instance.
 */
public interface KCBleEvent {
    class ReceiveDot {
        public KCDot dot;

        public ReceiveDot(KCDot dot) { this.dot = dot; }
    }
    class ReceivePower {
        public int power;

        public ReceivePower(int power) { this.power = power; }
    }
    /**
     * Read carries an int value; Set carries only a boolean result.
     */
    interface ReceiveShutDownTimeout{
        class Read{
            public int value;

            public Read(int value) {this.value = value;}
        }

        class Set{
            public boolean result;
            public Set(boolean result) {this.result = result;}
        }
    }

    class ReceiveAdjPenResult{
        public boolean result;

        public ReceiveAdjPenResult(boolean result) {this.result = result;}
    }

    class ReceiveSetBleMacAddress{
        public boolean result;

        public ReceiveSetBleMacAddress(boolean result) {
            this.result = result;
        }
    }

    class ReceiveSetCID{
        public boolean result;

        public ReceiveSetCID(boolean result) {
            this.result = result;
        }
    }

    class ResetFactory{
        public boolean result;

        public ResetFactory(boolean result) {
            this.result = result;
        }
    }

    /**
     * Done pairs a finish flag with an int width, Length pairs a begin flag with a length, and
     * Pause and Delete carry only a success flag.
     */
    interface ReceiveOfflineData{
        class Done{
            public boolean isFinish;
            public int width;

            public Done(boolean isFinish, int width) {
                this.isFinish = isFinish;
                this.width = width;
            }
        }

        class Pause{
            public boolean isSuccess;

            public Pause(boolean isSuccess) {
                this.isSuccess = isSuccess;
            }
        }

        class Delete{
            public boolean isSuccess;

            public Delete(boolean isSuccess) {
                this.isSuccess = isSuccess;
            }
        }

        class Length{
            public boolean isBegin;
            public int len;

            public Length(boolean isBegin, int len) {
                this.isBegin = isBegin;
                this.len = len;
            }
        }
    }

    class ReceiveMemorySize {
        public int size;

        public ReceiveMemorySize(int size) { this.size = size; }
    }

    interface CaptureCameraImage{
        class Length{
            public int len;

            public Length(int len) {
                this.len = len;
            }
        }

        class Done{
            /**
             * Unlike the other payloads, these fields are package-private and have no getters, so
             * code outside this package cannot read them.
             */
            boolean isEnd;
            String imgData;
            int receiveLen;

            public Done(boolean isEnd, String imgData, int receiveLen) {
                this.isEnd = isEnd;
                this.imgData = imgData;
                this.receiveLen = receiveLen;
            }
        }
    }

    class ReceiveMsg {
        public String msg;

        public ReceiveMsg(String msg) { this.msg = msg; }
    }

    interface FirmwareVersion{
        class Get{
            public String version;

            public Get(String version) {
                this.version = version;
            }
        }
        /**
         * SetSuccess and SetFail carry no data; the outcome is the class itself.
         */
        class SetSuccess{}
        class SetFail{}
    }

    class MissingPermission {
        public String permission;

        public MissingPermission(String permission) {
            this.permission = permission;
        }
    }

    class DeviceReady {}

    class Disconnect {}

    class DeviceScanned {
        public KCBleDevice device;

        public DeviceScanned(KCBleDevice device) {
            this.device = device;
        }
    }

    class NotSupportBle {}

    class NotOpenBle {}

    class ScanStop {}

    class Connected {}
}
