/*
 * Builds a titled table view for a query result: a title cell meant to span all columns, a bold
 * header row of column names, and a TableLayout that callers fill with body rows. The calls must
 * come in order: setHeadColumn sets the labels and column count, setupHeader makes the title using
 * that count, and addView builds the table and wraps it in a vertical ScrollView inside a
 * HorizontalScrollView, which getScroll returns for placement in a layout.
 */
package queryDB;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import java.util.ArrayList;

public class TableRA {

	private MainActivity main;
	private String title,descrip;
	private TableLayout tableView;
	private ScrollView scroll;	
	private HorizontalScrollView scrollHorizontal;
	private TableRow.LayoutParams params;
	private TextView textHeader;
	/**
	 * Set only by setHeadColumn; it is the span of the title cell.
	 */
	private int numColumn;
	private ArrayList<String> headColumn;
	
	/**
	 * @param main
	 * @param title
	 * @param details
	 */
	public TableRA(MainActivity main, String title, String details) {
		super();
		this.main = main;
		this.title = title;
		this.descrip = details;
		params = new TableRow.LayoutParams();
	}

	/**
	 * Must follow setHeadColumn, otherwise the span is 0.
	 */
	public void setupHeader(){

		params.span = numColumn;
		
		textHeader = new TextView(main);
		textHeader.setText(title);
		textHeader.setBackgroundColor(Color.BLACK);
		textHeader.setLayoutParams(params);
		textHeader.setGravity(Gravity.CENTER);
		textHeader.setTextColor(Color.WHITE);
		textHeader.setTextSize(16);
		textHeader.setTypeface(null, Typeface.BOLD);
		
	}
	
	/**
	 * Add the table into the main Scroll
	 */
	public void addView(){
		

		tableView = new TableLayout(main.getApplicationContext());
		// Needs setupHeader first; otherwise textHeader is null.
		tableView.addView(textHeader);

		final TableRow row_t=new TableRow(main);
	
		final Drawable bgit = main.getResources().getDrawable(R.drawable.titulo);
		TextView ucol;
		for (int i = 0; i < headColumn.size(); i++) {
			ucol=new TextView(main);
			ucol.setText(headColumn.get(i));
			ucol.setLayoutParams(params);
			ucol.setBackground(bgit);
			ucol.setGravity(Gravity.CENTER);
			ucol.setTextColor(Color.BLACK);
			ucol.setPadding(5, 6, 10, 6);
			ucol.setTypeface(null, Typeface.BOLD);
			
			// Each column label cell spans one column, unlike the title.
			params.span=1;
			
			ucol.setLayoutParams(params);
			row_t.addView(ucol);
		}
		
		
		// The header row goes in after the title, so body rows added later through getTableView
		// come below it.
		tableView.addView(row_t);
		tableView.setClickable(true);
		
		scroll = new ScrollView(main.getApplicationContext());
		scroll.addView(tableView);
		scroll.setClickable(true);
		scroll.setHorizontalScrollBarEnabled(true);
		
		// Nesting the vertical scroll in a horizontal one lets a wide table scroll both ways.
		scrollHorizontal = new HorizontalScrollView(main.getApplicationContext());
		scrollHorizontal.addView(scroll);
		scrollHorizontal.setClickable(true);
		scrollHorizontal.setPadding(1, 5, 1, 40);
	}

	/**
	 * @return the scroll
	 */
	public HorizontalScrollView getScroll() {
		return scrollHorizontal;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the details
	 */
	public String getDescrip() {
		return descrip;
	}

	/**
	 * @return the tableView
	 */
	public TableLayout  getTableView() {
		return tableView;
	}
	/**
	 * @param headColumn the headColumn to set
	 */
	public void setHeadColumn(ArrayList<String> headColumn) {
		this.headColumn = headColumn;
		// Example: three labels give a span of 3 for the title in setupHeader.
		numColumn = headColumn.size();
	}

	
	
	
	
}
