/*
 * Picks near-square image URLs out of an image-search response text and loads them as thumbnails
 * for the activity to show. handleResult scans the text for URL, height and width entries. It
 * keeps up to eight candidates whose width-to-height ratio is close to 1, and hands copies of
 * their paths and sizes to an inner AsyncTask. That task downloads and scales each image in the
 * background, rebuilding the outer path and size lists so they match the loaded bitmaps index for
 * index. It then calls the activity's displayAlbumArt with all three lists; when no candidate
 * passes, handleResult makes that call itself.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class ImageSearchHTTPTask extends HTTPAsyncTask {
    /**
     * Upper bound on accepted candidates; the scan stops as soon as this many pass the ratio test.
     */
    private final int MAX_ALBUM_ART_IMAGES = 8;
    /**
     * Upper bound on candidate URLs examined, accepted or not, so a response full of wide or tall
     * images ends the scan after twelve.
     */
    private final int MAX_ALBUM_ART_ATTEMPTS = 12;

    /**
     * Scaled bitmaps filled by the background task, read together with albumArtPaths and
     * albumArtSizes, which that task rebuilds so the same index refers to the same image in all
     * three.
     */
    public List<Bitmap> albumArtImages = new ArrayList<Bitmap>();
    public List<String> albumArtPaths = new ArrayList<String>();
    public List<String> albumArtSizes = new ArrayList<String>();
    /**
     * Number of accepted candidates; handleResult uses it to choose between launching the download
     * task and displaying right away.
     */
    public int albumArtFoundCount = 0;

    /**
     * Must be a RemixFragmentActivity, because both display paths cast it to that type to reach
     * runOnUiThread and displayAlbumArt; any other context makes the cast throw, and the exception
     * is caught and logged.
     */
    private Context context;

    public ImageSearchHTTPTask(Context context) {
        this.context = context;
    }

    @Override
    @TargetApi(11)
    public void handleResult(String result) {
        if (result != null) {
            try {
                String albumArtPath = "";
                int albumArtPathsPos = 0, albumArtAttemptCount = 0;
                int albumArtHeightEndPos = 0;
                result = result.replace("\\/", "/"); // remove escape character
                // Markers are searched in this lower-cased copy so their case does not matter,
                // while the found positions cut substrings from result so URLs keep their original
                // case.
                String resultLowercase = result.toLowerCase(Locale.US);

                // Ends when a pass finds no further URL marker, when eight are accepted, or after
                // twelve passes, whichever comes first.
                while (albumArtPath != null && albumArtFoundCount < MAX_ALBUM_ART_IMAGES && albumArtAttemptCount < MAX_ALBUM_ART_ATTEMPTS) {
                    // find some image URLs and check ratios, collect only the ones that are close to 1
                    albumArtAttemptCount++;
                    albumArtPath = null;
                    String albumArtSize = null;
                    int albumArtPathPos = 0, albumArtPathEndPos = 0;
                    int albumArtHeightPos = 0, albumArtWidthPos = 0, albumArtWidthEndPos = 0;
                    // Starts at 1 so a candidate with no height or width entry, or with a value
                    // that does not parse, still passes the ratio test and is stored as "Unknown
                    // size".
                    float albumArtRatio = 1F;

                    albumArtPathPos = resultLowercase.indexOf("\"iurl\":\"", albumArtPathsPos);
                    if (albumArtPathPos >= 0) {
                        albumArtPathEndPos = resultLowercase.indexOf("\"", albumArtPathPos + "\"iurl\":\"".length() + 1);
                        if (albumArtPathEndPos >= 0) {
                            albumArtPath = Utilities.mid(result, albumArtPathPos + "\"iurl\":\"".length(), albumArtPathEndPos - (albumArtPathPos + "\"iurl\":\"".length())).trim();

                            // Height and width are each searched from the end of this URL, so the
                            // first entries after it are used, whichever order they appear in.
                            albumArtHeightPos = resultLowercase.indexOf("\"h\":\"", albumArtPathEndPos);
                            if (albumArtHeightPos >= 0) {
                                albumArtHeightEndPos = resultLowercase.indexOf("\",", albumArtHeightPos);
                                if (albumArtHeightEndPos >= 0) {
                                    String albumArtHeight = Utilities.mid(result, albumArtHeightPos + "\"h\":\"".length(), albumArtHeightEndPos - (albumArtHeightPos + "\"h\":\"".length())).trim();

                                    albumArtWidthPos = resultLowercase.indexOf("\"w\":\"", albumArtPathEndPos);
                                    if (albumArtWidthPos >= 0) {
                                        albumArtWidthEndPos = resultLowercase.indexOf("\",", albumArtWidthPos);
                                        if (albumArtWidthEndPos >= 0) {
                                            String albumArtWidth = Utilities.mid(result, albumArtWidthPos + "\"w\":\"".length(), albumArtWidthEndPos - (albumArtWidthPos + "\"w\":\"".length())).trim();

                                            // Stored as width then height, for example "500x480".
                                            albumArtSize = albumArtWidth + "x" + albumArtHeight;

                                            try {
                                                // Example: width "500" and height "480" give about
                                                // 1.042, inside 0.95 to 1.05, so the URL is kept;
                                                // 640 by 480 gives 1.333 and is skipped; a height of
                                                // 0 gives infinity, which also fails.
                                                albumArtRatio = Float.valueOf(albumArtWidth) / Float.valueOf(albumArtHeight);
                                            } catch (Exception e) {
                                                albumArtSize = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A pass that found no URL leaves albumArtPath null, so nothing is added and
                    // the loop condition then stops the scan.
                    if (albumArtRatio > 0.95 && albumArtRatio < 1.05 && albumArtPath != null) {
                        albumArtFoundCount++;
                        albumArtPaths.add(albumArtPath);
                        if (albumArtSize != null)
                            albumArtSizes.add(albumArtSize);
                        else
                            albumArtSizes.add("Unknown size");
                    }
                    // Resumes the scan after the last height found, or after this URL when no later
                    // height was found.
                    albumArtPathsPos = Math.max(albumArtHeightEndPos, albumArtPathEndPos);
                }
                if (albumArtPaths.size() > 0) {
                    // The holder gets its own copies because the background task clears and
                    // refills the outer path and size lists while it iterates over these.
                    ImageSearchHTTPTask.ViewHolder holder = new ImageSearchHTTPTask.ViewHolder();
                    holder.albumArtPaths = new ArrayList<String>();
                    for (int i = 0; i < albumArtPaths.size(); i++) {
                        holder.albumArtPaths.add(albumArtPaths.get(i));
                    }
                    holder.albumArtSizes = new ArrayList<String>();
                    for (int i = 0; i < albumArtSizes.size(); i++) {
                        holder.albumArtSizes.add(albumArtSizes.get(i));
                    }
                    AlbumArtAsyncTask albumArtAsyncTask = new AlbumArtAsyncTask(context, holder);
                    // From API 11 on, the thread pool executor lets this run alongside other
                    // AsyncTasks instead of waiting behind them on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        albumArtAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
                    } else {
                        albumArtAsyncTask.execute(holder);
                    }
                }
            } catch (RejectedExecutionException rejEx) {
                Log.e("com.velbelor.mprtrial:ERROR in ImageSearchHTTPTask handleResult (RejectedExecutionException)", rejEx.getMessage(), rejEx);
            } catch (Exception e) {
                Log.e("com.velbelor.mprtrial:ERROR in ImageSearchHTTPTask handleResult", e.getMessage(), e);
            }
        }
        try {
            // When any candidate was accepted, the download task shows the images when it
            // finishes; otherwise, including a null result, the activity is told here with the
            // lists as they stand.
            if (albumArtFoundCount <= 0) {
                Runnable doDisplayAlbumArt = new Runnable() {
                    public void run() {
                        RemixFragmentActivity activity = (RemixFragmentActivity) context;
                        activity.displayAlbumArt(albumArtImages, albumArtPaths, albumArtSizes);
                    }
                };
                ((RemixFragmentActivity) context).runOnUiThread(doDisplayAlbumArt);
            }
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in ImageSearchHTTPTask handleResult 2", e.getMessage(), e);
        }
    }

    /**
     * Snapshot of accepted paths and sizes at matching indexes, passed to the download task.
     */
    static class ViewHolder {
        List<String> albumArtPaths;
        List<String> albumArtSizes;
    }


    /**
     * Downloads and scales each accepted image off the UI thread, then hands the results to the
     * activity.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Boolean> {
        private Context context;
        private ViewHolder holder;
        public AlbumArtAsyncTask(Context context, ViewHolder holder) {
            this.context = context;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(ViewHolder... params) {
            Boolean retVal = false;
            InputStream input = null;
            int i = 0;

            try {
                // Cleared so that only entries whose image actually loads are added back below,
                // keeping paths and sizes aligned with albumArtImages.
                albumArtPaths.clear();
                albumArtSizes.clear();
                for (i = 0; i < holder.albumArtPaths.size(); i++) {
                    try {
                        URL url = new URL(holder.albumArtPaths.get(i));
                        URLConnection connection = url.openConnection();
                        if (connection == null) {
                            throw new Exception("Unable to connect to album art url");
                        }
                        // Set timeouts for connecting and reading InputStream
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);

                        input = connection.getInputStream();

                        Bitmap albumArtBitmap1 = null;
                        try {
                            // On OutOfMemoryError the bitmap stays null, garbage collection is
                            // requested, and the null check below skips this URL.
                            albumArtBitmap1 = BitmapFactory.decodeStream(input);
                        } catch (OutOfMemoryError me) {
                            System.gc();
                            Runtime.getRuntime().gc();
                            albumArtBitmap1 = null;
                            Log.w("com.velbelor.mprtrial:WARNING in ImageSearchHTTPTask doInBackground", me.getMessage()); // not critical because already released resources
                        }
                        if (albumArtBitmap1 == null) {
                            throw new Exception("Unable to create album art bitmap");
                        }

                        Bitmap albumArtBitmap2 = null;
                        try {
                            // Every image is scaled to 174 by 174 with filtering regardless of its
                            // shape, which is near square after the ratio test unless its size was
                            // unknown.
                            albumArtBitmap2 = Bitmap.createScaledBitmap(albumArtBitmap1, 174, 174, true);
                        } catch (OutOfMemoryError me) {
                            if (albumArtBitmap1 != null && ! albumArtBitmap1.isRecycled())
                                albumArtBitmap1.recycle();
                            albumArtBitmap1 = null;
                            System.gc();
                            Runtime.getRuntime().gc();
                            if (albumArtBitmap2 != null && ! albumArtBitmap2.isRecycled())
                                albumArtBitmap2.recycle();
                            albumArtBitmap2 = null;
                            Log.w("com.velbelor.mprtrial:WARNING in ImageSearchHTTPTask doInBackground", me.getMessage()); // not critical because already released resources
                        }
                        if (albumArtBitmap2 == null) {
                            throw new Exception("Unable to create scaled album art bitmap");
                        }

                        albumArtImages.add(albumArtBitmap2); // add scaled bitmap
                        // createScaledBitmap can return the source itself when it already has the
                        // target size, so the original is recycled only when a separate bitmap was
                        // made.
                        if (albumArtBitmap2 != albumArtBitmap1) {
                            if (albumArtBitmap1 != null && ! albumArtBitmap1.isRecycled())
                                albumArtBitmap1.recycle();
                        }
                        if (albumArtImages.get(albumArtImages.size() - 1) == null) {
                            albumArtImages.remove(i);
                            throw new Exception("Unable to create scaled album art bitmap");
                        }

                        // Path and size are added only after the bitmap is stored, so all three
                        // lists grow together.
                        albumArtPaths.add(holder.albumArtPaths.get(i));
                        albumArtSizes.add(holder.albumArtSizes.get(i));
                    } catch (Exception e) {
                        // A failure for one URL is logged and the loop moves on to the next, so
                        // one bad image does not stop the others.
                        Log.w("com.velbelor.mprtrial:WARNING in ImageSearchHTTPTask onPostExecute", "Unable to load " + holder.albumArtPaths.get(i));
                    } finally {
                        // Runs after both success and failure; input is reset so a later iteration
                        // cannot close the same stream twice.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception closeEx) {
                                Log.w("com.velbelor.mprtrial:WARNING in ImageSearchHTTPTask doInBackground", "Unable to close album art stream");
                            }
                            input = null;
                        }
                    }
                }
                // Both paths return true, and onPostExecute ignores the value and always displays
                // what was loaded.
                retVal = true;
            } catch (Exception e) {
                Log.e("com.velbelor.mprtrial:ERROR in ImageSearchHTTPTask.doInBackground", "retrieving album art bitmap failed - " + e.getMessage(), e);
                retVal = true;
            }
            return retVal;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean ready) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this runnable
            // immediately rather than queueing it.
            Runnable doDisplayAlbumArt = new Runnable() {
                public void run() {
                    RemixFragmentActivity activity = (RemixFragmentActivity) context;
                    activity.displayAlbumArt(albumArtImages, albumArtPaths, albumArtSizes);
                }
            };
            ((RemixFragmentActivity) context).runOnUiThread(doDisplayAlbumArt);
        }

        @Override
        protected void onCancelled() {
        }
    }
}
