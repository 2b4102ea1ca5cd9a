/*
 * Shows the URL from the keyLink extra in an embedded WebView, with back, forward, reload and
 * open-in-browser buttons. One static ProgressDialog, pd, is shown by button actions, link clicks
 * and progress updates. Page finish or full progress dismisses it. Cancelling it stops and
 * destroys the WebView and ends the activity. currentUrl records the last loaded link for the open
 * button. With no connection, a bundled offline page loads instead.
 */
package com.elvafen.iCorps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

@SuppressLint("SetJavaScriptEnabled")
public class ShowDetails extends Activity {
	
	
	private WebView mWebView;
	private String currentUrl;
	 private static final String TAG = "Main";
	 /**
	  * Folder of bundled HTML pages; noconnection.html and error.html are loaded from here.
	  */
	 private static final String BASE_URL = "file:///android_asset/html/";
	  private static final String NO_CONNECTION_PAGE = "noconnection.html";
	  /**
	   * Static, so it is shared by every instance of this activity. The cancel listener sets it to
	   * null, and the progress and page-finish callbacks check for that.
	   */
	  private static ProgressDialog pd;
	  Context context;
	     
	  SharedPreferences preferences;
	
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		
		
		 // Window features must be requested before setContentView adds content, so these calls
		 // come first.
		 getWindow().requestFeature(Window.FEATURE_PROGRESS);
		 getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
	
		 
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		 setProgressBarIndeterminateVisibility(true);
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.paychart);
		 
        // The title comes from the launching intent's extras.
        String title = getIntent().getExtras().getString("title");  
      	setAppBar(this, title); 
      	pd = new ProgressDialog(this);
		 mWebView = (WebView)findViewById(R.id.WebView01); 
		 
			 final ImageButton back = (ImageButton)findViewById(R.id.back_button);
			 final ImageButton forward = (ImageButton)findViewById(R.id.forward_button);
			 final ImageButton refresh = (ImageButton)findViewById(R.id.refresh_button);
			 final ImageButton open = (ImageButton)findViewById(R.id.open_button);
		
			 back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The dialog is shown only when there is history to move through;
						// otherwise the button does nothing.
						if (mWebView.canGoBack()) { 
							
							pd.show();
							pd.setMessage("Loading...");
							pd.setCancelable(true);
							pd.setContentView(R.layout.custom_progressdialog);
						mWebView.goBack();
						
						}
					} });
			 
			 // Cancelling the loading dialog with back ends the whole screen, not just the current
			 // page load.
			 pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						
						pd = null;
						mWebView.stopLoading();  

							mWebView.destroy();
						
							finish();
					}	
				});
				 
			 forward.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						if (mWebView.canGoForward()) {
							
							pd.show();
							pd.setMessage("Loading...");
							pd.setCancelable(true);
							pd.setContentView(R.layout.custom_progressdialog);
						mWebView.goForward();
						
						}
					} });
			 
			 refresh.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						pd.show();
						pd.setMessage("Loading...");
						pd.setCancelable(true);	
						pd.setContentView(R.layout.custom_progressdialog);
					mWebView.reload();
					} });
			 
			 open.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) { 
						try {
					
							
							   // currentUrl is set by the initial load and by
							   // shouldOverrideUrlLoading. Any exception here, such as no activity
							   // able to view the URI, loads the bundled error page instead.
							   Uri uri = Uri.parse(currentUrl);
			                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			                    startActivity(browserIntent);
			  
						}catch (Exception e)
			            {
			                mWebView.loadUrl(BASE_URL + "error.html");
			            }
					} });
			 
			 
	      
	     
	     // JavaScript is enabled for the loaded pages, and registerForContextMenu below lets a
	     // long press on the WebView open a context menu.
	     mWebView.getSettings().setJavaScriptEnabled(true);
	     mWebView.getSettings().setSupportZoom(true);  
	     
		 registerForContextMenu(mWebView) ;

		 mWebView.setWebChromeClient(new WebChromeClient(){
		        public void onProgressChanged(WebView mWebView, int progress)
		        {
		            // After cancel has nulled pd, progress updates are ignored.
		            if (pd == null)
		                return;
		            pd.show();
            pd.setMessage("Loading...");
            pd.setCancelable(true);
            pd.setContentView(R.layout.custom_progressdialog);		                
		                    if (pd != null) {                            
                            pd.setProgress(0);
		                    }                            
                            // Resetting to 0 and then adding the reported value makes the bar
                            // equal to it; for example, 40 gives setProgress(0) and then +40, so
                            // the bar reads 40. At 100 the dialog is dismissed.
                            pd.incrementProgressBy(progress);                                
                            pd.show();
		            if(progress == 100 && pd.isShowing())
		                pd.dismiss();
		        }

																
		    });
		 
		 mWebView.setWebViewClient(new WebViewClient(){
			 
			 // Returning true after loadUrl keeps every clicked link inside this WebView and
			 // records it as currentUrl.
			 public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {

					pd.show();
		            pd.setMessage("Loading...");
		            pd.setCancelable(true);
		            pd.setContentView(R.layout.custom_progressdialog);		
		                                
		            	currentUrl = url; 
						view.loadUrl(url);
						return true;
		            }

			 // Null-checked because a cancelled dialog leaves pd null.
			 public void onPageFinished(WebView view, String url) {
				 if (pd != null)
					 pd.dismiss();
		            }
			 @Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					
		        	Log.e(TAG, "Error: " + description);
	
		        	 // The alert is not cancelable, so only OK closes it. The WebView is left on
		        	 // its error state.
		        	 AlertDialog.Builder builder = new AlertDialog.Builder(ShowDetails.this);
		                builder.setMessage("Please check your 3G or WiFi connection.")
		                        .setTitle("Error")
		                        .setCancelable(false)
		                        .setNegativeButton("OK",
		                                new DialogInterface.OnClickListener() {
		                                    public void onClick(DialogInterface dialog, int id) {
		                                        dialog.dismiss();
		                                    }
		                                }); 
		                builder.show();
		        }
			 
			 
	            });
		
		String link = getIntent().getExtras().getString("keyLink");
		// When haveInternet is false, currentUrl stays unset and the offline asset page is shown.
		if (Constants.haveInternet(getBaseContext()) == false) { 

			mWebView.loadUrl(BASE_URL + NO_CONNECTION_PAGE);
		}
	
		else {
			
			currentUrl = link;
			mWebView.loadUrl(link);
			
			 

		}
		
		

	}
	
	
	
	  
	public static StandardAppBar setAppBar(Activity context) {
	 	// Uses the activity's manifest label as the title.
	 	return setAppBar( context, getActivityLabel(context) );
	}

	/**
	 * Returns null when either the context or its appbar view is missing. Otherwise it sets a
	 * title action with no icon and clears the progress action between beginLayout_2 and
	 * endLayout.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		StandardAppBar appBar;
		
		if(context == null) {
			appBar = null;
		} else {
			appBar = (StandardAppBar)context.findViewById(R.id.appbar);
			if(appBar == null) {
				appBar = null;
			} else {
				ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

				layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
				layout.setProgressAction(null);

				layout.endLayout();
			}
		}
		return appBar;
	}
	
	/**
	 * Falls back to info.name when the label is null. Returns null on NameNotFoundException.
	 */
	private static String getActivityLabel(Activity context) {
		String s;
		
		if(context == null) {
			s = null;
		} else {
			s = null;
			try {
				PackageManager pm = context.getPackageManager();
				ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
				CharSequence labelSeq = info.loadLabel(pm);
				s = labelSeq != null ? labelSeq.toString() : info.name;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return s;
	}

	@Override
	public void onBackPressed() {				
		// Finishes the activity rather than stepping back through WebView history; the back button
		// in the layout does that.
		ShowDetails.this.finish();
		
		
	}
}
