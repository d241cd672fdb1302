package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import jcomponents.MyJScrollPane;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a text String value in a scrolling area
// of a given number of rows
// Allows the value to be read back by getValue
//
public class ScrollableStringTextView extends JPanel {
	private int MINCHARACTERS = 20; //number of columns of the text area
	JLabel label;
	JTextArea invalue;
	JScrollPane scroll;

	/**
	 * The listener is used only as a FocusListener, since a JTextArea fires no action events.
	 */
	public ScrollableStringTextView(String title, String initialvalue, int rows, ActionListener listener) {

		Utils.debug(this, Color.RED);

		GridBagLayout g = new GridBagLayout();
		setLayout(g);

		GridBagConstraints constraints = new GridBagConstraints();

		label = new JLabel(title);
		Utils.debug(label, Color.CYAN);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.insets = Utils.zeroInsets();
		add(label, constraints);

		invalue = new JTextArea(initialvalue, rows, MINCHARACTERS);
		invalue.setLineWrap(true);
		invalue.setWrapStyleWord(true);
		Utils.debug(invalue, Color.PINK);
		invalue.addFocusListener((FocusListener) listener); // generate action on focus lost

		scroll = new MyJScrollPane(invalue, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setMinimumSize(scroll.getPreferredSize());
		setBorderColour(Color.decode(Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")));
		Utils.resetConstraints(constraints, 0, 1, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.insets = Utils.zeroInsets();
		add(scroll, constraints);
	}

	/**
	 * A null value disables the area and shows "---" in place of text.
	 */
	public void updateView(String v) {
		invalue.setEnabled(v != null);
		invalue.setText(v == null ? "---" : v);
	}

	/**
	 * getText gives a non-null string, so reading the value also re-enables the area.
	 */
	public String getValue() {
		String result = invalue.getText();
		updateView(result);
		return result;
	}

	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}

	public void setBorderColour(Color colour) {
		scroll.setBorder(BorderFactory.createLineBorder(colour,
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
	}
}
