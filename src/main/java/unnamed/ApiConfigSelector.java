/*
 * Picks the active server configuration from the saved api_type and hands it to the AppSettings
 * base, whose getters this class simply forwards to.
 */
package unnamed;

/**
 * 环境选择
 */
public class ApiConfigSelector extends AppSettings {

	public ApiConfigSelector(ApiConfig config) {
		super(config);
	}

	/**
	 * app接口地址
	 */
	@Override
	public String getBaseUrl() {
		return super.getBaseUrl();
	}

	/**
	 * 统计接口地址
	 */
	@Override
	public String getStatUrl(){
		return super.getStatUrl();
	}

	/**
	 * 是否https
	 */
	@Override
	public boolean isSecure() {
		return super.isSecure();
	}

	/**
	 * 是否调试
	 */
	@Override
	public boolean isDebug() {
		return super.isDebug();
	}

	/**
	 * 是否埋点
	 */
	@Override
	public boolean isTracking() {
		return super.isTracking();
	}


	@Override
	public int getMode() {
		return super.getMode();
	}

	/**
	 * 根据保存的 api_type 选择相应的配置
	 */
	@Override
	public void selectConfig() {
		// Values 1 to 4 map to the IDC, alternate, local test and demo configs; any other value,
		// for example 7, falls through to the test config.
		int apiType = AppVersion.getInt("api_type");

		ApiConfig mProdTestApiConfig = null;
		// 机房接口
		if (1 == apiType) {
			mProdTestApiConfig = new IdcApiConfig();
		}
		// 另一套接口
		else if (2 == apiType) {
			mProdTestApiConfig = new AlternateApiConfig();
		}
		// 内网测试接口
		else if (3 == apiType) {
			mProdTestApiConfig = new LocalTestApiConfig();
		}
		// demo演示接口
		else if (4 == apiType){
			mProdTestApiConfig = new DemoApiConfig();
		}
		// 测试环境接口
		else {
			mProdTestApiConfig = new ProdTestApiConfig();
		}

		// Each call builds a new wrapper, but wrappers of the same class share one static
		// ServerConfig, so settings changed on one are seen by all.
		setConfig(mProdTestApiConfig);
	}
}
