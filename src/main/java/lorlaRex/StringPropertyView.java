/*
 * Shows a labelled, editable one-line text field for a string property and reports edits through
 * one listener. That listener gets action events when Enter is pressed in the field and focus
 * events when focus changes. It is cast to FocusListener, so the object passed must implement
 * FocusListener as well as ActionListener, or the constructor throws ClassCastException.
 * updateView(null) disables the field and shows the placeholder "---".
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jcomponents.MyJTextField;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a writable String value
//
public class StringPropertyView extends JPanel {
	private String value = null;
	JLabel label;
	JTextField invalue;

	public StringPropertyView(String title, String initialvalue, ActionListener listener) {

		Utils.debug(this, Color.RED);

		this.value = initialvalue;

		GridBagLayout g = new GridBagLayout();
		setLayout(g);

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		label = new JLabel(title);
		Utils.debug(label, Color.CYAN);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		add(label, c);

		String val = "";
		if(initialvalue != null) val = initialvalue;
		
		invalue = new MyJTextField(initialvalue);
		invalue.setBorder(BorderFactory.createLineBorder(
				Color.decode(Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR","#00AF33")),
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
		Utils.debug(invalue, Color.PINK);
		invalue.setName(val);
		invalue.addActionListener(listener);
		invalue.addFocusListener((FocusListener) listener); // generate action on focus lost
		// The field alone takes spare width; the label keeps its preferred size.
		c.weightx = 1;
		c.gridx++;
		add(invalue, c);
		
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
	 * Reads the field and pushes the text back through updateView. After updateView(null), this
	 * returns the placeholder "---" and enables the field again, because the text read back is not
	 * null.
	 */
	public String getValue(){
		String result = invalue.getText();
		updateView(result);
		return result;
	}
	
	public void setEnabled(boolean enabled){ 
		invalue.setEnabled(enabled);
	}
	
	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}

}
