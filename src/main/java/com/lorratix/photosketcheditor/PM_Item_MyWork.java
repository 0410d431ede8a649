/*
 * Shows one saved image full-screen and lets the user step through the app's folder on external
 * storage, delete the current file, or share it. onCreate lists that folder, sorts it newest
 * first, reads the starting index and path from the intent extras, and installs click listeners
 * that read and update the shared fields position, shareUri and selected_bmp. The prev and next
 * handlers repeat the same three steps: update the counter text, rebuild shareUri for the new
 * index, and decode and show that file. Back and a confirmed delete both start PM_View_Image and
 * finish this screen.
 */
package com.lorratix.photosketcheditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Full-screen viewer for saved works. arr_files holds the app folder's files with the newest
 * first, position indexes into it, and shareUri always points at the file at that position so
 * sharing sends what is on screen.
 */
public class PM_Item_MyWork extends Activity 
{
	ImageView img_SelectedImage;
	ImageButton img_btn_Delete,img_btn_Share,img_btn_back,img_btn_next,img_btn_prev;
	File path,arr_files[];
	
	LinearLayout layout_share,linear,arrow;
	WakeLock wl;
	TextView tv_number;
	
	Uri shareUri;
	
	Bitmap selected_bmp,my_bmp;
	
	int screenWidth,len;
	int position;
	
	String filename,pos;
	
	String folder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_activity_item_mywork);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here; onResume acquires it and onPause releases it, so it
		// is held just while the activity is in the foreground.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		img_SelectedImage = (ImageView) findViewById(R.id.img_selected_img);
		img_btn_Delete = (ImageButton) findViewById(R.id.img_btn_delete);
		img_btn_Share = (ImageButton) findViewById(R.id.img_btn_share);
		img_btn_back = (ImageButton) findViewById(R.id.img_btn_back);
		img_btn_next = (ImageButton) findViewById(R.id.img_btn_next);
		img_btn_prev = (ImageButton) findViewById(R.id.img_btn_prev);
		linear = (LinearLayout) findViewById(R.id.linear);
		arrow=(LinearLayout) findViewById(R.id.arrow);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		
		tv_number=(TextView) findViewById(R.id.tv_number);
	
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The app name string doubles as the folder name under external storage, so saved works
		// are looked up in a folder named after the app.
		folder = getResources().getString(R.string.app_name);
		
		
		
		
		screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		my_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_bg);
		int bitmapWidth = my_bmp.getWidth();
		int bitmapHeight = my_bmp.getHeight();
		
		int width = screenWidth;
		int height = bitmapHeight;
		
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(0, 10, 0, 0);
		
		
		
		
		
		final File dirFiles = new File(Environment.getExternalStorageDirectory(),  folder);
		// arr_files and len are set only when the folder exists; otherwise they keep their
		// defaults, null and 0.
		if (dirFiles.isDirectory())
		 { 
			arr_files = dirFiles.listFiles();
			// LASTMODIFIED_REVERSE puts the most recently modified file at index 0, so the
			// position sent by the caller must index this same ordering; with three files,
			// position 0 is the newest and 2 the oldest.
			Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			len = arr_files.length;
		 }
		
		// Both extras are read as strings, and "position" is parsed with Integer.valueOf, so the
		// caller must send it as a decimal string; "2" selects the third-newest file.
		filename = getIntent().getExtras().getString("filepath");
		pos = getIntent().getExtras().getString("position");
		position = Integer.valueOf(pos);
		
		path = new File(filename);
		
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first image comes from the "filepath" extra, while shareUri and the counter come
        // from arr_files[position]; they name the same file only when the caller's path matches
        // that index.
        selected_bmp = BitmapFactory.decodeFile(filename, options);
        
        
        // On API 23 and above the file is shared through the app's FileProvider
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
        {
        	
        	// The authority must equal the package name plus ".provider" as declared for the app's
        	// FileProvider, otherwise getUriForFile throws IllegalArgumentException.
        	shareUri  = FileProvider.getUriForFile(
                    PM_Item_MyWork.this.getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",arr_files[position]);
        	
        	
		
        }
        else
        {
        	// Below API 23 a plain file URI to the same file is used.
        	shareUri = Uri.fromFile(arr_files[position]);
        }
        
        img_SelectedImage.setImageBitmap(selected_bmp);
        // The counter is 1-based: position 2 with five files shows "3 - 5", with tabs around the
        // dash.
        tv_number.setText(String.valueOf(position+1) +"\t-\t" +String.valueOf(len));
        
        
        img_btn_prev.setOnClickListener(new OnClickListener() 
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) 
			{
				
				// Index 0 is the newest file, so prev stops there and a further click changes
				// nothing.
				if(position > 0)
				{
					position--;
					tv_number.setText(String.valueOf(position+1)+"\t-\t" +String.valueOf(len));
					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
				        {
				        	
				        	shareUri  = FileProvider.getUriForFile(
				                    PM_Item_MyWork.this.getApplicationContext(),
				                        getApplicationContext().getPackageName() + ".provider",arr_files[position]);
				        	
				        	
						
				        }
				        else
				        {
				        	shareUri = Uri.fromFile(arr_files[position]);
				        }
					 BitmapFactory.Options options = new BitmapFactory.Options();
				        // Each step decodes the whole file with default options and replaces
				        // selected_bmp with it.
				        selected_bmp = BitmapFactory.decodeFile(arr_files[position].getAbsolutePath(), options);
					 	img_SelectedImage.setImageBitmap(selected_bmp);
				}
			}
		});
        
        img_btn_next.setOnClickListener(new OnClickListener() 
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) 
			{
				// len-1 is the oldest file; with len 5, next moves up to position 4 and then
				// stops.
				if(position < len-1)
				{
					position++;
					tv_number.setText(String.valueOf(position+1) +"\t-\t" +String.valueOf(len));
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
			        {
			        	
			        	shareUri  = FileProvider.getUriForFile(
			                    PM_Item_MyWork.this.getApplicationContext(),
			                        getApplicationContext().getPackageName() + ".provider",arr_files[position]);
			        	
			        	
					
			        }
			        else
			        {
			        	shareUri = Uri.fromFile(arr_files[position]);
			        }
					BitmapFactory.Options options = new BitmapFactory.Options();
			        selected_bmp = BitmapFactory.decodeFile(arr_files[position].getAbsolutePath(), options);
					img_SelectedImage.setImageBitmap(selected_bmp);
				}
			}
		});
		
        img_btn_Delete.setOnClickListener(new OnClickListener()
				{
					@SuppressLint("SimpleDateFormat")@SuppressWarnings("unused")
					@Override
					public void onClick(View arg0)
					{
					

						// A title-less dialog with a transparent background asks for confirmation;
						// nothing is deleted until yes is tapped.
						final Dialog d_delete = new Dialog(PM_Item_MyWork.this);
						d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
						d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
						d_delete.setContentView(R.layout.pm_dialog_delete);
						
						
						
						ImageView imgYes = (ImageView) d_delete.findViewById(R.id.img_btn_yes);
						ImageView imgNo = (ImageView) d_delete.findViewById(R.id.img_btn_no);
						
						imgYes.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{	
								// The deleted file still sits in arr_files, so instead of browsing
								// on, the handler leaves for the list screen and finishes this
								// one.
								arr_files[position].delete();
								
								Intent intent = new Intent(PM_Item_MyWork.this, PM_View_Image.class);
								startActivity(intent);
								d_delete.dismiss();
								finish();
								}
							});
						
						imgNo.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								d_delete.dismiss();								
							}
						});
						
						d_delete.show();
					}
			
				});
        
        img_btn_Share.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// shareUri is refreshed on every prev/next, so this always shares the image
				// currently displayed.
				shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				shareIntent.setType("image/*");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
			}
		});
		
        img_btn_back.setOnClickListener(new OnClickListener() 
        {
			
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so the system back key and the on-screen back arrow
				// navigate the same way.
				onBackPressed();
				
			}
		});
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
	

	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent(PM_Item_MyWork.this, PM_View_Image.class);
	    // NEW_TASK together with CLEAR_TASK clears the current task, so PM_View_Image starts as
	    // the only activity in it; finish then closes this screen.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    finish();
		super.onBackPressed();
	}
}
