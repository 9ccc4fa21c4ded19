/*
 * Gives a wheel the items of an array as text: a null array counts as empty, and an index out of
 * range or a null item yields null.
 */
package unnamed;

import android.content.Context;

/**
 * WheelView的数组适配器
 *
 * @param <T> 元素类型，显示为它的toString()
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** 第index项的文字，越界时为null */
	public String getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			T item = items[index];
			return item == null ? null : item.toString();
		}
		return null;
	}
}
