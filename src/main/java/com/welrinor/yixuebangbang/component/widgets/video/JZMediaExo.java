package com.welrinor.yixuebangbang.component.widgets.video;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The media engine AGVideo is set up with. The ExoPlayer library it is named after is not served
 * here, so it plays through the player library's own android.media.MediaPlayer engine.
 */
public class JZMediaExo extends JZMediaSystem {
    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
