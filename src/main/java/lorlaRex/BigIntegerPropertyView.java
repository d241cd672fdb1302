package lorlaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.math.BigInteger;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a writable BigInteger value
//
public class BigIntegerPropertyView extends JPanel {
	JLabel label;
	JFormattedTextField invalue;

	/**
	 * The listener must also implement FocusListener and KeyListener; key releases let it commit
	 * each keystroke.
	 */
	public BigIntegerPropertyView(String title, BigInteger initialvalue, ActionListener listener) {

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

		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(false);
		invalue = new JFormattedTextField(format);
		invalue.setColumns(4);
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
	public void updateView(BigInteger v) {
		invalue.setEnabled(v != null);
		invalue.setValue(v);
		invalue.validate();
	}

	/**
	 * Zero when the field holds no value.
	 */
	public BigInteger getValue() {
		Object v = invalue.getValue();
		if (v == null) return BigInteger.ZERO;
		return new BigInteger(v.toString());
	}

	public void setToolTipText(String text) {
		invalue.setToolTipText(text);
	}
}
