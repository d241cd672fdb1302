package lorlaRex.assessment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.ScrollSelectorList;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * View of an assessment list to displays the labels of the assessment items in
 * a selector list. When an item is selected the view of this item is displayed
 * below the selector list.
 */

public class AssignmentTypeListViewController extends JPanel implements
		ListSelectionListener, ListListener, LorlaRexTabable
{
	/**
	 * The current model which can be an empty Vector (new file, empty model) or
	 * a set of Assignments.
	 */

	private List<AssignmentType> model;

	/**
	 * Selector of assignment names; its selected index is used as an index into model.
	 */
	private ScrollSelectorList assignmentSelector;
	/**
	 * The view of the current assignment.
	 */

	private AssignmentTypeViewController assignment;
	/**
	 * Splitpane
	 */
	
	private JSplitPane splitpane;

	private String assessmentLabelText = "Assessments";

	/**
	 * When false, add() shows a warning instead of creating an assignment.
	 */
	public boolean enabled = true;

	private LorlaRex lorlaRex;


	/**
	 * Builds a pane with the selector above the assignment view and puts it in a vertical split
	 * pane above that assignment's task list.
	 */
	public AssignmentTypeListViewController(LorlaRex lorlaRex)
	{
		this.lorlaRex = lorlaRex;
		Utils.debug(this, Color.ORANGE);
        
		JPanel assignmentpane = new JPanel();
		Utils.debug(assignmentpane, Color.BLUE);
		assignmentpane.setBorder(Utils.myBorder());
		GridBagLayout layout = new GridBagLayout();
		assignmentpane.setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		// make a new model for assignments
		DefaultListModel listmodel = new DefaultListModel();
		// create assignment selector list panel
		assignmentSelector = new ScrollSelectorList(Utils
				.htmlBody(Utils.html_bold(assessmentLabelText)), listmodel,
				this, Utils.getProperty(
						"AssessmanetTab.AssignmentList.Search", false));
		assignmentSelector.addListListener(this);
		// position selector list panel in main panel
		Utils.resetConstraints(constraints, 0, 0,
				GridBagConstraints.NORTH);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		assignmentpane.add(assignmentSelector, constraints);
		// make new assignment panel
		// The assessment List is handled by AssignmentTypeListViewController,
		// which manages the List
		assignment = new AssignmentTypeViewController(this);
		Utils.resetConstraints(constraints, 0, 1,
				GridBagConstraints.NORTH);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		assignmentpane.add(assignment, constraints);
		// make a splitpane
		splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, assignmentpane,
				assignment.getTaskTypeListViewController());
				
		splitpane.setBorder(BorderFactory.createEmptyBorder());

		//set minimum sizes for splitpane panels
		int minimumsize2assessment = Utils.getProperty("AssessmentsTab.AssessmentAreaMinimumSize.Height", 150); 
		// Width 0 leaves the width free, so these minimums, read from properties with defaults 150
		// and 320, only stop the divider from squeezing either area below that height.
		assignmentpane.setMinimumSize(new Dimension(0, minimumsize2assessment));
		int minimumsize2tasks = Utils.getProperty("AssessmentsTab.TasksAreaMinimumSize.Height", 320);
		assignment.getTaskTypeListViewController().setMinimumSize
			(new Dimension(0, minimumsize2tasks));
		
		// panel for splitpane is created - fill up JComponent with splitpane
		GridBagLayout mainLayout = new GridBagLayout();
		setLayout(mainLayout);
		GridBagConstraints mainConstraints = new GridBagConstraints();

		Utils.resetConstraints(mainConstraints, 0, 0,
				GridBagConstraints.NORTH);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 1;
		mainConstraints.fill = GridBagConstraints.BOTH;
		add(splitpane, mainConstraints);

	}

	/**
	 * Here I create a new Assessment structure and add it to the models data
	 * structure. Also, I add a default entry.
	 */

	public void makeNewItem()
	{
		// The new assignment gets an empty Tasks container so later calls to
		// getTasks().getTaskItem() find a list. model must already have been set by
		// updateView(List, int).
		ObjectFactory of = new ObjectFactory();
		AssignmentType item = of.createAssignmentType();
		item.setDefaultIndividualFeedback("");
		item.setDescription("");
		item.setName("New Assignment");
		item.setPercentage(new BigDecimal(0));
		AssignmentType.Tasks tasks = of.createAssignmentTypeTasks();

		item.setTasks(tasks);

		// The item is appended, so size() - 1 selects and shows the new assignment.
		model.add(item);
		// update the views from the model
		updateView(model, model.size() - 1);
	}

	/**
	 * This is where I take the data and produce a view. On reflection this
	 * function could be combined with updateView() below.
	 */
	public void updateView(List<AssignmentType> item, int selected)
	{
		// The given list itself becomes the model, so edits here change the caller's list.
		model = item;
		Vector<String> listmodel = new Vector<String>();
		for (AssignmentType task : model)
		{
			listmodel.addElement(task.getName());
		}
		listmodel.trimToSize();
		// update the selector list view
		assignmentSelector.updateView(listmodel, selected);
		// An index outside 0..size()-1, such as -1 for an empty list, clears the assignment view.
		if ((selected < item.size()) && (selected >= 0))
		{
			assignment.updateView(item.get(selected));
		} else
		{
			assignment.updateView(null);
		}
		assignmentSelector.validate();
		this.validate();

	}

	/**
	 * Here I take user input and translate it back into the data structure.
	 */

	@Override
	public void updateModel()
	{
		assignment.updateModel();
	}

	/**
	 * This function is called to update the the list view following the editing
	 * of the individual assessment - by the AssessmentViewController
	 */

	public void updateView()
	{
		// Rebuilds only the names and keeps the current selection index; the assignment view is
		// not refreshed. Used after a name is edited.
		Vector<String> listmodel = new Vector<String>();
		for (AssignmentType task : model)
		{
			listmodel.addElement(task.getName());
		}
		listmodel.trimToSize();
		assignmentSelector.updateView(listmodel, assignmentSelector
				.getSelectedIndex());
		this.validate();
	}

	/**
	 * This deals with selection events from the assessment list. When an
	 * assessment is selected the assessment view is updated to show it.
	 */
	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		// Ignores events while the selection is still adjusting, and ignores -1 when nothing is
		// selected.
		if (!evt.getValueIsAdjusting()
				&& (assignmentSelector.getSelectedIndex() >= 0))
		{
			AssignmentType item = model
			.get(assignmentSelector.getSelectedIndex());
			if (assignment != null)
			{
				assignment.updateView(item);
			}
		}
	}

	@Override
	public void add(int selectedPosition)
	{
		
		// The backup is written before the check, so it is also written when enabled is false and
		// nothing is added.
		lorlaRex.marshalBackupMarkingScheme();
		if (enabled)
		{
			makeNewItem();
		} else
		{
			Utils.MessagePanel.displayWarning("Cant add assignment yet!");
		}

	}

	@Override
	public void delete(int selectedPosition)
	{
		// Declining the first dialog skips the removal but still writes the backup below.
		// Declining the second dialog returns without removing or backing up.
		if (Utils.confirmDialog("Delete Assessment", 
				"About to permanently delete assessment:\n\n'"
				+ model.get(selectedPosition).getName() + "'" +
				 "\n\nAre you sure?", this))

		{
			if (hasStudentResults() 	&& !Utils.confirmDialog(
					"REALLY delete assessment ?",
					"Student marks have already been assigned to the assessment '"
							+ model.get(selectedPosition).getName() + "'"
							+ "\nMarks for assessment will be lost when assessment is removed ! "
							+ "\n\nAre you sure?", this)) return;
			
			model.remove(selectedPosition);
				// An empty list clears the assignment view and disables its task list.
				if (model.isEmpty()) {
					
					updateView(model, -1);}
				
			// Selection moves to the item above; deleting the first item passes -1.
			assignmentSelector.setSelectedIndex(selectedPosition - 1);
				this.updateView();}
			lorlaRex.marshalBackupMarkingScheme();  	
		}

	

	@Override
	public void moveDown(int selectedPosition)
	{
		// The last item cannot move down. After the swap, the selection follows the moved item.
		if (selectedPosition < (model.size() - 1))
		{
			AssignmentType current = model.get(selectedPosition);
			model.set(selectedPosition, model.get(selectedPosition + 1));
			model.set(selectedPosition + 1, current);
			updateView();
			assignmentSelector.setSelectedIndex(selectedPosition + 1);
		}

	}

	@Override
	public void moveUp(int selectedPosition)
	{
		// The first item cannot move up. After the swap, the selection follows the moved item.
		if (selectedPosition > 0)
		{
			AssignmentType current = model.get(selectedPosition);
			model.set(selectedPosition, model.get(selectedPosition - 1));
			model.set(selectedPosition - 1, current);
			updateView();
			assignmentSelector.setSelectedIndex(selectedPosition - 1);
		}

	}

	/**
	 * Assignments have no copy action.
	 */
	@Override
	public void copy(int selectedPosition)
	{
	}

	/**
	 * Test whether assessment has results from students
	 * 
	 */

	public boolean hasStudentResults()
	{
		// True when the assignment has results of its own or any of its tasks has results. Reads
		// the selector's current index, so a selection must exist.
		boolean result = false;
		AssignmentType a = model.get(assignmentSelector.getSelectedIndex());
		if (!a.getResults().isEmpty())
			result = true;
		for (TaskType t : a.getTasks().getTaskItem())
		{
			if (!t.getResults().isEmpty())
				result = true;
		}
		return result;
	}

	/**
	 * Method to return item index of assessment selected in list
	 */
	public int getCurrentListSelection()
	{

		// An index past the end maps to 0; -1, meaning no selection, is returned unchanged.
		int selected = assignmentSelector.getSelectedIndex();

		if (selected > (model.size() - 1))
		{
			selected = 0;
		}

		return selected;
	}

}
