package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies getCount() views by position; onScreenChange does nothing unless overridden.
 */
public abstract class ItemSource {
    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    /**
     * called as long as screen changed
     */
    public void onScreenChange(int w, int h) {
    }
}
