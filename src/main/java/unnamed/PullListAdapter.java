/*
 * A list adapter that forwards its count, item, ID and view calls unchanged to a PullListHandler,
 * so the handler supplies all list data.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PullListAdapter extends BaseAdapter {
	private PullListHandler handler;
	
	public PullListAdapter(PullListHandler handler) {
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return handler.getCount();
	}

	@Override
	public Object getItem(int position) {
		return handler.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return handler.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return handler.getView(position,convertView,parent);
	}

}
