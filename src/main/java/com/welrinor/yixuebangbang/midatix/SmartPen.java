/*
 * Wraps one pen device and tracks its connection as a small state machine run on the main thread.
 * connect() and reconnect() start an attempt through the SDK manager and arm a timeout message.
 * connected(), disconnect() and the handler's timeout close the attempt, move the pen between the
 * multi-pen controller's connecting and pen lists, and notify ConnectCallback or
 * ReconnectCallback. reconnectCount marks a reconnect cycle and decides which of the two callbacks
 * hears about success or failure. destroy() drops both callbacks and every queued message.
 */
package com.welrinor.yixuebangbang.midatix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.welrinor.yixuebangbang.midatix.utils.GlobalUtil;

import java.lang.ref.WeakReference;

public class SmartPen {
    public interface ConnectCallback {
        /**
         * 开始连接
         * @param device
         */
        void onStartConnect(KCBleDevice device);

        /**
         * 连接成功
         * @param device
         */
        void onConnected(KCBleDevice device);

        /**
         * 连接失败
         * @param device
         * @param error
         */
        void onConnectFailed(KCBleDevice device, KCBLEException error);

        /**
         * 连接断开
         * @param device
         * @param isActiveDisconnect
         */
        void onDisConnect(KCBleDevice device, boolean isActiveDisconnect);
    }



    public interface ReconnectCallback{
        /**
         * 开始重连
         */
        void onStartReconnect();

        /**
         * 重连成功
         * @param count
         */
        void onReconnected(int count);

        /**
         * 重连失败
         * @param error
         * @param count
         */
        void onReconnectFailed(KCBLEException error, int count);

        /**
         * 结束重连
         * @param error 结束原因
         */
        void onEndReconnect(KCBLEException error);
    }

    enum LastState{
        CONNECT_IDLE,           //空闲
        CONNECT_CONNECTING,     //连接中
        CONNECT_CONNECTED,      //连接成功
        CONNECT_FAILURE,        //连接失败
        CONNECT_DISCONNECT,     //连接断开
    }

    private static final String TAG = "SmartPen";

    /**
     * How long an attempt may stay connecting before MSG_OVER_TIME marks it failed; 30000 ms when
     * the one-argument constructor is used.
     */
    private final long timeoutMillis;
    private final KCBleDevice mPen;
    /**
     * Starts as null rather than CONNECT_IDLE. The connect and reconnect guards reject only
     * CONNECTING and CONNECTED, so null, IDLE, FAILURE and DISCONNECT all allow a new attempt.
     */
    private LastState lastState;
    private ConnectCallback mConnectCallback;
    private ReconnectCallback mReconnectCallback;
    /**
     * reconnect() increments the count before checking it. With a reconnect callback set, attempts
     * 1 and 2 run, and the third call ends the cycle, leaves the failed state and resets the count
     * to 0.
     */
    private static final Integer MAX_RECONNECT_COUNT = 2;
    /**
     * Counts attempts in the current reconnect cycle; 0 means no cycle, so connected() and the
     * timeout report to ConnectCallback. It goes back to 0 only on reconnect success or when the
     * cap is hit; destroy() leaves it as it is.
     */
    private int reconnectCount = 0;
    public int getReconnectCount() { return reconnectCount; }
    /**
     * Set by setActiveDisconnect(). When true, disconnect() also tells the SDK manager to drop the
     * link, and the flag is passed on to onDisConnect.
     */
    private boolean isActiveDisconnect = false;
    private final MainHandler mainHandler;

    public SmartPen(KCBleDevice bleDevice) {
        this(bleDevice, 30*1000L);
    }

    public SmartPen(KCBleDevice bleDevice, long timeoutMillis) {
        this.mPen = bleDevice;
        this.timeoutMillis = timeoutMillis;
        mainHandler = new MainHandler(this);
    }

    public String getDeviceKey(){
        return mPen.getDevice().getAddress();
    }

    public KCBleDevice getBleDevice(){
        return mPen;
    }

    /**
     * The bleDevice argument, not mPen, is what gets connected and reported. A call rejected by
     * the guard leaves the previous connect callback in place, because the callback is replaced
     * only after the guard passes.
     */
    public void connect(KCBleDevice bleDevice, ConnectCallback callback){
        if(lastState == LastState.CONNECT_CONNECTING || lastState == LastState.CONNECT_CONNECTED){
            Log.d(TAG, "connect: state = " + lastState + ", unable to connect");
            return;
        }
        addConnectCallback(callback);
        lastState = LastState.CONNECT_CONNECTING;
        try {
            //开始连接
            MidaTixBleManager.getInstance().connectDevice(bleDevice);

            if(mConnectCallback != null)
                mConnectCallback.onStartConnect(bleDevice);

            // Armed only after connectDevice returns without throwing. connected() removes it on
            // success; otherwise the handler marks the attempt failed after timeoutMillis.
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.MSG_OVER_TIME;
            mainHandler.sendMessageDelayed(message,timeoutMillis);
        } catch (KCBLEException e) {
            // A synchronous SDK failure ends the attempt at once: the state becomes FAILURE, the
            // pending timeout is dropped and the pen leaves the controller's connecting list.
            lastState = LastState.CONNECT_FAILURE;
            mainHandler.removeMessages(MainHandler.MSG_OVER_TIME);
            GlobalUtil.getMultiPenController().removeConnectingPen(this);
            if(mConnectCallback != null)
                mConnectCallback.onConnectFailed(bleDevice, e);
        }
    }

    /**
     * Without a reconnect callback the cap is never checked, and neither the catch block nor the
     * timeout schedules another attempt, so each call is a single try.
     */
    public void reconnect(){
        if(lastState == LastState.CONNECT_CONNECTING || lastState == LastState.CONNECT_CONNECTED){
            Log.d(TAG, "reconnect: state = " + lastState + ", unable to connect");
            return;
        }
        lastState = LastState.CONNECT_CONNECTING;
        // onStartReconnect fires only for the first attempt of a cycle, while the count is still
        // 0.
        if(reconnectCount == 0 && mReconnectCallback != null)
            mReconnectCallback.onStartReconnect();

        reconnectCount = reconnectCount + 1;
        if(reconnectCount > MAX_RECONNECT_COUNT && mReconnectCallback != null){
            lastState = LastState.CONNECT_FAILURE;
            mReconnectCallback.onEndReconnect(new KCBLEException("reconnect count over times"));
            reconnectCount = 0;
            return;
        }

        try {
            //开始连接
            MidaTixBleManager.getInstance().connectDevice(mPen);

            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.MSG_OVER_TIME;
            mainHandler.sendMessageDelayed(message,timeoutMillis);
        } catch (KCBLEException e) {
            lastState = LastState.CONNECT_FAILURE;
            mainHandler.removeMessages(MainHandler.MSG_OVER_TIME);
            GlobalUtil.getMultiPenController().removeConnectingPen(this);
            if(mReconnectCallback != null){
                mReconnectCallback.onReconnectFailed(e, reconnectCount);

                // Retries after 3000 ms through MSG_RECONNECT. The state is already FAILURE, so
                // the next reconnect() passes its guard.
                Message message = mainHandler.obtainMessage();
                message.what = MainHandler.MSG_RECONNECT;
                mainHandler.sendMessageDelayed(message,3000);
            }
        }
    }

    /**
     * Closes a successful attempt from either connect() or reconnect(). It cancels the timeout and
     * moves the pen from the controller's connecting list to its pen list.
     */
    public void connected(){
        lastState = LastState.CONNECT_CONNECTED;
        isActiveDisconnect = false;
        mainHandler.removeMessages(MainHandler.MSG_OVER_TIME);
        GlobalUtil.getMultiPenController().removeConnectingPen(this);
        GlobalUtil.getMultiPenController().addPen(this);
        // A success inside a reconnect cycle goes only to onReconnected, with the attempt number,
        // and onConnected is skipped. For example, success on the second attempt reports 2 and
        // resets the count to 0.
        if(reconnectCount > 0 && mReconnectCallback != null){
            mReconnectCallback.onReconnected(reconnectCount);
            reconnectCount = 0;
            return;
        }

        if (mConnectCallback != null)
            mConnectCallback.onConnected(mPen);
    }

    /**
     * connected() clears the flag, so it holds only for the link that was up when it was set.
     */
    public void setActiveDisconnect() {
        this.isActiveDisconnect = true;
    }

    public void disconnect(){
        lastState = LastState.CONNECT_DISCONNECT;
        GlobalUtil.getMultiPenController().removePen(this);
        if(isActiveDisconnect ){
            MidaTixBleManager.getInstance().disconnect();
        }

        if(mConnectCallback != null)
            mConnectCallback.onDisConnect(mPen, isActiveDisconnect);
    }

    public void addConnectCallback(ConnectCallback callback){
        this.mConnectCallback = callback;
    }

    /**
     * Clearing every queued message cancels both a pending timeout and a scheduled retry, and the
     * callbacks are nulled, so no callback fires afterwards. reconnectCount and the controller
     * lists are left untouched.
     */
    public void destroy(){
        lastState = LastState.CONNECT_IDLE;
        mConnectCallback = null;
        mReconnectCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setReconnectCallback(ReconnectCallback callback){
        this.mReconnectCallback = callback;
    }

    /**
     * Bound to the main looper, so timeout and retry logic runs on the main thread whichever
     * thread armed it. It holds the pen weakly so queued delayed messages do not keep it
     * reachable; a message that arrives after the pen is collected is ignored.
     */
    private static final class MainHandler extends Handler {

        public static final int MSG_OVER_TIME = 1;
        public static final int MSG_RECONNECT = 2;
        private final WeakReference<SmartPen> reference;

        public MainHandler(SmartPen pen) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(pen);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT:
                    if (reference.get() != null)
                        reference.get().reconnect();
                    break;
                case MSG_OVER_TIME:
                    if (reference.get() != null) {
                        reference.get().lastState = LastState.CONNECT_FAILURE;
                        GlobalUtil.getMultiPenController().removeConnectingPen(reference.get());

                        // A timeout during a reconnect cycle reports onReconnectFailed and starts
                        // the next attempt at once, with no 3000 ms delay as in the exception
                        // path. Outside a cycle it reports onConnectFailed.
                        if(reference.get().reconnectCount > 0 && reference.get().mReconnectCallback != null){
                            reference.get().mReconnectCallback.onReconnectFailed(new KCBLEException("reconnect time out"), reference.get().reconnectCount);

                            reference.get().reconnect();
                            break;
                        }

                        if(reference.get().mConnectCallback != null)
                            reference.get().mConnectCallback.onConnectFailed(reference.get().mPen, new KCBLEException("connect time out"));
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
