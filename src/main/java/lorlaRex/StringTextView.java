/*
 * Shows a title with a word-wrapping multi-line text area for a longer string. Edits are reported
 * only through focus changes on the area, because only the focus listener is attached. The
 * listener is cast to FocusListener, so the object passed must implement it. The area takes all
 * spare width and height. updateView(null) disables the area and shows "---". getValue reads the
 * text back and applies it again through updateView.
 */
package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a text String value
// Allows the value to be read back by getValue
//
public class StringTextView extends JPanel {
	/**
	 * Preferred width of the text area, in columns. With line wrap on, text wraps at the area's
	 * actual width.
	 */
	private int MINCHARACTERS = 20; //number of columns of the text area
	private String value = null;
	JLabel label;
	JTextArea invalue;
	
	public StringTextView(String title, String initialvalue, ActionListener listener) {

		Utils.debug(this, Color.RED);

		this.value = initialvalue;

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

		String val = "";
		if(initialvalue != null) val = initialvalue;
		
		invalue = new JTextArea();
		invalue.setText(initialvalue); //send text
		invalue.setLineWrap(true);
		invalue.setWrapStyleWord(true);
		invalue.setBorder(BorderFactory.createLineBorder(
				Color.decode(Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")),
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
		Utils.debug(invalue, Color.PINK);
		invalue.setColumns(MINCHARACTERS);
		invalue.setName(val);
        invalue.addFocusListener((FocusListener) listener); // generate action on focus lost
		Utils.resetConstraints(constraints, 0, 1, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.gridx = 1;
		constraints.insets = Utils.zeroInsets();
		add(invalue, constraints);
		
	}

	public void updateView(String v) {
		value = v;
		if (value == null) {
			invalue.setEnabled(false);
			invalue.setText("---");
		} else {
			invalue.setEnabled(true);
			invalue.setText(value);
		}
		invalue.validate();
	}

	/**
	 * Empties the area without changing the cached value or the enabled state, unlike
	 * updateView("").
	 */
	public void clear(){
		invalue.setText("");
	}
	
	public String getValue(){
		String result = invalue.getText();
		updateView(result);
		return result;
	}
	
	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}

}
