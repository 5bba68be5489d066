package com.velbelor.mprtrial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * The home-screen widget: the loaded song with previous, play/pause and next, in the colour,
 * opacity and text shade that WidgetConfigRBFActivity saves. MediaService draws it (update) as the
 * song, its play state or those settings change; a tap on the song opens the app.
 */
public class RemixWidgetProvider extends AppWidgetProvider
{
	private static boolean m_ERROR = true;

	// WidgetConfigRBFActivity's defaults: black, 77% opaque
	private static final int DEFAULT_COLOR_WITHOUT_OPACITY = 0;
	private static final int DEFAULT_OPACITY_PERCENTAGE = 77;

	// a new widget: the service draws it when a screen has it bound, else it shows the app's name
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			IMediaService service = ((MusicPlayerRemix) context.getApplicationContext()).getMediaService();
			if (service != null)
				service.updateWidgets();
			else
				update(context, null, false);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in RemixWidgetProvider onUpdate", e.getMessage(), e);
		}
	}

	// draws every widget of the app with the song (null: none loaded) and whether it plays
	public static void update(Context context, String song, boolean playing)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, RemixWidgetProvider.class));
		if (ids.length == 0) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int shade = prefs.getBoolean("enableWidgetDarkTextControls", false) ? 0xFF202020 : 0xFFFFFFFF;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_remix);
		views.setInt(R.id.llWidget, "setBackgroundColor", Utilities.createColorWithOpacity(prefs.getInt("widgetColorWithoutOpacity", DEFAULT_COLOR_WITHOUT_OPACITY),
				prefs.getInt("widgetOpacityPercentage", DEFAULT_OPACITY_PERCENTAGE)));
		views.setTextViewText(R.id.tvWidgetSong, (song == null) ? context.getString(R.string.app_name) : song);
		views.setTextColor(R.id.tvWidgetSong, shade);
		views.setImageViewResource(R.id.ibWidgetPlayPause, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | ((Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);
		views.setOnClickPendingIntent(R.id.tvWidgetSong, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags));
		// the service's commands, as the notification's buttons send them
		int[] buttons = { R.id.ibWidgetPrev, R.id.ibWidgetPlayPause, R.id.ibWidgetNext };
		String[] commands = { "previous", "togglepause", "next" };
		for (int i = 0; i < buttons.length; i++)
		{
			views.setInt(buttons[i], "setColorFilter", shade);
			views.setOnClickPendingIntent(buttons[i], PendingIntent.getService(context, 10 + i,
					new Intent(context, MediaService.class).setAction(MediaService.SERVICECMD).putExtra("command", commands[i]), flags));
		}
		manager.updateAppWidget(ids, views);
	}
}
