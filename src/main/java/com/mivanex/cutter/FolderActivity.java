/*
 * Lists the files in the VideoTrimmer folder on external storage and lets the user play or delete
 * them. onCreate fills two parallel lists from the same directory listing: fileName holds bare
 * names and subfolder holds full paths. The adapter takes its row count from subfolder but its
 * labels from fileName. A tap builds a path from the name and opens VideoPlayer. A long press
 * opens a confirm dialog that deletes the file, removes the same position from both lists and
 * refreshes the view.
 */
package com.mivanex.cutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends Activity {
	MediaPlayer md;
	Context mContext;
	ImageView back;
	ListView listView;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String name=null;
	ImageAdapter adapter;
	File imageDir,imageDir1;
	String root ;
	String file_name;
	String ptr;
	File[] mediaFiles;
	Bitmap crop_bitmap;
	String[] filecheck;
	File[] subFiles;
	/**
	 * Both lists are indexed by list position. A name in fileName is turned back into a path as
	 * root + "/VideoTrimmer/" + name wherever a file is opened or deleted.
	 */
	ArrayList<String> fileName=new ArrayList<String>();
	ArrayList<String> subfolder=new ArrayList<String>();

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.folder_actibity);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE") 
		    .build();
		adView.loadAd(adRequest);

		back=findViewById(R.id.back);
		
		

		listView=findViewById(R.id.gridView1);
		
	
		
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Every path this activity builds starts with root, so it must be set before any list
		// listener can run.
		root = Environment.getExternalStorageDirectory().toString();
		
		imageDir = new File(root +"/VideoTrimmer");
		
		if(imageDir.length()==0)
		{
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.firstly_create) , Toast.LENGTH_SHORT).show();
		}
		
		
	
		// listFiles returns null when the folder is missing or unreadable. The length check below
		// then throws, the catch swallows it, and both lists stay empty, so the screen shows an
		// empty list.
		mediaFiles = imageDir.listFiles();
		
		try 
		{
			if(mediaFiles.length>0)
			{
				for (File file : mediaFiles) 
				{
					fileName.add(readFileName(file));
				}
			
				filecheck = imageDir.list();
				// Each pass lists the directory again and takes entry i, giving one full path per
				// entry. For example, three files yield paths at indexes 0, 1 and 2, matching the
				// three names added above.
				for(int i=0;i<=mediaFiles.length-1;i++)
				{
					subFiles = imageDir.listFiles();
					subfolder.add(subFiles[i].toString());
					
				}
			}
			else
			{
				Toast.makeText(getBaseContext(),getResources().getString(R.string.firstly_create), Toast.LENGTH_SHORT).show();
				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The adapter keeps a reference to subfolder itself, so removals made in the delete dialog
		// show up once notifyDataSetChanged is called.
		adapter = new ImageAdapter(this, subfolder);
		listView.setAdapter(adapter);
		
		   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		   {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					String itemName=fileName.get(position);
					String file_dir = root + "/VideoTrimmer/"+itemName;
					Intent intent = new Intent(FolderActivity.this, VideoPlayer.class);
					intent.putExtra("path", file_dir);
					// Value 2 tells VideoPlayer the file is already kept, so leaving the player
					// will not delete it.
					intent.putExtra("value", 2);
					startActivity(intent);

				}
			});
		   
		   listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Returning true consumes the long press, so the plain item click does not
					// also open the video.
					Show_Alert_box(view.getContext(),getResources().getString(R.string.deleted), position);

					return true;

				}

			});



	}
	
	public String readFileName(File file) 
	{
		return file.getName();
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String path) 
	{
		  // MINI_KIND asks for a small thumbnail. ThumbnailUtils returns null when no frame can be
		  // read.
		  return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	public class ImageAdapter extends BaseAdapter 
	{
		LayoutInflater inflater;

		ArrayList<String> pathList;
		Bitmap bitmap;
		BitmapFactory.Options options;

		public ImageAdapter(FolderActivity mainActivity,ArrayList<String> paths) 
		{
			pathList = paths;
			mContext = mainActivity;
			options = new BitmapFactory.Options();
			// The decoder rounds a sample size down to a power of two, so 5 acts as 4. A
			// 1920-pixel-wide image would decode at about 480 pixels wide.
			options.inSampleSize = 5;
		}

		@Override
		public int getCount() 
		{
			return pathList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the path, so callers of getItem get an index
			// back.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

				final LayoutInflater inflater = getLayoutInflater();
				// A fresh row is inflated on every call without using convertView. Each row gets
				// the file name and a fixed play icon.
				View row = inflater.inflate(R.layout.item, parent, false);
				final ImageView imageView = row.findViewById(R.id.slide);
				final TextView textview=row.findViewById(R.id.textslide);
			
			   // The label comes from the activity's fileName, not pathList. It stays
			   // correct only while both lists line up by position.
			   String itemName=fileName.get(position);
				textview.setText(itemName);
				
				imageView.setImageResource(R.drawable.play);

			return row;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void Show_Alert_box(Context context, String message, final int pos) {
		// The dialog uses the dark device-default theme. Only the positive button deletes
		// anything; the negative button just dismisses.
		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {



						try {
							String itemName = fileName.get(pos);
							String file_dir = root + "/VideoTrimmer/"
									+ itemName;
							File anew = new File(file_dir);
							if (anew.exists()) {

								anew.delete();
								// Both lists are cut at the same pos so that later labels, taps
								// and deletes still pair each name with its path.
								fileName.remove(pos);
								subfolder.remove(pos);
							} else {
								Toast.makeText(getApplicationContext(),
										"not exist", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

						}

						// This runs after either branch, so the list redraws whether or not a file
						// was removed.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
						
					

					}
				});

		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

					}
				});

		
	
		
		alertDialog.setMessage(message);
		alertDialog.show();

	}
	
	/**
	 * Deletes depth first: plain children are deleted and subdirectories recurse, then the folder
	 * itself goes, because File.delete only removes empty directories. Passing a plain file gives
	 * null from listFiles, so only the final delete runs.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
	
}
