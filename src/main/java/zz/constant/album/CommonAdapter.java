package zz.constant.album;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the list last given to setItems; subclasses make the rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private List<T> objects;

	public void setItems(List<T> objects) {
		this.objects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
