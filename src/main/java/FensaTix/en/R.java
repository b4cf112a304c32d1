package FensaTix.en;

public final class R {
    public static final class raw {
        public static final int opening_sound=0x7f040000;
    }
    
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    
    public static final class attr {
    }
    public static final class id {

        public static final int gallery_more = 0x7f070001;
        public static final int img_btn_arrow_left = 0x7f070002;
        public static final int img_btn_arrow_right = 0x7f070003;
        public static final int img_btn_close = 0x7f070000;
        public static final int img_btn_close_all = 0x7f070005;
        public static final int img_btn_open_more = 0x7f070004;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
        public static final int more_games = 0x7f030001;
        public static final int more_games_tip = 0x7f030002;
    }
    public static final class drawable {
        public static final int arrow_left = 0x7f020000;
        public static final int arrow_right = 0x7f020001;
        public static final int bg = 0x7f020002;
        public static final int btn_close = 0x7f020003;
        public static final int close = 0x7f020004;
        public static final int default_icon = 0x7f020005;
        public static final int fortumo = 0x7f020006;
        public static final int fortumo_ck = 0x7f020007;
        public static final int google_checkout = 0x7f020008;
        public static final int google_checkout_ck = 0x7f020009;
        public static final int icon = 0x7f02000a;
        public static final int kuang = 0x7f02000b;
        public static final int more = 0x7f02000c;
        public static final int more_close_80 = 0x7f02000d;
        public static final int more_l_80 = 0x7f02000e;
        public static final int notify_icon = 0x7f02000f;
        public static final int single = 0x7f020010;
        public static final int single_checkout = 0x7f020011;
    }

    public static final class style {
        public static final int BokuModal = 0x7f060000;
    }
}
