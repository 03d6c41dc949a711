package com.welrinor.yixuebangbang.mvvm.common;

/**
 * A LiveData value that is acted on once: a navigation or a one-off signal.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /** The content the first time, null after. */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }
}
