// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.model;

/** Where a dot lies in a stroke: the pen touching the paper, moving on it, lifted. */
public enum KCDotType {
    PEN_DOWN,
    PEN_MOVE,
    PEN_UP
}
