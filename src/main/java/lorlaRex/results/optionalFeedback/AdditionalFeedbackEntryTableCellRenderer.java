/*
 * Draws feedback cells as word-wrapping text areas that take their selection colours and font from
 * a default renderer. It then marks each row by kind: additional grade or task rows get a light
 * grey background, and task rows get a border colour from a different property. Each time a cell
 * is drawn, its row is resized to fit the wrapped text, so row heights follow changes in column
 * width.
 */
package lorlaRex.results.optionalFeedback;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import lorlaRex.utils.Utils;

public class AdditionalFeedbackEntryTableCellRenderer extends JTextArea implements TableCellRenderer {

    private final DefaultTableCellRenderer adaptee = new DefaultTableCellRenderer();

    public AdditionalFeedbackEntryTableCellRenderer() {

        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(BorderFactory.createLineBorder(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")),Utils.<Integer>getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
    }

    public Component getTableCellRendererComponent(JTable table, Object feedback, boolean isSelected, boolean hasFocus, int row, int column) {
        // The default renderer runs only to work out this cell's selection-aware colours and font,
        // which are copied below.
        adaptee.getTableCellRendererComponent(table, feedback,  isSelected, hasFocus, row, column);
        setForeground(adaptee.getForeground());
        setBackground(adaptee.getBackground());
        setFont(adaptee.getFont());
        setText(adaptee.getText());
        setText((String) feedback);
        // The table's model must be an AdditionalFeedbackEntryTableModel. The view row is used
        // directly as the model row, so view and model rows must line up.
        AdditionalFeedbackEntryTableModelRow rowModel = ((AdditionalFeedbackEntryTableModel) table.getModel()).getComponent(row);
        // Grey replaces any selection background, so additional rows stay grey even when selected.
        if (rowModel.isAdditional() || rowModel.isTaskAdditional()) {
            setBackground(Color.LIGHT_GRAY);
        }
        if (rowModel.isTask()){
            // The border is set on every call because this one component draws every row. Without
            // it, a task row's border would carry over to the next row drawn.
            setBorder(BorderFactory.createLineBorder(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_TWO_BORDER_COLOUR_DARK","#7F1212")),Utils.<Integer>getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
        } else {
            setBorder(BorderFactory.createLineBorder(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")),Utils.<Integer>getProperty("_INPUT_FIELD_BORDER_WIDTH",2)));
        }

        TableColumnModel columnModel = table.getColumnModel();
        // Sizing to the column width with a huge height makes the preferred height equal the
        // wrapped text's height.
        setSize(columnModel.getColumn(column).getWidth(), 100000);
        int height_wanted = (int) getPreferredSize().getHeight();
        if (height_wanted != table.getRowHeight(row)) {
            table.setRowHeight(row, height_wanted);
        }
        return this;
    }

}
