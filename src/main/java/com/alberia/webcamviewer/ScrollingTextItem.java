/*
 * Draws a boxed list for the current screen of a NavigationStack: an optional title bar, an
 * optional wrapped text block, then a window of item rows that scrolls to keep the selection
 * visible. The item registers itself as its own listener, so onItemEvent is called with a surface
 * and the current screen. A new screen triggers relayout, which sizes and places the box within
 * the area. Later draws repaint only the parts that changed. All actual drawing goes through the
 * Painter.
 */
package com.alberia.webcamviewer;

import game.loop.GameMidlet;

import app.ui.BitmapFont;
import app.ui.Surface;

import app.ui2.NavigationStack;
import app.ui2.Screen;
import app.ui2.ScreenListener;
import app.ui2.Widget;

public class ScrollingTextItem extends NavigationStack implements ScreenListener {
	Painter painter;
	int alignment;
	int areaX;
	int areaY;
	int areaWidth;
	int areaHeight;
	private String title;
	boolean titleChanged;
	int titleHeight;
	int titleHeightHint;
	int titleFont;
	int titleFontHeight;
	String text;
	int[] textLines;
	boolean textChanged;
	int textHeight;
	int textFont;
	int textLineHeight;
	int textPadding;
	/**
	 * Index of the first item shown in the row window.
	 */
	int scrollRow;
	/**
	 * Rows actually shown. A maxRows of -1 means no fixed cap, and rowsHint then applies unless it
	 * is also -1.
	 */
	int visibleRows;
	int maxRows;
	int rowsHint;
	int rowHeight;
	int rowFont;
	int rowFontHeight;
	public int x;
	public int y;
	public int w;
	public int h;
	public int textY;
	public int bottomY;
	Screen lastScreen;
	/**
	 * The selection at the previous draw, or -1 after resetState or a screen change.
	 */
	int lastSelectedIndex;
	boolean focused;
	boolean rendered;
	boolean editing;
	boolean selecting;

	/**
	 * A font argument of -1 leaves that height at 0, and a titleHeight of -1 means the title font
	 * height is used at layout. The area covers the whole canvas until setArea is called.
	 */
	public ScrollingTextItem(Painter painter, int alignment, int w, String title, int titleHeight, int titleFont, String text, int textPadding, int textFont, int maxRows, int rowHeight, int rowFont) {
		super(null);
		this.setListener(this);
		this.title = title;
		this.painter = painter;
		this.alignment = alignment;
		this.w = w;
		this.titleHeightHint = titleHeight;
		this.titleHeight = titleHeight;
		this.titleFont = titleFont;
		this.text = text;
		this.textPadding = textPadding;
		this.textFont = textFont;
		this.scrollRow = 0;
		this.maxRows = maxRows;
		this.visibleRows = maxRows;
		this.rowHeight = rowHeight;
		this.rowsHint = -1;
		this.rowFont = rowFont;
		if (titleFont != -1) {
			this.titleFontHeight = BitmapFont.getCellHeight(titleFont);
		}

		if (textFont != -1) {
			this.textLineHeight = BitmapFont.getCellHeight(textFont);
		}

		if (rowFont != -1) {
			this.rowFontHeight = BitmapFont.getCellHeight(rowFont);
		}

		GameMidlet midlet = GameMidlet.getInstance();
		this.setArea(0, 0, midlet.getCanvasWidth(), midlet.getCanvasHeight());
		this.resetState();
		this.focused = true;
	}

	public final void setPainter(Painter painter) {
		this.painter = painter;
	}

	/**
	 * Height is title plus text plus one row per visible item. For example, a 20-pixel title, two
	 * 12-pixel text lines with padding 4 (32 pixels) and 5 rows of 16 give h = 132. If that
	 * exceeds the area, rows are cut to what fits, but never below one.
	 */
	private void relayout(int alignment, Screen screen) {
		int itemCount = screen.getItemCount();
		int contentHeight = 0;
		if (this.title != null) {
			if (this.titleHeightHint == -1) {
				this.titleHeight = this.titleFontHeight;
			} else {
				this.titleHeight = this.titleHeightHint;
			}

			this.titleChanged = true;
		} else {
			this.titleHeight = 0;
			this.titleChanged = false;
		}

		contentHeight += this.titleHeight;
		if (this.text != null) {
			// Wraps to the width minus padding on both sides. textLines holds each line's start
			// offset into text.
			this.textLines = BitmapFont.wrapText(this.text, this.textFont, this.w - this.textPadding * 2, true);
			this.textHeight = this.textLines.length * this.textLineHeight + this.textPadding * 2;
			this.textChanged = true;
		} else {
			this.textHeight = 0;
			this.textChanged = false;
		}

		contentHeight += this.textHeight;
		if (this.maxRows == -1) {
			if (this.rowsHint == -1) {
				this.visibleRows = itemCount;
			} else {
				this.visibleRows = this.rowsHint;
			}
		} else if (this.maxRows > itemCount) {
			this.visibleRows = itemCount;
		} else {
			this.visibleRows = this.maxRows;
		}

		this.h = contentHeight + this.visibleRows * this.rowHeight;
		this.computePositions();
		if (this.h > this.areaHeight) {
			// shrink the list so that everything fits into the area
			int available = this.areaHeight - this.textHeight - this.titleHeight;
			if (available <= 0) {
				this.visibleRows = 1;
			} else {
				// For example, an area of 120 with a 20-pixel title and 32 pixels of text leaves
				// 68, so 4 rows of 16 fit.
				this.visibleRows = Math.max(1, available / this.rowHeight);
			}

			this.h = contentHeight + this.visibleRows * this.rowHeight;
			this.computePositions();
		}

		this.resetState();
	}

	/**
	 * Bits 4 and 8 pin the box to the left or right edge, and bits 16 and 32 pin it to the top or
	 * bottom. With neither bit set on an axis the box is centred: width 200 in a 240-wide area at
	 * x 0 gives x = 20.
	 */
	private void computePositions() {
		if ((this.alignment & 4) == 4) {
			this.x = this.areaX;
		} else if ((this.alignment & 8) == 8) {
			this.x = this.areaX + this.areaWidth - this.w;
		} else {
			this.x = this.areaX + (this.areaWidth - this.w >> 1);
		}

		if ((this.alignment & 16) == 16) {
			this.y = this.areaY;
		} else if ((this.alignment & 32) == 32) {
			this.y = this.areaY + this.areaHeight - this.h;
		} else {
			this.y = this.areaY + (this.areaHeight - this.h >> 1);
		}

		// The text block starts below the title, and the rows start at bottomY, below the text.
		this.textY = this.y + this.titleHeight;
		this.bottomY = this.textY + this.textHeight;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Clearing rendered makes the next draw a full repaint.
	 */
	public final void resetState() {
		this.lastSelectedIndex = -1;
		this.rendered = false;
	}

	public final void setArea(int x, int y, int width, int height) {
		this.areaX = x;
		this.areaY = y;
		this.areaWidth = width;
		this.areaHeight = height;
	}

	/**
	 * While editing, events 8, 9 and 127 go to the midlet first. While selecting, events 8 and 9
	 * go there only when the key maps to action 2 or 5. Anything left unhandled falls back to
	 * NavigationStack.
	 */
	public final boolean handleEvent(int event, int keyCode, int param, Object data) {
		boolean handled = false;
		GameMidlet midlet = GameMidlet.getInstance();
		if (this.editing) {
			switch (event) {
			case 8:
			case 9:
			case 127:
				handled = midlet.handleEvent(event, keyCode, param, data);
			default:
				break;
			}
		} else if (this.selecting) {
			switch (event) {
			case 8:
			case 9:
				int action = midlet.mapKey(keyCode);
				if (action == 2 || action == 5) {
					handled = midlet.handleEvent(event, keyCode, param, data);
				}
			default:
				break;
			}
		}

		if (!handled) {
			return super.handleEvent(event, keyCode, param, data);
		} else {
			return handled;
		}
	}

	public void onItemEvent(Surface surface, Screen screen) {
		if (screen != null) {
			int previousScrollRow = this.scrollRow;
			int itemCount = screen.getItemCount();
			// A partial repaint is allowed only after a full draw has happened while focused.
			boolean incremental = this.focused & this.rendered;
			// A different screen resets the selection memory and forces layout and a full repaint.
			if (this.lastScreen != screen) {
				this.lastSelectedIndex = -1;
				incremental = false;
				this.lastScreen = screen;
				this.relayout(this.alignment, this.lastScreen);
			}

			if (this.title != null && (!incremental || this.titleChanged)) {
				this.painter.paintTopBorder(surface, this.x, this.y, this.w, this.titleHeight, this.title, this.titleFont);
				this.titleChanged = false;
			}

			if (this.text != null && (!incremental || this.textChanged)) {
				surface.setColor(Colors.GREY_DARK);
				surface.fillRect(this.x, this.textY, this.w, this.textHeight);
				this.painter.paintBorder(surface, this.x, this.textY, this.w, this.textHeight, this.text, this.textFont, this.textPadding);
				int lineX = this.x + this.textPadding;
				int lineY = this.textY + this.textPadding;

				// Every line except the last is drawn with the length between consecutive offsets.
				// The last line runs to the end of text.
				for (int line = 0; line < this.textLines.length - 1; ++line) {
					BitmapFont.drawStringAligned(surface, this.textFont, this.text, this.textLines[line], this.textLines[line + 1] - this.textLines[line], lineX, lineY, 20);
					lineY += this.textLineHeight;
				}

				BitmapFont.drawStringAligned(surface, this.textFont, this.text, this.textLines[this.textLines.length - 1]
						, this.text.length() - this.textLines[this.textLines.length - 1], lineX, lineY, 20);
				this.textChanged = false;
			}

			// Clamps the row count in case the item count dropped since layout.
			if (this.visibleRows > itemCount) {
				this.visibleRows = itemCount;
			}

			// keep the selected row inside the visible window
			if (itemCount > this.visibleRows) {
				// For example, with 10 items, 4 visible rows and scrollRow 0, moving the selection
				// to 5 makes the next check set scrollRow to 5 - 4 + 1 = 2, showing items 2 to 5.
				if (this.scrollRow > screen.getSelectedIndex()) {
					this.scrollRow = screen.getSelectedIndex();
				}

				if (screen.getSelectedIndex() >= this.scrollRow + this.visibleRows) {
					this.scrollRow = screen.getSelectedIndex() - this.visibleRows + 1;
				}

				// Keeps the window from running past the end of the list, so scrollRow never
				// exceeds itemCount - visibleRows.
				if (this.scrollRow + this.visibleRows >= itemCount) {
					this.scrollRow = itemCount - this.visibleRows;
				}
			} else {
				this.scrollRow = 0;
			}

			// A full draw or any scroll repaints every visible row and both indicators.
			// paintOverlay is told whether rows lie above, and paintForeground whether rows lie
			// below.
			if (!incremental || previousScrollRow != this.scrollRow) {
				int rowY = this.bottomY;
				int index = this.scrollRow;

				for (int row = 0; row < this.visibleRows; ++row) {
					this.painter.paintItem(surface, this.x, rowY, this.w, this.rowHeight, this.getItemAt(index), index, index == screen
							.getSelectedIndex(), this.rowFont);
					++index;
					rowY += this.rowHeight;
				}

				this.painter.paintOverlay(surface, this.scrollRow > 0);
				this.painter.paintForeground(surface, this.scrollRow < itemCount - this.visibleRows);
			} else if (this.lastSelectedIndex != screen.getSelectedIndex()) {
				int index = this.lastSelectedIndex;
				int itemX = this.x;
				int itemY = this.bottomY + (index - this.scrollRow) * this.rowHeight;
				int itemWidth = this.w;
				int itemHeight = this.rowHeight;
				this.painter.paintItem(surface, itemX, itemY, itemWidth, itemHeight, this.getItemAt(index), index, index == screen.getSelectedIndex(), this.rowFont);
				if (this.lastSelectedIndex != screen.getSelectedIndex()) {
					index = screen.getSelectedIndex();
					itemX = this.x;
					itemY = this.bottomY + (index - this.scrollRow) * this.rowHeight;
					itemWidth = this.w;
					itemHeight = this.rowHeight;
					this.painter.paintItem(surface, itemX, itemY, itemWidth, itemHeight, this.getItemAt(index), index, true, this.rowFont);
				}
			}

			// Kept so the next incremental draw knows which row to unhighlight.
			this.lastSelectedIndex = screen.getSelectedIndex();
			this.rendered = true;
			this.painter.paintExtras(surface);
		}
	}

	/**
	 * Returns null when no screen is current or the index is at or past the item count.
	 */
	public final Widget getItemAt(int index) {
		Screen screen = this.currentScreen();
		if (screen == null) {
			return null;
		} else {
			return index < screen.getItemCount() ? screen.getItem(index) : null;
		}
	}
}
