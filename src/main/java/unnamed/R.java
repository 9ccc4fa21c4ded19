package unnamed;

public final class R {
    public static final class StringIds {
        public static int not_located_city = com.rallefen.pmh.R.string.not_located_city;
        public static int dialog_title = com.rallefen.pmh.R.string.dialog_title;
    }

    public static final class StyleIds {
        public static int custom_dlg_notitle_framework = com.rallefen.pmh.R.style.custom_dlg_notitle_framework;
    }

    public static final class LayoutIds {
        public static int dialog_layout_business = com.rallefen.pmh.R.layout.dialog_layout_business;
    }

    public static final class ViewIds {
        public static int ll_dialog_layout = com.rallefen.pmh.R.id.ll_dialog_layout;
        public static int tv_dialog_layout_title = com.rallefen.pmh.R.id.tv_dialog_layout_title;
        public static int tv_dialog_layout_msg = com.rallefen.pmh.R.id.tv_dialog_layout_msg;
        public static int btn_dialog_layout_cancel = com.rallefen.pmh.R.id.btn_dialog_layout_cancel;
        public static int btn_dialog_layout_sure = com.rallefen.pmh.R.id.btn_dialog_layout_sure;
    }
}
