/*
 * Stand-in for the support library's MediaRouteDialogFactory (v7 mediarouter): makes the dialogs a
 * MediaRouteButton opens, the route chooser and the controller of the selected route.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;

public class MediaRouteDialogFactory {

	// Lists the routes the selector matches; picking one selects it.
	public Dialog onCreateChooserDialog(Context context, final MediaRouter router, MediaRouteSelector selector) {
		final ArrayList<MediaRouter.RouteInfo> routes = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		for (MediaRouter.RouteInfo route : router.getRoutes()) {
			if (route.matchesSelector(selector)) {
				routes.add(route);
				names.add(route.getName());
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Cast to");
		if (routes.isEmpty()) {
			return builder.setMessage("No devices found").create();
		}
		return builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				router.selectRoute(routes.get(which));
			}
		}).create();
	}

	// Stopping gives the sound back to the phone's own route.
	public Dialog onCreateControllerDialog(Context context, final MediaRouter router) {
		return new AlertDialog.Builder(context).setTitle(router.getSelectedRoute().getName())
				.setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						router.selectRoute(router.getDefaultRoute());
					}
				}).create();
	}
}
