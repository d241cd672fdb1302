/*
 * Edits feedback text cells in a word-wrapping text area inside a borderless scroll pane with no
 * scroll bars. Starting an edit selects the row and copies the font from a default renderer. It
 * then fits the row's height to the wrapped text at the column's width. The edited text is
 * returned as the new value, which the model may treat as a request to delete the row.
 */
package lorlaRex.results.optionalFeedback;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class AdditionalFeedbackEntryTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JTextArea editorComponent;
    private final DefaultTableCellRenderer adaptee = new DefaultTableCellRenderer();

    public AdditionalFeedbackEntryTableCellEditor() {
        editorComponent = new JTextArea();
        editorComponent.setLineWrap(true);
        editorComponent.setWrapStyleWord(true);
        editorComponent.setBorder(null);
    }

    public Component getTableCellEditorComponent(JTable table, Object feedback,
                                                 boolean isSelected, int row, int column) {
        // Selecting the row in column 0 keeps it highlighted while its feedback is edited.
        table.changeSelection(row,0,false, false);
        adaptee.getTableCellRendererComponent(
                table, feedback, isSelected,false, row, column);
        editorComponent.setFont(adaptee.getFont());
        editorComponent.setText(adaptee.getText());
        // The value must be a String or null, otherwise the cast throws ClassCastException.
        editorComponent.setText((String) feedback);
        TableColumnModel columnModel = table.getColumnModel();
        // A fixed width with a huge height lets the preferred size report the wrapped text's
        // height at that width. For example, five wrapped lines give a row five lines tall.
        editorComponent.setSize(columnModel.getColumn(column).getWidth(), 100000);
        int height_wanted = (int) editorComponent.getPreferredSize().getHeight();
        // Only a real change triggers setRowHeight, which would otherwise make the table lay out
        // and repaint again.
        if (height_wanted != table.getRowHeight(row)) {
            table.setRowHeight(row, height_wanted);
        }
        JScrollPane scroll = new JScrollPane( editorComponent,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        scroll.setBorder(null);
        return scroll;
    }

    public Object getCellEditorValue() {
        return editorComponent.getText();
    }
}
