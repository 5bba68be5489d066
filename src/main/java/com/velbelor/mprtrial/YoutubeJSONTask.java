/*
 * Turns a JSON response into a plain-text share. handleResult looks for a video link in the first
 * element of the feed's entry array, cuts out the id between a "v\/" marker and the next "?", and
 * prefixes it with Google.youtubeVideoUrlPrefix. When that succeeds the URL is inserted into the
 * share text; otherwise the text is shared without it. It then starts an ACTION_SEND activity, or
 * shows a toast if none can handle it, and finally dismisses the progress dialog passed to the
 * constructor.
 */
package com.velbelor.mprtrial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeJSONTask extends JSONAsyncTask {
    private Context context;
    private String baselineShareText;
    private String baselineShareTextSuffix;
    private ProgressDialog progressDialog;

    public YoutubeJSONTask(Context context, String baselineShareText, String baselineShareTextSuffix, ProgressDialog progressDialog) {
        this.context = context;
        this.baselineShareText = baselineShareText;
        this.baselineShareTextSuffix = baselineShareTextSuffix;
        this.progressDialog = progressDialog;
    }

    public void handleResult(JSONObject json) {
        Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "beginning");

        Google youtube = new Google(context);

        String videoUrl = null;
        // Fallback share text, used whenever no video URL is found.
        String shareText = baselineShareText + baselineShareTextSuffix;

        try {
            if(json != null) {
                // getJSONObject and getJSONArray throw when a key is missing; the catch below logs
                // it and videoUrl stays null.
                JSONObject feedObj = json.getJSONObject("feed");
                if(feedObj != null) {
                    Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "feed is NOT null");
                    JSONArray entryArr = feedObj.getJSONArray("entry");
                    if(entryArr != null) {
                        Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "entry is NOT null, entry.length = " + entryArr.length());
                        if(entryArr.length() > 0) {
                            String videoId = entryArr.getString(0);
                            Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "videoId = " + videoId);
                            // The Java literal is the three characters v, backslash, slash.
                            int videoIdPrefixPos = videoId.indexOf("v\\/");
                            int videoIdSuffixPos = videoId.indexOf("?", videoIdPrefixPos);
                            Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "videoIdPrefixPos = " + videoIdPrefixPos + ", videoIdSuffixPos = " + videoIdSuffixPos);
                            // Both positions must be positive: -1 means not found, and a marker at
                            // index 0 is also rejected. E.g. marker at 20 and "?" at 31 give
                            // substring(22, 31), the 9 characters from index 22.
                            if(videoIdPrefixPos > 0 && videoIdSuffixPos > 0) {
                                videoId = videoId.substring(videoIdPrefixPos + 2, videoIdSuffixPos);
                                videoUrl = youtube.youtubeVideoUrlPrefix() + videoId;
                                Log.i("com.velbelor.mprtrial:YoutubeJSONTask handleResult", "videoUrl = " + videoUrl);
                            }
                        }
                    }
                }
            }       
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in YoutubeJSONTask handleResult", e.getMessage() + videoUrl, e);
        }

        if(videoUrl != null) {
            // The URL goes between the baseline text and the suffix, preceded by a space.
            shareText = baselineShareText + " " + videoUrl + baselineShareTextSuffix;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // Starting the activity only when one resolves avoids an ActivityNotFoundException;
        // otherwise a toast with a string resource is shown.
        if(sharingIntent.resolveActivity(context.getPackageManager())!=null){ 
            context.startActivity(sharingIntent);
        } else{
            Toast.makeText(context, 2131165287, Toast.LENGTH_LONG).show();
        }

        // The dialog is dismissed only if still showing, and the reference is dropped so a later
        // call does not touch it again.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
