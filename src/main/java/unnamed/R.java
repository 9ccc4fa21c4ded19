package unnamed;

public final class R {
    public static final class StringIds {
        public static int not_located_city;
        public static int dialog_title;
    }

    public static final class StyleIds {
        public static int custom_dlg_notitle_framework;
    }

    public static final class LayoutIds {
        public static int dialog_layout_business;
    }

    public static final class ViewIds {
        public static int ll_dialog_layout;
        public static int tv_dialog_layout_title;
        public static int tv_dialog_layout_msg;
        public static int btn_dialog_layout_cancel;
        public static int btn_dialog_layout_sure;
    }
}
