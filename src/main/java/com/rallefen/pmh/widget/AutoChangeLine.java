/*
 * Lays out a set of text items left to right and wraps them onto a new row when the next item
 * would overflow the width or the per-row count limit is reached. addItems inflates one TextView
 * per string and styles it from the style fields, so the setters must run before addItems or
 * setContent to affect those items. onMeasure computes a single row height into lineHeight.
 * onLayout reuses it to place the items and, when enabled, thin ImageView dividers between rows.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

import unnamed.DensityUtil;

/**
 * 可以自动回车换行，显示一组文本。
 */
public class AutoChangeLine extends LinearLayout {

	private Context context;
	private Drawable lineDrawable;
	/**
	 * Horizontal gap added after each item. It starts at 30 dp converted to pixels, but
	 * setItemPadding stores its argument unconverted.
	 */
	private int itemPadding;
	/**
	 * Vertical gap in pixels added to each row's height; dividers are drawn halfway into it.
	 */
	private int linePadding;
	/**
	 * Maximum items per row; defaults to 4.
	 */
	private int itemLimitPerLine;
	private boolean showDividers;

	private AdapterView.OnItemClickListener itemClickListener;
	private ColorStateList textColor;
	private Drawable itemDrawable;
	private int itemTextSize;
	private Drawable itemTextDrawable;
	/**
	 * Row height shared by every row. It is computed in onMeasure as the tallest visible item plus
	 * linePadding and read back in onLayout, so layout relies on the preceding measure pass.
	 */
	private int lineHeight;

	public AutoChangeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		itemPadding = DensityUtil.dip2px(this.context, 30);
		linePadding = DensityUtil.dip2px(this.context, 15);
		itemLimitPerLine = 4;
		// 设置容器内元素竖排
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Replaces the items with no dividers.
	 */
	public void setContent(String[] itemString) {
		addItems(itemString, false);
	}

	public void addItems(String[] items, boolean showDividers) {
		// A null array leaves the current items untouched.
		if (items != null) {
			this.showDividers = showDividers;
			if (this.showDividers) {
				// The drawable is loaded only when dividers are requested.
				lineDrawable = context.getResources().getDrawable(
						R.drawable.line);
			}

			// Clears earlier items and any dividers, so each call replaces the content rather than
			// appending to it.
			removeAllViews();

			for (int i = 0; i < items.length; i++) {
				// 填充每个项
				TextView itemView = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.auto_change_item, null);
				itemView.setText(items[i]);
				// Styling reads the current field values, so later setter calls do not restyle
				// items already added.
				styleItem(i, itemView);
				addView(itemView);
			}
		}
	}

	/**
	 * Takes pixels directly, unlike setLinePadding, which converts from dp.
	 */
	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	/**
	 * 设置每一行的高度。
	 */
	public void setLinePadding(int linePadding) {
		// The argument is treated as dp and converted to pixels. It is the gap added to each row,
		// not the full row height.
		this.linePadding = DensityUtil.dip2px(context, linePadding);
	}

	/**
	 * 设置一行最多填充的个数。
	 */
	public void setItemLimitPerLine(int itemLimitPerLine) {
		// Checked against a counter that starts at 1, so a limit of 4 puts at most 4 items on a
		// row.
		this.itemLimitPerLine = itemLimitPerLine;
	}

	/**
	 * 设置项上文字的颜色。
	 */
	public void setTextColor(ColorStateList color) {
		this.textColor = color;
	}

	/**
	 * 设置项的背景。
	 */
	public void setItemDrawable(int itemBackgroundResId) {
		// A resource id of 0 is ignored and the previous background stays.
		if (itemBackgroundResId != 0) {
			setItemDrawable(context.getResources().getDrawable(
					itemBackgroundResId));
		}
	}

	/**
	 * 设置项上文字的背景。
	 */
	public void setItemTextDrawable(int itemTextBackgroundId) {
		if (itemTextBackgroundId != 0) {
			setItemTextDrawable(context.getResources().getDrawable(
					itemTextBackgroundId));
		}
	}

	/**
	 * 设置项上文字的背景。
	 */
	public void setItemTextDrawable(Drawable itemTextDrawable) {
		if (itemTextDrawable != null) {
			this.itemTextDrawable = itemTextDrawable;
		}
	}

	/**
	 * 设置项的背景。
	 */
	public void setItemDrawable(Drawable itemDrawable) {
		// A null drawable is ignored, so these setters cannot clear a background once it is set.
		if (itemDrawable != null) {
			this.itemDrawable = itemDrawable;
		}
	}

	/**
	 * 设置项上文字字号大小。
	 */
	public void setItemTextSize(int size) {
		itemTextSize = size;
	}

	/**
	 * 为每个项添加必要的效果支援。
	 */
	private void styleItem(final int index, final TextView item) {
		// The listener is attached only if it is already set when the item is built. A click
		// reports a null parent and the item's index as both position and id.
		if (itemClickListener != null) {
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(null, item, index, index);
				}
			});
		}
		if (itemDrawable != null) {
			// Each item gets its own drawable from the shared constant state, so state changes on
			// one item's background do not show on the others.
			item.setBackgroundDrawable(itemDrawable.getConstantState().newDrawable());
		}
		// A size of 0 keeps the size from the inflated layout; other values are taken as sp.
		if (itemTextSize != 0) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
		}
		// Applied after itemDrawable to the same background, so when both are set the text
		// drawable wins.
		if (itemTextDrawable != null) {
			item.setBackgroundDrawable(itemTextDrawable.getConstantState().newDrawable());
		}
		if (textColor != null) {
			item.setTextColor(textColor);
		} else {
			// Without a color list the text is forced to black, overriding the inflated layout's
			// color.
			item.setTextColor(Color.BLACK);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childItemWidth = 0;

		int selfWidth = 0;
		int selfHeight = 0;

		int sizeWidth = 0;
		int sizeHeight = 0;

		int modeWidth = 0;
		int modeHeight = 0;

		// 获取宽度
		sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		// 宽度模式
		modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		// 显示尺寸和模式为空即宽度为零时，没有必要做布局
		assert (modeWidth != MeasureSpec.UNSPECIFIED);

		sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		// Both sizes are reduced to the content area inside the padding.
		sizeWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
		sizeHeight = sizeHeight - getPaddingBottom() - getPaddingTop();

		// 记录容器中子控件能显示的最大空间，即容器剩余的空间
		int maxHopeWidth = sizeWidth;
		int maxHopeHeight = sizeHeight;

		// 记录容器当前已使用的空间
		selfWidth = getPaddingLeft();
		selfHeight = getPaddingTop();

		int viewNumberPerLine = 1; // 当前行已放置的View数量
		int childCount = this.getChildCount();

		int childModeHeight;

		// Children may grow up to the remaining height only under an AT_MOST bound; otherwise they
		// are measured at their natural height.
		if (modeHeight == MeasureSpec.AT_MOST) {
			childModeHeight = MeasureSpec.makeMeasureSpec(sizeHeight,
					MeasureSpec.AT_MOST);
		} else {
			childModeHeight = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		// 一行中所有View中最高的View的高度（含行间距）
		lineHeight = 0;

		for (int i = 0; i < childCount; i++) {
			// Only TextView children are measured; divider ImageViews are sized directly in
			// addDivider.
			if (getChildAt(i) instanceof TextView) {
				TextView childView = (TextView) (getChildAt(i));
				if (childView.getVisibility() != GONE) {

					// 计算子控件
					childView.measure(MeasureSpec.makeMeasureSpec(sizeWidth,
							MeasureSpec.AT_MOST), childModeHeight);

					childItemWidth = childView.getMeasuredWidth();

					// A running maximum over all items, not per row, so every row gets the height
					// of the tallest item overall.
					lineHeight = Math
							.max(childView.getMeasuredHeight() + linePadding,
									lineHeight);

					// Example with 300 px of width, paddingLeft 0, itemPadding 90 and 100 px
					// items. The first item leaves selfWidth at 190. The second fits, since 190 +
					// 100 is 290. The third wraps, because 380 + 100 exceeds 300. With the default
					// limit of 4, the fifth item sees a counter of 5 and wraps.
					if ((selfWidth + childItemWidth) > maxHopeWidth
							|| viewNumberPerLine > itemLimitPerLine) {
						// 累计一行后要复位
						viewNumberPerLine = 1;
						selfWidth = getPaddingLeft();
						// selfHeight counts only the rows above the current one; the last row is
						// added after the loop.
						selfHeight += lineHeight;
					}

					viewNumberPerLine++;
					selfWidth += childItemWidth + itemPadding;
				}
			}
		}
		// AT_MOST clamps to the space left after padding. UNSPECIFIED adds the last row. EXACTLY
		// takes the full height; resolveSize below keeps it.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			selfHeight = (maxHopeHeight > selfHeight + lineHeight) ? (selfHeight + lineHeight)
					: maxHopeHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			selfHeight += lineHeight;
		} else {
			selfHeight = maxHopeHeight;
		}
		// Removes half of the trailing gap below the last row.
		selfHeight -= linePadding / 2;
		// Otherwise the width is always the full offered width, whatever the items need.
		if (childCount > 0) {
			this.setMeasuredDimension(sizeWidth + getPaddingLeft() + getPaddingRight(),
					resolveSize(selfHeight + getPaddingBottom(), heightMeasureSpec));
		} else {
			this.setMeasuredDimension(0, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// 容器在布局时的可用宽度
		int maxWidth = right - left;
		// 子控件起始绘制点
		int startX = getPaddingLeft();
		int startY = getPaddingTop();
		// 以显示的子控件的宽度
		int childWidth = 0;
		int childHeight = 0;

		// 待绘制的View
		View childView = null;

		int childCount = this.getChildCount();
		// 当前行允许显示的子控件数量
		int viewNumberPerLine = 1;

		// The previous pass's dividers are removed before this pass adds its own.
		for (int i = childCount - 1; i >= 0; i--) {
			// Walking backward keeps the remaining indexes valid while dividers are removed.
			if (getChildAt(i) instanceof ImageView) {
				removeViewInLayout(getChildAt(i));
			}
		}
		// Re-read after removal so the loop below covers only the remaining children.
		childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof TextView) {
				TextView layoutView = (TextView) getChildAt(i);
				if (layoutView.getVisibility() != GONE) {

					// 获取子控件的宽度和高度
					childWidth = layoutView.getMeasuredWidth();
					childHeight = layoutView.getMeasuredHeight();

					// 回车换行
					if ((startX + childWidth) > maxWidth
							|| viewNumberPerLine > itemLimitPerLine) {
						// 一行换完所有的View后，viewNumberPerLine要重置
						viewNumberPerLine = 1;
						startX = getPaddingLeft();
						startY += lineHeight;
						// One divider is added per wrap, none above the first row. Each spans from
						// 0 to the container's right coordinate.
						if (showDividers) {
							addDivider(right, startY);
						}
					}

					viewNumberPerLine++;

					childView = layoutView;
					// Items are placed at their measured size, top-aligned within the row.
					childView.layout(startX, startY,
							startX + childWidth,
							startY + childHeight);

					// 累计由子控件间隔出现的空余
					startX += childWidth + itemPadding;
				}
			}
		}
	}

	private void addDivider(int width, int y) {
		ImageView divider = new ImageView(context);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setBackgroundDrawable(lineDrawable);
		// preventRequestLayout is true, so adding a divider from inside onLayout does not request
		// another layout pass.
		addViewInLayout(divider, -1, generateDefaultLayoutParams(), true);
		// The 1 px line ends halfway into the gap above the new row. With linePadding 45 and y 300
		// it spans 277 to 278.
		divider.layout(0, y - linePadding / 2 - 1, width, y - linePadding / 2);
	}

	public void setOnAutoChangeLineItemClickedListener(
			AdapterView.OnItemClickListener itemClickListener) {
		// The click handler reads this field at click time, so a replacement reaches items that
		// were built while some listener was set, but not the others.
		this.itemClickListener = itemClickListener;
	}
}
