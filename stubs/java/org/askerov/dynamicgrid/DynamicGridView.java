// Stand-in for the dynamic grid library's DynamicGridView (org.askerov.dynamicgrid is not served by
// the registry): a GridView with an edit mode in which an item is dragged to a new position. The
// first "fixed" items neither move nor take a dragged item. Only the members the app calls.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;


public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted();

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnSelectedItemBitmapCreationListener {
        void onPreSelectedItemBitmapCreation(View selectedView);

        void onPostSelectedItemBitmapCreation(View selectedView);
    }

    public boolean editMode;
    public boolean wobbleInEditMode = true;

    private int fixedItems;
    private LockableScrollView scrollView;
    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnSelectedItemBitmapCreationListener bitmapCreationListener;

    private int dragPosition = INVALID_POSITION;
    private Bitmap hoverBitmap;
    private float hoverX;
    private float hoverY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isPostHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
    }

    public void setFixedItems(int fixedItems) {
        this.fixedItems = fixedItems;
    }

    public void setScrollViewIntegation(LockableScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnSelectedItemBitmapCreationListener(OnSelectedItemBitmapCreationListener listener) {
        bitmapCreationListener = listener;
    }

    /**
     * Enters edit mode; a position other than -1 starts dragging the item there.
     */
    public void startEditMode(int position) {
        requestDisallowInterceptTouchEvent(true);
        if (position != -1) {
            startDrag(position);
        }
        editMode = true;
    }

    public void stopEditMode() {
        editMode = false;
        requestDisallowInterceptTouchEvent(false);
    }

    // The app turns the wobble off (setWobbleInEditMode(false)); only the reset is kept.
    public void stopWobble(boolean resetRotation) {
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0);
            }
        }
    }

    private void startDrag(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view == null || position < fixedItems) {
            return;
        }
        dragPosition = position;
        if (bitmapCreationListener != null) {
            bitmapCreationListener.onPreSelectedItemBitmapCreation(view);
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            hoverBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(hoverBitmap));
        }
        if (bitmapCreationListener != null) {
            bitmapCreationListener.onPostSelectedItemBitmapCreation(view);
        }
        hoverX = view.getLeft();
        hoverY = view.getTop();
        view.setVisibility(View.INVISIBLE);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(false);
        }
        if (dragListener != null) {
            dragListener.onDragStarted();
        }
    }

    // Inside its scroll view (setScrollViewIntegation) the grid is as tall as all its rows, and the scroll view scrolls.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scrollView != null) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hoverX = event.getX() - (hoverBitmap != null ? hoverBitmap.getWidth() / 2f : 0);
                hoverY = event.getY() - (hoverBitmap != null ? hoverBitmap.getHeight() / 2f : 0);
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition && target >= fixedItems) {
                    moveDraggedItem(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void moveDraggedItem(int target) {
        int from = dragPosition;
        if (getAdapter() instanceof DynamicGridAdapterInterface) {
            ((DynamicGridAdapterInterface) getAdapter()).reorderItems(from, target);
        }
        dragPosition = target;
        if (dragListener != null) {
            dragListener.onDragPositionsChanged(from, target);
        }
        layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == target ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void endDrag() {
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragPosition = INVALID_POSITION;
        hoverBitmap = null;
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }
        invalidate();
        if (dropListener != null) {
            dropListener.onActionDrop();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverX, hoverY, null);
        }
    }
}
