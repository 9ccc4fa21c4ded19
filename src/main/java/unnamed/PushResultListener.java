package unnamed;

/**
 * 接受服务返回值
 */	
public interface PushResultListener extends ActionData<ApiResponse> {
}
