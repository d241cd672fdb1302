/*
 * Wraps the text area of a StringTextView in a vertical scroll pane and puts that pane in the grid
 * cell the area had.
 */
package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import jcomponents.MyJScrollPane;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A StringTextView whose text area scrolls and shows a given number of rows
//
public class ScrollableStringTextView extends StringTextView {
	JScrollPane scroll;

	public ScrollableStringTextView(String title, String initialvalue, int rows, ActionListener listener) {
		super(title, initialvalue, listener);
		invalue.setRows(rows);
		// The constraints must be read before remove, because removing a component also drops its
		// constraints from the GridBagLayout.
		GridBagConstraints constraints = ((GridBagLayout) getLayout()).getConstraints(invalue);
		remove(invalue);
		scroll = new MyJScrollPane(invalue, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Pinning the minimum size to the preferred one stops the layout from shrinking the pane
		// below the requested row count.
		scroll.setMinimumSize(scroll.getPreferredSize());
		add(scroll, constraints);
	}

	public void setBorderColour(Color colour) {
		// The border goes on the text area inside the scroll pane, not on the pane itself.
		invalue.setBorder(BorderFactory.createLineBorder(colour,
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
	}
}
