/*
 * Stand-in for the support library's MediaRouteButton (v7 mediarouter): a button that, once given
 * a route selector, opens the route chooser while the phone's own route is selected and the route
 * controller while a route its selector matches is.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

	private MediaRouteSelector m_selector = null;
	private MediaRouteDialogFactory m_dialogFactory = new MediaRouteDialogFactory();

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		m_selector = selector;
	}

	public void setDialogFactory(MediaRouteDialogFactory factory) {
		m_dialogFactory = factory;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (m_selector == null) {
			return handled;
		}
		MediaRouter router = MediaRouter.getInstance(getContext());
		if (router.getSelectedRoute().matchesSelector(m_selector)) {
			m_dialogFactory.onCreateControllerDialog(getContext(), router).show();
		} else {
			m_dialogFactory.onCreateChooserDialog(getContext(), router, m_selector).show();
		}
		return true;
	}
}
