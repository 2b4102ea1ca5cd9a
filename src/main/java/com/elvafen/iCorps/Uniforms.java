/*
 * Shows a fixed list of twelve entries: eleven regulation chapters and a link to the uniform
 * board's home page. A tap opens ShowDetails, passing a title in a Bundle and a page address in
 * the "keyLink" extra, and then this screen finishes itself. onCreate hides the layout's two
 * header text views, titles the app bar through setAppBar and binds the strings with an
 * ArrayAdapter. onListItemClick turns the tapped position into a case key for the switch. The
 * static app bar helpers find the bar view by id and rebuild its title, returning null when the
 * activity or the bar is missing.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;

public class Uniforms extends ListActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.plain_list);
        
        // The shared plain_list layout has two header lines that this screen does not use, so both
        // are hidden.
        final TextView top	  	 = (TextView) findViewById(R.id.text1);
        final TextView bottom 	 = (TextView) findViewById(R.id.text2);
        top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
        
        setAppBar(Uniforms.this,"Uniform Regs MCO P1020.34G (Ch 1-5)");
        
	    // Order matters here because each entry's index plus one is the case key in
	    // onListItemClick, so inserting or reordering rows must be matched there.
	    ArrayList<String> results = new ArrayList<String>();
        results.add("Chapter 1.\n\nGeneral");
        results.add("Chapter 2.\n\nDesignated Uniforms and Occasions for Wear");
        results.add("Chapter 3.\n\nUniform Items and Regulations for Wear");
        results.add("Chapter 4.\n\nInsignia and Regulations for Wear");
        results.add("Chapter 5.\n\nAwards");
        results.add("Chapter 6.\n\nMusical Units");
        results.add("Chapter 7.\n\nOrganizational Clothing and Equipment");
        results.add("Chapter 8.\n\nUniforms for Navy Personnel, Reserve/Retired Marines MCJROTC, and Civilians");
        results.add("Chapter 9.\n\nUniform Requirements");
        results.add("Chapter 10.\n\nCare and Marking of Uniforms");
        results.add("Chapter 11.\n\nLaws and Directives");
        results.add("Uniform Board Home Page.");
       
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_text2, results);
        setListAdapter(adapter);
    }
	
	@Override
    protected void onListItemClick(ListView l, View v,  final int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // list positions are mapped to 1-based chapter numbers
        final Long chapter = getListAdapter().getItemId(position) + 1;
        // Switching on the string form turns positions 0..11 into keys "1".."12". For example, the
        // last row, index 11, becomes "12" and opens the home page. A key with no matching case
        // would leave the intent without a title or keyLink.
        String chapterText = chapter.toString();
        final Intent myIntent = new Intent(this, ShowDetails.class);
        final Bundle b = new Bundle();
        
        switch(chapterText){
        case "1":
        	b.putString("title", "URCH1");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH1.htm");
			break;
        case "2":
          	b.putString("title", "URCH2");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH2.htm");
			break;
		case "3":
			b.putString("title", "URCH3");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH3.htm");
			break;
		case "4":
			b.putString("title", "URCH4");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH4.htm");
			break;
        case "5":
      	    b.putString("title", "URCH5");
      	    myIntent.putExtra("keyLink", "http://app.example/device/html/URCH5.htm");
			break;
      	case "6":
      		b.putString("title", "URCH6");
      		myIntent.putExtra("keyLink", "http://app.example/device/html/URCH6.htm");
      		break;
      	case "7":
      		b.putString("title", "URCH7");
      		myIntent.putExtra("keyLink", "http://app.example/device/html/URCH7.htm");
      		break;
      	case "8":
      		b.putString("title", "URCH8");
      		myIntent.putExtra("keyLink", "http://app.example/device/html/URCH8.htm");
      		break;
        case "9":
        	b.putString("title", "URCH9");
        	myIntent.putExtra("keyLink", "http://app.example/device/html/URCH9.htm");
        	break;
		case "10":
			b.putString("title", "URCH10");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH10.htm");
			break;
		case "11":
			b.putString("title", "URCH11");
			myIntent.putExtra("keyLink", "http://app.example/device/html/URCH11.htm");
			break;
        case "12":
        	b.putString("title", "Home Page");
        	myIntent.putExtra("keyLink", "http://www.hqmc.marines.mil/Agencies/Marine-Corps-Uniform-Board/");
        	break;
      	}
			         
						  
        // The Bundle's "title" is merged into the same extras as "keyLink", so ShowDetails reads
        // both from one set.
        myIntent.putExtras(b);
        startActivity(myIntent);
        // Finishing here takes this list off the back stack, so leaving ShowDetails does not
        // return to it.
        finish();

	}

    /**
     * This public overload uses the activity's manifest label as the title, taken from
     * getActivityLabel, so the title may be null.
     */
    public static StandardAppBar setAppBar(final Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    private static StandardAppBar setAppBar(final Activity context, final String title) {
        if (context == null)
            return null;

        StandardAppBar appbar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appbar == null)
            return null;

        ActionInterfaces.Layout.AppBarLayoutInterface layout = appbar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);

        layout.endLayout();

        return appbar;
    }
    /**
     * Reads the label declared for this activity's component and falls back to the class name held
     * in ActivityInfo when no label loads. It returns null for a null context or a component that
     * is not found.
     */
    private static String getActivityLabel(final Activity context) {
        if (context == null)
            return null;

        try {
            PackageManager manager = context.getPackageManager();
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);

            CharSequence label = activityInfo.loadLabel(manager);
            return label != null ? label.toString() : activityInfo.name;

        } catch (NameNotFoundException ignored) { }

        return null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
