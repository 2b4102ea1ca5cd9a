/*
 * Shows the Army ranks as a grid of pictures with captions. The adapter pairs each caption in
 * TtextArmy with the drawable at the same index in mThumbIdsArmy, and it reuses recycled cells
 * when the GridView offers them. onCreate sets the app bar title. Whenever the activity pauses or
 * is destroyed, it starts a small background task that only calls System.gc().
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

public class Army extends Activity{
	Dialog dialog;
	/**
	 * Holds the cell view that getView built or reused most recently; each call overwrites it
	 * before returning it.
	 */
	View grid;
	 /**
	  * One caption per grid cell, and its length is the grid's item count. Its 18 entries line up
	  * by index with the 18 drawables in mThumbIdsArmy, so a rank must be added, removed or moved
	  * in both arrays together.
	  */
	 private final String[] TtextArmy = { 
			 "Private\nE-1", "Private\nE-2", "Private First Class\nE-3", 
			 "Specialist\nE-4", "Corporal\nE-4 (NCO)","Sergeant\nE-5",
			 "Staff Sergeant\nE-6","Sergeant First Class\nE-7","Master Sergeant\nE-8",
			 "First Sergeant\nE-8","Sergeant Major\nE-9","Command Sergeant Major\nE-9",
			 "Sergeant Major of the Army\nE-9",
			 "Warrant Officer 1\nCWO-1\n(AKA, Mr/Mrs/Chief)",
			 "Chief Warrant Officer 2\nCWO-2\n(AKA, Mr/Mrs/Chief)",
			 "Chief Warrant Officer 3\nCWO-3\n(AKA, Mr/Mrs/Chief)",
			 "Chief Warrant Officer 4\nCWO-4\n(AKA, Mr/Mrs/Chief)",
			 "Chief Warrant Officer 5\nCWO-5\n(AKA, Mr/Mrs/Chief)"}; 
	
	  /**
	   * Rank images in the same order as TtextArmy, so index 4 pairs "Corporal\nE-4 (NCO)" with
	   * armye4b.
	   */
	  private final Integer[] mThumbIdsArmy = { 
			  	  R.drawable.norank, R.drawable.armye2, R.drawable.armye3, 
			      R.drawable.armye4a,R.drawable.armye4b, R.drawable.armye5, 
			      R.drawable.armye6, R.drawable.armye7, R.drawable.armye8b,
			      R.drawable.armye8a, R.drawable.armye9b, R.drawable.armye9a,
			      R.drawable.armye9c, R.drawable.armywo,R.drawable.armycw2,
			      R.drawable.armycw3,R.drawable.armycw4, R.drawable.armycw5
		};
	
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	setContentView(R.layout.gridmain);
		// Passing a title selects the private two-argument overload, so the label is this literal
		// string rather than the manifest label.
		Army.setAppBar(this, "Army Rank Structure");
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setBackgroundResource(R.color.white);
	    gridview.setAdapter(new MyAdapter());
	}
	 
	 
	 public class MyAdapter extends BaseAdapter 
	 {

		/**
		 * The count comes from the caption array only, and getView indexes the image array with
		 * the same position, so mThumbIdsArmy must be at least as long.
		 */
		public int getCount() {return TtextArmy.length;}
        public Object getItem(int position) {return TtextArmy[position];}
		public long getItemId(int position) {return position;}
		public View getView(int position, View convertView, ViewGroup parent) 
		 {		
	  /*--- Check if view exists else create view and layout ---*/
			 if(convertView == null)
			 {
				LayoutInflater inflater = getLayoutInflater();
				// Inflates against the parent for layout params but does not attach, because the
				// GridView adds the returned view itself.
				grid = inflater.inflate(R.layout.mygrid, parent, false);
			 }
			 else 
			 {
				 // A recycled cell already has both child views, so it is filled again below
				 // instead of being inflated.
				 grid = convertView;
			 }
			 
       /*---  get control fields and populate  ---*/
	
				ImageView imageView = (ImageView)grid.findViewById(R.id.imagepart);
				TextView textView = (TextView)grid.findViewById(R.id.textpart);
				// Colour, image and text are set on every call, because a recycled cell still
				// shows the values of its previous position.
				textView.setTextColor(getResources().getColor(R.color.black));
				imageView.setImageDrawable(getResources().
			    getDrawable(mThumbIdsArmy[position]));
				textView.setText(TtextArmy[position]);
				return grid;
			
			}
		}
	
	  /**
	   * Looks up the activity's label and delegates to the two-argument overload; returns null
	   * when the context is null.
	   */
	  public static StandardAppBar setAppBar( final Activity context )
	    {
	        StandardAppBar result = null;
	        if ( null != context )
	        {
	            final String label = Army.getActivityLabel( context );
	            result = setAppBar( context, label );
	        }

	        return result;
	    }

		/**
		 * Finds the app bar in the activity's content view, so it must be called after
		 * setContentView; returns null if the layout has no appbar view. The title item and the
		 * empty progress action are applied between beginLayout_2 and endLayout.
		 */
		private static StandardAppBar setAppBar( final Activity context, final String label )
	    {
	        StandardAppBar result = null;
	        if ( null != context )
	        {
	            result = ( (StandardAppBar) context.findViewById( R.id.appbar ) );

	            if ( null != result )
	            {
	                final ActionInterfaces.Layout.AppBarLayoutInterface layout = result.beginLayout_2();
	                final ActionInterfaces.Item.ActionItem titleItem = new ActionInterfaces.Item.ActionItem()//
	                        .setIcon( null )//
	                        .setTitle( label );
	                layout.setTitleAction( titleItem );
	                layout.setProgressAction( null );
	                layout.endLayout();
	            }
	        }
	        return result;
	    }

	    /**
	     * Reads the activity's manifest label through the PackageManager, falls back to the
	     * activity class name when loadLabel yields null, and returns null if the component is not
	     * found.
	     */
	    private static String getActivityLabel( final Activity context )
	    {
	        String result = null;
	        if ( null != context )
	        {
	            try
	            {
	                final PackageManager packageManager = context.getPackageManager();
	                final ActivityInfo activityInfo =
	                        context.getPackageManager().getActivityInfo( context.getComponentName(), 0 );
	                final CharSequence resultSequence = activityInfo.loadLabel( packageManager );
	                result = null == resultSequence ? activityInfo.name : resultSequence.toString();
	            }
	            catch ( PackageManager.NameNotFoundException e )
	            {
	            }
	        }
	        return result;
	    }
	
	
	 
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Each pause starts a new Garbage task, so pausing repeatedly queues one collection
		// request per pause.
		new Garbage().execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		new Garbage().execute();
	}
	@Override
	public void onBackPressed() 
	{
        // Finishes directly rather than calling the superclass handler.
        finish();
	}

		/**
		 * Background task whose only work is requesting a garbage collection on a worker thread;
		 * it returns no result, and the pre and post hooks add nothing.
		 */
		private class Garbage extends AsyncTask<Void, Void, String[]>    
		{
		      @Override
		      protected void onPreExecute() 
		      {

		      }

		      @Override
		      protected String[] doInBackground(Void... arg) 
		      {
		    	  System.gc();
		    	return null;
		      }
		 
				      @Override
				      protected void onPostExecute(String[] result) 
	                   {
					    	  super.onPostExecute(result);
					   }
		   
	    	}



}
