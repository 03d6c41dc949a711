/*
 * Declares VideoSelectorPopup, a public final class with no members or explicit supertype.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

class VideoSelectorPopup
