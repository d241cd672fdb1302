package lorlaRex.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlaRex.ScrollSelectorList;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;

/**
 * This is the assignment selector for the results tab in which one can select an assignment 
 * from a list and edit the assignment details; the selected assignment is also passed on to 
 * the grades entry view.
 * The list buttons are hidden on this tab, so assignments cannot be added, removed, copied or moved here.
 */
public class AssignmentListViewerResults extends JPanel implements ListSelectionListener, ListListener {
	
	/** The model is not instantiated by this class it is just a pointer to the model */
	private List <AssignmentType> model;
	/** This is the list of assignments and adjustable buttons as a subpanel */
	private ScrollSelectorList assignmentSelector;
	/** This is the assignment viewer/editor details */
	private AssignmentViewerResults assignment;
	/** This is the currently displayed assignment */
	public int currentSelection = 0;
	/** This is the title of the assessment selector list */
	private String assessmentLabelText = "Assessments";
	/** A flag to indicate whether the assignment label is enabled */
	public boolean enabled = true;
	/** The parent grades entry object for updating the user panel */
	private GradesEntry gradesEntry;
	
	/**
	 * This is a constructor that initializes the Assignment list viewer/editor in the results tab
	 * @param gradesEntry the grades entry view that is updated with the selected assignment
	 */
	public AssignmentListViewerResults (GradesEntry gradesEntry) {
		super();
		this.gradesEntry = gradesEntry;
		
		Utils.debug (this, Color.ORANGE);
		
		// use grid bag layout 
		GridBagLayout g = new GridBagLayout ();
		this.setLayout (g);
		GridBagConstraints constraints = new GridBagConstraints (); 
		
		// 1. create the list of names view component in a scroll pane 
		DefaultListModel listmodel = new DefaultListModel ();
		// the list data set in the UpdateView method below
		
		// place in scroll pane
		assignmentSelector = new ScrollSelectorList (Utils.htmlBody(Utils.html_bold(assessmentLabelText)),listmodel, 
				this, Utils.getProperty("ResultsTab.AssignmentList.Search", false));
		// The width and height come from properties, with 150 and 80 given as the defaults.
		assignmentSelector.setPreferredSize(new Dimension (Utils.getProperty("ResultsTab.AssignmentList.Width", 150), Utils.getProperty("ResultsTab.AssignmentList.Height", 80)));
		// Registered as the list listener, but every editing callback below is empty. Hiding the
		// buttons stops users from triggering them on this tab.
		assignmentSelector.addListListener(this);
		assignmentSelector.hideButtons(true);
		
		Utils.resetConstraints(constraints,0,0, GridBagConstraints.NORTH);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.zeroInsets();
		this.add(assignmentSelector, constraints);
		
		// 2. create the assignment viewer
		assignment = new AssignmentViewerResults ( this);
		Utils.resetConstraints(constraints,0,1, GridBagConstraints.NORTH);
		// Weights of 1 let the viewer take the spare width and height when the panel is resized.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.zeroInsets();
		this.add(assignment, constraints);
		
		
	}


	/**
	 * This updates the view with the assignments from the assignment list stored in the underlying model.
	 * The list is rebuilt on any list changes by this method and the assignment viewer/editor is 
	 * updated with the current selection.
	 * This must be kept in sync with the updateView() method, which retains the same selection and updates 
	 * the list model.
	 * @param item the model is a list of assignments:
	 */
	public void updateView (List <AssignmentType> item) {
		// This keeps the caller's list and does not copy it. updateView() and valueChanged read it
		// later, so updateView() must not run before this method. An index past the end falls back
		// to 0, for example 3 after the list shrinks to two entries.
		model = item;
		// reset the selection to the first entry if it is out of range, or -1 from updateView()
		if (this.currentSelection >= model.size() || this.currentSelection < 0)
			this.currentSelection = 0;
		// build the listmodel vector
		Vector <String> listmodel = new Vector <String> ();
		for (AssignmentType task : model)
			listmodel.addElement(task.getName());
		listmodel.trimToSize();
		// The names are built from the model in order, so a row in the list is also an index into
		// the model. valueChanged relies on this.
		assignmentSelector.updateView(listmodel, currentSelection);
		// The reset above guarantees currentSelection is a valid index whenever the list is
		// non-empty.
		if (!model.isEmpty())
			// update the assignment editor view with the current selection
			assignment.updateView(item.get(currentSelection));
		else {
			// With no assignments, both the viewer and the grades entry are cleared, and
			// currentSelection is left at 0.
			assignment.updateView(null);
			this.gradesEntry.updateView(null);
		}
		assignmentSelector.validate();
		this.validate();
	}
	
	/**
	 * This updates the model with the contents of the view components 
	 */
	public void updateModel () {
		// only use the components of an assignment
		assignment.updateModel();
	}
	
	/**
	 * This is called to update the view with any status message for enabling/disabling label and components
	 * or to indicate there has been updates to the view such as by marks being updated
	 */
	public void updateView () {
		// retain the current selection
		currentSelection = assignmentSelector.getSelectedIndex();
		// Update list model
		// build the listmodel vector from the assignment names
		Vector <String> listmodel = new Vector <String> ();
		// This uses the model stored by updateView(List). Before that call the model is null and
		// this loop would throw.
		for (AssignmentType task : model)
			listmodel.addElement(task.getName());
		listmodel.trimToSize();
		// Rebuilding the names picks up a renamed assignment. Passing the retained index keeps the
		// same row selected.
		assignmentSelector.updateView(listmodel, currentSelection);
		this.validate();
	}
	
	/**
	 * This is used by the listbox for when the user selects an assignment in which the 
	 * assignment viewer is updated for with the selected assignment
	 */
	public void valueChanged (ListSelectionEvent evt) {
		// detect a selection event
		// Ignore Mouse Release Events
		if (evt.getValueIsAdjusting()) {
			// Mouse Button Up
			return;
		}
		// Ignore if no selection			 
		if (assignmentSelector.getSelectedIndex() >= 0) {
			// store the selection for later recall if the list size changes
			currentSelection = assignmentSelector.getSelectedIndex();

			// This index is only valid while the list rows were built from the current model, one
			// row per assignment.
			AssignmentType item = model.get(assignmentSelector.getSelectedIndex());
			// The selector receives this listener in the constructor before the viewer is created.
			// A selection event arriving that early finds assignment still null, and the grades
			// entry is then not updated either.
			if (assignment != null) {				
				assignment.updateView(item);
				gradesEntry.updateView(item);
			}
			
		}
	}

	/**
	 * This is the listener for adding assignments.
	 * @param selectedPosition this is the current highlighted position in the list to place 
	 * the new entry just after
	 */
	public void add (int selectedPosition) {
		// nothing to do - the list is disabled on this tab.
	}
	
	/**
	 * This is the listener that deletes assignments from the assignment list
	 * at the current position in the list which is highlighted.
	 * @param selectedPosition this is the current highlighted position in the list to delete
	 */
	public void delete (int selectedPosition) {
		// nothing to do - the list is disabled this tab.
		
	}

	/**
	 * This is the listener for moving assignments in the assignment list down
	 * one position if possible. 
	 * @param selectedPosition this is the current highlighted position in the list to move
	 */
	public void moveDown (int selectedPosition) {
		// nothing to do - the list is disabled on this tab.
	}

	/**
	 * This is the listener for moving assignments in the assignment list up
	 * one position if possible. 
	 * @param selectedPosition this is the current highlighted position in the list to move
	 */
	public void moveUp (int selectedPosition) {

		// nothing to do - the list is disabled on this tab.
	}

	/**
	 * This is the listener that copies assignments from the assignment list starting at the 
	 * current position in the list which is highlighted.
	 * @param selectedPosition this is the current highlighted position in the list to place after
	 */
	public void copy (int selectedPosition) {

		// nothing to do - the list is disabled on this tab.
	
	}
	
}
