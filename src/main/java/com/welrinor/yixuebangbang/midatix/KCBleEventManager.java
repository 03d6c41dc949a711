/*
 * A process-wide singleton that registers itself as the BLE SDK's callback and forwards each SDK
 * callback to the default EventBus as a matching KCBleEvent object. The lifecycle hooks onResume
 * and onDestroy must be called by the screen that owns it: they record whether that owner is at
 * least STARTED and attach or detach the SDK callback. Every callback method reads the shared
 * mActive flag first and silently drops the event when it is false, so subscribers only hear about
 * BLE activity while an owner is visibly running.
 */
package com.welrinor.yixuebangbang.midatix;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.midatix.blesdk.interfaces.IBleEventEx;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;
import com.midatix.blesdk.utils.KCLog;
import com.welrinor.yixuebangbang.midatix.bean.KCBleEvent;

import org.greenrobot.eventbus.EventBus;

public class KCBleEventManager implements IBleEventEx {
    private static final String TAG = "KCBleEventManager";

    /**
     * Gate read by every callback; it stays false until onResume has seen a lifecycle at STARTED
     * or later, and it is recomputed on each lifecycle hook.
     */
    private boolean mActive = false;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialisation guarantees it is built once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final KCBleEventManager INSTANCE = new KCBleEventManager();
    }

    private KCBleEventManager() {
    }

    public static KCBleEventManager getInstance() {
        return KCBleEventManager.SingletonHolder.INSTANCE;
    }

    /**
     * isAtLeast(STARTED) is true for STARTED and RESUMED, false for INITIALIZED, CREATED and
     * DESTROYED; a destroyed owner therefore turns forwarding off.
     */
    private void setActive(Lifecycle lifecycle) {
        mActive = lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * The flag is set before the callback is registered, so any event the SDK delivers right after
     * setCallback already sees the current state.
     */
    public void onResume(LifecycleOwner owner) {
        setActive(owner.getLifecycle());

        try {
            MidaTixBleManager.getInstance().setCallback(this);
        } catch (KCBLEException e) {
            // A failed registration is only logged; mActive keeps the value just computed, but no
            // events arrive until a later successful setCallback.
            KCLog.getInstance().error(TAG, "set callback", e);
        }
    }

    /**
     * Reading the state here normally yields DESTROYED, which clears mActive, and passing null
     * detaches this manager from the SDK.
     */
    public void onDestroy(LifecycleOwner owner) {
        setActive(owner.getLifecycle());
        try {
            MidaTixBleManager.getInstance().setCallback(null);
        } catch (KCBLEException e) {
            KCLog.getInstance().error(TAG, "set callback", e);
        }
    }

    /**
     * Pattern shared by all the callbacks below: return early when inactive, otherwise wrap the
     * arguments in a new event object and post it synchronously through EventBus to whatever
     * subscribers are registered.
     */
    @Override
    public void onReceiveDot(KCDot kcDot) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveDot(kcDot));
    }

    @Override
    public void onBleConnect() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.Connected());
    }

    @Override
    public void onBleDeviceReady() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.DeviceReady());
    }

    @Override
    public void onBleDisConnect() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.Disconnect());
    }

    @Override
    public void onBleDeviceScaned(KCBleDevice device) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.DeviceScanned(device));
    }

    @Override
    public void notSupportBle() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.NotSupportBle());
    }

    @Override
    public void notOpenBle() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.NotOpenBle());
    }

    @Override
    public void onMissingPermission(String permission) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.MissingPermission(permission));
    }

    @Override
    public void onBleScanStop() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ScanStop());
    }

    @Override
    public void onBleReceiveMsg(String msg) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveMsg(msg));
    }

    @Override
    public void onBleFirmVersion(String version) {
        if (!mActive) {
            return;
        }
        // Firmware results are split into Get, SetSuccess and SetFail nested event types so
        // subscribers can listen for each outcome separately.
        EventBus.getDefault().post(new KCBleEvent.FirmwareVersion.Get(version));
    }

    @Override
    public void onSetFirmVersionSuccess() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.FirmwareVersion.SetSuccess());
    }

    @Override
    public void onSetBleFirmVersionFail() {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.FirmwareVersion.SetFail());
    }

    @Override
    public void onRcvPower(int power) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceivePower(power));
    }

    @Override
    public void onRecvMemerySize(int size) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveMemorySize(size));
    }

    @Override
    public void onRcvAdjPenResult(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveAdjPenResult(result));
    }

    /**
     * The four offline-data callbacks map to the nested ReceiveOfflineData types Length, Delete,
     * Pause and Done, carrying the SDK's flags and lengths unchanged.
     */
    @Override
    public void onRecvOffLineDataLength(boolean success, int len) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveOfflineData.Length(success, len));
    }

    @Override
    public void onRecvOffLineDataDelete(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveOfflineData.Delete(result));
    }

    @Override
    public void onRecvOffLineDataPause(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveOfflineData.Pause(result));
    }

    @Override
    public void onRecvOffLineDataDone(boolean result, int len) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveOfflineData.Done(result, len));
    }

    @Override
    public void onRecvSetBleMacAddrResult(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveSetBleMacAddress(result));
    }

    @Override
    public void onRecvSetCIDCMDResult(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveSetCID(result));
    }

    /**
     * Image-capture progress arrives as a Length event followed, per the SDK callbacks, by a Done
     * event with success flag, message and size.
     */
    @Override
    public void onRecvCaptureCameraImgDone(boolean success, String msg, int size) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.CaptureCameraImage.Done(success, msg, size));
    }

    @Override
    public void onRecvCaptureCameraImgLen(int len) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.CaptureCameraImage.Length(len));
    }

    @Override
    public void resetFactory(boolean result) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ResetFactory(result));
    }

    /**
     * The result is a boxed Boolean and is passed on as-is, so a null from the SDK reaches
     * subscribers as null.
     */
    @Override
    public void onRecvSetShutDownTimeoutRes(Boolean res) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveShutDownTimeout.Set(res));
    }

    @Override
    public void onRecvReadSHowDownTimeoutRes(int showDownTimeout) {
        if (!mActive) {
            return;
        }
        EventBus.getDefault().post(new KCBleEvent.ReceiveShutDownTimeout.Read(showDownTimeout));
    }
}
