// Stand-in for the Baidu location SDK (com.baidu.location), not served here: only the members this app calls.
package com.baidu.location;

/** Base class form of {@link BDLocationListener}. */
public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
