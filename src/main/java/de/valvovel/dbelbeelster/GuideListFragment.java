/*
 * Shows the guide entries as a list backed by a database cursor and opens the player for a tapped
 * entry. onActivityCreated adds a non-clickable header and calls fillList, which starts a
 * background task that asks the shared PlistHelper on the application for the list cursor.
 * onPostExecute wraps that cursor in ListCursorAdapter and keeps it for click handling. A tap
 * hands the cursor and row position to PlayerFragment through static members and swaps the player
 * into the content container, but only once files are downloaded.
 */
package de.valvovel.dbelbeelster;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.androidquery.AQuery;

import de.valvovel.dbelbeelster.helper.PlistHelper;

public class GuideListFragment extends SherlockListFragment {
	
	ListCursorAdapter adapter = null;
	/**
	 * Set in the background task and cleared in onPostExecute; a task that starts while it is set
	 * returns a null cursor, so its onPostExecute leaves the adapter alone.
	 */
	private boolean fetchingCursor = false;
	String[] from;
	    int[] to;
	    /**
	     * Cursor last delivered by GetListCursorTask; onListItemClick reads rows from it, so it
	     * must be set before any tap.
	     */
	    Cursor cursor;	
	MyApplication app = null;
	AQuery aq = null;
	private Context mContext;
	private View mheaderView;
	public interface OnItemSelectedListener {
		public void onItemSelected(String itemId);
	}
	
	private OnItemSelectedListener itemSelectedListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    View viewer = inflater.inflate(R.layout.guide_list_fragment_view, container, false);
	    
	    // Inflated without a parent so onActivityCreated can attach it to the ListView as a header
	    // row.
	    mheaderView =   inflater.inflate(R.layout.list_header, null);

		
	    return viewer;
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
	}

	
	// create the list adapter
	public void fillList() {
		
	    from = new String[] {"nr","title", "subtitle", "image"};
	    to = new int[] { R.id.number,R.id.title, R.id.subtitle, R.id.image };
		// Skips the load once an adapter is set, so the fillList call in onResume does nothing
		// after a successful load.
		if (this.getListAdapter() == null) {
			new GetListCursorTask().execute(mContext);
		}
		
	}
	
	private class GetListCursorTask extends AsyncTask<Context, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Context... c) {
			Cursor cursor = null;
			// Only Errors thrown by the helper are caught; the cursor then stays null and no
			// adapter is set.
			try {
			if (fetchingCursor == false) {
				fetchingCursor = true;
				// The helper is created lazily and stored statically on MyApplication, so
				// MapFragment reuses the same instance.
				if (app.listHelper == null) {
					app.listHelper = new PlistHelper(mContext);
				}
				cursor = app.listHelper.getListCursor();
				
			}
			} catch (Error e) {
				
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (result != null) {
				adapter = new ListCursorAdapter(mContext, R.layout.guide_listitem, result, from, to);
				cursor = result;
				setListAdapter(adapter);
			}
			fetchingCursor = false;
		}
	}


	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		app = (MyApplication) a.getApplication();
		mContext = a;
		if (aq == null) {
			aq = new AQuery(mContext);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clearing the adapter first allows addHeaderView, which older ListView versions refuse
		// once a plain adapter is set; an exception there is ignored and the list goes on without
		// a header.
		setListAdapter(null);
		try {
		if( mheaderView != null)
	        this.getListView().addHeaderView(mheaderView, null, false);
		} catch (Exception e){
			// ignored
		}
        this.fillList();
	}
	

	@Override
	public void onPause() {
		super.onPause();		
		
	}
	
	@Override
	public void onResume() {
		// Casts the context to TabContainer, so this fragment only works inside that activity; tab
		// navigation is restored because PlayerBarFragment switches to standard mode when
		// attached.
		super.onResume();

		((TabContainer)mContext).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		fillList();
	}
		

	

	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		// Without downloaded files a tap asks the host TabContainer to check for a newer plist
		// instead of opening the player.
		if (app.filesDownloaded){ 
			// The header sits at list position 0, so list position 3 maps to cursor row 2.
			this.cursor.moveToPosition(position-1);
			app.activeItemId = this.cursor.getString(this.cursor.getColumnIndex("_id"));
			PlayerFragment.setPosition(position - 1);
			// After the cursor is handed over, the content container is replaced and the change is
			// put on the back stack so Back returns to this list.
			PlayerFragment.cursor = this.cursor;
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content,TabContainer.tabHelper.getPlayerFragment());
			ft.addToBackStack(null);
	    	ft.commit();
		} else {
			((TabContainer)mContext).checkNewerPlist();
		}
	}
	
	public class ListCursorAdapter extends SimpleCursorAdapter {

		public ListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		/**
		 * Always reporting non-empty keeps the ListView from switching to its empty view, even
		 * while the cursor has no rows.
		 */
		@Override
		public boolean isEmpty(){
			return false;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			
			String _id = cursor.getString(cursor.getColumnIndex("_id"));
			
			TextView t = (TextView) row.findViewById(R.id.title);
			TextView s = (TextView) row.findViewById(R.id.subtitle);
			ImageView i = (ImageView) row.findViewById(R.id.image);
			LinearLayout l = (LinearLayout) row.findViewById(R.id.listItem);
			
			// A row with _id "999" is drawn as a section headline from string resources with no
			// image; both branches set visibility and background because recycled row views keep
			// the previous row's state.
			if (_id.equals("999")) {
				t.setText(R.string.Guideheadline);
				s.setText(R.string.Guidebeschreibung);
				i.setVisibility(View.GONE);
				l.setBackgroundResource(R.drawable.listheader_bg);
			} else {
				
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
				String imageUrl = cursor.getString(cursor.getColumnIndex("thumb"));
				
				i.setVisibility(View.VISIBLE);
				t.setText(title);
				l.setBackgroundResource(R.drawable.listitem_bg);
				s.setText(subtitle);
	
				// Loads the thumbnail URL into the ImageView through AQuery with memory and file
				// caching enabled.
				aq.id(i).image(imageUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
			}
		}
	}
}
