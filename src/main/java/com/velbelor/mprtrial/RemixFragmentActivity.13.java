/*
 * Builds the app's own background from a chosen image: setWallpaper decodes an image from a
 * content URI or converts a supplied Drawable through drawableToBitmap. It then crops the image to
 * the screen's aspect ratio, scales it to the screen size, stores it on the application object,
 * saves the URI in shared preferences and hands it to setAppBackground. setAppBackground wraps the
 * bitmap in a BitmapDrawable and puts it behind the container layout. Every allocation step is
 * guarded against OutOfMemoryError by freeing what it can, forcing garbage collection and retrying
 * with a smaller sample or target size. Failures are reported with toasts and log lines rather
 * than thrown, and screen dimensions come from m_utilities, which must be set before setWallpaper
 * runs.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognitionListener;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.InputStream;

/**
 * Abstract, so concrete subclasses must supply whatever RecognitionListener callbacks no ancestor
 * implements; the wallpaper helpers below are private and can only be reached from inside this
 * class.
 */
public abstract class RemixFragmentActivity
    extends RemixActivity
    implements RecognitionListener
{
    //*******************************************************************
    //*******************************************************************
    // Data members
    //*******************************************************************
    //*******************************************************************
    
    //*******************************************************************
    // Logging switches
    //*******************************************************************
    private static boolean m_INFO = true;
    /**
     * Each switch gates one log level (Log.i, Log.w, Log.e) throughout the class; they are static
     * and non-final, so changing one affects every instance at once.
     */
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;
    
    //*******************************************************************
    // Data objects
    //*******************************************************************
    public Utilities  m_utilities;
    
    //*******************************************************************
    // States
    //*******************************************************************
    private boolean m_sysWallpaperSet;
    

    //*******************************************************************
    //*******************************************************************
    // Methods
    //*******************************************************************
    //*******************************************************************

    //*******************************************************************
    //*******************************************************************
    // Wallpaper methods
    //*******************************************************************
    //*******************************************************************

    private void setWallpaper(Uri imageUri, Drawable imageDraw, String imageUriStr, boolean displaySuccessMsg)
    {
        // imageUri takes priority: when it is non-null imageDraw is ignored, otherwise imageDraw
        // is converted. imageUriStr is only written to preferences, never parsed, and
        // displaySuccessMsg is passed straight through to setAppBackground. Anything not handled
        // by an inner block lands in the final catch and is only logged, so the caller never sees
        // a failure.
        try
        {
            // Decode the wallpaper, crop it to the screen's aspect ratio and
            // scale it to the screen's size
            Bitmap bitmap = null;
            Bitmap newBitmap = null;
            Bitmap scaledWallpaperBitmap = null;
            // All crop geometry is in source-bitmap pixels: newX/newY is the top-left corner of
            // the crop rectangle and newWidth/newHeight is its size.
            int origWidth = 0;
            int origHeight = 0;
            float screenRatioX = 0;
            float screenRatioY = 0;
            int newWidth = 0;
            int newHeight = 0;
            int newX = 0;
            int newY = 0;

            // Cleared on every call and never set to true anywhere in this method, so after it
            // runs the flag always reads false.
            m_sysWallpaperSet = false;

            if (imageUri != null)
            {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "wallpaperUri is defined - path = " + imageUri.getEncodedPath());
                
                bitmap = null;

                // Any non-OOM exception during decoding, such as the URI failing to open, skips
                // the remaining attempts and shows an error toast; bitmap then stays null, so the
                // null check further down shows a second toast.
                try
                {
                    bitmap = null;
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inDither = false;                     //Disable Dithering mode
                    bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                    bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                    // A 32 KB scratch buffer for the decoder; a fresh options object and buffer
                    // are created for every attempt.
                    bfOptions.inTempStorage = new byte[32 * 1024];

                    try
                    {
                        // The stream is opened again for every attempt because a decode consumes
                        // it. decodeStream returns null rather than throwing when the data cannot
                        // be decoded, which is why each attempt is followed by a null check
                        // instead of relying on the catch alone.
                        InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                    }
                    catch (OutOfMemoryError ome)
                    {
                        // Try to free up memory
                        System.gc();
                        Runtime.getRuntime().gc();

                        if (bitmap != null)
                        {
                            if (! bitmap.isRecycled()) bitmap.recycle();
                        }
                        bitmap = null;
                        
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at full size");
                    }
                    // Reached both after an OOM and after a plain decode failure, so an
                    // undecodable file is also retried at the smaller sample sizes.
                    if (bitmap == null)
                    {
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at full size");

                        // Decode only 1/2 the original image
                        bfOptions = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, leaving a quarter of the pixels.
                        // For example, a 4000x3000 image decodes as 2000x1500, about 12 MB in
                        // ARGB_8888 instead of 48 MB.
                        bfOptions.inSampleSize = 2;
                        bfOptions.inDither = false;                     //Disable Dithering mode
                        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                        bfOptions.inTempStorage = new byte[32 * 1024];

                        try
                        {
                            InputStream imageStream = getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                        }
                        catch (OutOfMemoryError ome)
                        {
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();

                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;
                            
                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at half size");
                        }
                    }
                    if (bitmap == null)
                    {
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at half size");

                        // Decode only 1/4 the original image
                        bfOptions = new BitmapFactory.Options();
                        // inSampleSize 4 quarters each dimension, so the same 4000x3000 image
                        // becomes 1000x750, about 3 MB. This is the last attempt; if it fails
                        // bitmap stays null and the method ends with an error toast.
                        bfOptions.inSampleSize = 4;
                        bfOptions.inDither = false;                     //Disable Dithering mode
                        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                        bfOptions.inTempStorage = new byte[32 * 1024];

                        try
                        {
                            InputStream imageStream = getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                        }
                        catch (OutOfMemoryError ome)
                        {
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();

                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;

                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at quarter size");
                        }
                        if (bitmap == null)
                        {
                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at quarter size");
                        }
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR) Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "Error while decoding wallpaper - " + ex.getMessage(), ex);
                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Without a URI the supplied Drawable is used; drawableToBitmap returns null on
                // any failure, which falls through to the error toast at the end.
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "wallpaperUri is NOT defined");

                // Convert the supplied wallpaper drawable to a bitmap so that
                // it can be cropped and scaled below
                bitmap = drawableToBitmap(imageDraw);
            }
            
            // Everything below works on whichever bitmap was obtained, at any sample size. Because
            // the crop is proportional and the result is scaled to the screen, a subsampled decode
            // lowers quality but not framing.
            if (bitmap != null)
            {
                newBitmap = null;
                
                // Determine the wallpaper's size and the screen's aspect ratios
                origWidth = bitmap.getWidth();
                origHeight = bitmap.getHeight();
                // Both ratios come from the screen, not the image: on a 1080x1920 portrait screen
                // screenRatioX = 0.5625 and screenRatioY = 1.7777778.
                screenRatioX = (float) m_utilities.getScreenWidth()/(float) m_utilities.getScreenHeight();
                screenRatioY = (float) m_utilities.getScreenHeight()/(float) m_utilities.getScreenWidth();

                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "origWidth = " + origWidth);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "origHeight = " + origHeight);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "screenRatioX = " + screenRatioX);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "screenRatioY = " + screenRatioY);

                // A square image (width equal to height) takes the portrait branch.
                if (origWidth > origHeight)
                {
                    // Wallpaper is a landscape
                    newHeight = origHeight;
                    // Keeps the full height and takes a centred strip whose width matches the
                    // screen ratio; the product is truncated by the int cast. For example, a
                    // 4000x3000 image on a 1080x1920 screen gives newWidth = (int)(3000 x 0.5625)
                    // = 1687 and newX = 2000 - 843 = 1157.
                    newWidth = (int) (origHeight * screenRatioX);
                    newX = origWidth/2 - newWidth/2;
                    newY = 0;

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newHeight 1 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newWidth 1 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newX 1 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newY 1 = " + newY);

                    // A negative offset means the strip is wider than the image. For example, a
                    // 3000x2000 image on a 1920x1080 screen gives newWidth = 3555 and newX = 1500
                    // - 1777 = -277. The crop then switches to full width: newHeight = (int)(3000
                    // x 0.5625) = 1687 and newY = 1000 - 843 = 157.
                    if (newX < 0 || newY < 0)
                    {
                        // Cropped wallpaper is outside of bitmap
                        // Let's try one more time for portrait-style
                        // cropping
                        newWidth = origWidth;
                        newHeight = (int) (origWidth * screenRatioY);
                        newX = 0;
                        newY = origHeight/2 - newHeight/2;
                    }

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newHeight 2 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newWidth 2 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newX 2 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newY 2 = " + newY);
                }
                else
                {
                    // Wallpaper is a portrait
                    newWidth = origWidth;
                    // Keeps the full width and takes a centred band whose height matches the
                    // screen ratio. For example, a 1000x3000 image on a 1080x1920 screen gives
                    // newHeight = (int)(1000 x 1.7777778) = 1777 and newY = 1500 - 888 = 612.
                    newHeight = (int) (origWidth * screenRatioY);
                    newX = 0;
                    newY = origHeight/2 - newHeight/2;

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newHeight 1 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newWidth 1 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newX 1 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newY 1 = " + newY);

                    // Example of this fallback: a 2000x2200 image on a 1080x1920 screen needs
                    // newHeight = 3555, so newY = 1100 - 1777 = -677. The crop then keeps the full
                    // height, with newWidth = (int)(2200 x 0.5625) = 1237 and newX = 1000 - 618 =
                    // 382.
                    if (newX < 0 || newY < 0)
                    {
                        // Cropped wallpaper is outside of bitmap
                        // Let's try one more time for landscape-style
                        // cropping
                        newHeight = origHeight;
                        newWidth = (int) (origHeight * screenRatioX);
                        newX = origWidth/2 - newWidth/2;
                        newY = 0;
                    }
                    
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newHeight 2 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newWidth 2 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newX 2 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newY 2 = " + newY);
                }

                try
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "cropping wallpaper");

                    newBitmap = null;
                    // Only when the image already has the screen's exact aspect ratio, after
                    // truncation, does the crop cover all of it; the same bitmap is then reused
                    // and nothing is recycled.
                    if (origWidth == newWidth && origHeight == newHeight)
                    {
                        // No need for cropping since the crop area covers
                        // the whole wallpaper
                        newBitmap = bitmap;
                    }
                    else
                    {
                        // Crop the wallpaper
                        newBitmap = Bitmap.createBitmap(bitmap, newX, newY, newWidth, newHeight);

                        // createBitmap may hand back the source itself, so the source is recycled
                        // only when a distinct bitmap came back; from here on only newBitmap holds
                        // the image.
                        if (newBitmap != bitmap)
                        {
                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;
                        }
                    }
                }
                catch (OutOfMemoryError ome)
                {
                    // Try to free up memory
                    System.gc();
                    Runtime.getRuntime().gc();

                    if (newBitmap != null)
                    {
                        if (! newBitmap.isRecycled()) newBitmap.recycle();
                    }
                    newBitmap = null;

                    if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 2", "wallpaper cropping at full-size failed");

                    // Try cropping 1/2 the size of the original area
                    if (newBitmap == null)
                    {
                        try
                        {
                            // The second try asks for a region with the same top-left corner but
                            // half the crop width and height. It still lies inside the source
                            // because the full crop rectangle did, and the later scale to screen
                            // size enlarges it again.
                            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "cropping wallpaper at half-size");

                            newBitmap = null;
                            if (origWidth == newWidth && origHeight == newHeight)
                            {
                                // No need for cropping since the crop area
                                // covers the whole wallpaper
                                newBitmap = bitmap;
                            }
                            else
                            {
                                newBitmap = Bitmap.createBitmap(bitmap, newX, newY, newWidth/2, newHeight/2);

                                // The source is recycled as soon as a distinct region exists,
                                // matching the full-size path.
                                if (newBitmap != bitmap && bitmap != null)
                                {
                                    if (! bitmap.isRecycled()) bitmap.recycle();
                                }
                            }
                        }
                        catch (OutOfMemoryError ome2)
                        {
                            // On a second OOM the source is recycled too, so no bitmap survives
                            // and newBitmap ends up null.
                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
        
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();
        
                            if (newBitmap != null)
                            {
                                if (! newBitmap.isRecycled()) newBitmap.recycle();
                            }
                            newBitmap = null;

                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 2", "wallpaper cropping at half-size failed");
                        }
                    }
                }
                if (newBitmap != null)
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "scaling wallpaer");

                    scaledWallpaperBitmap = null;
                    try
                    {
                        // The final argument true turns on filtering for a smoother resize. The
                        // target is the exact screen size, so the crop is distorted only by the
                        // truncation in the crop arithmetic.
                        scaledWallpaperBitmap = Bitmap.createScaledBitmap(newBitmap, m_utilities.getScreenWidth(), m_utilities.getScreenHeight(), true);
                    }
                    catch (OutOfMemoryError ome)
                    {
                        // Try to free up memory
                        System.gc();
                        Runtime.getRuntime().gc();

                        if (scaledWallpaperBitmap != null)
                        {
                            if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                        }
                        scaledWallpaperBitmap = null;

                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 3", "wallpaper scaling at full-size failed");

                        // Try scaling at 1/2 of screen size
                        if (scaledWallpaperBitmap == null)
                        {
                            try
                            {
                                // The fallback target is half the screen in each dimension, for
                                // example 540x960 on a 1080x1920 screen; as a view background the
                                // drawable is stretched to fill the layout when drawn.
                                scaledWallpaperBitmap = Bitmap.createScaledBitmap(newBitmap, m_utilities.getScreenWidth()/2, m_utilities.getScreenHeight()/2, true);
                            }
                            catch (OutOfMemoryError ome2)
                            {
                                // After this second failure the cropped bitmap is recycled as well
                                // and a toast reports the error. scaledWallpaperBitmap stays null,
                                // so nothing is stored and no preferences are written.
                                if (scaledWallpaperBitmap != newBitmap)
                                {
                                    if (newBitmap != null)
                                    {
                                        if (! newBitmap.isRecycled()) newBitmap.recycle();
                                    }
                                }
                                newBitmap = null;

                                // Try to free up memory
                                System.gc();
                                Runtime.getRuntime().gc();

                                if (scaledWallpaperBitmap != null)
                                {
                                    if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                                }
                                scaledWallpaperBitmap = null;

                                Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                                if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 3", "wallpaper scaling at half-size failed");
                            }
                        }
                    }

                    // Only a successfully scaled bitmap is stored on the application object and
                    // persisted. The value is then read back from the application object and
                    // passed to setAppBackground.
                    if (scaledWallpaperBitmap != null)
                    {
                        ((MusicPlayerRemix)getApplication()).setAppWallpaper(scaledWallpaperBitmap);
    
                        // Release the cropped bitmap if it's no longer needed
                        if (scaledWallpaperBitmap != newBitmap && newBitmap != null)
                        {
                            if (! newBitmap.isRecycled()) newBitmap.recycle();
                        }
                        newBitmap = null;
                        
                        // Save the wallpaper URI to preferences
                        SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                        // imageUriStr is stored exactly as passed in, with no check that it
                        // matches imageUri. The three edits go out together through apply(), which
                        // updates the in-memory prefs at once and writes to disk in the
                        // background.
                        editor.putString("wallpaperUri", imageUriStr);
                        editor.putBoolean("matchAlbumArtColor", false);    // every time the wallpaper is set it turns off "match album art background color"
                        editor.putBoolean("useSysWallpaper", false);
                        editor.apply();

                        // Request that all prefs be backed up
                        Utilities.requestBackup(m_currentContext);
    
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "saved wallpaper to prefs, imageUriStr = " + imageUriStr);
    
                        // displaySuccessMsg only decides whether setAppBackground shows the
                        // success toast; its error toasts appear regardless.
                        setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), displaySuccessMsg);
                    }
                }
                else
                {
                    // Reached when both crop attempts ran out of memory.
                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Reached when every decode attempt failed or drawableToBitmap returned null.
                Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // Catches anything the inner blocks let through, such as an IllegalArgumentException
            // from createBitmap or a ClassCastException if the application object is not of the
            // cast type; it only logs, with no toast.
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setWallpaper", ex.getMessage(), ex);
        }
    }

    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAppBackground(Bitmap bm, boolean displaySuccessMsg)
    {
        BitmapDrawable bd = null;

        // Convert the bitmap to a bitmap drawable
        try
        {
            // A failure here shows an error toast and leaves bd null, so the background is left
            // unchanged.
            bd = new BitmapDrawable(getResources(), bm);
        }
        catch (Exception ex)
        {
            Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setAppBackground while setting bitmap drawable", ex.getMessage(), ex);
        }

        // Set the bitmap drawable as the background
        RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.remix_container);

        if (bd != null)
        {
            try
            {
                // setBackground exists only from API 16 (Jelly Bean); setBackgroundDrawable is the
                // older name for the same operation.
                if (Build.VERSION.SDK_INT >= 16)
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setAppBackground", "API >= 16");
                    // If remix_container is not in the current layout, rlRemixContainer is null
                    // and this call throws; the catch below turns that into an error toast.
                    rlRemixContainer.setBackground(bd);
                }
                else
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setAppBackground", "API < 16");
                    rlRemixContainer.setBackgroundDrawable(bd);
                }

                if (displaySuccessMsg) Toast.makeText(m_currentContext, getResources().getString(2131165935), Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {
                Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
                if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setAppBackground while setting background", ex.getMessage(), ex);
            }
        }
     }
    
    
    /**
     * Returns the drawable's own bitmap when it already wraps one, otherwise renders it into a new
     * ARGB_8888 bitmap of its intrinsic size. On any failure it shows a toast and returns null.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;

        try
        {
            if (drawable instanceof BitmapDrawable)
            {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            else
            {
                try
                {
                    // Drawables without an intrinsic size, such as a plain colour, report -1 here;
                    // createBitmap then throws IllegalArgumentException, which the outer catch
                    // turns into a toast and a null result. A null drawable also fails here, with
                    // a NullPointerException.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError ome)
                {
                    // Try to free up memory
                    System.gc();
                    Runtime.getRuntime().gc();
        
                    if (bitmap != null)
                    {
                        if (! bitmap.isRecycled()) bitmap.recycle();
                    }
                    bitmap = null;

                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            
                if (bitmap != null)
                {
                    Canvas canvas = new Canvas(bitmap);
                    // Bounds must be set before draw, otherwise the drawable paints into its
                    // current bounds, which may be empty; here they match the new bitmap exactly.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " drawableToBitmap", ex.getMessage(), ex);
        }

        // Callers must check for null; setWallpaper does so before cropping.
        return bitmap;
    }
}
