package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
	// Waits 2.5 s off the UI thread, then opens HomeActivity unless the user has left the splash
	// meanwhile. The finally block still runs if the sleep is interrupted.
	Thread splash=new Thread()
		{
			
			public void run()
			{
				try
					{
						sleep(2500);
					}
				catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				finally
					{
					if (!SplashActivity.this.isFinishing()) {
					SplashActivity.this.finish();
					
					Intent starter= new Intent().setClass(SplashActivity.this, HomeActivity.class);
					startActivity(starter);
					}
						
					}
			}
			
		};
		
		splash.start();
		
	}

}
