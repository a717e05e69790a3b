/*
 * Keeps an ordered, editable list of Widgets and the index of the selected one. Where the index is
 * checked it stays inside the list's bounds: moves clamp, out-of-range sets are ignored, and
 * removal resets a past-the-end index to 0.
 */
package app.ui2;

import java.util.Vector;

public class Screen {

	private String name;

	public int originX, originY;

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public Screen() {
		this(null);
	}

	public Screen(Widget[] items) {
		this(null, items);
	}

	public Screen(String name, Widget[] entries) {

		if (entries != null) {
			items = new Vector(entries.length);
			for (int i = 0; i < entries.length; i++) {
				items.addElement(entries[i]);
			}
		} else
			items = new Vector();

		this.name = name;
	}

	public Vector items;
	public int selectedIndex;

	public final int getItemCount() {
		return items.size();
	}

	public final Widget getSelectedItem() {
		return (Widget) items.elementAt(selectedIndex);
	}

	public final void addItem(Widget item) {
		items.addElement(item);
	}

	public final void insertItem(Widget item, int index) {
		items.insertElementAt(item, index);
	}

	public final void removeItem(Widget item) {
		items.removeElement(item);

		// Example: with three items and index 2, removing one leaves size 2, so the index resets
		// to 0 rather than to the last item.
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
		}
	}

	public final void moveSelection(int dir) {
		// Clamped, not wrapped: from index 1, a move of -3 gives 0.
		selectedIndex += dir;

		if (selectedIndex < 0)
			selectedIndex = 0;
		else if (selectedIndex >= getItemCount())
			selectedIndex = getItemCount() - 1;
	}

	public final void clearItems() {
		selectedIndex = 0;
		items.removeAllElements();
	}

	public final Widget getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return (Widget) items.elementAt(index);
		}
		return null;
	}

	public final void setSelectedIndex(int index) {
		if (index >= 0 && index < items.size())
			selectedIndex = index;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

}
