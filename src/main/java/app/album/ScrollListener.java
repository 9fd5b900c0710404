/*
 * Hides the host's albums as soon as its list starts scrolling; scroll progress and scroll end do
 * nothing.
 */
package app.album;

import com.velsadex.slib.widget.listview.SListView;

public final class ScrollListener implements SListView.ScrollHandler {
	public final TimePageFragment host;

	public ScrollListener(TimePageFragment host) {
		this.host = host;
	}

	@Override
	public void onEndScroll(SListView listView) {

	}

	@Override
	public void onScrolled(SListView listView, int dx, int dy) {

	}

	@Override
	public void onStartScroll(SListView listView) {
		this.host.hideAlbums();
	}
}
