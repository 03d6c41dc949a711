/*
 * Item contract for the staggered adapters; MyStaggeredAdapter reads only localResource and
 * getHeight.
 */
package com.welrinor.yixuebangbang.component.widgets.staggered;

public interface StaggeredModel {
    String getTitle();

    String getThumb();

    int localResource();

    int getWidth();

    int getHeight();
}
