// Stand-in for the Baidu app-hardening dispatcher (com.baidu.protect.sdk), not served here: the pen SDK
// classes whose bodies went through it call these three entry points. It decodes nothing and does nothing.
package com.baidu.protect.sdk;

public final class Acb85b8632ae5988e5a44ec9340a4fe24667fe85d {
    private Acb85b8632ae5988e5a44ec9340a4fe24667fe85d() {
    }

    public static void v(int code, Object self, Object... args) {
    }

    public static Object l(int code, Object self, Object... args) {
        return null;
    }

    public static int i(int code, Object self, Object... args) {
        return 0;
    }
}
