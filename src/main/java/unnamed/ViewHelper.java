package unnamed;

import com.jalrelia.yidian.ui.newslist.NewsListView;

/**
 * Set-up shared by the news list views.
 */
public final class ViewHelper {

	/**
	 * The sticky date divider is measured, laid out and drawn by the list itself; once it is in
	 * place the list asks for a new layout pass so the divider gets its size.
	 */
	public static void initListView(NewsListView listView) {
		listView.requestLayout();
	}
}
