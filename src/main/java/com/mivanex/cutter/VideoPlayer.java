/*
 * Plays one video whose path arrives in the starting intent and lets the user save, share or
 * discard it. The int extra "value" decides whether the file already counts as kept: 2 sets
 * savecheck, any other value leaves it false. While savecheck is false, both the back icon and the
 * system back key delete the file. The done button registers the file with the MediaStore and sets
 * savecheck so the file survives. Sharing wraps the path in a FileProvider content URI and either
 * offers a chooser or sends it straight to an installed Facebook, Instagram or Twitter app.
 */
package com.mivanex.cutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends Activity implements View.OnClickListener {
	 ImageView back;
	 ImageView play;
	 MediaController media;
	 VideoView video;
	 String path;
	 ImageButton facebook,instagram,twitter;
	 Intent intent;
	 int value;
	 TextView done;
	 ImageButton share;
	int maxValue;
	boolean savecheck=false;
	/**
	 * This must match the authority of a FileProvider the app declares; otherwise getUriForFile
	 * throws IllegalArgumentException.
	 */
	String authority="com.mivanex.cutter.myfileprovider";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE") 
		    .build();
		adView.loadAd(adRequest);

		
		back=findViewById(R.id.back);
		play=findViewById(R.id.play);
		share=findViewById(R.id.share);
		video=findViewById(R.id.videoview);
		facebook=findViewById(R.id.facebook);
		instagram=findViewById(R.id.instagram);
		twitter=findViewById(R.id.twitter);
		done=findViewById(R.id.done);
		
		intent =getIntent();
		path = intent.getStringExtra("path");
		// Defaults to 1 when the extra is absent, so a caller that sends no value gets the
		// delete-on-leave behaviour.
		value = intent.getIntExtra("value", 1);
		
		// value 2: opened from the saved list, so the file is already kept
		if(value==2)
		{
			savecheck=true;
	
		}
		
		// The play button starts hidden because playback begins right away. Its listener below
		// hides it again and resumes playback.
		play.setVisibility(View.GONE);
		video.setVideoPath(path);
		video.start();
		
		// Each share button is wired only when its app is installed: it then gets the normal icon
		// and a click listener routed to onClick below. Otherwise it gets the alternate icon and
		// no listener, so taps on it do nothing.
		if(checkapp("com.facebook.katana"))
		{
			facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
			facebook.setOnClickListener(this);
		}
		else
		{
			facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook1));
		}
		
		if(checkapp("com.instagram.android"))
		{
			instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
			instagram.setOnClickListener(this);
		}
		else
		{
			instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram1));
		}
		
		if(checkapp("com.twitter.android"))
		{
			twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
			twitter.setOnClickListener(this);
		}
		else
		{
			twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter1));
		}
		
		
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    play.setVisibility(View.GONE);
				video.start();
			}
		});
		
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				// The controller is attached only once the video is prepared, so the on-screen
				// playback controls appear only when the video can play.
				media=new MediaController(VideoPlayer.this);
				video.setMediaController(media);
				media.setAnchorView(video);
			
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				shareVideo();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(savecheck==false)
				{
					 File f  = new File(path);
				        if (f.exists())
				        {
				        	f.delete();
				        }
				}
		        finish();
				
			}
		});
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Setting the flag first means a second tap neither inserts a duplicate MediaStore
				// row nor shows the toast again.
				if(savecheck==false)		
				{	
					savecheck=true;
					File fnew = new File(path);
					ContentValues values = new ContentValues();

					// DATA holds the absolute file path, and DATE_TAKEN holds the file's
					// last-modified time in milliseconds.
					values.put(MediaStore.Video.Media.DATA, fnew.getPath());
					values.put(MediaStore.Video.Media.DATE_TAKEN,
							fnew.lastModified());
					getApplication()
							.getContentResolver()
							.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					// notifyChange tells observers registered on this file URI that its content
					// changed.
					getApplication()
							.getContentResolver()
							.notifyChange(
									Uri.parse("file://" + fnew.getPath()),
									null);
					
					Toast.makeText(VideoPlayer.this,"Save",Toast.LENGTH_SHORT).show();
				}	
				
			}
		});
	}
	
	@SuppressLint({"NewApi","InlinedApi"})
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int lengthofvideo(String path)
	{
		// Reads the duration as a millisecond string and converts it, so "8500" returns 8500. If
		// the metadata is missing, extractMetadata returns null and parseLong throws
		// NumberFormatException to the caller.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try
		{
			retriever.release();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		long timeInmillisec = Long.parseLong( time );
		return (int) timeInmillisec;
	}
	
	public void shareVideo()
	{
		 Intent sendIntent =  new Intent(Intent.ACTION_SEND);
		  sendIntent.setType("video/*");
		 sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Video");
		
			 Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), authority, new File(path));
			 // The read grant lets the receiving app open the content URI without needing storage
			 // permission of its own.
			 sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			 sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			 sendIntent.putExtra(Intent.EXTRA_TEXT, "#PhotoSlideGram");
			 
			 
			 startActivity(Intent.createChooser(sendIntent, "Share"));
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Runs after super.onBackPressed has started finishing the activity, and discards an
		// unsaved file the same way the back icon does.
		if(savecheck==false)
		{
			 File f  = new File(path);
		        if (f.exists())
		        {
		        	f.delete();
		        }
			
		}
	}
	
	private boolean checkapp(String packageName) 
	{
		 boolean app_installed = false;
		 try
		 {
			 PackageManager pm = getPackageManager();
			 // This call throws NameNotFoundException when the package is absent, which leaves the
			 // result false.
			 pm.getApplicationInfo(packageName,0);
			 app_installed=true;
		 } 
		 catch (PackageManager.NameNotFoundException e)
		 {
			 app_installed = false;
		 }
		     return app_installed ;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.facebook:
			
				File f = new File(path);
				Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), authority, f);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				// setPackage sends the intent straight to that app with no chooser. The listener
				// exists only when checkapp found the app, so a target is present.
				shareIntent.setPackage("com.facebook.katana");
				startActivity(shareIntent);

				break;
				
		case R.id.instagram:
			
			File f1 = new File(path);
			Uri fileUri1 = FileProvider.getUriForFile(getApplicationContext(), authority, f1);
			Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
			shareIntent1.setType("video/*");
			shareIntent1.putExtra(Intent.EXTRA_STREAM, fileUri1);
			shareIntent1.setPackage("com.instagram.android");
			startActivity(shareIntent1);

			break;
			
		// Same steps as the Facebook case, with only the target package changed.
		case R.id.twitter:
			
			File f2 = new File(path);
			Uri fileUri2 = FileProvider.getUriForFile(getApplicationContext(), authority, f2);
			Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
			shareIntent2.setType("video/*");
			shareIntent2.putExtra(Intent.EXTRA_STREAM, fileUri2);
			shareIntent2.setPackage("com.twitter.android");
			startActivity(shareIntent2);

			break;
		default:
			break;
		}
		
	}
	
}
