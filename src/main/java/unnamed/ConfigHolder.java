package unnamed;

/**
 * 配置持有者 App可以直接从这里的方法获取
 */
public class ConfigHolder {

    /**
     * 设置系统配置
     * @param data  配置实体
     */
    public static void setConfig(ApiConfigSelector data){
        // Storage is delegated to SystemConfigHelper; this class holds no copy.
        SystemConfigHelper.saveSystemConfig(data);
    }

    /**
     * 获取系统配置
     * @return 配置实体
     */
    public static ApiConfigSelector getConfig(){
        return SystemConfigHelper.loadSystemConfig();
    }
}
