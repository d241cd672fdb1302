/*
 * Builds a one-row search bar: a button showing the title with a reset icon, then a text field
 * that stretches to fill the width. Pressing the button sends the action command "search" to the
 * listener given to the constructor. Typing is observed through key listeners attached with
 * addKeyListener. The cached value decides whether the field is live: updateView(null) disables it
 * and shows "---", and getValue then reads nothing from it.
 */
package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jcomponents.MyJTextField;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a writable String value
//
public class SearchView extends JPanel {
	private String value = null;
	JButton label; //this is just a label, but need to make searchable
	JTextField invalue;

	public SearchView(String title, String initialvalue, ActionListener listener) {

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

		label = new JButton(title);
		label.setToolTipText(Utils.makeToolTip("Clear search"));
		Utils utils = new Utils();
		utils.setButtonIcon(label, Utils.simplisticaIconDir16 + "searchreset3.png");
		Utils.debug(label, Color.CYAN);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		// The shared listener can tell this button apart from its other event sources by the
		// "search" command.
		label.setActionCommand("search");
		label.addActionListener(listener);
		add(label, c);

		String val = "";
		if(initialvalue != null) val = initialvalue;
		
		invalue = new MyJTextField(initialvalue);
		invalue.setToolTipText(Utils.makeToolTip("Enter list search text"));
		invalue.setBorder(BorderFactory.createLineBorder(
				Color.decode(Utils.getProperty("_SEARCH_FIELD_BORDER_COLOUR","#A0A0A0")),
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
		Utils.debug(invalue, Color.PINK);
		invalue.setName(val);
		// Only the field gets weight 1, so spare width goes to it and the button keeps its
		// preferred width.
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
	 * The typed text, shown again; while the field is disabled by a null value there is no search
	 * text, and the field stays disabled.
	 */
	public String getValue(){
		if (value == null) return "";
		String result = invalue.getText();
		updateView(result);
		return result;
	}
	
	/**
	 * Overrides JPanel so that only the text field is enabled or disabled; the reset button stays
	 * active either way.
	 */
	public void setEnabled(boolean enabled){ 
		invalue.setEnabled(enabled);
	}
	
	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}

	
	/**
	 * Overrides JPanel so that key listeners go to the text field, where typing happens, rather
	 * than to the panel around it.
	 */
	public void addKeyListener(KeyListener kl) {
		invalue.addKeyListener(kl);
	}

}
