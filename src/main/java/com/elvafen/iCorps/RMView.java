/*
 * Shows a list of document names picked by a numeric id from the launching intent, and opens the
 * tapped one as a PDF link in OrderView. onCreate reads the "id" extra, fills a list of strings
 * from a fixed chain of branches and binds it through an ArrayAdapter. onListItemClick turns the
 * tapped row's text into a file name and URL and passes them on as extras. The static setAppBar
 * and getActivityLabel helpers set the title of the StandardAppBar found in the current layout.
 * The back key starts RM with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.elvafen.iCorps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;

/**
 * As a ListActivity this class gets its list from the content view, so R.layout.plain_list must
 * hold a ListView with the id android.R.id.list, or setContentView throws.
 */
public class RMView extends ListActivity {
		String Storage;

		@SuppressLint("UseValueOf")
		@Override
		public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Rows appear in the order the branches below add them; nothing sorts or removes
		// duplicates.
		ArrayList<String> fakeFavs = new ArrayList<String>();
		setContentView(R.layout.plain_list);
		// plain_list carries two header text views that this screen does not use; setting them to
		// GONE removes them from layout so only the list takes up space.
		TextView t1 = (TextView)this.findViewById(R.id.text1);
		TextView t2 = (TextView)this.findViewById(R.id.text2);
		t1.setVisibility(View.GONE);
		t2.setVisibility(View.GONE);
		// Passes a fixed title instead of the activity label. It must run after setContentView,
		// because the helper looks up R.id.appbar in the inflated content and returns null without
		// touching anything if that view is not there yet.
		setAppBar(this,"MOS");
		
		// The launching intent must carry "id" as a String holding a decimal integer;
		// Integer.parseInt throws NumberFormatException for anything else, so "3" selects the
		// eight entries of the ID 3 branch.
		final Bundle extras = getIntent().getExtras(); 
        	String idText=extras.getString("id");
       	    int ID = Integer.parseInt(idText);
       	    
       	    // Each ID from 0 to 35 has its own fixed set of entries. Any other value, such as -1
       	    // or 36, matches no branch, and the list is bound empty and shows no rows.
       	    if(ID == 0){
       	   
       			fakeFavs.add("ALMAR 044");
       			fakeFavs.add("Distribution Policy");
       			fakeFavs.add("TECOM Order 1500.1");
       	    }else if(ID == 1){
       	    	// Each string is both the row text and the seed of the PDF file name, so
       	    	// hyphenated numbers pass through unchanged: tapping "0121-0193" requests the file
       	    	// 0121-0193.pdf.
       	    	fakeFavs.add("0121-0193");
       	    	fakeFavs.add("0161");
       	    	fakeFavs.add("0151-0193");
       	    	fakeFavs.add("0143");
       	    }else if(ID ==2){
       	    	// The leading space is part of the text, so the file name built on click starts
       	    	// with an underscore: "_0261-0291".
       	    	fakeFavs.add(" 0261-0291");
       	    	fakeFavs.add("0241-0291");
       	    	fakeFavs.add("0231-0291");
       	    	fakeFavs.add("0211-0291");
       	    }
       	 
       	    else if(ID ==3){
       	    	fakeFavs.add("0313");
       	    	fakeFavs.add("0341-0369");
       	    	fakeFavs.add("0352-0369");
       	    	fakeFavs.add("0351-0369");
       	    	fakeFavs.add("0331-0369");
       	    	fakeFavs.add("0321");
       	    	fakeFavs.add("0313-0369");
       	    	fakeFavs.add("0311-0369");
       	    }
       	 
       	    else if(ID ==4){
       	    	fakeFavs.add("0471-0491");
       	    	fakeFavs.add("0451");
       	    	fakeFavs.add("0481-0491");
       	    	fakeFavs.add("0431-0491");
       	    	fakeFavs.add("0411");
       	    }
       	 
       	    else if(ID ==5){
       	    	
       	    	fakeFavs.add("0511");
       	    }
       	 
       	    else if(ID ==6){
       	     
       	    	fakeFavs.add("0689");
       	    	fakeFavs.add("0681");
       	    	fakeFavs.add("0651-0659-0699");
       	    	fakeFavs.add("0628-0629-0699");
       	    	fakeFavs.add("0627-0629-0699");
       	    	fakeFavs.add("0623-0629-0699");
       	    	fakeFavs.add("0622-0629-0699");
       	    	fakeFavs.add("0621-0629-0699");
       	    	fakeFavs.add("0613-0619-0699");
       	    	fakeFavs.add("0612-0619-0699");
       	    }
       	 
       	    else if(ID ==7){
       	     
       	    	fakeFavs.add("0814");
       	    	fakeFavs.add("0844-0848");
       	    	fakeFavs.add("0861");
       	    	fakeFavs.add("0847-0848");
       	    	fakeFavs.add("0842-0848");
       	    	fakeFavs.add("0811");
       	    	
       	    }
       	 
       	    else if(ID ==8){
       	     
       	    	fakeFavs.add("1171-1169");
       	    	fakeFavs.add("1161-1169");
       	    	fakeFavs.add("1142-1169");
       	    	fakeFavs.add("1141-1169");
       	    	
       	    }
       	 
       	    else if(ID ==9){
       	     
       	    	fakeFavs.add("1391");
       	    	fakeFavs.add("1361-1371");
       	    	fakeFavs.add("1371");
       	    	fakeFavs.add("1316-1349");
       	    	fakeFavs.add("1345-1349");
       	    	fakeFavs.add("1341-1349");
       	    	
       	    }
       	 
       	    else if(ID ==10){
       	     
       	    	fakeFavs.add("1834");
       	    	fakeFavs.add("1812");
       	    	fakeFavs.add("1833");
       	        }
       	 
       	    else if(ID ==11){
       	     
       	    	fakeFavs.add("2148");
       	    	fakeFavs.add("2147-2149");
       	    	fakeFavs.add("2171-2181");
       	    	fakeFavs.add("2161-2181");
       	    	fakeFavs.add("2148-2149");
       	    	fakeFavs.add("2146-2149");
       	    	fakeFavs.add("2141-2149");
       	    	fakeFavs.add("2131-2181");
       	    	fakeFavs.add("2111-2181");
       	    }
       	 
       	    else if(ID ==12){
       	     
       	    	fakeFavs.add("2336");
       	    	fakeFavs.add("2311");
       	    }
       	 
       	    else if(ID ==13){
       	     
       	    	fakeFavs.add("2676-2691");
       	    	fakeFavs.add("2674-2691");
       	    	fakeFavs.add("2673-2691");
       	    	fakeFavs.add("2671-2691");
       	    	fakeFavs.add("2651");
       	    	fakeFavs.add("2631-2691");
       	    	fakeFavs.add("2621-2691");
       	    }
       	 
       	    else if(ID ==14){
       	     
       	    	fakeFavs.add("2887-2891");
       	    	fakeFavs.add("2871-2874");
       	    	fakeFavs.add("2847-2862-2891");
       	    	fakeFavs.add("2846-2862-2891");
       	    	fakeFavs.add("2844-2862-2891");
       	    	fakeFavs.add("2834-2891");
       	    	fakeFavs.add("2831-2891");
       	    	fakeFavs.add("2822-2891");
       	    	fakeFavs.add("2821-2823");
       	    }
       	 
       	    else if(ID ==15){
       	     
       	    	fakeFavs.add("3052");
       	    	fakeFavs.add("3051");
       	    	fakeFavs.add("3044");
       	    	fakeFavs.add("3043");
       	    }
       	 
       	    else if(ID ==16){
       	     
       	    	fakeFavs.add("3112");
       	    }
       	 
       	    else if(ID ==17){
       	     
       	    	fakeFavs.add("3381");
       	    }
       	 
       	    else if(ID ==18){
       	     
       	    	fakeFavs.add("3451");
       	    	fakeFavs.add("3441");
       	    	fakeFavs.add("3432");
       	    }
       	 
       	    else if(ID ==19){
       	     
       	    	fakeFavs.add("3521-3529");
       	    	fakeFavs.add("3533-3537");
       	    	fakeFavs.add("3531-3537");
       	    }
       	 
       	    else if(ID ==20){
       	     
       	    	fakeFavs.add("4133");
       	    }
       	 
       	    else if(ID ==21){
       	     
       	    	fakeFavs.add("4341");
       	    }

       	    else if(ID ==22){
       	     
       	    	// The trailing space likewise turns into an underscore, giving the file name
       	    	// "4421_".
       	    	fakeFavs.add("4421 ");
       	    }
       	 
       	    else if(ID ==23){
       	     
       	    	fakeFavs.add("4671-4691");
       	    	fakeFavs.add("4641-4691");
       	    	fakeFavs.add("4612-4691");
       	     			}
       	 
       	    else if(ID ==24){
       	     
       	    	fakeFavs.add("5524");       	
       			fakeFavs.add("5523");       		
       			fakeFavs.add("5512");       		
       			fakeFavs.add("5511");
       	    		} 
       	 
       	    else if(ID ==25){
       	     
       	    	fakeFavs.add("5711");
       	    		}
       	 
       	    else if(ID ==26){
       	     
       	    	fakeFavs.add("5831");
       	    	fakeFavs.add("5821");
       	    	fakeFavs.add("5811");
       	    		}
       	 
       	    else if(ID ==27){
       	     
       	    	fakeFavs.add("5942-5948-5993");
       	    	fakeFavs.add("5979-5993");
       	    	fakeFavs.add("5974-5993");
       	    	fakeFavs.add("5954-5959");
       	    	fakeFavs.add("5953-5959");
       	    	fakeFavs.add("5952-5959");
       	    	fakeFavs.add("5939-5993");
       	    		}
       	 
       	    else if(ID ==28){
       	     
       	    	// This is the longest branch: plain entries first, then "Road Map" entries. They
       	    	// are listed in the order written, not numerically, so "6176 Road Map" shows after
       	    	// "6042 Road Map".
       	    	fakeFavs.add("6287-6019");
       			fakeFavs.add("6286-6019");
       			fakeFavs.add("6283-6019");
       			fakeFavs.add("6276");
       			fakeFavs.add("6257-6019");
       			fakeFavs.add("6256-6019");
       			fakeFavs.add("6253-6019");
       			fakeFavs.add("6227-6019");
       			fakeFavs.add("6226-6019");
       			fakeFavs.add("6223-6019");
       			fakeFavs.add("6222-6019");
       			fakeFavs.add("6217");
       			fakeFavs.add("6216");
       			fakeFavs.add("6214");
       			fakeFavs.add("6213-6019");
       			fakeFavs.add("6212-6019");
       			fakeFavs.add("6176-6019");
       			fakeFavs.add("6174-6019");
       			fakeFavs.add("6173-6019");
       			fakeFavs.add("6172-6019");
       			fakeFavs.add("6156-6019");
       			fakeFavs.add("6154-6019");
       			fakeFavs.add("6153-6019");
       			fakeFavs.add("6132-6019");
       			fakeFavs.add("6124-6019");
       			fakeFavs.add("6123-6019");
       			fakeFavs.add("6122-6019");
       			fakeFavs.add("6116-6019");
       			fakeFavs.add("6114-6019");
       			fakeFavs.add("6113-6019");
       			fakeFavs.add("6074-6019");
       			fakeFavs.add("6073-6019");
       			fakeFavs.add("6072-6019");
       			fakeFavs.add("6049");
       			fakeFavs.add("6048-6019");
       			fakeFavs.add("6046");
       			fakeFavs.add("6042");
       			//Road Maps
       			fakeFavs.add("6286 Road Map");
       			// Road map rows differ from the plain ones only by the suffix. Spaces become
       			// underscores on click, so "6283 Road Map" requests 6283_Road_Map.pdf.
       			fakeFavs.add("6283 Road Map");
       			fakeFavs.add("6282 Road Map");
       			fakeFavs.add("6276 Road Map");
       			fakeFavs.add("6256 Road Map");
       			fakeFavs.add("6253 Road Map");
       			fakeFavs.add("6252 Road Map");
       			fakeFavs.add("6216 Road Map");
       			fakeFavs.add("6214 Road Map");
       			fakeFavs.add("6213 Road Map");
       			fakeFavs.add("6212 Road Map");
       			fakeFavs.add("6092 Road Map");
       			fakeFavs.add("6074 Road Map");
       			fakeFavs.add("6073 Road Map");
       			fakeFavs.add("6072 Road Map");
       			fakeFavs.add("6062 Road Map");
       			fakeFavs.add("6048 Road Map");
       			fakeFavs.add("6046 Road Map");
       			fakeFavs.add("6042 Road Map");
       			fakeFavs.add("6176 Road Map");
       			fakeFavs.add("6174 Road Map");
       			fakeFavs.add("6173 Road Map");
       			fakeFavs.add("6172 Road Map");
       			fakeFavs.add("6156 Road Map");
       			fakeFavs.add("6154 Road Map");
       			fakeFavs.add("6153 Road Map");
       			fakeFavs.add("6152 Road Map");
       			fakeFavs.add("6116 Road Map");
       			fakeFavs.add("6114 Road Map");
       			fakeFavs.add("6113 Road Map");
       			fakeFavs.add("6112 Road Map");

       	    		}
       	 
       	    else if(ID ==29){
       	     
       	    	fakeFavs.add("6493");
       			fakeFavs.add("6492-6391");
       			fakeFavs.add("6484-6391");
       			fakeFavs.add("6483-6391");
       			fakeFavs.add("6482-6391");
       			fakeFavs.add("6467-6469-6391");
       			fakeFavs.add("6466-6469-6391");
       			fakeFavs.add("6464-6469-6391");
       			fakeFavs.add("6463-6469-6391");
       			fakeFavs.add("6462-6469-6391");
       			fakeFavs.add("6461-6469-6391");
       			fakeFavs.add("6433-6434-6391");
       			fakeFavs.add("6432-6434-6391");
       			fakeFavs.add("6423-6434-6391");
       			fakeFavs.add("6413-6414-6391");
       			fakeFavs.add("6412-6414-6391");
       			fakeFavs.add("6386-6391");
       			fakeFavs.add("6337-6391");
       			fakeFavs.add("6336-6391");
       			fakeFavs.add("6333-6391");
       			fakeFavs.add("6326-6391");
       			fakeFavs.add("6324-6391");
       			fakeFavs.add("6323-6391");
       			fakeFavs.add("6317-6391");
       			fakeFavs.add("6316-6391");
       			fakeFavs.add("6314-6391");
       			fakeFavs.add("6313-6391");
       			//RoadMaps
       			fakeFavs.add("6493 Road Map");
       			// ID 29 follows the same two-part pattern as ID 28: numbered entries, then their
       			// road map rows.
       			fakeFavs.add("6492 Road Map");
       			fakeFavs.add("6484 Road Map");
       			fakeFavs.add("6483 Road Map");
       			fakeFavs.add("6482 Road Map");
       			fakeFavs.add("6467 Road Map");
       			fakeFavs.add("6466 Road Map");
       			fakeFavs.add("6464 Road Map");
       			fakeFavs.add("6463 Road Map");
       			fakeFavs.add("6462 Road Map");
       			fakeFavs.add("6461 Road Map");
       			fakeFavs.add("6433 Road Map");
       			fakeFavs.add("6432 Road Map");
       			fakeFavs.add("6423 Road Map");
       			fakeFavs.add("6413 Road Map");
       			fakeFavs.add("6412 Road Map");
       			fakeFavs.add("6386 Road Map");
       			fakeFavs.add("6336 Road Map");
       			fakeFavs.add("6333 Road Map");
       			fakeFavs.add("6332 Road Map");
       			fakeFavs.add("6326 Road Map");
       			fakeFavs.add("6324 Road Map");
       			fakeFavs.add("6323 Road Map");
       			fakeFavs.add("6322 Road Map");
       			fakeFavs.add("6316 Road Map");
       			fakeFavs.add("6314 Road Map");
       			fakeFavs.add("6313 Road Map");
       			fakeFavs.add("6312 Road Map");

       	    		}
       	 
       	    else if(ID ==30){
       	     
       			// ID 30 adds a single road map row and no plain entries.
       			fakeFavs.add("6500 Road Map");
       	    		}
       	 
       	    else if(ID ==31){
       	     
       			fakeFavs.add("6694 Road Map");
       			fakeFavs.add("6672 Road Map");
       			fakeFavs.add("6604 Road Map");
       	    		}
       	 
       	    else if(ID ==32){
       	     
       	    	// File names follow the text exactly: "7051 Roadmap" gives 7051_Roadmap, while
       	    	// "7041 Road Map" gives 7041_Road_Map.
       	    	fakeFavs.add("7051 Roadmap");
       	    	fakeFavs.add("7041 Road Map");
       	    	fakeFavs.add("7011 Road Map");
       	    }
       	 
       	    else if(ID ==33){
       	     
       	    	// ID 33 mixes plain and road map rows in one branch. The same number can appear in
       	    	// both forms, as 7234-7236 and 7234 Road Map.
       	    	fakeFavs.add("7242");
       			fakeFavs.add("7234-7236");
       			fakeFavs.add("7212");
       			fakeFavs.add("7234 Road Map");
       			fakeFavs.add("7212 Road Map");
       	    		} 
       	 
       	    else if(ID ==34){
       	     
       	    	fakeFavs.add("7382");
       			fakeFavs.add("7314");
       	    		} 
       	 
       	    else if(ID ==35){
       	     
       			fakeFavs.add("8412");
       	    		 }
		// This ArrayAdapter constructor writes each string into the root view of
		// R.layout.list_text, so that root must be a TextView. onListItemClick depends on that
		// when it casts the tapped row.
		ArrayAdapter<String> fileList =
			   new ArrayAdapter<String>(RMView.this,R.layout.list_text,fakeFavs);
	        setListAdapter(fileList);
		}
		
		@Override
		 protected void onListItemClick(ListView l, View v, int position, long id) { 
		    super.onListItemClick(l, v, position, id); 
		    // v is the row view the adapter created, which is the TextView holding the string that
		    // was added for that position.
		    CharSequence entry=((TextView)v).getText();
		    // The item text names the PDF, with spaces turned into underscores
		    String fileName=((String) entry).replaceAll(" ", "_");
		    // The URL is a fixed prefix, then the file name, then ".pdf". Only spaces are
		    // replaced, and no other characters are encoded.
		    String url="http://docs.example/device/mosroadmap/"+fileName+".pdf";
			// The title extra keeps the original spaces, so OrderView receives "6283 Road Map" as
			// the title and 6283_Road_Map.pdf in keyLink. The type extra is always "RoadMaps".
			Intent myIntent = new Intent(this, OrderView.class);
			myIntent.putExtra("keyLink", url);
			myIntent.putExtra("title",entry);
			myIntent.putExtra("type", "RoadMaps");
			startActivity(myIntent);
		    
		} 
		
		/**
		 * Uses the activity's label from its manifest entry as the title. The result is null when
		 * the activity has no R.id.appbar view.
		 */
		public static StandardAppBar setAppBar(final Activity context) {
	        return setAppBar(context, getActivityLabel(context));
	    }
		
		/**
		 * Returns null when context is null or the layout has no R.id.appbar view, and makes no
		 * changes in either case. Otherwise it returns the app bar after setting a title with no
		 * icon.
		 */
		private static StandardAppBar setAppBar(final Activity context, String title) {
			StandardAppBar answer;
			if(context == null) {
				answer = null;
			} else {
				answer = (StandardAppBar) context.findViewById(R.id.appbar);
				if(answer == null) {
					answer = null;
				} else {
					// The title and progress actions are applied on the layout object opened by
					// beginLayout_2 and closed by endLayout, in that begin, set, end order.
					final ActionInterfaces.Layout.AppBarLayoutInterface layout = answer.beginLayout_2();
		            layout.setTitleAction(
		            		new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title)
		            );
		            layout.setProgressAction(null);
		            layout.endLayout();
				}
			}
			return answer;
		}
		
		/**
		 * Returns null for a null context or when the lookup below fails, and otherwise returns
		 * the label text.
		 */
		private static String getActivityLabel(final Activity context) {
			final String answer;
			if(context == null) {
				answer = null;
			} else {
				String tmp = null;
				try {
					final PackageManager pm = context.getPackageManager();
					// The lookup uses the activity's own ComponentName with flags 0. If loadLabel
					// yields null, the fallback ainfo.name is the activity's class name.
					final ActivityInfo ainfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
					final CharSequence label = ainfo.loadLabel(pm);
					tmp = (label != null) ? label.toString() : ainfo.name;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// tmp is still null if getActivityInfo threw NameNotFoundException, so the caller
				// then sets a null title.
				answer = tmp;
			}
			return answer;
		}
		
		@Override
		public void onBackPressed() 
		{
			// With FLAG_ACTIVITY_CLEAR_TOP, an RM instance already in the task is brought forward
			// and the activities above it, this one included, are finished. Otherwise a new RM is
			// started. super.onBackPressed is not called, so this Intent replaces the default
			// finish.
			Intent intent = new Intent(RMView.this, RM.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
