// Stand-in for LitePal (org.litepal), not served here: only the members this app calls.
package org.litepal.crud;

import org.litepal.LitePalDb;

/** A model whose rows live in the table named after its class. */
public class LitePalSupport {

    /** Inserts this object, or updates its row when it already has an id; false on failure (e.g. a unique clash). */
    public boolean save() {
        return LitePalDb.save(this);
    }

    /** Writes this object's fields that are not null, 0 or false (nor its id) into the row with this id; returns rows changed. */
    public int update(long id) {
        return LitePalDb.update(this, id);
    }
}
