package com.velbelor.mprtrial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

//************************************************************************************
/**
 * MPR Remix About Activity
 * This is an activity which allows the user to see
 * information about the MPR Remix application.  This class uses MPR Remix UI components
 * provided by the RemixBrowsingFragmentActivity base class.
 */
//************************************************************************************
public class AboutRBFActivity extends RemixBrowsingFragmentActivity
{
    //*************************************************************
    /**
     * onCreate
     *  - called when the about activity is created
     * 
     * @param savedInstanceState
     */
    //*************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// The base class must run first so the activity is set up before the layout is applied
			// and the views below are looked up.
			super.onCreate(savedInstanceState);
			final int layoutToUse = R.layout.about;
			// IMPORTANT:  Make sure that "completeActivityCreation" is called with the
			// IMPORTANT:  proper arguments when overriden!
			completeActivityCreation(savedInstanceState,
					layoutToUse,
					R.style.MPRRemixTheme,
					R.style.MPRRemixTheme_CurrentWallpaper);
		}
		catch (Exception e)
		{
			// Any failure during creation is only logged, so a broken layout leaves an empty
			// screen rather than a crash; m_currentContext is assumed to be set by the base class
			// at this point.
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}
	
	//*************************************************************
    /**
     * completeActivityCreation
     *  - this method is called to finish off the about activity
     *    creation. 
     *    
     * @param savedInstanceState
     */
    //*************************************************************
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, 
											int contentLayoutId,
											int regularTheme,
											int useSysWallpaperTheme)
	{
		// IMPORTANT:  Make sure that this is called within the overriding method!
		super.completeActivityCreation(savedInstanceState,
										contentLayoutId,
										regularTheme,
										useSysWallpaperTheme);
	    
	    // set the version label to the current application version
	    TextView tv = (TextView) findViewById(R.id.tvAboutVersion);
	    // findViewById returns null if the layout lacks this id, and the resulting exception is
	    // caught only by the try block in onCreate.
	    tv.setText(getResources().getString(R.string.settings_version) + " " + Utilities.getAppVersion(m_currentContext));
	    
	    // set the copyright to the current year
	    Calendar now = Calendar.getInstance();
	    int currentYear = now.get(Calendar.YEAR);
	    // The same TextView variable is reused for every label below; each lookup replaces the
	    // previous reference.
	    tv = (TextView) findViewById(R.id.tvCopyright);
	    tv.setText(getResources().getString(R.string.copyrightRB) + " " + currentYear);
	    
	    // now setup the Library hyperlinks ...
	    // PLEASE NOTE:  If you add a new third party library or replace an existing one,
	    // ******************* make sure that you update this code as well!!! *******************
	    
	    tv = (TextView) findViewById(R.id.tvLibrary0);
	    // Each library label opens its own URL string resource; label N must stay paired with
	    // remix_libraryN_url, or a tap opens the wrong page.
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            // Uri.parse does not validate the string, so a malformed URL only shows up
		            // when no activity resolves it or startActivity throws.
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library0_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		// Checking resolveActivity first avoids ActivityNotFoundException on devices
		    		// with no browser; the user gets a toast instead.
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					// Exceptions are logged and swallowed so a bad link never closes the About
					// screen.
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary0 onClick", ex.getMessage(), ex);
				}
	        }
	    });
	    
	    // Same pattern as tvLibrary0, using the tvLibrary1 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary1);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library1_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary1 onClick", ex.getMessage(), ex);
				}
	        }
	    });

	    // Same pattern as tvLibrary0, using the tvLibrary2 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary2);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library2_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary2 onClick", ex.getMessage(), ex);
				}
	        }
	    });
	    
	    // Same pattern as tvLibrary0, using the tvLibrary3 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary3);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library3_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary3 onClick", ex.getMessage(), ex);
				}
	        }
	    });
	    
	    // Same pattern as tvLibrary0, using the tvLibrary4 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary4);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library4_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary4 onClick", ex.getMessage(), ex);
				}
	        }
	    });
	    
	    // Same pattern as tvLibrary0, using the tvLibrary5 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary5);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library5_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary5 onClick", ex.getMessage(), ex);
				}
	        }
	    });

	    // Same pattern as tvLibrary0, using the tvLibrary6 label and its URL string.
	    tv = (TextView) findViewById(R.id.tvLibrary6);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library6_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary6 onClick", ex.getMessage(), ex);
				}
	        }
	    });

	    // Same pattern as tvLibrary0, using the tvLibrary7 label and its URL string; a new library
	    // needs another block like this.
	    tv = (TextView) findViewById(R.id.tvLibrary7);
	    tv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	        	{
		            Uri uriUrl = Uri.parse(getResources().getString(R.string.remix_library7_url));
		    		Intent newIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		    		if (newIntent.resolveActivity(getPackageManager()) != null)
		    		{
		    			startActivity(newIntent);
		    		}
		    		else
		    			Toast.makeText(m_currentContext, R.string.status_ERROR4, Toast.LENGTH_LONG).show();	        		
	        	}
				catch (Exception ex)
				{
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " tvLibrary7 onClick", ex.getMessage(), ex);
				}
	        }
	    });

	}
	
	//*************************************************************
    /**
     * onSaveInstanceState
     *  - called when the about activity state must be saved,
     *    in this case do nothing for now.
     * 
     * @param outState
     */
    //*************************************************************
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    // The super call must stay so the framework still saves view state for this activity.
	    super.onSaveInstanceState(outState);
	
	    // nothing for now ...
	}

	//*************************************************************
    /**
     * updateList
     *  - There is no list to update, implemented to meet base
     *    class requirement.
     */
    //*************************************************************
	@Override
	public void updateList() 
	{
		// nothing to do - no list in this activity
	}

	//*************************************************************
    /**
     * mediaServiceReady
     *  - Called when the MusicService (which plays the
     *    audio in the background) is connected to the activity.
     *    There is nothing to do in this activity.
     */
    //*************************************************************	
	@Override
	public void mediaServiceReady() 
	{
		// nothing to do
	}
}
