package lorlaRex.additionalFeedback;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Edits feedback text in a word-wrapping text area and sets the row height to fit the whole text.
 */
public class AdditionalFeedbackTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	
	private JTextArea editorComponent;
	private final DefaultTableCellRenderer adaptee = new DefaultTableCellRenderer();
	
	public AdditionalFeedbackTableCellEditor() {
		editorComponent = new JTextArea();
		editorComponent.setLineWrap(true);
		editorComponent.setWrapStyleWord(true);
		editorComponent.setBorder(null);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object feedback, boolean isSelected, int row, int column) {
		// Selects the row being edited so the window's delete and move buttons act on it.
		table.changeSelection(row, 0, false, false);

		//take the font and text from the default renderer,
		//then send it the intended text directly
		this.adaptee.getTableCellRendererComponent(table, feedback, isSelected, false, row, column);
		editorComponent.setFont(this.adaptee.getFont());
		editorComponent.setText(this.adaptee.getText());
		// The cell value must be a String; it replaces the text taken from the renderer, so only
		// the renderer's font is kept.
		this.editorComponent.setText((String) feedback);

		//check for size in order to resize the row to fit the edited text
		//need to know about our width of our column
		TableColumnModel columnModel = table.getColumnModel();
		editorComponent.setSize( columnModel.getColumn(column).getWidth(), 
				100000); //large height so the text wraps at the column width
		//the preferred size of the textArea is its ideal single line size and will depend on the width of the column
		//but the height is the size required to contain all the text.
		int height_wanted = (int) editorComponent.getPreferredSize().getHeight();
		//rest the row to be exactly the height required
		if(height_wanted != table.getRowHeight(row))
			table.setRowHeight(row, height_wanted);

		// A new scroll pane wraps the same text area on each call; its border is removed so it
		// fits the cell.
		JScrollPane scroll = new JScrollPane(editorComponent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(null);
		return  scroll;
	}

	/**
	 * Returns the edited text, which the table passes to the model's setValueAt.
	 */
	public Object getCellEditorValue() {
		return editorComponent.getText();
	}
}
