package unnamed;

import com.rallefen.framework.business.model.SystemItem;

/**
 * <b>功能：</b>展示模式帮助类<br>
 */
public class ShowModeHelper {

	private static ShowModeHelper instance;

	private ShowModeHelper() {
	}

	public static ShowModeHelper getInstance() {
		if (instance == null) {
			instance = new ShowModeHelper();
		}
		return instance;
	}

	/**
	 * <pre>
	 * 描述: <br>
	 * 获取展示模式.
	 * true: 图文
	 * false: 文字.
	 * </pre>
	 * @return boolean true or false
	 */
	public boolean isImageMode() {
		boolean result = true;
		SystemItem showMode = SystemItemService.getInstance().getSystemItem("KEY_SHOW_MODE");
		// A missing setting means image mode; any other value, including a null value, means text
		// mode.
		if (showMode == null || (showMode.ItemValue != null && showMode.ItemValue.equals("SHOW_MODE_IMAGE"))) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
