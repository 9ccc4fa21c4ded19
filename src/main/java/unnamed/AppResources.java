package unnamed;

import com.rallefen.pmh.R;

/**
 * Resources of the framework dialogs (version upgrade, app download) and the framework's main
 * screen, under the names those classes read them.
 */
public final class AppResources {
	public static final class layout {
		public static final int main = R.layout.main;
	}

	public static final class LayoutIds {
		public static final int dialog_loadnewversion = R.layout.dialog_loadnewversion, new_version = R.layout.new_version,
				down_appdlg = R.layout.down_appdlg;
	}

	public static final class ViewIds {
		public static final int ll_new_version_layout = R.id.ll_new_version_layout,
				more_apps_download_install = R.id.more_apps_download_install,
				more_apps_download_shutdown = R.id.more_apps_download_shutdown, progressBar = R.id.progressBar,
				show_install_detail = R.id.show_install_detail, new_version_id_tv_version_id = R.id.new_version_id_tv_version_id,
				dlg_title_text = R.id.dlg_title_text, new_version_tv_version_size = R.id.new_version_tv_version_size,
				more_check_newversion_dlg_descript = R.id.more_check_newversion_dlg_descript,
				btn_new_version_update_pdw_update = R.id.btn_new_version_update_pdw_update,
				btn_new_version_update_pdw_update_later = R.id.btn_new_version_update_pdw_update_later,
				ll_down_app_layout = R.id.ll_down_app_layout, more_app_dlg_img = R.id.more_app_dlg_img,
				more_app_dlg_tvname = R.id.more_app_dlg_tvname, more_app_dlg_tvsize = R.id.more_app_dlg_tvsize,
				more_app_dlg_tvdescription = R.id.more_app_dlg_tvdescription,
				btn_more_app_dlg_download = R.id.btn_more_app_dlg_download, btn_more_app_dlg_cancel = R.id.btn_more_app_dlg_cancel;
	}

	public static final class StringIds {
		public static final int more_apps_is_downloading = R.string.more_apps_is_downloading,
				more_check_newversion_dlg_newest_version = R.string.more_check_newversion_dlg_newest_version,
				more_check_newversion_dlg_version_size = R.string.more_check_newversion_dlg_version_size,
				more_check_newversion_btn_must_update = R.string.more_check_newversion_btn_must_update,
				more_check_newversion_btn_must_update_later = R.string.more_check_newversion_btn_must_update_later,
				more_check_newversion_dlg_title = R.string.more_check_newversion_dlg_title,
				more_check_version_no_sdcard = R.string.more_check_version_no_sdcard,
				network_is_not_available = R.string.network_is_not_available,
				more_apps_request_no_response_prompt = R.string.more_apps_request_no_response_prompt,
				more_apps_download_dlg_tv_name = R.string.more_apps_download_dlg_tv_name,
				more_apps_download_dlg_tv_size = R.string.more_apps_download_dlg_tv_size;
	}

	public static final class StyleIds {
		public static final int custom_dlg_notitle_framework = R.style.custom_dlg_notitle_framework;
	}

	public static final class ColorIds {
		public static final int normal_other_gray_pressed = R.color.normal_other_gray_pressed;
	}

	public static final class DrawableIds {
		public static final int image_thumb_background = R.drawable.image_thumb_background;
	}
}
