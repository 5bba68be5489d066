/*
 * Stand-in for the Wearable UI library's WatchViewStub, on plain framework views: a frame that, once
 * attached to a window, inflates into itself the layout for the screen's shape (app:roundLayout on a
 * round screen, app:rectLayout otherwise) and then calls its OnLayoutInflatedListener. The two
 * attributes are the app's own (declared in its res), read here by name.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private int m_rectLayout = 0;
	private int m_roundLayout = 0;
	private boolean m_inflated = false;
	private OnLayoutInflatedListener m_listener = null;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("rectLayout".equals(attrs.getAttributeName(i))) {
				m_rectLayout = attrs.getAttributeResourceValue(i, 0);
			} else if ("roundLayout".equals(attrs.getAttributeName(i))) {
				m_roundLayout = attrs.getAttributeResourceValue(i, 0);
			}
		}
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_inflated) {
			return;
		}
		m_inflated = true;
		boolean round = getResources().getConfiguration().isScreenRound();
		int layout = ((round && m_roundLayout != 0) || m_rectLayout == 0) ? m_roundLayout : m_rectLayout;
		if (layout != 0) {
			LayoutInflater.from(getContext()).inflate(layout, this, true);
		}
		if (m_listener != null) {
			m_listener.onLayoutInflated(this);
		}
	}
}
