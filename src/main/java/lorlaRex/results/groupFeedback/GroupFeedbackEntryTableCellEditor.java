/*
 * Edits a table cell's text in a word-wrapping text area inside a borderless scroll pane with no
 * scroll bars. When editing starts, it selects the row and takes its font from a default renderer.
 * It then sets the area to the column's width and makes the row exactly as tall as the wrapped
 * text. The text typed into the area is what the editor returns as the cell's new value.
 */
package lorlaRex.results.groupFeedback;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class GroupFeedbackEntryTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JTextArea editorComponent;
    private final DefaultTableCellRenderer adaptee = new DefaultTableCellRenderer();

    public GroupFeedbackEntryTableCellEditor() {
        editorComponent = new JTextArea();
        editorComponent.setLineWrap(true);
        editorComponent.setWrapStyleWord(true);
        editorComponent.setBorder(null);

    }

    public Component getTableCellEditorComponent(JTable table, Object feedback,
                                                 boolean isSelected, int row, int column) {
        // Selecting column 0 of the row being edited keeps that row highlighted for the whole
        // edit.
        table.changeSelection(row,0,false, false);
        adaptee.getTableCellRendererComponent(
                table, feedback, isSelected,false, row, column);
        editorComponent.setFont(adaptee.getFont());
        editorComponent.setText(adaptee.getText());
        // The cell value must be a String or null; any other type throws ClassCastException here.
        editorComponent.setText((String) feedback);
        TableColumnModel columnModel = table.getColumnModel();
        // Giving the area the real column width and a huge height makes its preferred height
        // follow the wrapped text. For example, text that wraps to three lines in a 200 pixel
        // column gives a row about three lines tall.
        editorComponent.setSize(columnModel.getColumn(column).getWidth(), 100000);
        int height_wanted = (int) editorComponent.getPreferredSize().getHeight();
        // The row height is only set when it differs, because each change makes the table lay out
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
