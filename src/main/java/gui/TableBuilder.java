/*
 * Builds the query results area inside the editor's table layout: a title band, the header from
 * HeadBuilder and an empty result layout that rows are added to later. The constructor also
 * creates a hidden TableLayout wrapped in vertical and horizontal scroll views, which it does not
 * attach to the editor. clearTableResult empties only the result layout and leaves the title and
 * header in place.
 */
package gui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import queryDB.HeadBuilder;

public class TableBuilder {

	private TableLayout tableView;
	private ScrollView scroll;
	private MainActivity main = MainActivity.getInstance();
	private HorizontalScrollView scrollHorizontal;

	private LinearLayout lyResult;
	private LinearLayout lyMain;
	/**
	 * Field initializers run before the constructor body, so main and headBuilder already exist
	 * when addToEditorTable uses them. HeadBuilder receives this builder while it is still being
	 * constructed.
	 */
	private HeadBuilder headBuilder = new HeadBuilder(main, this);

	public TableBuilder() {
		// addToEditorTable() appends a title, the header and lyResult to the editor's table layout. Each new
		// TableBuilder adds another set of these.
		addToEditorTable();

		scroll = new ScrollView(main.getApplicationContext());
		tableView = new TableLayout(main.getApplicationContext());
		// The table is invisible but still measured in layout, unlike GONE.
		tableView.setVisibility(View.INVISIBLE);

		this.scrollHorizontal = new HorizontalScrollView(
				main.getApplicationContext());

		scroll.setHorizontalScrollBarEnabled(true);
		scroll.addView(this.tableView);

		scrollHorizontal.addView(scroll);
	}

	public void addToEditorTable() {
		lyResult = new LinearLayout(main);
		lyResult.setGravity(Gravity.CENTER);
		lyMain = main.getEditor().getLyTable();
		lyMain.setClickable(true);
		lyMain.addView(getTitle());
		lyMain.addView(headBuilder.getLyHead());
		lyMain.addView(lyResult);
	}

	private LinearLayout getTitle() {
		// The band is white and at least 30 px tall. The second setTextSize call overrides the
		// first, so the title text is 22 dip.
		LinearLayout layout = new LinearLayout(main);
		layout.setBackgroundColor(Color.WHITE);
		layout.setMinimumHeight(30);
		layout.setAlpha(1f);
		layout.setGravity(Gravity.CENTER);
		TextView tv = new TextView(main);
		tv.setText(R.string.query);
		tv.setAlpha(1f);
		tv.setTextSize(20);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextColor(Color.BLACK);
		layout.addView(tv);
		return layout;
	}

	public LinearLayout getLyResult() {
		return lyResult;
	}

	public LinearLayout getLyMain() {
		return lyMain;
	}

	public void clearTableResult() {
		// Only the result rows are removed; the title and header added to lyMain stay.
		lyResult.removeAllViews();
	}

}
