/*
 * A single background thread that recomputes the login flag in UserManager at fixed intervals,
 * logging each step. When the network is available, it can only clear the flag, and does so when
 * auto-login is not valid. When offline, it sets the flag from stored data: logged in when the
 * user ID is not "0" and a password or session ID is present.
 */
package unnamed;

import com.rallefen.pmh.model.viewmodel.UserViewModel;

/**
 * 是否登录线程监控
 */
public class LoginCheckThread extends Thread {
	private static LoginCheckThread instance;
	private boolean running = true;

	/**
	 * 获取唯一实例
	 */
	public static LoginCheckThread getInstance() {
		// Lazily creates the instance without synchronization. A Thread can be started only once,
		// so the returned instance must be started only once.
		if (LoginCheckThread.instance == null) {
			LoginCheckThread.instance = new LoginCheckThread();
		}
		return LoginCheckThread.instance;
	}

	private LoginCheckThread() {
	}

	@Override
	public void run() {
		LogUtil.logDebug("ThreadRunMgr", "线程开启...");
		while (this.running) {
			LogUtil.logDebug("ThreadRunMgr", "唤醒休眠");
			if (NetworkUtil.isNetworkAvailable()) {
				if (!UserService.getInstance().isAutoLoginValid()) {
					LogUtil.logDebug("ThreadRunMgr", "network changed ,check auto login false! login status changed ...");
					UserManager.setLoggedIn(false);
				}
			} else {
				String sessionId = UserService.getInstance().getSessionId("SessionID");
				UserViewModel user = UserService.getInstance().getCurrentUser();
				// 登录状态设置
				if (!"0".equals(user.UserInfo.UserId) && (!StringUtils.isEmpty(user.UserInfo.UserPWD) || !StringUtils.isEmpty(sessionId))) {
					LogUtil.logDebug("ThreadRunMgr", "network changed ,check auto login false! login status changed ...true");
					UserManager.setLoggedIn(true);
				} else {
					LogUtil.logDebug("ThreadRunMgr", "network changed ,check auto login false! login status changed ...false");
					UserManager.setLoggedIn(false);
				}
			}
			try {
				LogUtil.logDebug("ThreadRunMgr", "进入休眠");
				// 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours and fits in an int. An
				// interrupt is only logged, and the loop then runs its next check at once.
				Thread.sleep(3 * 60 * 60 * 1000);
			} catch (InterruptedException e) {
				LogUtil.logWarnThrowable("ThreadRunMgr", e);
			}
		}
	}

}
