// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.interfaces;

/** A failed pen SDK call. */
public class KCBLEException extends Exception {
    public KCBLEException(String message) {
        super(message);
    }
}
