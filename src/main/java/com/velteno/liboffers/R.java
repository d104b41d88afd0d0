package com.velteno.liboffers;

/**
 * Class representing all the resource files available to the module library.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02004e;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030011;
    }
    public static final class string {

        public static final int app_name=0x7f050000;
    }
}
