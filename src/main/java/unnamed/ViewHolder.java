/*
 * Holds references to one list row's image, text, divider and root views.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imageView;
	TextView textView;
	View dividerView;
	View itemView;
}
