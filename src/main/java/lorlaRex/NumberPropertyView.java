package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlaRex.utils.Utils;

//#######################################################################
//
// The common part of the views of a writable number: a label and a
// formatted field
//
abstract class NumberPropertyView extends JPanel {
	JLabel label;
	JFormattedTextField invalue;

	/**
	 * The listener must also implement FocusListener and KeyListener; key releases let it commit
	 * each keystroke.
	 */
	NumberPropertyView(String title, Format format, int columns, Object initialvalue, ActionListener listener) {

		Utils.debug(this, Color.RED);

		GridBagLayout g = new GridBagLayout();
		setLayout(g);

		GridBagConstraints c = new GridBagConstraints();
		Utils.resetConstraints(c, 0, 0, GridBagConstraints.WEST);
		c.insets = Utils.zeroInsets();
		c.fill = GridBagConstraints.HORIZONTAL;

		label = new JLabel(title);
		Utils.debug(label, Color.CYAN);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		add(label, c);

		invalue = new JFormattedTextField(format);
		invalue.setColumns(columns);
		invalue.setValue(initialvalue);
		invalue.setBorder(BorderFactory.createLineBorder(
				Color.decode(Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR","#00AF33")),
				Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
		Utils.debug(invalue, Color.PINK);
		invalue.addActionListener(listener);
		invalue.addFocusListener((FocusListener) listener);
		invalue.addKeyListener((KeyListener) listener);
		c.weightx = 1;
		c.gridx++;
		add(invalue, c);
	}

	/**
	 * A null value disables the field and empties it.
	 */
	void show(Object v) {
		invalue.setEnabled(v != null);
		invalue.setValue(v);
		invalue.validate();
	}

	/**
	 * The text of the field's value, "0" when it holds none.
	 */
	String valueText() {
		Object v = invalue.getValue();
		return v == null ? "0" : v.toString();
	}

	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}
}
