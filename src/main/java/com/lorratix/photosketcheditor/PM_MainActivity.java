/*
 * Hosts the home screen: a toolbar whose menu icon opens a navigation drawer with links to the
 * store and to share the app, and a content frame holding the home layout. onCreate requests
 * storage and camera permissions on API 23 and above, wires the drawer and its menu rows, then
 * inflates pm_layout_first and attaches listeners to its two entries. One entry opens the gallery
 * picker after setting static PM_Util fields, the other opens the saved-works list, and both
 * finish this activity. The drawer toggle is synced after creation and told about configuration
 * changes, and a full wake lock is held between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class PM_MainActivity extends AppCompatActivity
{
		Toolbar toolbar;
		TextView tv_toolbarTitle;
		DrawerLayout drawer;
		NavigationView navigationView;
		ActionBarDrawerToggle toggle;
		FrameLayout frame;
		WakeLock wl;
		
		LinearLayout layout_more_app,layout_rate_app,layout_share_app;
		LinearLayout  layout_sketch, layout_my_creation;
		
		
		@SuppressLint("InvalidWakeLockTag")
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pm_activity_main);
				
			tv_toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);		
			navigationView = (NavigationView) findViewById(R.id.navigation_view);
			frame = (FrameLayout) findViewById(R.id.content_frame);		
			
			layout_more_app = (LinearLayout) findViewById(R.id.layout_more_app);
			layout_rate_app = (LinearLayout) findViewById(R.id.layout_rate_app);
			layout_share_app = (LinearLayout) findViewById(R.id.layout_share_app);	
			
			
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// Created here, acquired in onResume and released in onPause, so the screen stays
			// bright only while this activity is visible.
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
			
			
			// Checking the Android Version for turning  permissions at Runtime
			turnPermiss();
			
			
			// Setting menu on toolbar  
			toolbar.setNavigationIcon(R.drawable.img_side_menu);
			
			// The open and close strings are the descriptions the toggle reports when the drawer
			// changes state.
			toggle = new ActionBarDrawerToggle(PM_MainActivity.this, drawer, toolbar, 
					R.string.open, R.string.close);
			toggle.syncState();
			
			// Canceling default button of toggle and setting custom listener to it
			toggle.setDrawerIndicatorEnabled(false);
			// With the drawer indicator disabled the toolbar's navigation icon has no default
			// action, so this listener is what opens the drawer from the start edge.
			toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					drawer.openDrawer(Gravity.START);
				}
			});
			
			// setting listener for more app
			layout_more_app.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				    try 
				    {
				    	// Opens the address held in R.string.more1 with ACTION_VIEW;
				    	// ActivityNotFoundException means no installed app handles that address.
				    	PM_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( getResources().getString(R.string.more1))));
				    } 
				    catch (ActivityNotFoundException anfe) 
					{
				    	// With no store app, the same search opens on the store's web site.
				    	PM_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( getResources().getString(R.string.more1).replace("market://", "http://play.google.com/store/"))));
				    }				
				}
			});
			
			
			// setting listener for rate app
			layout_rate_app.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{
					try
		            {
		            	// The market scheme opens this app's own listing, found through
		            	// getPackageName(); if no store app is installed, the web listing opens
		            	// instead.
		            	Uri uri = Uri.parse("market://details?id=" + getPackageName() );
		            	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
		            	startActivity(goToMarket);
		            }
		            catch (ActivityNotFoundException e)
		            {
		            	startActivity(new Intent(Intent.ACTION_VIEW,
		            			Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() )));
		            }				
				}
			});
			
			// setting listener for share app
			layout_share_app.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View arg0) 
				{
					
					// Any exception while building or starting the share is caught and ignored, so
					// a failure leaves the tap without effect.
					try {
						
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						
						
						String part1 = "Download "
							+ getResources().getString(R.string.app_name);
						
						
						// The shared text is "Download " plus the app name, then the web listing
						// address on a new line.
						shareIntent.putExtra(Intent.EXTRA_TEXT, part1 + "\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
						
						startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_app)));
					  
					} catch (Exception e) {
					} 
					 
				}
			});
			
			
			// Loading the home screen layout into the frame layout of MainActivity
			frame.removeAllViews();
			// Inflating into frame attaches the home layout to this activity's view tree, which is
			// why the findViewById calls below can find layout_sketch and layout_my_creation; it
			// must run before those lookups.
			getLayoutInflater().inflate(R.layout.pm_layout_first, frame);
			
			
			// Finding home page screen's layout_sketch and layout_my_creation. After finding applying listener to it
			layout_sketch = (LinearLayout) findViewById(R.id.layout_sketch);
			layout_my_creation = (LinearLayout) findViewById(R.id.layout_my_creation);
			
			// adding listener to layout_sketch
			layout_sketch.setOnClickListener(new View.OnClickListener() 
			{			
				@SuppressLint("SdCardPath")
				@Override
				public void onClick(View v) 
				{		
					// These static PM_Util fields are the only data handed to PM_Gallery_Images
					// here, since the intent carries no extras.
					PM_Util.check = true;
					PM_Util.crnt_activity = new PM_SketchEffects();
								
					Intent intent = new Intent(PM_MainActivity.this,PM_Gallery_Images.class);
					startActivity(intent);
					finish();
				}
			});
			
			// adding listener to layout_my_creation
			layout_my_creation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(PM_MainActivity.this,PM_View_Image.class);
					startActivity(intent);		
					finish();
				}
			});
			
			
			
		}
		
		
		
		
		/*-----------------------------------------------------------------------*
		 * The code for Checking the Android Version for turning 				|
		 * permissions at Runtime												|	
		 *-----------------------------------------------------------------------*/
		
		public void turnPermiss() 
		{
			// Permissions are requested only on API 23 and above, where they are granted at
			// runtime.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
			{
				// checkPermission returns 0 only when every permission is granted, because
				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1; storage granted and camera
				// denied gives 0 + -1 = -1, so both are requested again with request code 1.
				if (checkPermission(PERMISSIONS, PM_MainActivity.this) != 0) 
				{
					// The answer arrives in onRequestPermissionsResult, which only calls super, so
					// this activity takes no action on a denial.
					requestPermissions(PERMISSIONS, 1);
				}
			}
		}
		
		
		
		 String[] PERMISSIONS = { 
			 	Manifest.permission.READ_EXTERNAL_STORAGE,
	            Manifest.permission.CAMERA,
	            };
		 public static int MY_REQUEST_CODE =14;
		 @Override
		    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		 {
		        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 }
		 /**
		  * Adds up the check results for each permission; an empty array also yields 0, the same
		  * as all granted.
		  */
		 public static int checkPermission(String[] strPermissions ,Context mContext) 
		 {
			 int sum_permiss = 0;
	       
			 for(String s1 : strPermissions )
				 sum_permiss += ContextCompat.checkSelfPermission(mContext, s1);
			 return sum_permiss;
		 }
		
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
			
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) 
		{
			super.onPostCreate(savedInstanceState);
			
			// Syncing again after state restore makes the toggle match whether the drawer is open.
			toggle.syncState();
		}
		
		public static  int PHOTO_CASCAD = 888;
		public static int SCRAP_BG = 777;
		public static Bitmap scrapbg;
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
			// The toggle must be told about configuration changes so its indicator matches the new
			// configuration.
			toggle.onConfigurationChanged(newConfig);
		}


		@Override
		protected void onResume()
		{
			super.onResume();
			wl.acquire();
		}

		@Override
		protected void onPause()
		{
			super.onPause();
			wl.release();
		}
		
		// Closes the drawer if it is open, otherwise leaves the activity
		@Override
		public void onBackPressed() 
		{
		
			if(drawer.isDrawerOpen(Gravity.START))
			{
				drawer.closeDrawer(Gravity.START);
			}
			else
			{
				// Reached only when the drawer is closed, so one back press first closes an open
				// drawer and a second one leaves.
				finish();
				super.onBackPressed();
			}
			
		}
}
