/*
 * Shows a dialog that plays a YouTube video for one artist and song and lists up to ten search
 * results to choose from. onCreateView adds a YouTubePlayerSupportFragment child and starts a
 * background search whose results fill the list with thumbnails, titles, channels and durations.
 * If a video id was already stored for this artist and song in the app's preferences, the player
 * is initialized at once; otherwise it starts after the search. The live player, the chosen video
 * id and a displayed flag live on the host RemixFragmentActivity, so these methods reach them
 * through the context cast. The player listener stores the id whenever a video starts loading, and
 * onDestroyView records position and playing state before releasing the player so
 * onSaveInstanceState and a re-created dialog can resume.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own player initialization listener: both initialize calls pass this fragment through
 * m_myself, so onInitializationSuccess and onInitializationFailure receive the outcome.
 */
public class YouTubePlayerDialogFragment extends DialogFragment implements YouTubePlayer.OnInitializedListener {
     
     /**
      * Static switches that gate the info, warning and error logging throughout; all three start
      * true.
      */
     private static boolean m_INFO = true;private static boolean m_WARNING = true;private static boolean m_ERROR = true;
     /**
      * Created in onCreate and attached to the player in onInitializationSuccess, where it
      * persists the chosen video id and decides whether playback starts.
      */
     private MyPlayerStateChangeListener m_myPlayerStateChangeListener = null;
     private View m_rootView = null;
     /**
      * Host activity, set by newInstance and replaced with getActivity() in onCreateDialog and
      * onActivityCreated; it is cast to RemixFragmentActivity, and its application to
      * MusicPlayerRemix, wherever shared state is needed.
      */
     private Context context = null;
     /**
      * With artistName this builds the preference key artist__song__YouTubeVideoId and the search
      * query artist plus space plus song; both names survive re-creation through the saved bundle.
      */
     private String songName = null;
     private String artistName = null;
     /**
      * Resume position in milliseconds passed to cueVideo when a fresh player is initialized;
      * restored from the bundle and updated from the player in onDestroyView. Zero starts at the
      * beginning.
      */
     private int m_videoTimeInMs = 0;
     /**
      * Raw search items written by the background task; getYouTubeData also reads each row's video
      * id from it by the same index.
      */
     private List<SearchResult> m_searchResultList = null;
     private YouTubePlayerSupportFragment m_youTubePlayerFragmentt = null;
     /**
      * Reference to this fragment used as the initialization listener and by the close button;
      * onDestroyView clears it so a late close click does nothing.
      */
     private YouTubePlayerDialogFragment m_myself = null;
     private Button m_btnYouTubeClose = null;
     private ListView m_lvYouTubeVideos = null;
     private RelativeLayout m_rlLoading = null;
     private RelativeLayout m_rlLoadFailed = null;
     /**
      * m_videoIds and m_thumbnailBitmaps are cleared at the start of each search and then given
      * one entry per result in result order, so list position i maps to the same result in both; a
      * failed thumbnail adds null to keep indices aligned.
      */
     private List<String> m_videoIds = new ArrayList<String>();
     private List<Bitmap> m_thumbnailBitmaps = new ArrayList<Bitmap>();
     private SimpleYouTubeAdapter m_listAdapter = null;
     /**
      * Receives one detail lookup per search result, null where the lookup failed.
      */
     private List<Video> m_videoList = new ArrayList<Video>();
     /**
      * Whether playback should start once a cued video has loaded; true by default so the first
      * video plays, and carried across re-creation along with the position.
      */
     private boolean m_youTubeVideoWasPlaying = true;
     private Dialog m_youtubeMissingDialog = null;
     /**
      * Kept so onDestroyView can cancel the search; a cancelled AsyncTask skips onPostExecute,
      * which would otherwise touch views that are gone.
      */
     private YouTubeSearchTask m_searchTask = null;
     
     /**
      * An instance setter, not a factory: call it on the fragment before showing it, because
      * onCreateView builds the preference key and the search query from the song and artist stored
      * here.
      */
     public final void newInstance(Context c, String song, String artist) {
          context = c;
          songName = song;
          artistName = artist;
     }
     
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          try {
               // A non-null bundle means the fragment is being re-created: names, resume position
               // and playing state come back under the keys written by onSaveInstanceState,
               // filling in what newInstance set before.
               if( savedInstanceState != null ) {
                    artistName = savedInstanceState.getString("artistName");
                    songName = savedInstanceState.getString("songName");
                    m_videoTimeInMs = savedInstanceState.getInt("videoTimeInMs");
                    m_youTubeVideoWasPlaying = savedInstanceState.getBoolean("youTubeVideoWasPlaying");
                    if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreate", "m_videoTimeInMs = " + m_videoTimeInMs);
               }
               m_myself = this;
               m_myPlayerStateChangeListener = new MyPlayerStateChangeListener();
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in PlaylistsFragment onCreate", e.getMessage(), e);
          }
     }
     
     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          try {
               super.onActivityCreated(savedInstanceState);
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onActivityCreated", "onActivityCreated");
               // Refreshes context after re-creation so the casts to RemixFragmentActivity reach
               // the current activity.
               context = getActivity();
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in YouTubePlayerDialogFragment.onActivityCreated", e.getMessage(), e);
          }
     }
     
     @Override
     public void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          outState.putString("artistName", artistName);
          outState.putString("songName", songName);
          // Prefers the live player's position and playing state; once onDestroyView has released
          // the player, the values it recorded are saved instead. Example: a player at 95000 ms
          // saves 95000, which onCreate restores and onInitializationSuccess cues from.
          int videoTimeInMs = 0;
          if( ((RemixFragmentActivity)context).m_youTubePlayer != null ) {videoTimeInMs = ((RemixFragmentActivity)context).m_youTubePlayer.getCurrentTimeMillis();
          } else {
               videoTimeInMs = m_videoTimeInMs;
          }
          outState.putInt("videoTimeInMs", videoTimeInMs );
          boolean youTubeVideoWasPlaying = true;
          if( ((RemixFragmentActivity)context).m_youTubePlayer != null ) {youTubeVideoWasPlaying = ((RemixFragmentActivity)context).m_youTubePlayer.isPlaying();
          } else {
               youTubeVideoWasPlaying = m_youTubeVideoWasPlaying;
          }
          outState.putBoolean("youTubeVideoWasPlaying", youTubeVideoWasPlaying);
          if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onSaveInstanceState", "videoTimeInMs = " + videoTimeInMs);
     }
     
     @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
          // Stays null and is returned as null if building or showing the dialog throws.
          AlertDialog dialog = null;
          try {
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateDialog", "onCreateDialog");
               context = getActivity();
               // Cancelable with an empty title, with the youtube_play layout as its content.
               AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle("");
               View view = getActivity().getLayoutInflater().inflate(R.layout.youtube_play, null);
               builder.setView(view);
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateDialog", "before builder.create");
               // show() both creates and displays the dialog, and the instance it returns is the
               // one the fragment manages.
               dialog = builder.show();
          } catch(Exception e) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in YouTubePlayerDialogFragment.onCreateDialog", e.getMessage(), e);
          }
          return dialog;
     }
     
     @Override
     @TargetApi(Build.VERSION_CODES.HONEYCOMB) public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          try {
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateView", "onCreateView");
               // Sets the activity's displayed flag, which onDestroyView clears, and adds a fresh
               // player fragment into the youtubePlayerFragment container of the inflated layout.
               m_rootView = inflater.inflate(R.layout.youtube_play, container, false);
               ((RemixFragmentActivity)context).m_youTubePlayerDisplayed = true;
               m_youTubePlayerFragmentt = new YouTubePlayerSupportFragment();
               FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
               transaction.add(R.id.youtubePlayerFragment, m_youTubePlayerFragmentt).commit();
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateView", "after transaction.add");
               // A stored id for this artist and song is copied to the activity and the player is
               // initialized right away; with the empty default the player waits for
               // onPostExecute, where the first result is chosen.
               if( m_rootView != null ) {
                    ((RemixFragmentActivity)context).m_youTubeVideoId = ((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs.getString(artistName + "__" + songName + "__YouTubeVideoId", "");
                    if( !((RemixFragmentActivity)context).m_youTubeVideoId.equals("") ) {
                         if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateView", "initializing YouTubePlayer with saved video " + ((RemixFragmentActivity)context).m_youTubeVideoId);
                         m_youTubePlayerFragmentt.initialize(DevKeys.getYouTubePlayerDevKey(context), m_myself);
                    } else {
                         if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateView", "NOT initializing YouTubePlayer - no saved video");
                    }
                    // The search runs even when a stored video exists, so the list of alternatives
                    // is still offered; on API 11 and up it is placed on the thread pool
                    // explicitly rather than on the default executor.
                    YouTubeSearchTask task = new YouTubeSearchTask(context, (artistName + " " + songName));
                    m_searchTask = task;
                    if( Build.VERSION.SDK_INT >= 11 ) {task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (artistName + " " + songName));
                    } else {task.execute((artistName + " " + songName));}
               }
               // Closes through m_myself, so once onDestroyView has cleared it the click is
               // ignored.
               m_btnYouTubeClose = (Button)m_rootView.findViewById(R.id.btnYouTubeClose);
               if( m_btnYouTubeClose != null ) {
                    m_btnYouTubeClose.setOnClickListener( new View.OnClickListener() {
                         public void onClick(View v) {
                              try {
                                   if( m_myself != null ) {m_myself.dismiss();}
                              } catch (Exception e) {
                                   if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment m_btnYouTubeClose onClick", e.getMessage(), e);
                              }
                         }
                    });
               }
               m_lvYouTubeVideos = (ListView)m_rootView.findViewById(R.id.lvYouTubeVideos);
               if( m_lvYouTubeVideos != null ) {
                    // The list background uses the app's menu color, derived from its current
                    // background color.
                    int menuBackgroundColor = ((MusicPlayerRemix)((Activity)context).getApplication()).calculateMenuBackgroundColor(((MusicPlayerRemix)((Activity)context).getApplication()).getBackgroundColor());
                    m_lvYouTubeVideos.setBackgroundColor(menuBackgroundColor);
                    // Row position indexes m_videoIds, whose ids follow the same order as the
                    // adapter rows. Picking a row only cues the video: onLoading then saves it as
                    // this song's video, and onLoaded plays it if m_youTubeVideoWasPlaying is set.
                    m_lvYouTubeVideos.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                              try {
                                   ((RemixFragmentActivity)context).m_youTubeVideoId = m_videoIds.get(position);
                                   if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment m_lvYouTubeVideos onItemClick", "position = " + position + ", new m_youTubeVideoId = " + ((RemixFragmentActivity)context).m_youTubeVideoId);
                                   if( ((RemixFragmentActivity)context).m_youTubePlayer != null ) {((RemixFragmentActivity)context).m_youTubePlayer.cueVideo(((RemixFragmentActivity)context).m_youTubeVideoId);}
                                   // Rebinds the rows so the adapter can reflect the new
                                   // selection.
                                   if( m_listAdapter != null ) {m_listAdapter.notifyDataSetChanged();}
                              } catch(Exception e) {
                                   if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment m_lvYouTubeVideos onItemClick", e.getMessage(), e);
                              }
                         }
                    });
               }
               // Loading and failure overlays; onPostExecute hides the first in every case and
               // shows the second when the search yields nothing.
               m_rlLoading = (RelativeLayout)m_rootView.findViewById(R.id.rlLoading);
               m_rlLoadFailed = (RelativeLayout)m_rootView.findViewById(R.id.rlLoadFailed);
          } catch(Exception e) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onCreateView", e.getMessage(), e);
          }
          // On an exception the view is returned as far as it was set up before the failure.
          return m_rootView;
     }
     
     @Override
     public void onDestroyView() {
          try {
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment MyPlayerStateChangeListener onDestroyView", "onDestroyView");
               // The search is cancelled and m_myself cleared before the player is released, so
               // neither a late search result nor the close button reaches this dying view.
               m_myself = null;
               // cancel(false) lets a running doInBackground finish but keeps onPostExecute from
               // running.
               if( m_searchTask != null ) {m_searchTask.cancel(false); m_searchTask = null;}
               ((RemixFragmentActivity)context).m_youTubePlayerDisplayed = false;
               try {
                    // Position and playing state are read before release(), after which the player
                    // can no longer be queried. Nulling the activity field stops other code from
                    // using the released player and lets the next view initialize a fresh one.
                    if( ((RemixFragmentActivity)context).m_youTubePlayer != null ) {
                         m_videoTimeInMs = ((RemixFragmentActivity)context).m_youTubePlayer.getCurrentTimeMillis();
                         m_youTubeVideoWasPlaying = ((RemixFragmentActivity)context).m_youTubePlayer.isPlaying();
                         ((RemixFragmentActivity)context).m_youTubePlayer.release();
                         ((RemixFragmentActivity)context).m_youTubePlayer = null;
                    }
               } catch( IllegalStateException e ) {
                    if( m_WARNING ) Log.w("com.velbelor.mprtrial:YouTubePlayerDialogFragment onDestroyView (IllegalStateException releasing youtube player)", e.getMessage());
               } catch( Exception e ) {
                    if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onDestroyView (Exception releasing youtube player)", e.getMessage(), e);
               }
               // DialogFragment registers itself as its dialog's dismiss listener; clearing that
               // when the instance is retained keeps the dialog's teardown from dismissing the
               // retained fragment.
               if( (getDialog() != null) && getRetainInstance() ) {
                    getDialog().setOnDismissListener(null);
               }
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onDestroyView", e.getMessage(), e);
          }
          // Called last and outside the try, so the base teardown runs even if releasing the
          // player failed.
          super.onDestroyView();
     }
     
     // ==========================================
     // YouTube Player methods
     // ==========================================
     
     @Override
     public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
          // Publishes the player on the activity for onSaveInstanceState, onDestroyView and the
          // list clicks, then attaches the state listener. A restored player resumes its own
          // video, so cueVideo runs only for a fresh one, starting m_youTubeVideoId at
          // m_videoTimeInMs. Cueing does not start playback; onLoaded does. Any failure dismisses
          // the dialog with a toast.
          try {
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment onInitializationSuccess", "m_youTubeVideoId = " + ((RemixFragmentActivity)context).m_youTubeVideoId + ", m_videoTimeInMs = " + m_videoTimeInMs + ", wasRestored = " + wasRestored);
               ((RemixFragmentActivity)context).m_youTubePlayer = player;
               ((RemixFragmentActivity)context).m_youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
               ((RemixFragmentActivity)context).m_youTubePlayer.setPlayerStateChangeListener(m_myPlayerStateChangeListener);
               ((RemixFragmentActivity)context).m_youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {public void onFullscreen(boolean isFullscreen) {}});
               try {
                    // In landscape the player switches to fullscreen at once; a failure here is
                    // only logged and the rest of setup continues.
                    boolean isLandscape = ((RemixFragmentActivity)context).m_utilities.isDeviceInLandscape();
                    if( isLandscape && (((RemixFragmentActivity)context).m_youTubePlayer != null) ) {
                         ((RemixFragmentActivity)context).m_youTubePlayer.setFullscreen(true);
                    }
               } catch( Exception e ) {
                    if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in YouTubePlayerDialogFragment onInitializationSuccess",  "Error while changing YouTube player to fullscreen- " + e.getMessage(), e);
               }
               if( !wasRestored ) {player.cueVideo(((RemixFragmentActivity)context).m_youTubeVideoId, m_videoTimeInMs);}
          } catch( Exception e ) {
               dismiss();
               Toast.makeText(context, R.string.YouTubeInitError, Toast.LENGTH_SHORT).show();
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onInitializationSuccess", e.getMessage(), e);
          }
     }
     
     @Override
     public void onInitializationFailure(YouTubePlayer.Provider provider,YouTubeInitializationResult error) {
          // Dismisses the dialog first. For errors the user can resolve, such as a missing or
          // outdated YouTube app, it asks whether to fix the problem; other errors only get a
          // toast.
          try {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onInitializationFailure", "onInitializationFailure");
               dismiss();
               if(error.isUserRecoverableError()) {
                    AlertDialog.Builder youtubeMissingDialogBuilder = new AlertDialog.Builder(context);
                    youtubeMissingDialogBuilder.setTitle(getResources().getString(R.string.noYouTube));
                    youtubeMissingDialogBuilder.setMessage(R.string.goYouTubeText);
                    // Declining turns the inline player off in preferences, requests a backup of
                    // the changed setting, warns with a toast and calls searchYoutubeVideo on the
                    // Google helper with the same artist and song query. The prompt is cancelled
                    // whether or not those steps succeed.
                    youtubeMissingDialogBuilder.setNegativeButton(R.string.cancelBtnTitle,
                         new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,int whichButton) {
                                   try {
                                        SharedPreferences.Editor editor = ((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs.edit();
                                        editor.putBoolean("inlineYoutubeEnabled", false);
                                        editor.apply();
                                        Utilities.requestBackup(context);
                                        Toast.makeText(context, R.string.youtubeOutsideWarning, Toast.LENGTH_LONG).show();
                                        Google g = new Google(context);
                                        g.searchYoutubeVideo(artistName + " " + songName);
                                   } catch(Exception e) {
                                        if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in YouTubePlayerDialogFragment m_youtubeMissingDialog No click", e.getMessage(), e);
                                   }
                                   m_youtubeMissingDialog.cancel();
                                   m_youtubeMissingDialog = null;
                              }
                         }
                    );
                    // Accepting shows the library's own resolution dialog with request code 1; the
                    // prompt is cancelled here only if that fails.
                    youtubeMissingDialogBuilder.setPositiveButton(R.string.go,
                         new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,int whichButton) {
                                   try {
                                        error.getErrorDialog((Activity)context, 1).show();
                                   } catch(Exception e) {
                                        if( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in YouTubePlayerDialogFragment m_youtubeMissingDialog Yes click", e.getMessage(), e);
                                        m_youtubeMissingDialog.cancel();
                                        m_youtubeMissingDialog = null;
                                   }
                              }
                         }
                    ).setCancelable(true);
                    m_youtubeMissingDialog = youtubeMissingDialogBuilder.show();
               } else {
                    Toast.makeText(context, R.string.YouTubeInitError, Toast.LENGTH_SHORT).show();
               }
          } catch( Exception e3 ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment onInitializationFailure", e3.getMessage(), e3);
          }
     }
     
     /**
      * Persists whichever video starts loading as this song's choice and starts playback once
      * loading completes; the ad and video start and end callbacks do nothing, and errors become
      * toasts.
      */
     private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
          @Override
          public void onLoading() {
               if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoading", "onLoading");
               // Each load overwrites the stored id, so cueing a row from the list makes it the
               // video reopened next time for this artist and song.
               SharedPreferences.Editor editor = ((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs.edit();
               editor.putString(artistName + "__" + songName + "__YouTubeVideoId", ((RemixFragmentActivity)context).m_youTubeVideoId);
               editor.apply();
               Utilities.requestBackup(context);
          }
          @Override
          public void onLoaded(String videoId) {
               if( ((RemixFragmentActivity)context).m_youTubePlayer != null ) {
                    if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoaded", "about to play videoId = " + videoId);
                    // m_youTubeVideoWasPlaying decides whether to play: a video saved while paused
                    // is cued at its position but left paused.
                    if( m_youTubeVideoWasPlaying ) {((RemixFragmentActivity)context).m_youTubePlayer.play();}
               } else {
                    if( m_INFO ) Log.i("com.velbelor.mprtrial:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoaded", "NOT playing videoId = " + videoId + " since ((RemixFragmentActivity) context).m_youTubePlayer is NULL");
               }
          }
          @Override
          public void onAdStarted() {}
          @Override
          public void onVideoStarted() {}
          @Override
          public void onVideoEnded() {}
          @Override
          public void onError(YouTubePlayer.ErrorReason reason) {
               // Maps each library error reason to its own string resource; a reason not listed
               // gets the generic YouTubeError_OTHER toast.
               try {
                    if( reason == YouTubePlayer.ErrorReason.AUTOPLAY_DISABLED ) {Toast.makeText(context, R.string.YouTubeError_AUTOPLAY_DISABLED, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.BLOCKED_FOR_APP ) {Toast.makeText(context, R.string.YouTubeError_BLOCKED_FOR_APP, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.EMBEDDING_DISABLED ) {Toast.makeText(context, R.string.YouTubeError_EMBEDDING_DISABLED, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.EMPTY_PLAYLIST ) {Toast.makeText(context, R.string.YouTubeError_EMPTY_PLAYLIST, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.INTERNAL_ERROR ) {Toast.makeText(context, R.string.YouTubeError_INTERNAL_ERROR, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.NETWORK_ERROR ) {Toast.makeText(context, R.string.YouTubeError_NETWORK_ERROR, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.NOT_PLAYABLE ) {Toast.makeText(context, R.string.YouTubeError_NOT_PLAYABLE, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.PLAYER_VIEW_TOO_SMALL ) {Toast.makeText(context, R.string.YouTubeError_PLAYER_VIEW_TOO_SMALL, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY ) {Toast.makeText(context, R.string.YouTubeError_UNAUTHORIZED_OVERLAY, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION ) {Toast.makeText(context, R.string.YouTubeError_UNEXPECTED_SERVICE_DISCONNECTION, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.UNKNOWN ) {Toast.makeText(context, R.string.YouTubeError_UNKNOWN, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.USER_DECLINED_HIGH_BANDWIDTH ) {Toast.makeText(context, R.string.YouTubeError_USER_DECLINED_HIGH_BANDWIDTH, Toast.LENGTH_SHORT).show();}
                    else if( reason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT ) {Toast.makeText(context, R.string.YouTubeError_USER_DECLINED_RESTRICTED_CONTENT, Toast.LENGTH_SHORT).show();}
                    else {Toast.makeText(context, R.string.YouTubeError_OTHER, Toast.LENGTH_SHORT).show();}
               } catch( Exception e ) {
                    if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment MyPlayerStateChangeListener onError", e.getMessage(), e);
               }
          }
     }
     
     /**
      * Searches for videos only, at most ten, requesting just ids, titles, channel names and
      * default thumbnail URLs. Returns null on any failure, including a network error, which the
      * task treats the same as no results. The request blocks, so it is called from
      * doInBackground.
      */
     private List<SearchResult> retrieveYouTubeVideoList(String queryTerm) {
          List<SearchResult> searchResultsList = null;
          try {
               // The request initializer does nothing, so requests carry only the API key set
               // below; the package name serves as the application name.
               YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                    public void initialize(HttpRequest request) throws IOException {}}).setApplicationName(context.getPackageName()).build();
               YouTube.Search.List search = youtube.search().list("id,snippet");
               search.setKey(DevKeys.getYouTubeDataDevKey(context));
               search.setQ(queryTerm);
               search.setType("video");
               search.setFields("items(id/kind,id/videoId,snippet/title,snippet/channelTitle,snippet/thumbnails/default/url)");
               search.setMaxResults(Long.valueOf(10));
               SearchListResponse searchResponse = search.execute();
               searchResultsList = searchResponse.getItems();
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment retrieveYouTubeVideoList", e.getMessage(), e);
          }
          return searchResultsList;
     }
     
     /**
      * Fetches only contentDetails/duration for one id and returns the first item, or null if the
      * response is empty or anything throws; getYouTubeData turns a null here into a --:--
      * duration.
      */
     private Video retrieveVideoDetails(String videoId) {
          Video video = null;
          try {
               YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer(){
                    public void initialize(HttpRequest request) throws IOException {}}).setApplicationName(context.getPackageName()).build();
               YouTube.Videos.List videoSearch = youtube.videos().list("contentDetails");
               videoSearch.setKey(DevKeys.getYouTubeDataDevKey(context));
               videoSearch.setId(videoId);
               videoSearch.setFields("items(contentDetails/duration)");
               videoSearch.setMaxResults(Long.valueOf(1));
               VideoListResponse videoResponse = videoSearch.execute();
               List<Video> videoList = videoResponse.getItems();
               if( (videoList != null) && (videoList.size() > 0) ) {video = videoList.get(0);}
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment retrieveVideoDetails", e.getMessage(), e);
          }
          return video;
     }
     
     /**
      * Builds one row map per search result, keyed by the names the adapter binds to views, plus
      * videoId. Index i is read from searchResultList, m_thumbnailBitmaps and videoList together,
      * so all three must line up per result. A null thumbnail leaves the image key out, an error
      * in a row's duration gives --:--, and an error elsewhere returns the rows built so far.
      */
     public List<Map<String, ?>> getYouTubeData(List<SearchResult> searchResultList, List<Video> videoList) {
          List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
          Map<String, Object> item = null;
          try {
               for(int i = 0; i < searchResultList.size(); i++ ) {
                    item = new HashMap<String, Object>();
                    if( m_thumbnailBitmaps.get(i) != null ) {item.put("imgYouTubeItem", (Bitmap)m_thumbnailBitmaps.get(i));}
                    item.put("txtYouTubeItem", searchResultList.get(i).getSnippet().getTitle());
                    item.put("txtYouTubeChannel", searchResultList.get(i).getSnippet().getChannelTitle());
                    try {
                         // duration comes as e.g. "PT4M13S"; without "M" there is no minutes part
                         String videoDuration = videoList.get(i).getContentDetails().getDuration();
                         // Hours, if present, run from index 2, after PT, up to H; minutes then
                         // start just after H, otherwise at index 2. secsStart is one past M, or 0
                         // when there is no M.
                         int hoursEnd = videoDuration.indexOf("H");
                         int minsPos = (hoursEnd >= 0) ? (hoursEnd + 1) : 2;
                         int secsStart = videoDuration.indexOf("M") + 1;
                         // Without M, as in PT45S, seconds start where minutes would have (index
                         // 2) and minsPos -1 leaves minutes at 0; S at index 4 gives secsEnd 3, a
                         // 2-character span holding 45.
                         if( secsStart <= 0 ) {secsStart = minsPos; minsPos = -1;}
                         int secsEnd = videoDuration.indexOf("S") - 1;
                         String minutes = "0";
                         // The third argument to mid is the span from its start up to the unit
                         // letter. For PT4M13S: minsPos 2, secsStart 4, secsEnd 5, so minutes is 1
                         // character at 2 (4) and seconds 2 characters at 4 (13).
                         if( minsPos >= 0 ) {minutes = Utilities.mid(videoDuration, minsPos, secsStart - minsPos - 1);}
                         String seconds = Utilities.mid(videoDuration, secsStart, secsEnd - secsStart + 1);
                         if( (seconds == null) || seconds.equals("") ) {seconds = "0";}
                         long minutesLong = 0;
                         // Unparseable parts fall back to 0 instead of failing the row.
                         try{minutesLong = Long.valueOf(minutes);} catch(Exception e){}
                         long secondsLong = 0;
                         try{secondsLong = Long.valueOf(seconds);} catch(Exception e){}
                         long hoursLong = 0;
                         // For PT1H2M3S, hoursEnd is 3 so hours is substring(2, 3) = 1; minutes 2
                         // and seconds 3 give 3600 + 120 + 3 = 3723 seconds.
                         if( hoursEnd >= 0 ) {try{hoursLong = Long.valueOf(videoDuration.substring(2, hoursEnd));} catch(Exception e){}}
                         long totalSeconds = 3600*hoursLong + 60*minutesLong + secondsLong;
                         String formattedTime = MusicUtils.makeTimeString(context, totalSeconds);
                         item.put("txtYouTubeVideoDuration", formattedTime);
                    } catch( Exception e ) {
                         item.put("txtYouTubeVideoDuration", "--:--");
                         if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment getYouTubeData (setting duration)", e.getMessage(), e);
                    }
                    item.put("videoId", m_searchResultList.get(i).getId().getVideoId());
                    data.add(item);
               }
          } catch( Exception e ) {
               if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment", e.getMessage(), e);
          }
          return data;
     }
     
     private class YouTubeSearchTask extends AsyncTask<String, Void, Boolean> {
          /**
           * Shadows the fragment's context; onCreateView passes the same activity to both.
           */
          private Context context = null;
          private String queryStr = null;
          public YouTubeSearchTask(Context c, String queryString) {
               context = c;
               queryStr = queryString;
          }
          @Override
          protected Boolean doInBackground(String... name) {
               // The query comes from queryStr set in the constructor, which holds the same string
               // passed to execute. Returns true only when the search produced at least one
               // result; thumbnail and detail lookups can fail per item without changing that.
               boolean status = false;
               try {
                    m_searchResultList = retrieveYouTubeVideoList(queryStr);
                    m_thumbnailBitmaps.clear();
                    m_videoIds.clear();
                    if( m_searchResultList != null ) {
                         if( m_searchResultList.size() > 0 ) {
                              // Read once before the loop: an empty stored id makes the first
                              // result the activity's video at the end.
                              String youTubeVideoId = ((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs.getString(artistName + "__" + songName + "__YouTubeVideoId", "");
                              URL url = null;
                              URLConnection conn = null;
                              Bitmap bm = null;
                              for(int i = 0; i < m_searchResultList.size(); i++) {
                                   String videoId = m_searchResultList.get(i).getId().getVideoId();
                                   m_videoIds.add(videoId);
                                   String imgUrl = m_searchResultList.get(i).getSnippet().getThumbnails().getDefault().getUrl();
                                   try {
                                        url = new URL(imgUrl);
                                   } catch (MalformedURLException e2) {
                                        e2.printStackTrace();
                                   }
                                   try {
                                        conn = url.openConnection();
                                   } catch( IOException e1 ) {
                                        e1.printStackTrace();
                                   }
                                   InputStream is = null;
                                   bm = null;
                                   if( conn != null ) {
                                        // Bounds each thumbnail download to 5 seconds to connect
                                        // and 10 seconds to read.
                                        conn.setConnectTimeout(5000);
                                        conn.setReadTimeout(10000);
                                        try {
                                             is = conn.getInputStream();
                                        } catch( IOException e ) {
                                             e.printStackTrace();
                                        }
                                   }
                                   if( is != null ) {
                                        try {
                                             bm = BitmapFactory.decodeStream(is);
                                        } catch( OutOfMemoryError e ) {
                                             // A thumbnail too large to decode is dropped after a
                                             // garbage collection, and that row then shows no
                                             // image.
                                             System.gc();
                                             // Make sure the heap is clear before proceeding
                                             Runtime.getRuntime().gc();
                                             if( bm != null ) {
                                               if( !bm.isRecycled() ) {bm.recycle();}
                                               bm = null;
                                             }
                                             if( m_WARNING ) Log.w("com.velbelor.mprtrial:WARNING in YouTubePlayerDialogFragment.getYouTubeData", e.getMessage());
                                        } finally {
                                             try {
                                                  // Closes the stream whether or not decoding
                                                  // succeeded.
                                                  is.close();
                                             } catch( IOException e ) {
                                                  e.printStackTrace();
                                             }
                                        }
                                   }
                                   // Added even when null, so m_thumbnailBitmaps keeps exactly one
                                   // entry per result.
                                   m_thumbnailBitmaps.add(bm);
                                   // One blocking detail request per result, so up to ten more
                                   // requests follow the search.
                                   m_videoList.add(retrieveVideoDetails(videoId));
                              }
                              if( youTubeVideoId.equals("") ) {((RemixFragmentActivity)context).m_youTubeVideoId =  m_searchResultList.get(0).getId().getVideoId();}
                              status = true;
                         }
                    }
               } catch( Exception e ) {
                    if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment YouTubeSearchTask doInBackground", e.getMessage(), e);
               }
               return status;
          }
          @Override
          protected void onPostExecute(Boolean status) {
               try {
                    // The loading overlay is hidden in every outcome, success, failure or
                    // exception.
                    if( m_rlLoading != null ) {m_rlLoading.setVisibility(View.GONE);}
                    if( status ) {
                         if( m_lvYouTubeVideos != null ) {
                              List<Map<String, ?>> youTubeData = getYouTubeData(m_searchResultList, m_videoList);
                              // The key array and the view-id array pair up by position: image,
                              // title, channel and duration.
                              m_listAdapter = new SimpleYouTubeAdapter(context, youTubeData, R.layout.you_tube_list_item,
                                   new String[] {"imgYouTubeItem","txtYouTubeItem","txtYouTubeChannel","txtYouTubeVideoDuration"},
                                   new int[] {R.id.imgYouTubeItem,R.id.txtYouTubeItem,R.id.txtYouTubeChannel,R.id.txtYouTubeVideoDuration});
                              m_lvYouTubeVideos.setAdapter(m_listAdapter);
                              int screenHeight = ((RemixFragmentActivity)context).m_utilities.getScreenHeight();
                              FrameLayout fL = (FrameLayout)m_rootView.findViewById(R.id.youtubePlayerFragment);
                              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fL.getLayoutParams();
                              // The player frame gets a third of the screen height, truncated: on
                              // a 1920-pixel screen 1920 × 0.33 = 633.6 becomes 633.
                              params.height = (int)((double)screenHeight * 0.33d);
                              fL.setLayoutParams(params);
                         }
                         // Without a saved video the player is initialized here once results exist,
                         // so m_youTubeVideoId is set before onInitializationSuccess cues it. A player
                         // that onCreateView already started is not initialized again.
                         if( ((RemixFragmentActivity)context).m_youTubePlayer == null ) {m_youTubePlayerFragmentt.initialize(DevKeys.getYouTubePlayerDevKey(context), m_myself);}
                    } else {
                         // With no results or a failed search the load-failed overlay appears, and
                         // the player stays uninitialized unless onCreateView already started it
                         // for a stored video.
                         if( m_rlLoadFailed != null ) {m_rlLoadFailed.setVisibility(View.VISIBLE);}
                    }
               } catch(Exception e) {
                    // Any exception while building the list shows the failure overlay and a toast,
                    // leaving the player as it was.
                    if( m_rlLoadFailed != null ) {m_rlLoadFailed.setVisibility(View.VISIBLE);}
                    Toast.makeText(context, R.string.failed_to_retrieve_YouTube_info, Toast.LENGTH_SHORT).show();
                    if( m_ERROR ) Log.e("com.velbelor.mprtrial:YouTubePlayerDialogFragment YouTubeSearchTask onPostExecute", e.getMessage(), e);
               }
          }
     }
}
