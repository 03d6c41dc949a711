// Stand-in for LitePal (org.litepal), not served here: only the members this app calls.
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        if (conditions.length == 0) return LitePalDb.find(modelClass, null, new String[0]);
        return LitePalDb.find(modelClass, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }
}
