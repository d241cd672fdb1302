/*
 * Edits the list of optional feedback items for one grade in its own window: a two-column table
 * plus New, Delete, up and down buttons. updateView(list) keeps the caller's list itself and
 * rebuilds the table with one row per item. Each row wraps its item, so table edits and button
 * actions change the caller's objects directly. Every button press first changes the list, then
 * rebuilds the whole table from it and restores the selection by index. Closing only hides the
 * window, and hiding tells the grades panel to refresh.
 */
package lorlaRex.additionalFeedback;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.assessment.GradeTypeViewController;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.ObjectFactory;

//############################################
//
// A window that shows the optional feedback items for a grade
// and allows them to be created, deleted and reordered.
//
public class AdditionalFeedback extends JFrame implements ActionListener{
	public static String windowTitleText = "Create feedback options for: ";
	
	private AdditionalFeedbackTableModel tableModel; //table model
	private JTable additionalFeedbackOptions;
	private MyJButton addButton;
	private MyJButton deleteButton;
	private MyJButton upButton;
	private MyJButton downButton;
	private String AddButtonLabelText = "New"; 
	private String DeleteButtonLabelText = "Delete";
	private String UpButtonLabelText = "^";
	private String DownButtonLabelText = "v";
	/**
	 * Null until updateView(list) is called, and while it is null every button press is ignored.
	 * Items are not copied, so deleting and reordering here change the caller's list.
	 */
	private List<FeedbackType> feedbackList = null; //additional feedback

	//#########################################
	//
	// If this window is closed we need to refresh the grades panel.
	//
	private class MyComponentAdapter extends ComponentAdapter{
		private GradeTypeViewController gradesPanel;
		public MyComponentAdapter(GradeTypeViewController gp){
			gradesPanel = gp;
		}
		/**
		 * Runs whenever the frame is hidden. Because closing only hides the frame, the grades
		 * panel redraws after each editing session.
		 */
		public void componentHidden(ComponentEvent e) {
			gradesPanel.updateView();
		}
	}
	
	
	/**
	 * The table starts empty and shows nothing until updateView(list) supplies the items.
	 */
	public AdditionalFeedback(GradeTypeViewController gradesPanel) {
		setTitle(windowTitleText);
		Utils utils = new Utils();
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addComponentListener( new MyComponentAdapter(gradesPanel));
		// define GridBagLayout manager for the window
		GridBagLayout g = new GridBagLayout();
		this.setLayout(g);

		GridBagConstraints constraints = new GridBagConstraints();
		
//<objectives table>
		
		tableModel = new AdditionalFeedbackTableModel(); //create table model
 		additionalFeedbackOptions = new JTable(tableModel); //create table with this model
		additionalFeedbackOptions.setToolTipText(Utils.makeToolTip(
				"Items of optional feedback for the grade selected \n"
				+"in the title and main window. Selecting 'Default' will \n"
				+"include the item by default when the corresponding\n"
				+"grade is selected for a student during marking. \n"
				+"Items selected during marking are included in the \n"
				+"student feedback in the order shown here."));
		// Preferred and maximum width come from the same property, default 60, so the tick-box
		// column cannot grow beyond it.
		additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackTableModel.CHECKCOLUMN).setPreferredWidth(Utils.getProperty("OptionalFeedbackWindow.TickBoxColumn.Width", 60));
		additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackTableModel.CHECKCOLUMN).setMaxWidth(Utils.getProperty("OptionalFeedbackWindow.TickBoxColumn.Width", 60)); //make unresizable
		// Feedback text is drawn wrapped. It is edited in a text area that resizes the row to fit
		// the text.
		additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackTableModel.FEEDBACKCOLUMN).setCellRenderer(new AdditionalFeedbackTableCellRenderer()); //wrap text
		additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackTableModel.FEEDBACKCOLUMN).setCellEditor(new AdditionalFeedbackTableCellEditor());
		MyJScrollPane scroll = new MyJScrollPane(additionalFeedbackOptions, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(
				new Dimension(
						Utils.getProperty("OptionalFeedbackWindow.TableSize.Width", 400),
						Utils.getProperty("OptionalFeedbackWindow.TableSize.Height", 200)));
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx=1;
		constraints.weighty=1;
		// The table spans five grid columns. With both weights at 1, it takes all spare space when
		// the window is resized.
		constraints.gridwidth = 5; //number of columns
		constraints.fill = GridBagConstraints.BOTH;
		add(scroll, constraints);
		
//</objectives table>
		
//<buttons>
	
		addButton = new MyJButton(AddButtonLabelText);
		addButton.setToolTipText(Utils.makeToolTip(
				"Create new feedback option item.\n"+
				"Typically items will describe some aspect of the \n"+
				"task that can be improved, though it may also provide\n"+
				"confirmation that an aspect was well done."));
		addButton.addActionListener(this);
		utils.setButtonIcon(addButton, Utils.simplisticaIconDir16+"add.png");
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.WEST);
		constraints.insets = Utils.zeroInsets();
		add(addButton, constraints);
		
		deleteButton = new MyJButton(DeleteButtonLabelText);
		deleteButton.setToolTipText(Utils.makeToolTip("Remove selected feedback option item."));
		deleteButton.addActionListener(this);
		utils.setButtonIcon(deleteButton, Utils.simplisticaIconDir16+"delete.png");
		Utils.resetConstraints(constraints, 1, 1, GridBagConstraints.WEST);
		constraints.insets = Utils.zeroInsets();
		add(deleteButton, constraints);
		
		Utils.resetConstraints(constraints, 1, 2, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 2;
		constraints.insets = Utils.zeroInsets();
		//padding keeps the buttons apart rather than letting the columns collapse
		Utils.addHorizontalPadding(this, constraints); 
		
		upButton = new MyJButton(UpButtonLabelText);
		upButton.setToolTipText(Utils.makeToolTip("Move the selected item up in the list"));
		upButton.addActionListener(this);
		utils.setButtonIcon(upButton, Utils.simplisticaIconDir16+"up.png");
		Utils.resetConstraints(constraints, 1, 3, GridBagConstraints.EAST);
		constraints.insets = Utils.zeroInsets();
		add(upButton, constraints);
		
		downButton = new MyJButton(DownButtonLabelText);
		downButton.setToolTipText(Utils.makeToolTip("Move the selected item down in the list"));
		downButton.addActionListener(this);
		utils.setButtonIcon(downButton, Utils.simplisticaIconDir16+"down.png");
		Utils.resetConstraints(constraints, 1, 4, GridBagConstraints.EAST);
		constraints.insets = Utils.zeroInsets();
		add(downButton, constraints);

//</buttons>

		pack();
	}

	/**
	 * Replaces the list being edited, then rebuilds the table from it.
	 */
	public void updateView(List<FeedbackType> feedbackList) {
		this.feedbackList = feedbackList;
		updateView();
	}
	
	public void updateView() {
		// Commits any text edit in progress into its row's item before the rows are discarded.
		// Otherwise text that is typed but not yet confirmed would be lost in the rebuild.
		additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackTableModel.FEEDBACKCOLUMN).getCellEditor().stopCellEditing(); //ensure table saved
		// Rows are re-added in list order, so a table row index equals the item's list index,
		// which actionPerformed relies on.
		tableModel.clearTable();
		if (feedbackList != null) { 
			for(FeedbackType feedbackItem: feedbackList){
				AdditionalFeedbackTableModelRow item = new AdditionalFeedbackTableModelRow(feedbackItem, this);
				tableModel.addRow(item);
			}
		} else { //do nothing
			return;
		}
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if (feedbackList==null) return;
		
		if (e.getSource() == addButton) {
			ObjectFactory of = new ObjectFactory();
			FeedbackType feedback = of.createFeedbackType();
			// A new item is included by default, carries placeholder text and goes at the end of
			// the list. The current selection is left as it was.
			feedback.setDefaultIncluded(true);
			feedback.setFeedback("This task could be improved by...");
			feedbackList.add(feedback);
		}
		
		// getSelectedRow returns -1 when nothing is selected, which skips delete and the moves. A
		// New press still falls through to the rebuild below.
		int selectedPosition = additionalFeedbackOptions.getSelectedRow();
		if(selectedPosition >=0){
			if (e.getSource() == deleteButton) 
				if(Utils.confirmDialog("Delete ", "About to permanently delete optional feedback item\n"+
									"\""+feedbackList.get(selectedPosition).getFeedback()+"\""
									+"\n\nAre you sure?", this)) {
					// An item with no assigned students needs only the first confirmation. The
					// index is kept, so after the rebuild the row that moved up into its place is
					// selected. For example, deleting row 2 of 5 selects the former row 3.
					if(feedbackList.get(selectedPosition).getStudentId().isEmpty()){ //always delete if not used yet
						feedbackList.remove(selectedPosition);
					}
					else {
						// Declining here returns before the rebuild, so both list and table stay
						// unchanged.
						if(!Utils.confirmDialog("REALLY Delete feedback item ?",  	
									feedbackList.get(selectedPosition).getStudentId().size() +
									" students have already been assigned this feedback."+
									"\nThis feedback will not be provided to those students if it is deleted."+
									"\n\nAre you sure?", this)) return;
						feedbackList.remove(selectedPosition);
						// With -1 the move guards fail, and no row is selected after the rebuild.
						selectedPosition = -1; //we have deleted the feedback we were marking
					}
				}
			// Swaps the item with the one above, and the guard keeps the first row in place. For
			// example, with items A, B, C and row 1 selected, the list becomes B, A, C and row 0
			// is selected.
			if (e.getSource()==upButton && selectedPosition > 0){
				FeedbackType a = feedbackList.get(selectedPosition);
				feedbackList.set(selectedPosition, feedbackList.get(selectedPosition-1));
				feedbackList.set(selectedPosition-1, a);
				selectedPosition--;
			}
			// Swaps the item with the one below, and the guard keeps the last row in place. The
			// selection follows the moved item.
			if (e.getSource()==downButton && selectedPosition < feedbackList.size()-1){
				FeedbackType a = feedbackList.get(selectedPosition);
				feedbackList.set(selectedPosition, feedbackList.get(selectedPosition+1));
				feedbackList.set(selectedPosition+1, a);
				selectedPosition++;
			}
		}
		// The table is rebuilt from the list, so the selection is restored afterwards on column 0,
		// unless the deleted row was the last.
		updateView(); //now update the table view
		// changeSelection with both flags false replaces any selection with this single cell.
		if(selectedPosition >= 0 && selectedPosition < feedbackList.size())
			additionalFeedbackOptions.changeSelection(selectedPosition, 0, false, false);

	}
}
