package com.selvinex.cocoonjs.core.canvasplus;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02002a;
    }
    public static final class string {
        public static final int app_name = 0x7f050021;
    }
}
