package unnamed;

/**
 * 配置持有者 App可以直接从这里的方法获取
 */
public class ConfigHolder {

    /**
     * 设置系统配置
     * @param data  配置实体
     */
    public static void setConfig(ConfigData data){
        // Storage is delegated to ConfigManager; this class holds no copy.
        ConfigManager.saveSystemConfig(data);
    }

    /**
     * 获取系统配置
     * @return 配置实体
     */
    public static ConfigData getConfig(){
        return ConfigManager.loadSystemConfig();
    }
}
