/*
 * Every method passes ItemData; none of them mentions T.
 */
package unnamed;

/**
 * 异步任务回调：后台执行onAsyncRun，结果交给onSuccess或onError
 */
public interface ActionData<T> {

	ItemData onAsyncRun();

	void onSuccess(ItemData result);

	void onError(ItemData result);
}
