/*
 * A ListView that keeps a copy of the current section's header row drawn at the top while rows
 * scroll beneath it. The adapter must implement PinnedSectionAdapter and decide which view types
 * are headers. An internal scroll listener finds the header to pin, builds its copy with
 * inflatePinnedHeader and sets pinnedOffset so the next header pushes it up. dispatchDraw paints
 * that copy over the children. A caller's scroll listener is stored and forwarded to, so the
 * internal one stays installed. One spare header holder is kept so the adapter can reuse its view.
 */
package com.jalrelia.yidian.ui.newslist;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class PinnedSectionListView extends ListView {
    public interface PinnedSectionAdapter extends ListAdapter {
        /**
         * Takes a view type, not a position, so every row of a pinned type counts as a header.
         */
        boolean isItemViewPinned(int viewType);
    }

    static final class PinnedHeader {
        public View view;
        public int position;
    }

    /**
     * The header copy drawn on top; null means nothing is pinned.
     */
    PinnedHeader currentHeader;
    /**
     * The previous header, whose view is passed to getView as convertView on the next inflate and
     * then cleared.
     */
    PinnedHeader recycledHeader;
    AbsListView.OnScrollListener userScrollListener;
    /**
     * Vertical shift of the drawn header, always zero or negative; a negative value slides it up
     * as the next section's header approaches.
     */
    int pinnedOffset;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(AbsListView listView, int scrollState) {
            // The caller's listener is notified before any pinning work.
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(listView, scrollState);
            }
        }

        @Override
        public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Nothing to pin with no adapter or no visible rows.
            if ((PinnedSectionAdapter) listView.getAdapter() == null || visibleItemCount == 0) {
                return;
            }
            PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
            int pinnedPosition = -1;
            // Finds the first header row among the visible rows, scanning top-down.
            for (int i = 0; i < visibleItemCount; i++) {
                int position = firstVisibleItem + i;
                int type = adapter.getItemViewType(position);
                if (adapter.isItemViewPinned(type)) {
                    pinnedPosition = position;
                    break;
                }
            }

            // No header is visible, so the header of the section containing the first visible row
            // is pinned; the view is rebuilt only if that position changed.
            if (pinnedPosition == -1) {
                int headerPosition = findHeaderPosition(firstVisibleItem);
                if (headerPosition == -1) {
                    return;
                }
                if (currentHeader == null) {
                    inflatePinnedHeader(headerPosition);
                } else if (currentHeader.position != headerPosition) {
                    recycleHeader();
                    inflatePinnedHeader(headerPosition);
                } else {
                    pinnedOffset = 0;
                }
            } else {
                View pinnedView = listView.getChildAt(pinnedPosition - firstVisibleItem);
                // The visible header's top edge, compared with the top padding, decides what
                // happens next.
                int pinnedHeight = pinnedView.getTop();
                int listPaddingTop = getListPaddingTop();
                if (currentHeader == null) {
                    // The header has scrolled partly above the padding, so a copy of it is pinned.
                    if (pinnedHeight < listPaddingTop) {
                        inflatePinnedHeader(pinnedPosition);
                    }
                } else if (pinnedPosition == currentHeader.position) {
                    // The pinned header's own row has moved back below the top, so the previous
                    // section's header is pinned instead. With padding 0, the row's top at 30 and
                    // a 50-pixel header, offset is -20, so the previous header sits just above the
                    // row. A positive offset is clamped to 0.
                    if (pinnedHeight > listPaddingTop) {
                        recycleHeader();
                        int headerPosition = findHeaderPosition(pinnedPosition - 1);
                        if (headerPosition >= 0) {
                            inflatePinnedHeader(headerPosition);
                            int headerHeight = currentHeader.view.getHeight();
                            int offset = pinnedHeight - listPaddingTop - headerHeight;
                            pinnedOffset = offset > 0 ? 0 : offset;
                        }
                    }
                } else {
                    // A different header row is visible below the pinned one.
                    int headerTotalHeight = listPaddingTop + currentHeader.view.getHeight();
                    if (pinnedHeight < headerTotalHeight) {
                        // Once the row passes the top padding it becomes the pinned header; until
                        // then it pushes the old one up. With padding 0, header height 40 and the
                        // row's top at 25, the offset is -15.
                        if (pinnedHeight < listPaddingTop) {
                            recycleHeader();
                            inflatePinnedHeader(pinnedPosition);
                        } else {
                            int offset = pinnedHeight - headerTotalHeight;
                            pinnedOffset = offset;
                        }
                    } else {
                        // The next header is still below the pinned area, so nothing is pushed.
                        pinnedOffset = 0;
                    }
                }
            }
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScrollListener();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installScrollListener();
    }

    /**
     * Gets the header view from the adapter, reusing the recycled view and holder. It measures the
     * view to the list's inner width and at most its inner height, lays it out at the origin and
     * makes it current with zero offset.
     */
    final void inflatePinnedHeader(int position) {
        PinnedHeader pinnedHeader = recycledHeader;
        View recycledView = pinnedHeader == null ? null : pinnedHeader.view;
        recycledHeader = null;
        View view = getAdapter().getView(position, recycledView, this);
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        int heightSpec;
        int heightMode;
        // With no layout params, the header may be as tall as the whole list.
        if (layoutParams == null) {
            heightMode = MeasureSpec.AT_MOST;
            heightSpec = getHeight();
        } else {
            // A plain pixel height has zero mode bits, which read as UNSPECIFIED, so the next
            // check makes it EXACTLY that size.
            heightMode = MeasureSpec.getMode(layoutParams.height);
            heightSpec = MeasureSpec.getSize(layoutParams.height);
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightMode = MeasureSpec.EXACTLY;
        }

        // Caps the height so the header never exceeds the list's visible inner area.
        int maxHeight = getHeight() - getListPaddingTop() - getListPaddingBottom();
        if (heightSpec > maxHeight) {
            heightSpec = maxHeight;
        }

        int ws = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(),
                MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(heightSpec, heightMode);
        view.measure(ws, hs);
        // Laid out at the origin; dispatchDraw moves it to the padding corner when drawing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedOffset = 0;
        if (pinnedHeader == null) {
            pinnedHeader = new PinnedHeader();
        }
        pinnedHeader.position = position;
        pinnedHeader.view = view;
        currentHeader = pinnedHeader;
    }

    /**
     * Stops drawing the current header and keeps it for reuse by the next inflate.
     */
    final void recycleHeader() {
        recycledHeader = currentHeader;
        currentHeader = null;
    }

    /**
     * Returns the header position at or above fromPosition, or -1. An adapter that is a
     * SectionIndexer is asked first, and its answer is used if that section start is a header.
     * Otherwise the rows are walked backwards: with headers at 0 and 5, a start of 7 checks 7, 6,
     * 5 and returns 5, and a negative start returns -1 at once.
     */
    final int findHeaderPosition(int fromPosition) {
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            int section = indexer.getSectionForPosition(fromPosition);
            int position = indexer.getPositionForSection(section);
            int type = adapter.getItemViewType(position);
            if (adapter.isItemViewPinned(type)) {
                return position;
            }
        }

        int result = -1;
        for (int i = fromPosition; i >= 0; i--) {
            int type = adapter.getItemViewType(i);
            if (adapter.isItemViewPinned(type)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void installScrollListener() {
        setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only the internal listener reaches super; any other listener, including null, replaces
        // the stored caller listener.
        if (listener == scrollListener) {
            super.setOnScrollListener(listener);
        } else {
            userScrollListener = listener;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Deferred with post so the header is rebuilt after restore has finished, not inside it.
        post(new Runnable() {
            @Override
            public final void run() {
                if (getAdapter() == null) {
                    return;
                }
                int firstPosition = getFirstVisiblePosition();
                int headerPosition = findHeaderPosition(firstPosition);
                if (headerPosition != -1) {
                    // Both branches start with zero offset, since inflate resets it; the next
                    // scroll event corrects it.
                    if (firstPosition == headerPosition) {
                        inflatePinnedHeader(firstPosition);
                        pinnedOffset = 0;
                    } else {
                        inflatePinnedHeader(headerPosition);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops header state from the old adapter so no stale view is drawn.
        currentHeader = null;
        recycledHeader = null;
        pinnedOffset = 0;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it covers them. The clip is the header's box at the padding,
        // and the translation applies pinnedOffset, so a negative offset slides the header up and
        // cuts off the part above the padding.
        if (currentHeader != null) {
            int paddingLeft = getListPaddingLeft();
            int paddingTop = getListPaddingTop();
            View header = currentHeader.view;
            canvas.save();
            canvas.clipRect(paddingLeft, paddingTop, paddingLeft + header.getWidth(), paddingTop + header.getHeight());
            canvas.translate(paddingLeft, paddingTop + pinnedOffset);
            drawChild(canvas, currentHeader.view, getDrawingTime());
            canvas.restore();
        }
    }
}
