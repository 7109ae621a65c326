/*
 * Lays out a list of channel words as wrapped rows of colored chips, one list row per line, and
 * shows at most three lines. getCount does the layout lazily: it measures each word's text, packs
 * words into lines against the screen width, and widens the padding in each full line so the line
 * spans that width. notifyDataSetChanged clears the cached layout so that the next getCount redoes
 * it. getView then builds one TextView per word at the width computed for it.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.LinkedList;

public final class RecommendWordAdapter extends BaseAdapter {

	private boolean layoutValid = false;
	private int lineCount = 0;
	private int availableWidth = 320;
	private int horizontalPadding = 15;
	private int lineGap = 10;
	private int itemPadding = 15;
	private float textSizeSp = 14;
	private DisplayMetrics metrics = null;
	private String channelName;
	private String sourceTag;

    /** List of word lines **/
	private LinkedList<WordLine> lines = new LinkedList<WordLine>();

	/** List of words **/
	public LinkedList<Channel> words = new LinkedList<Channel>();
	public View.OnClickListener itemClickListener;
	private boolean showMore;
	
	public RecommendWordAdapter(String channel, String tag, boolean show) {
		this.channelName = channel;
		this.sourceTag = tag;
		this.showMore = show;
	}

	@Override
    public final void notifyDataSetChanged() {
		// words is public, so callers have to call this after changing it; otherwise getCount
		// keeps serving the old line layout.
		layoutValid = false;
        super.notifyDataSetChanged();
    }

	@Override
	public final int getCount() {
		// Pixel sizes are rebuilt from the display metrics on every layout; at 1080 px width and
		// scaledDensity 3 they come to padding 60, gap 42, item padding 30 and availableWidth 960.
		if (!layoutValid) { 
            lines.clear();
            
            metrics = HipuApplication.getInstance().displayMetrics;
            this.horizontalPadding = (int) (20  * metrics.scaledDensity);
            this.lineGap = (int) (14 * metrics.scaledDensity);
            this.itemPadding = (int) (10 * metrics.scaledDensity);
            this.availableWidth = metrics.widthPixels - this.horizontalPadding * 2;
            this.textSizeSp = 14;
            
            boolean newLine = true;
            WordLine currentLine = null;
            int lineNum = 0;
            int nextLine = 0; // width already used on the current line
            for (int i = 0; i < this.words.size(); i++) {
            	if (newLine) {
            		currentLine = new WordLine();
            		this.lines.add(currentLine);
                	newLine = false;
                	lineNum++;
                	nextLine = 0;
            	}

            	String text = this.words.get(i).name;
            	WordItem item = new WordItem();
            	item.wordIndex = i;
            	boolean hasImage = this.words.get(i).tag != null;
        		Rect bounds = new Rect();
        		Paint textPaint = new Paint();
        		textPaint.setTextSize(this.textSizeSp * metrics.scaledDensity);
        		textPaint.getTextBounds(text, 0, text.length(), bounds);
        		item.textWidth = bounds.width();
                // A word whose tag is non-null gets extra room of half of 18 dp, added to its text
                // width.
                int imageWidth = (hasImage)?((int) (18 * metrics.density)) / 2 : 0;
                item.textWidth += imageWidth;
        		item.leftPad = this.itemPadding;
        		item.rightPad = this.itemPadding;
        		// Item width is the text width plus padding on both sides, so 200 px of text with
        		// 30 px padding gives 260.
        		item.itemWidth = item.textWidth + item.leftPad + item.rightPad;

        		int currentItemWidth = 0;
        		if (currentLine.size > 0) {
        			// not the first item. count the gap in.
        			currentItemWidth = this.lineGap + item.itemWidth + nextLine;
        		} else {
        			currentItemWidth = item.itemWidth + nextLine;
        		}
        		// Remaining width if the item joins this line, with the gap counted only when the
        		// line already has items; three 260 px items use 260+42+260+42+260 = 864 of 960,
        		// and a fourth would need 1166, leaving -206.
        		int internalAvailablePixels = this.availableWidth - currentItemWidth;
        		if (internalAvailablePixels >= 0) {
        			currentLine.items.add(item);
        			currentLine.size++;
        			if (currentLine.size == 1) {
            			currentLine.firstIndex = item.wordIndex;
            			nextLine = item.itemWidth;
        			} else {
        				nextLine += (this.lineGap + item.itemWidth);
        			}
        		} else if (internalAvailablePixels < 0 && internalAvailablePixels > -30) {
                	// only slightly too wide: keep it on this line
                	currentLine.items.add(item);
                	currentLine.size++;
        			if (currentLine.size == 1) {
            			currentLine.firstIndex = item.wordIndex;
        			}
                	// adjust item in this line.
                	layoutLine(currentLine, internalAvailablePixels);

            		// A negative amount passed to layoutLine shrinks the paddings so the line
            		// fits; the next word then opens a new line, and creating that line resets
            		// nextLine.
            		newLine = true;
        		} else {
        			// On an empty line an overshoot of 30 px or more means itemWidth exceeds
        			// availableWidth, so this branch always fires there, and layoutLine never
        			// receives an empty line.
        			if (item.itemWidth > this.availableWidth && currentLine.size == 0) {
        				// wider than a whole line, give it a line of its own
        				currentLine.size++;
        				currentLine.items.add(item);
            			if (currentLine.size == 1) {
                			currentLine.firstIndex = item.wordIndex;
            			}
                		newLine = true;
            		} else {
            			// too many items in current line, start a new line
                    	// adjust item in this line.
                    	layoutLine(currentLine, this.availableWidth - nextLine);
                		newLine = true;
                		nextLine = 0;
            			// Steps back so the same word is measured again as the first item of the
            			// new line.
            			i--;
            		}
        		}
            }
            // The last line never goes through layoutLine, so its items keep their base padding.
            this.lineCount = lineNum;
            layoutValid = true;
		}
    	// show at most 3 lines of words.
    	return Math.min(this.lineCount, 3);
	}
	
	/**
	 * Splits availablePixels by integer division into equal extra padding on both sides of every
	 * item and gives the remainder to the last item. For example, 96 px over 3 items gives
	 * extraPad 16 and remainder 0, so each item becomes 200+2*46 = 292 and the line fills
	 * 3*292+2*42 = 960. Negative amounts shrink the padding: Java truncates toward zero, so -21
	 * over 2 items gives extraPad -5 and remainder -1.
	 */
	private void layoutLine(WordLine line, int availablePixels) {
    	if (availablePixels != 0) {
    		// remaining space. adjust padding
            int extraPad = availablePixels / (line.size * 2);
            int extraPad2 = availablePixels - (extraPad * 2 * line.size);
            int top = 0;
            WordItem item = null;
        	for (int k = 0; k < line.items.size(); k++) {
        		item = line.items.get(k);
            	item.leftPad = this.itemPadding + extraPad;
            	item.rightPad = this.itemPadding + extraPad;
            	// left holds the item's start offset along the line and top holds its end offset
            	// before the gap; getView reads only itemWidth.
            	item.left = top;
            	top = item.left + item.textWidth + item.leftPad * 2;
            	item.top = top;
            	top = top + RecommendWordAdapter.this.lineGap;
            	item.itemWidth = item.textWidth + item.leftPad + item.rightPad;
        	}
        	if (item != null) {
        		// give extra padding to last item
        		item.leftPad = item.leftPad + extraPad2 / 2;
        		item.rightPad = item.rightPad + extraPad2 - (extraPad2 / 2);
        		item.top = item.top + extraPad2;
        		item.itemWidth = item.textWidth + item.leftPad + item.rightPad;
        	}
        	for (int k = 0; k < line.size; k++) {
        		item = line.items.get(k);
        	}
    	}
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
        return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        // Fallback sizes for a getView that runs before any layout pass, since getCount normally
        // sets metrics first.
        if (metrics == null) {
        	metrics = HipuApplication.getInstance().displayMetrics;
        	this.horizontalPadding = (int) (20  * metrics.scaledDensity);
            this.lineGap = (int) (10 * metrics.scaledDensity);
            this.itemPadding = (int) (10 * metrics.scaledDensity);
        }
        
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout result = null;
        if (convertView != null) {
        	result = (LinearLayout)convertView;
        	// A recycled row is emptied first because its chips belonged to another line.
        	result.removeAllViews();
        } else {
            result = (LinearLayout)inflater.inflate(R.layout.recommend_word_line, parent, false);
        }
        WordLine line = this.lines.get(position);
        if (line == null) {
        	return null;
        }
        for (int i = 0; i < line.size; i++) {
        	WordItem item = line.items.get(i);
        	TextView tv = (TextView) inflater.inflate(R.layout.recommend_word_item, result, false);
        	// Set background color
        	tv.setBackgroundColor(AvatarColors.colorFor(item.wordIndex));
        	tv.setText(this.words.get(item.wordIndex).name);
        	ViewGroup.LayoutParams lp = tv.getLayoutParams();
        	// The width from the layout pass is forced onto each chip, which is what makes the
        	// widened padding visible.
        	lp.width = item.itemWidth;
        	tv.setLayoutParams(lp);
        	// The tag carries the Channel so itemClickListener can tell which word was tapped.
        	tv.setTag(this.words.get(item.wordIndex));
        	result.addView(tv);
        	tv.setOnClickListener(this.itemClickListener);
        }
        return result;
	}

    /**
     * Per-line layout record: firstIndex is the index in words of the line's first item, and size
     * is kept equal to items.size().
     */
    final class WordLine {
    	public int firstIndex = 0;
    	public int size = 0;
    	public LinkedList<WordItem> items = new LinkedList<WordItem>();
    }

    /** Size and position of one word within its line. */
    final class WordItem {
        int left = 0;
        int top = 0;
        int leftPad = 0;
        int rightPad = 0;
        int textWidth = 0;
        int itemWidth = 0;
        int wordIndex = 0;
    }
}
