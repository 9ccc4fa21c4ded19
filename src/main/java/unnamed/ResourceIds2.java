package unnamed;

import com.rallefen.pmh.R;

/**
 * Styleable attribute arrays read by LineLayout, under the names it reads them.
 */
public final class ResourceIds2 {
	public static final class StyleAttrs {
		public static final int[] LineLayout = R.styleable.LineLayout, LineLayout_LayoutParams = R.styleable.LineLayout_LayoutParams;
	}
}
