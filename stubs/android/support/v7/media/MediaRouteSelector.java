/*
 * Stand-in for the support library's MediaRouteSelector (v7 mediarouter): the control categories a
 * route must support to be offered.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

	private final List<String> m_controlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		m_controlCategories = controlCategories;
	}

	public boolean hasControlCategory(String category) {
		return m_controlCategories.contains(category);
	}

	public static final class Builder {
		private final ArrayList<String> m_controlCategories = new ArrayList<>();

		public Builder addControlCategory(String category) {
			if (!m_controlCategories.contains(category)) {
				m_controlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<>(m_controlCategories));
		}
	}
}
