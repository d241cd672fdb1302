/*
 * Adapts a list of row wrappers to a JTable with two columns: a Default tick box and the feedback
 * text. Reads and writes go through the row object to its FeedbackType, so table edits change the
 * feedback item itself. AdditionalFeedback uses the column constants to size the columns and set
 * their renderer and editor. It refills the rows with clearTable and addRow.
 */
package lorlaRex.additionalFeedback;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AdditionalFeedbackTableModel extends AbstractTableModel{
	public static final int CHECKCOLUMN = 0;
	public static final int FEEDBACKCOLUMN = 1;
	/**
	 * Names are looked up by the column constants above, so their order must match.
	 */
	private String[] columns = {"Default","Feedback"};	
	private List<AdditionalFeedbackTableModelRow> components= new Vector<AdditionalFeedbackTableModelRow>();
	public int getColumnCount() {
		return columns.length;
	}
	public int getRowCount() {
		return components.size();
	}			
	public Object getValueAt(int row, int col) {
		if(components == null) return null;
		if(components.size() == 0) return null;
		switch(col){
		case CHECKCOLUMN: return components.get(row).getCheckbox();
		case FEEDBACKCOLUMN: return components.get(row).getFeedbackText();
		}
		return null;
	}
	public String getColumnName(int col) {
		return columns[col];
	}
	/**
	 * Declaring Boolean makes JTable draw and edit the first column as a check box.
	 */
	public Class<?> getColumnClass(int col) {
		switch(col){
			case CHECKCOLUMN: return Boolean.class;
			case FEEDBACKCOLUMN: return String.class;
		}
		return null;
	}
	public boolean isCellEditable(int row, int col){
		return true;
	}
	/**
	 * Only the text column fires an update. The row may refuse the new text after a dialog, and
	 * refreshing the cell then shows the stored text again.
	 */
	public void setValueAt(Object value, int row, int col) {
		AdditionalFeedbackTableModelRow c = components.get(row);
		if(col == CHECKCOLUMN) c.setCheckbox((Boolean) value);
		if(col == FEEDBACKCOLUMN) {
			c.setFeedbackText((String) value);
			fireTableCellUpdated(row, col);
		}
	}
	public AdditionalFeedbackTableModelRow getComponent(int row) {
		return components.get(row);
	}

	/**
	 * Appends without firing a table event.
	 */
	public void addRow(AdditionalFeedbackTableModelRow item){
		components.add(item);
	}
	
	public AdditionalFeedbackTableModelRow removeRow(int row){
		AdditionalFeedbackTableModelRow temp = components.get(row);
		components.remove(row);
		fireTableDataChanged();
		return temp;
	}

	public void clearTable(){
		components.clear();
		fireTableDataChanged();
	}
	public List<AdditionalFeedbackTableModelRow> getComponents() {
		return components;
	}

}
