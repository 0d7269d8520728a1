// Scrolling list / carousel of the garage and the career map: which item is selected, and the scroll
// offset (in pixels) that slides towards the selected item. Items sit one step apart along the list.
final class CursorState {
	int selectedIndex;
	int scrollOffset; // offset drawn now (0 = item 0 in place, -i * step = item i in place)
	int targetOffset; // offset the list slides to

	private int itemCount;
	private int marginX, marginY;
	private int itemWidth, itemHeight;
	private int stepX, stepY;
	private boolean horizontal, vertical, looping;
	private int orientation; // 0 horizontal, 1 vertical, 2 fixed
	private int step;
	private int[] touchArea;

	void setItemCount(int count) {
		itemCount = count;
	}

	int getItemCount() {
		return itemCount;
	}

	// back to the first item, not scrolled
	void reset() {
		selectedIndex = 0;
		scrollOffset = 0;
		targetOffset = 0;
	}

	void setMarginX(int x) {
		marginX = x;
	}

	void setMarginY(int y) {
		marginY = y;
	}

	void setItemWidth(int w) {
		itemWidth = w;
	}

	void setItemHeight(int h) {
		itemHeight = h;
	}

	int getItemWidth() {
		return itemWidth;
	}

	int getItemHeight() {
		return itemHeight;
	}

	void setStepX(int x) {
		stepX = x;
	}

	void setStepY(int y) {
		stepY = y;
	}

	void setHorizontal(boolean on) {
		horizontal = on;
	}

	void setVertical(boolean on) {
		vertical = on;
	}

	boolean isHorizontal() {
		return horizontal;
	}

	boolean isVertical() {
		return vertical;
	}

	void setOrientation(int o) {
		orientation = o;
	}

	void setLooping(boolean on) {
		looping = on;
	}

	// after the setters: the scroll step follows the orientation
	void layout() {
		step = (orientation == 1) ? stepY : stepX;
		if (step == 0) {
			step = (orientation == 1) ? itemHeight : itemWidth;
		}
		snapToSelection();
	}

	void setTouchArea(int[] area) {
		touchArea = area;
	}

	// jump straight to the selected item
	void snapToSelection() {
		targetOffset = -selectedIndex * step;
		scrollOffset = targetOffset;
	}

	// slide the list by delta pixels (negative = towards the next item); selects the item that lands in place
	void scrollBy(int delta) {
		if (step == 0 || itemCount == 0) {
			return;
		}
		int index = selectedIndex - delta / step;
		if (looping) {
			index = ((index % itemCount) + itemCount) % itemCount;
		} else if (index < 0) {
			index = 0;
		} else if (index > itemCount - 1) {
			index = itemCount - 1;
		}
		selectedIndex = index;
		targetOffset = -index * step;
	}

	// one frame: move the drawn offset half the way to the target (at least one pixel)
	void update() {
		int gap = targetOffset - scrollOffset;
		if (gap != 0) {
			int move = gap / 2;
			if (move == 0) {
				move = gap;
			}
			scrollOffset += move;
		}
	}

	int getOffsetX() {
		return (orientation == 0) ? scrollOffset : 0;
	}

	int getOffsetY() {
		return (orientation == 1) ? scrollOffset : 0;
	}
}
