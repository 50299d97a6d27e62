/*
 * Fragment that hosts a drawer layout with a left panel for plans and a right panel for a table.
 * onCreateView inflates the layout and forces its minimum drawer margin to zero. onActivityCreated
 * then finds both panels through the activity, locks the drawers closed and attaches one
 * ActionBarDrawerToggle to both the inflated layout and the activity's drawer_layout. Closing a
 * drawer switches the action bar to tab navigation. Until onActivityCreated has run, the panel
 * getters return null.
 */
package gui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import java.lang.reflect.Field;

public class TabBuilder extends Fragment {

	private ActionBarDrawerToggle mDrawerToggle;
	private View mapView;
	private LinearLayout lyPlans, lyTable;
	protected MainActivity main = MainActivity.getInstance();
	private DrawerLayout mDrawerLayout;

	public TabBuilder() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mDrawerLayout = (DrawerLayout) inflater.inflate(
					R.layout.drawler_layout, container, false);
			// The margin is fixed right after inflation, so the first layout pass already uses
			// zero.
			fixMinDrawerMargin(mDrawerLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is null when inflation threw.
		return mDrawerLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		try {
			super.onActivityCreated(savedInstanceState);
			// While locked closed, the drawers cannot be opened by swiping.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			// The panels are looked up through the activity, so the fragment's view must already
			// be in the activity's hierarchy; onActivityCreated runs after onCreateView.
			lyPlans = (LinearLayout) getActivity().findViewById(
					R.id.left_drawer);
			lyPlans.setBackgroundColor(Color.parseColor("#35414B"));
			lyTable = (LinearLayout) getActivity().findViewById(
					R.id.right_drawer);

			mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
					mDrawerLayout, R.drawable.ic_action_up, R.string.about,
					R.string.about) {

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View view) {
					// modo de navegacion por pestañas
					MainActivity.getInstance().getSupportActionBar()
							.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					super.onDrawerClosed(view);
				}

				/** Called when a drawer is sliding **/
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
				}
			};

			// If this id is not found, mDrawer is null and the exception is caught. The later
			// setDrawerListener on mDrawerLayout is then skipped as well.
			DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(
					R.id.drawer_layout);

			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mDrawer.setDrawerListener(mDrawerToggle);

			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public View getMapView() {
		return mapView;
	}

	public LinearLayout getLyPlans() {
		// Each call raises the plans panel above its siblings before returning it.
		lyPlans.bringToFront();
		return lyPlans;
	}

	public LinearLayout getLyTable() {
		return lyTable;
	}

	public DrawerLayout getmDrawerLayout() {
		return mDrawerLayout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (this.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		try {
			this.mDrawerToggle.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void abrir(View v) {

		// This only changes the drawing order; it opens no drawer.
		mDrawerLayout.bringToFront();
	}

	public static void fixMinDrawerMargin(DrawerLayout drawerLayout) {
		try {
			// Reflection writes the private mMinDrawerMargin field of the support DrawerLayout,
			// and a value of 0 lets a drawer span the full width. If the field is missing or
			// cannot be set, the exception is printed and the margin stays unchanged;
			// requestLayout applies the new value.
			Field draggerField = DrawerLayout.class
					.getDeclaredField("mMinDrawerMargin");
			draggerField.setAccessible(true);
			draggerField.set(drawerLayout, 0); // 0 - min margin
			drawerLayout.requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
