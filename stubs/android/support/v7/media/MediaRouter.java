/*
 * Stand-in for the support library's MediaRouter (v7 mediarouter): the phone's own route (the
 * default one, selected at first) and the routes that a run or test adds with addRoute, as devices
 * found on the network. A cast device is a route whose extras carry it and whose control category
 * is its receiver's:
 *   Bundle extras = new Bundle(); new CastDevice("tv").putInBundle(extras);
 *   MediaRouter.getInstance(context).addRoute(new MediaRouter.RouteInfo("TV", extras,
 *           CastMediaControlIntent.categoryForCast(appId)));
 * Callbacks hear, synchronously, of the routes their selector matches being added, removed,
 * selected, unselected and changing volume.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {

	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static final int ROUTE_ADDED = 0, ROUTE_REMOVED = 1, ROUTE_SELECTED = 2, ROUTE_UNSELECTED = 3, ROUTE_VOLUME_CHANGED = 4;

	private static MediaRouter s_router = null;

	public static class RouteInfo {
		private final String m_name;
		private final Bundle m_extras;
		private final String m_controlCategory;
		private int m_volume = 20;
		private MediaRouter m_router = null;

		public RouteInfo(String name, Bundle extras, String controlCategory) {
			m_name = name;
			m_extras = extras;
			m_controlCategory = controlCategory;
		}

		public String getName() {
			return m_name;
		}

		public Bundle getExtras() {
			return m_extras;
		}

		public int getVolume() {
			return m_volume;
		}

		public int getVolumeMax() {
			return 20;
		}

		public boolean matchesSelector(MediaRouteSelector selector) {
			return selector.hasControlCategory(m_controlCategory);
		}

		public void requestSetVolume(int volume) {
			m_volume = Math.max(0, Math.min(volume, getVolumeMax()));
			if (m_router != null) {
				m_router.dispatch(ROUTE_VOLUME_CHANGED, this);
			}
		}
	}

	// Route providers are other apps' route sources; none exist here.
	public static final class ProviderInfo {
		private final String m_packageName;

		ProviderInfo(String packageName) {
			m_packageName = packageName;
		}

		public String getPackageName() {
			return m_packageName;
		}
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) { }
		public void onRouteRemoved(MediaRouter router, RouteInfo route) { }
		public void onRouteChanged(MediaRouter router, RouteInfo route) { }
		public void onRouteSelected(MediaRouter router, RouteInfo route) { }
		public void onRouteUnselected(MediaRouter router, RouteInfo route) { }
		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) { }
		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) { }
		public void onProviderAdded(MediaRouter router, ProviderInfo provider) { }
		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) { }
		public void onProviderChanged(MediaRouter router, ProviderInfo provider) { }
	}

	private final Context m_context;
	private final ArrayList<RouteInfo> m_routes = new ArrayList<>();
	private final RouteInfo m_defaultRoute;
	private RouteInfo m_selectedRoute;
	private final LinkedHashMap<Callback, MediaRouteSelector> m_callbacks = new LinkedHashMap<>();

	private MediaRouter(Context context) {
		m_context = context;
		m_defaultRoute = new RouteInfo("Phone", null, "android.media.intent.category.LIVE_AUDIO");
		m_defaultRoute.m_router = this;
		m_routes.add(m_defaultRoute);
		m_selectedRoute = m_defaultRoute;
	}

	// One router per application.
	public static MediaRouter getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (s_router == null || s_router.m_context != application) {
			s_router = new MediaRouter(application);
		}
		return s_router;
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<>(m_routes);
	}

	public RouteInfo getDefaultRoute() {
		return m_defaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return m_selectedRoute;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		m_callbacks.put(callback, selector);
	}

	public void removeCallback(Callback callback) {
		m_callbacks.remove(callback);
	}

	public void selectRoute(RouteInfo route) {
		if (route == m_selectedRoute) {
			return;
		}
		RouteInfo previousRoute = m_selectedRoute;
		m_selectedRoute = route;
		dispatch(ROUTE_UNSELECTED, previousRoute);
		dispatch(ROUTE_SELECTED, route);
	}

	// A run's or test's part: a device turns up on the network.
	public void addRoute(RouteInfo route) {
		route.m_router = this;
		m_routes.add(route);
		dispatch(ROUTE_ADDED, route);
	}

	// ... and goes away; while selected, it first gives way to the default route.
	public void removeRoute(RouteInfo route) {
		if (route == m_selectedRoute) {
			selectRoute(m_defaultRoute);
		}
		if (m_routes.remove(route)) {
			dispatch(ROUTE_REMOVED, route);
		}
	}

	private void dispatch(int event, RouteInfo route) {
		for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(m_callbacks.entrySet())) {
			if (!route.matchesSelector(entry.getValue())) {
				continue;
			}
			Callback callback = entry.getKey();
			switch (event) {
				case ROUTE_ADDED: callback.onRouteAdded(this, route); break;
				case ROUTE_REMOVED: callback.onRouteRemoved(this, route); break;
				case ROUTE_SELECTED: callback.onRouteSelected(this, route); break;
				case ROUTE_UNSELECTED: callback.onRouteUnselected(this, route); break;
				default: callback.onRouteVolumeChanged(this, route); break;
			}
		}
	}
}
