package lorlaRex;

import java.awt.Color;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lorlaRex.utils.Utils;

//#######################################################################
//
// A simple class for displaying a writable boolean value as a check box
//
public class CheckBoxView extends JPanel {
	JCheckBox checkBox;
	private ItemListener listener;

	/**
	 * The listener hears the user's clicks; updateView does not report to it.
	 */
	public CheckBoxView(String title, boolean initialvalue, ItemListener listener) {
		Utils.debug(this, Color.RED);
		this.listener = listener;
		checkBox = new JCheckBox(title, initialvalue);
		Utils.debug(checkBox, Color.PINK);
		checkBox.addItemListener(listener);
		add(checkBox);
	}

	public boolean getValue() {
		return checkBox.isSelected();
	}

	public void updateView(boolean value) {
		checkBox.removeItemListener(listener);
		checkBox.setSelected(value);
		checkBox.addItemListener(listener);
	}

	/**
	 * Only the check box is enabled or disabled.
	 */
	public void setEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

	public void setToolTipText(String text) {
		checkBox.setToolTipText(text);
	}
}
