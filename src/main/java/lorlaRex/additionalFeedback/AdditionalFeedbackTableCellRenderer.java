package lorlaRex.additionalFeedback;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import lorlaRex.utils.Utils;

/**
 * Draws the feedback text wrapped in a text area and sets the row height to show all of it.
 */
public class AdditionalFeedbackTableCellRenderer extends JTextArea implements TableCellRenderer {

	private final DefaultTableCellRenderer adaptee = new DefaultTableCellRenderer();

	public AdditionalFeedbackTableCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(BorderFactory.createLineBorder(Color.decode(Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")),Utils.getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
	}

	public Component getTableCellRendererComponent(JTable table, Object feedback, boolean isSelected, boolean hasFocus, int row, int column) {
		// Colours and font follow the default renderer, so selection shows as usual.
		adaptee.getTableCellRendererComponent(table, feedback, isSelected, hasFocus, row, column);
		setForeground(adaptee.getForeground());
		setBackground(adaptee.getBackground());
		setFont(adaptee.getFont());
		setText((String) feedback);

		// The wrapped height at the column width becomes the row height.
		setSize(table.getColumnModel().getColumn(column).getWidth(), 100000);
		int height_wanted = (int) getPreferredSize().getHeight();
		if (height_wanted != table.getRowHeight(row)) {
			table.setRowHeight(row, height_wanted);
		}
		return this;
	}
}
