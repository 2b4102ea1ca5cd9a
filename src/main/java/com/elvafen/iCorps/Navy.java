/*
 * Shows a fixed grid of 27 Navy ranks. Each cell pairs a rank title and pay grade from TtextNavy
 * with the drawable at the same index in mThumbIdsNavy. onCreate sets the layout, the app bar
 * title and a MyAdapter on the GridView, and MyAdapter.getView fills each cell by position. On
 * pause and on destroy the activity starts a Garbage task that asks the runtime for a garbage
 * collection.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Navy extends Activity {

/**
 * Holds whichever cell getView built or reused last; every call reassigns it.
 */
View grid;
Dialog dialog;
DisplayImageOptions options;
ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Cell text, one rank per entry with its grade on a second line; its length sets the grid's
	 * item count.
	 */
	private final String[] TtextNavy = {
		"Seaman Recruit\nE-1",
	    "Seaman Apprentice\nE-2",
	    "Seaman\nE-3",
	    "Petty Officer 3rd Class\nE-4",
	    "Petty Officer 2nd Class\nE-5",
	    "Petty Officer 1st Class\nE-6",
	    "Chief\nE-7",
	    "Senior Chief\nE-8",
	    "Master Chief\nE-9",
		"Command Master Chief\nE-9",
	    "Fleet Master Chief\nE-9",
	    "Master Chief of Navy\nE-9",
	    "Chief Warrant Officer 2\nCWO-2",
	    "Chief Warrant Officer 3\nCWO-3",
	    "Chief Warrant Officer 4\nCWO-4",
	    "Chief Warrant Officer 5\nCWO-5",
	    "Ensign\nO-1",
	    "Lieutenant Junior Grade\nO-2",
	    "Lieutenant\nO-3",
	    "Lieutenant Commander\nO-4",
	    "Commander\nO-5",
	    "Captain\nO-6",
	    "Rear Admiral Lower\nO-7",
	    "Rear Admiral Upper\nO-8",
	    "Vice Admiral\nO-9",
	    "Admiral\nO-10",
	    "Fleet Admiral\nO-11 (Wartime)"
	    
	};
	/**
	 * Images matched to TtextNavy by index. Both arrays hold 27 entries and getView reads them
	 * with the same position, so an entry added to one must go into the other at the same place.
	 */
	private final Integer[] mThumbIdsNavy = {
			R.drawable.norank, R.drawable.small_n1,R.drawable.small_n2,
			R.drawable.small_n3,R.drawable.small_n4,R.drawable.small_n5,R.drawable.small_n6,R.drawable.small_n7,
			R.drawable.small_n8,R.drawable.small_n10,R.drawable.small_n9,R.drawable.small_n11,R.drawable.small_n12,
			R.drawable.small_n13,R.drawable.small_n14,R.drawable.small_n15,R.drawable.small_n16,R.drawable.small_n17,
			R.drawable.small_n18,R.drawable.small_n19,R.drawable.small_n20,R.drawable.small_n21,R.drawable.small_n22,
			R.drawable.small_n23,R.drawable.small_n24,R.drawable.small_n25,R.drawable.small_n26
    
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridmain);
		setAppBar(Navy.this, "Navy Rank Structure");

		GridView gridview = (GridView) findViewById(R.id.gridview);
		// Paired with the black text that getView sets on each cell.
		gridview.setBackgroundResource(R.color.white);
		gridview.setAdapter(new MyAdapter());
	}
	
	
	  /**
	   * Same app bar helpers as in Mos: a label lookup, then a text-only title.
	   */
	  public static StandardAppBar setAppBar( Activity context ) {
	    	return setAppBar( context, getActivityLabel( context ) );
	    }

	    /**
	     * Returns null when there is no activity or no appbar view.
	     */
	    private static StandardAppBar setAppBar( Activity context, String title ) {
			if( context == null )
			    return null;
			StandardAppBar appBar = (StandardAppBar)context.findViewById( R.id.appbar );
			if( appBar == null )
			    return null;
			ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
			layout.setTitleAction( new ActionInterfaces.Item.ActionItem() .setIcon( null ).setTitle( title ) );
			layout.setProgressAction( null );
			layout.endLayout();
			return appBar;
		}

	    /**
	     * Null when the component is not found; the component name stands in for a null label.
	     */
	    private static String getActivityLabel( Activity context ) {
	    	if( context == null )
	    		return null;
	    	
	    	String title = null;
	    	try {
	    		final PackageManager pm = context.getPackageManager();
	    		final ActivityInfo ai = context.getPackageManager().getActivityInfo( context.getComponentName(), 0);
	    		final CharSequence label = ai.loadLabel( pm );
	    		title = label != null ? label.toString() : ai.name;
			} catch( PackageManager.NameNotFoundException e ) {
			}
	    	return title;
	    }	

		@Override
		protected void onPause() {
			super.onPause();
			   // Starts a collection request each time the activity leaves the foreground.
			   new Garbage().execute();
		}
		

		@Override
		protected void onResume() {
			super.onResume();

		}

		@Override
		protected void onDestroy() {
			
			
			super.onDestroy();
			   new Garbage().execute();
		}
		
		@Override
		public void onBackPressed() {
			this.finish();
		}
		
		/**
		 * Calls System.gc() off the UI thread. The call only requests a collection, and the task
		 * returns nothing.
		 */
		private class Garbage extends AsyncTask<Void, Void, String[]> {


	        @Override
	        protected void onPreExecute(){        	
			
	        }
			@Override
			protected String[] doInBackground(Void... params) {	
			
		    	System.gc();						
				
				return null;
		
			}
			
			@Override
	         protected void onPostExecute(String[] result) {
					 super.onPostExecute(result);
				}

			}
	
		/**
		 * Serves positions 0 to 26 from the two arrays; getItem returns the rank text and
		 * getItemId returns the position.
		 */
		public class MyAdapter extends BaseAdapter {

			

			public int getCount() {
				return TtextNavy.length;
			}

			public Object getItem(int position) {
				return TtextNavy[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when the grid passes one, and otherwise inflates mygrid
				// without attaching it to parent, because the grid adds the returned view itself.
				if (convertView == null) {

					
					// get layout from mygrid.xml
					LayoutInflater inflater = getLayoutInflater();
					grid = inflater.inflate(R.layout.mygrid, parent, false);


				} else {
					grid = convertView;
				}

				// image for this rank
				ImageView imageView = (ImageView) grid
						.findViewById(R.id.imagepart);

				// text for this rank
				TextView textView = (TextView) grid.findViewById(R.id.textpart);
				textView.setTextColor(getResources().getColor(R.color.black));

					// The drawable is loaded from resources on every bind, including for recycled
					// cells.
					imageView.setImageDrawable(getResources().getDrawable(
							mThumbIdsNavy[position]));

					textView.setText(TtextNavy[position]);
				
				return grid;
			}
		}
}
