/*
 * Runnable that captures a KCPgIdManager and a macAddress string when built; run passes itself,
 * with key -16074, to the same static class the manager calls.
 */
package com.midatix.blesdk.manager;

import com.baidu.protect.sdk.Acb85b8632ae5988e5a44ec9340a4fe24667fe85d;

class KCPgIdManagerTask implements Runnable {

    final KCPgIdManager manager;
    final String macAddress;

    KCPgIdManagerTask(KCPgIdManager manager, String macAddress) {
        this.manager = manager;
        this.macAddress = macAddress;
    }

    @Override
    public void run() {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-16074, this, null);
    }

}
