/*
 * Holds a screen centre point and a switch callback set by init. init also enables it, and
 * setEnabled only changes the flag.
 */
package unnamed;

/**
 * 地图中心的定位标记：记住屏幕中心点和切换回调，可开关
 */
public class MapLocator {

	private float centerX;

	private float centerY;

	private ViewSwitcher.SwitchListener switchListener;

	private boolean enabled;

	public void init(float centerX, float centerY, ViewSwitcher.SwitchListener switchListener) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.switchListener = switchListener;
		this.enabled = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
