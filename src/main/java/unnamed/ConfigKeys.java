/*
 * Collects the key strings for configuration and local flags: API and log server addresses,
 * system-config version and debug switches, network hints, arrival reminders, loading-picture
 * dates and URL, member-card fields and first-visit markers. Each field stores only a key name,
 * never the setting itself. The fields are public static but not final, so any code can reassign
 * one at runtime and change what every later lookup through it reads.
 */
package unnamed;

/**
 * Key for config class.
 */
public class ConfigKeys {

	/**
	 * api服务器地址
	 */
	public static String apiRootUrl = "api_root_url";
	/**
	 * 系统配置返回的状态成功值
	 */
	public static String statusOkValue = "system_config_status_ok_value";
	
	/**
	 * 日志服务器地址
	 */
	public static String logUrl = "log_url";

	/**
	 * 系统配置
	 */
	public static String systemConfigUrlAddVersionName = "systemconfig_url_add_version_name";
	/**
	 * 当前系统配置的版本号
	 */
	public static String systemConfigVersionName = "system_config_version_name";
	/**
	 * 是否开启调试日志
	 */
	public static String systemConfigDebugLogEnable = "system_config_debug_log_enable";
	/**
	 * 是否显示2g、3g网络相关信息
	 */
	public static String isShow2g3g = "is_show_2g_3g";
	
	/**
	 * 到店时间提醒 SYSTEMCONFIG_ARRIVE_TIME_REMAIN
	 */
	public static String systemConfigArriveTimeRemain = "SYSTEMCONFIG_ARRIVE_TIME_REMAIN";
	/**
	 * 是否开启到店时间提醒  SYSTEMCONFIG_IS_OPEN_ARRIVE_TIME_REMAIN
	 */
	public static String systemConfigIsOpenArriveTimeRemain = "SYSTEMCONFIG_IS_OPEN_ARRIVE_TIME_REMAIN";

	
	/**
	 * 加载图片的使用开始日期、结束日期和地址
	 */
	public static String loadingPictureUseBeginDate = "loading_picture_use_begin_date";
	/**
	 * The end-date and URL keys fall under the Javadoc above the begin-date key.
	 */
	public static String loadingPictureUseEndDate = "loading_picture_use_end_date";
	public static String loadingPictureUseUrl = "loading_picture_use_url";
	
	
	
	/**
	 * 用户本地成员卡信息
	 */
	
	public static String memberCardInfoName = "memberCardInfo_name";
	/**
	 * The age and sex keys belong to the same local member-card group as the name key.
	 */
	public static String memberCardInfoAge = "memberCardInfo_age";
	public static String memberCardInfoSex = "memberCardInfo_sex";
	
	/**
	 * 是否第一次看见智点菜
	 */
	public static String hasVisitedSmartDish = "has_visited_smart_dish";
	
	/**
	 * 是否第一次看见选菜
	 */
	public static String hasVisitedSelectDish = "has_visited_select_dish";
	
	/**
	 * 是否第一次看到2g,3g网络提示
	 */
	public static String hasVisited2g3gHint = "has_visited_2g_3g_hint";
	
}
