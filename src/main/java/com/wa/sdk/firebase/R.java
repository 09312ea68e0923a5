package com.wa.sdk.firebase;

public final class R {
    private R(){}
    public static final class drawable {
        private drawable(){}

        public static final int ic_launcher = 2131165481;
        public static final int wa_push_ic_notification = 2131165844;
    }

    public static final class style {
        private style(){}

        public static final int WA_Theme_Transparent = 2131821385;
    }
}
