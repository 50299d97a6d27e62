/*
 * Supplies the settings grid with one square image per SettingsGridItem, built fresh on each
 * getView call rather than reusing convertView. Count, item and id come straight from the list
 * given at construction, and the id is the position.
 */
package gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

/**
 * This class is an adapter to be used on the setting configuration grid view
 */
public class SettingsGridAdapter extends ArrayAdapter {

    ArrayList<SettingsGridItem> list;
    
	public SettingsGridAdapter(Context context, int resource,
			ArrayList<SettingsGridItem> objects) {
		super(context, resource, objects);
		this.list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(MainActivity.getInstance());
        // getIconNumericId returns -1 when the drawable lookup throws.
        imageView.setImageResource(getItem(position).getIconNumericId());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Converts 36 dp to pixels and rounds, e.g. density 2.0 gives 72.5, truncated to 72, so
        // each cell is 144 by 144 pixels.
        int size = (int) (36 * MainActivity.getInstance().getResources().getDisplayMetrics().density + 0.5f);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size*2, size*2));
        return imageView;
	}
	
	@Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final SettingsGridItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

}
