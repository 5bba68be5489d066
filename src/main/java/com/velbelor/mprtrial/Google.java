/*
 * Opens a video search for a given text. It first sends a search intent to the YouTube app. If no
 * activity on the device can take that intent, it opens a results page URL with a view intent
 * instead. Other failures are only logged, gated by the static m_ERROR flag. The two prefix
 * methods return fixed URL parts.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Google
{
  private Context                                 m_context;
  private static boolean                          m_ERROR = true;
  
  public Google(Context context)
  {
    m_context = context;
  }
  
  public void                                     searchYoutubeVideo(String searchStr)
  { Intent                intent;
    Uri                   outputUri;
    try
    {
      intent = new Intent(android.content.Intent.ACTION_SEARCH);
      // Limiting the intent to this package makes startActivity throw ActivityNotFoundException
      // when the app is not installed, which sends control to the fallback below.
      intent.setPackage("com.google.android.youtube");
      intent.putExtra("query", searchStr);
      intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      m_context.startActivity(intent);
     }
     catch(android.content.ActivityNotFoundException localError1)
     {
       // No YouTube app available, fall back to the browser
       try
       {
         outputUri = Uri.parse("http://www.youtube.com/results?search_query=" + searchStr);
         intent = new Intent(Intent.ACTION_VIEW, outputUri);
         m_context.startActivity(intent);
       }
       catch (Exception localError2)
       {
         if (m_ERROR) android.util.Log.e("com.velbelor.mprtrial:ERROR in " + "Google" + " searchYoutubeVideo while launching browser - searchStr = [" + 
              searchStr + "]", localError2.getMessage(), localError2);
       }
     }
     catch (Exception localError)
     {
       if (m_ERROR) android.util.Log.e("com.velbelor.mprtrial:ERROR in " + "Google" + " searchYoutubeVideo while spawning youtube search intent - searchStr = [" + 
              searchStr + "]", localError.getMessage(), localError);
     }
  }
  
  /**
   * Both prefix methods return constants and do not use m_context.
   */
  public String                                   youtubeSearchVideosPrefix()
  {
    return "http://gdata.youtube.com/feeds/api/videos?q=";
  }
  
  public String                                   youtubeVideoUrlPrefix()
  {
    return "youtu.be";
  }
}
