/*
 * Lists shop entries: an AsyncTask fetches the shop cursor from the shared PlistHelper off the
 * main thread and, on completion, wraps it in ListCursorAdapter, which fills each row's title,
 * subtitle and thumbnail through AQuery and opens the row's link_android when tapped. The
 * fetchingCursor flag makes a load started while another is running return null and leave the list
 * unchanged.
 */
package de.valvovel.dbelbeelster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import de.valvovel.dbelbeelster.helper.PlistHelper;

public class ShopFragment extends SherlockFragment {
	private Cursor cursor;
	private ListView listView;
	private View view;
	private ListCursorAdapter adapter;
	private boolean fetchingCursor;
	private MyApplication app = null;

	public static ShopFragment newInstance() {
		ShopFragment f = new ShopFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no visible UI, so nothing is inflated or loaded.
		if (container == null) {
			return null;
		}
		this.view = inflater.inflate(R.layout.shop_activity, container, false);
		this.listView = (ListView) view.findViewById(R.id.listView);
		// The application object is passed as the context because the task casts it to
		// MyApplication.
		new GetListCursorTask().execute(getSherlockActivity().getApplication());
		return view;
	}

	public class ListCursorAdapter extends SimpleCursorAdapter {
		public ListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			AQuery aq = new AQuery(view);
			final String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String subtitle = cursor.getString(cursor
					.getColumnIndex("subtitle"));
			String imageUrl = cursor.getString(cursor
					.getColumnIndex("thumb"));
			final String linkAndroid = cursor.getString(cursor
					.getColumnIndex("link_android"));

			aq.id(R.id.txt_title).text(title);
			aq.id(R.id.txt_subtitle).text(subtitle);
			aq.id(R.id.image).image(imageUrl, true, true, 0, 0, null, 0,
					Float.MAX_VALUE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (linkAndroid.startsWith("http")) {
						Intent viewIntent = new Intent("android.intent.action.VIEW",
								Uri.parse(linkAndroid));

						try {
							startActivity(viewIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (linkAndroid.startsWith("market")) {
							Uri uri = Uri.parse(linkAndroid);
							Intent myAppLinkToMarket = new Intent(
									Intent.ACTION_VIEW, uri);
							try {
								startActivity(myAppLinkToMarket);
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				}
			});
		}

		/**
		 * Always reports non-empty, so the ListView never treats the list as empty, even with zero
		 * rows.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}
	}

	private class GetListCursorTask extends AsyncTask<Context, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Context... c) {
			Cursor cursor = null;
			try {
				if (!fetchingCursor) {
					fetchingCursor = true;
					app = (MyApplication) c[0];
					if (MyApplication.listHelper == null){
						MyApplication.listHelper = new PlistHelper(c[0]);
					}
					cursor = MyApplication.listHelper.getListCursor_Shop();
				} else {
					cursor = null;
				}

			} catch (Error e) {
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (result != null) {
				adapter = new ListCursorAdapter(listView.getContext(),
						R.layout.shop_activity_listitem, result,
						new String[] { "title", "subtitle", "link_android",
								"thumb" }, new int[] { R.id.txt_title,
								R.id.txt_subtitle, R.id.image });
				ShopFragment.this.cursor = result;
				listView.setAdapter(adapter);
			}
			fetchingCursor = false;
		}
	}
}
