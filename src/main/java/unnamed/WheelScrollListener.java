package unnamed;

import com.rallefen.framework.widget.wheelview.WheelView;

/**
 * WheelView的选中项变化和点击监听，按需重写
 */
public abstract class WheelScrollListener {

	/** 当前项变成newValue时回调（addScrollListener） */
	public void onValueChanged(WheelView wheel, int newValue) {
	}

	/** 点击了第itemIndex项时回调（addClickingListener） */
	public void onItemClicked(WheelView wheel, int itemIndex) {
	}
}
