/*
 * Screen measurement, dp/pixel conversion, colour helpers, device state checks, date and version
 * strings, email intents, backup requests and MIME lookup. Instance methods need an object built
 * from an Activity, because the constructor takes that activity's default display once and the
 * size getters reuse it. Static methods take a context on each call instead. The static flags
 * m_INFO and m_ERROR control whether anything is logged. Many methods catch exceptions and return
 * a fallback value such as 0, false, null or "Unknown" instead of throwing.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utilities {

    private Context m_context;
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    private Display m_display;
    
    public Utilities(Context context)
    {
        m_context = context;
        // The context is cast to Activity, so constructing this with a Service or Application
        // context throws ClassCastException.
        m_display = ((Activity)m_context).getWindowManager().getDefaultDisplay(); 
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenWidth()
	{
		int screenWidth;
		Point screenPoint = new Point();
    	// getSize is available from API 13; older devices fall back to the deprecated getWidth,
    	// which gives the same pixel width.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
    	    m_display.getSize(screenPoint);
    	    screenWidth = screenPoint.x;
    	}
    	else
    	{
    		@SuppressWarnings("deprecation")
			int width = m_display.getWidth();
    		screenWidth = width;
    	}
    	return screenWidth;	    
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenHeight()
    {
        int screenHeight;
        Point screenPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            m_display.getSize(screenPoint);
            screenHeight = screenPoint.y;
        }
        else
        {
            @SuppressWarnings("deprecation")
            int height = m_display.getHeight();
            screenHeight = height;
        }
        return screenHeight;        
    }
    
    public float screenHeightToWidthRatio()
    {
        if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities screenHeightToWidthRatio", "screenWidth = " + getScreenWidth() + ", screenHeight = " + getScreenHeight());
        // Both sizes are read again here; for example, 1280 high by 720 wide gives about 1.78.
        return (float)getScreenHeight()/(float)getScreenWidth();       
    }

	public int convertDpToPixel(float dp)
	{
		int px = 0;
		try
		{ 
			Resources r = m_context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 +
			// 0.5 = 5.0, so 5 px.
			px = (int) (dp * metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities convertDpToPixel" + " - dp = " + dp, ex.getMessage(), ex);
		}
		return px;		
	}
	
	
	
	public static int convertDpToPixelStatic(Context context, float dp)
	{
		int px = 0;
		try
		{ 
			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			px = (int) (dp * metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities convertDpToPixelStatic" + " - dp = " + dp, ex.getMessage(), ex);
		}
		return px;		
	}
	
	
	public int convertPixelsToDp(float px)
	{
		int dp = 0;
		try
		{
			Resources r = m_context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			// Same rounding in reverse: 101 px at density 2 gives 50.5 + 0.5 = 51.0, so 51 dp.
			dp = (int) (px / metrics.density + 0.5f);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities convertPixelsToDp" + " - px = " + px, ex.getMessage(), ex);
		}
		return dp;
	}
	
	
	public boolean isDeviceInLandscape()
	{
		boolean res = false;
		try
		{
			if(m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				res = true;
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities getDeviceOrientation", ex.getMessage(), ex);
		}
		return res;
	}
	
	
	public static boolean checkScreenSize(Context context, double screen_size)
	{
		boolean res = false;
		// This method has no try block, so a context that is not an Activity throws straight to
		// the caller; isTablet and isLargeTablet catch that and return false.
		Display m_display = ((Activity)context).getWindowManager().getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    m_display.getMetrics(dm);
	    double x = Math.pow((double)dm.widthPixels/dm.densityDpi,2);
	    double y = Math.pow((double)dm.heightPixels/dm.densityDpi,2);
	    // Physical diagonal in inches: 1280 by 800 pixels at 160 dpi gives sqrt(8² + 5²), about
	    // 9.43, which passes both the 6.5 and 8 inch thresholds.
	    double screenInches = Math.sqrt(x+y);
	    if(screenInches >= screen_size)
	    	res = true;
	    return res;
	}
	
	public static boolean isTablet(Context context) 
	{
		boolean res = false;
		try
		{
			// A diagonal of at least 6.5 inches counts as a tablet; isLargeTablet uses 8 inches.
			res = checkScreenSize(context, 6.5);
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities isTablet", "result = " + res);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities isTablet", ex.getMessage(), ex);
		}
	    return res;	    
	}
	
	public static boolean isLargeTablet(Context context) 
	{
		boolean res = false;
		try
		{
			res = checkScreenSize(context, 8);
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities isLargeTablet", "result = " + res);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities isLargeTablet", ex.getMessage(), ex);
		}
	    return res;	    
	}
	
	// Height of the Kindle Fire soft keys bar, depending on device model
	public static int kindleFireSoftKeyHeight()
	{
		int res = 0;
		// Needs an exact match on both the manufacturer and the model string; every other device
		// gets 0.
		if(Build.MANUFACTURER.equals("Amazon"))
		{
		  if(Build.MODEL.equals("Kindle Fire"))
			    res = 60; //Kindle Fire 1st generation
			else if(Build.MODEL.equals("KFOT"))
				res = 60; //Kindle Fire 2nd generation
			else if(Build.MODEL.equals("KFTT"))
				res = 78; //Kindle Fire HD 7"
			else if(Build.MODEL.equals("KFJWI"))
				res = 90; //Kindle Fire HD 8.9"
			else if(Build.MODEL.equals("KFJWA"))
				res = 90; //Kindle Fire HD 8.9"
		}
		return res;
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isDeviceCharging(Context context)
	{
		Boolean isCharging = false;
		try
		{
		    // Passing a null receiver registers nothing and just returns the last sticky battery
		    // intent; if that comes back null, the exception is caught and false is returned.
		    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		    // An unplugged device reports 0, and a missing extra gives -1; neither matches, so
		    // both count as not charging.
		    isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
		                      plugged == BatteryManager.BATTERY_PLUGGED_USB ||
		                      plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		    if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities isDeviceCharging", "isPlugged = " + isCharging + ", plugged stated = " + plugged);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities isDeviceCharging", ex.getMessage(), ex);
		}
		return isCharging;
	}
	
	
	public int getOptimalTextColor(int backgroundColor)
	{
		int inverseColor = backgroundColor;
		int diffToBlack = 0;
		int diffToWhite = 16777215;
		int result = 0;
		
		inverseColor = getInverseColor(backgroundColor); //calculate inverse color
		if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities getOptimalTextColor", "inverseColor = " + inverseColor);
		result = inverseColor;
		// Measures distance from black and white by the packed RGB integer. For a white background
		// the inverse is 0, so 0 < 16777215 and dark text is chosen; for black the inverse is
		// 16777215 and light text is chosen.
		diffToBlack = diffToBlack + inverseColor;
		diffToWhite = diffToWhite - inverseColor;
		
		try
		{
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities getOptimalTextColor", "diffToBlack = " + diffToBlack + ", diffToWhite = " + diffToWhite);
			// Red is the top byte, so it dominates this comparison: any inverse below 0x800000
			// picks dark text, whatever its green and blue are.
			if (diffToBlack < diffToWhite) {
				result = 0xff101010; // If closer to Black, return Black
			}
			else {
				result = 0xffdddddd; // Otherwise, return White
			}
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities getOptimalTextColor", "result = " + result);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities getOptimalTextColor", ex.getMessage(), ex);
		}
		return result;
	}
	
	public int getInverseColor(int color)
	{
		int InverseColor = color;
		int colorWithoutAlpha = color & 0x00FFFFFF;
		int result = color;
		
		try
		{	
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities getInverseColor", "colorWithoutAlpha = " + colorWithoutAlpha);
			// Each channel is flipped: 0xFF336699 becomes rgb(204, 153, 102). Color.rgb adds full
			// alpha, which the next line masks off, giving 0x00CC9966.
			InverseColor = Color.rgb(255 - Color.red(colorWithoutAlpha), 255 - Color.green(colorWithoutAlpha), 255 - Color.blue(colorWithoutAlpha));
			result = InverseColor & 0x00FFFFFF;
			if(m_INFO)Log.i("com.velbelor.mprtrial:Utilities getInverseColor", "result = " + result);
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities getInverseColor", ex.getMessage(), ex);
		}
		return result;
	}

	  
	/* Back to VB! Returns a substring string starting from a given string
	 * @param str
	 * @param start
	 * @param iLen
	 * @return string part |from...to>	
	 */
	public static String mid(String str, int start, int iLen) 
	{
	    // A negative start or length gives an empty string, and a length that runs past the end is
	    // clipped: mid("abcdef", 2, 10) gives "cdef". A start beyond the string length still
	    // throws from substring.
	    if (start < 0 || iLen < 0)
	        return "";
	    int iStart = start;
	    int iEnd = iStart + iLen;
	    int len = str.length();
	    if (iEnd > len)
	        iEnd = len;      
	    return str.substring(iStart, iEnd);
	}
	
	
	public static String getDate(long milliSeconds, String dateFormat)   
	{		
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);      
		// Create a calendar object that will convert the date and time value in milliseconds to date. 
		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance uses the device's default time zone, so the same milliseconds can
		// format differently on different devices; only month and day names are fixed to US
		// English.
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	
	public static String getAppVersion(Context context)
	{
		String versionName = "Unknown";
		try
		{
			// Looks up this app's own package; if that fails, "Unknown" stays as the result.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException aex)
		{
			aex.printStackTrace();
		}	
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities.getAppVersion", ex.getMessage(), ex);
		}
		return versionName;
	}
	
	
	public static String getSupportEmailBody(Context context)
	{
		String logStr = null;
		try
		{
			String remixVersion = "Remix version:  " + getAppVersion(context) + "\n";
			String androidVersion = "Android OS version:  " + android.os.Build.VERSION.RELEASE + "\n";
			String hardwareInfo = "Hardware Info:  " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n";
			// App version, OS release and manufacturer/model header, followed by a prompt; null is
			// returned only if building this throws.
			logStr = remixVersion + androidVersion + hardwareInfo +
					 "Please fill in here the details of the issue/error that occurred and how to reproduce it:\n\n";
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities.getSupportEmailBody", ex.getMessage(), ex);
		}
		return logStr;
	}
	
	
	public static String getFeedbackEmailBody(Context context)
	{
		String logStr = null;
		try
		{
			String remixVersion = "Remix version:  " + getAppVersion(context) + "\n";
			String androidVersion = "Android OS version:  " + android.os.Build.VERSION.RELEASE + "\n";
			String hardwareInfo = "Hardware Info:  " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n";
			logStr = remixVersion + androidVersion + hardwareInfo +
					 "Please fill in here your feedback or suggestion:\n\n";
		}
		catch(Exception ex)
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities.getFeedbackEmailBody", ex.getMessage(), ex);
		}
		return logStr;
	}
	
		
	public static void sendEmail(Context context, String[] toList, String[] ccList, String[] bccList, String subject, String body)
	{
		try
		{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// Null or empty recipient arrays are left out, not added as empty extras.
			if(toList != null && toList.length>0)
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toList);
			if(ccList != null && ccList.length>0)
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccList);
			if(bccList != null && bccList.length>0)
				emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccList);
			if(subject != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.setType("plain/text");
			if(body != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			
			// Try email client intent
			try
			{
				// Checking resolveActivity first shows a toast instead of letting startActivity
				// throw when nothing can handle the intent.
				if (emailIntent.resolveActivity(context.getPackageManager()) != null) 
					context.startActivity(emailIntent);
				else
					{
					Toast.makeText(context, R.string.msg_no_email_account, Toast.LENGTH_LONG).show();;
					}
			}	
			catch (ActivityNotFoundException ex2) 
			{
				// No email client found, fall back to a generic plain text share intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				if (intent.resolveActivity(context.getPackageManager()) != null) 
					context.startActivity(intent);
				else // No email client found, tell the user to set one up
				{
					Toast.makeText(context, R.string.msg_no_email_account, Toast.LENGTH_LONG).show();;
				}	
			}	
		}
		catch (Exception ex0) 
		{
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in Utilities.sendEmail" ,  ex0.getMessage(),ex0); 
			// Any other failure, such as a null context or invalid arguments, is logged and
			// reported to the user with a short toast.
			Toast.makeText(context, "Unable to send email", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	public static void requestBackup(Context context)
	{
		// Uses the application context, so the BackupManager does not hold a reference to the
		// calling activity.
		BackupManager bm = new BackupManager(context.getApplicationContext());
		bm.dataChanged();
	}
	
	public static int createColorWithOpacity(int color, int opacityPercentage)
	{
		int opacityColor = 0;
		// Zero or negative opacity returns 0 (fully transparent black), not the input colour.
		if(opacityPercentage > 0){
			float opacityPerc = opacityPercentage / 100F;
			// Alpha component must stay within 0..255
			int opacityi = Math.min((int) (opacityPerc * 256), 255);
			// Multiplying by 0x1000000 shifts the alpha into the top byte; for alpha 128 or more
			// the int wraps negative, which is the expected ARGB bit pattern. The colour should
			// have zero alpha bits, because this adds rather than ORs.
			opacityColor = (opacityi * 0x1000000) + color;
		}
		return opacityColor;
	}
	
	
	public static String getMyIpAddress(Context context)
	{
		String ipAddress = null;
		try
		{
			// Get IP Address
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInf = wifiMan.getConnectionInfo();
	        int ipAddr = wifiInf.getIpAddress();
	        // WifiInfo stores the address with its first octet in the lowest byte, so bytes are
	        // printed from the low end upward.
	        ipAddress = String.format(Locale.US, "%d.%d.%d.%d", (ipAddr & 0xff), (ipAddr >> 8 & 0xff),(ipAddr >> 16 & 0xff),(ipAddr >> 24 & 0xff));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return ipAddress;
	}
	
	public static String getMimeType(String fullURL){
	    String type = null;
	    try
	    {
    	    // Everything from the last dot onward, e.g. ".mp3" from "song.mp3", which
    	    // getFileExtensionFromUrl reduces to "mp3". A URL with no dot makes lastIndexOf return
    	    // -1, substring throws, and the method returns null.
    	    String extension = fullURL.substring(fullURL.lastIndexOf("."));
    	    extension = MimeTypeMap.getFileExtensionFromUrl(extension);
    	    
    	    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
	    return type;
	}
    
}// end of class
