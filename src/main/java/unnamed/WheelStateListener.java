/*
 * Receives a WheelView's scroll start and scroll end, each with the wheel.
 */
package unnamed;

import com.rallefen.framework.widget.wheelview.WheelView;

/**
 * WheelView开始和停止滚动的监听
 */
public interface WheelStateListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
