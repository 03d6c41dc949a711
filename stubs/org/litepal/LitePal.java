// Stand-in for LitePal (org.litepal), not served here: only the members this app calls.
package org.litepal;

import android.content.Context;

import java.util.List;

public class LitePal {
    public static void initialize(Context context) {
        LitePalDb.init(context);
    }

    /** All rows, or the rows with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) return LitePalDb.find(modelClass, null, new String[0]);
        StringBuilder in = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return LitePalDb.find(modelClass, in.append(')').toString(), args);
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDb.delete(modelClass, conditions);
    }
}
