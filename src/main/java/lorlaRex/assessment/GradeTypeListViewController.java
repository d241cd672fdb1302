package lorlaRex.assessment;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlaRex.ScrollSelectorList;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.ObjectFactory;

/**
 * View of the grades of a task: a selector list of the grade labels with the
 * view of the selected grade beside it. Grades can also be copied from another
 * task through a GradeCopyWindow.
 */
public class GradeTypeListViewController extends JPanel implements
		ListSelectionListener, ListListener
{

	/** The model. */
	private List<GradeType> model;
	/** Selector list panel for the current model. */
	private ScrollSelectorList gradeSelector;
	/**
	 * View of the selected grade, shown beside the selector.
	 */
	private GradeTypeViewController grade;

	private String GradeLabelText = "Grades";

	/**
	 * Set to false when there is no task. add() then shows a warning instead of creating a grade.
	 */
	public boolean enabled = true;
	
	private TaskTypeViewController parent;
	
	/**
	 * One copy window per grade list, created hidden and reused by copy().
	 */
	private GradeCopyWindow gradeCopyWindow;

	/**
	 * Create a new grade list view for the given task view.
	 */
	public GradeTypeListViewController(TaskTypeViewController task)
	{
                Utils.debug(this, Color.BLUE);
		this.parent = task;
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		DefaultListModel listmodel = new DefaultListModel();
		// setup a new selector for grades in current Task
		gradeSelector = new ScrollSelectorList(Utils
				.htmlBody(Utils.html_bold(GradeLabelText)), listmodel,
				this, Utils.getProperty(
						"AssessmentTab.GradeList.Search", false));
		gradeSelector.addListListener(this);
		
		gradeSelector.setCopyMode(true);
		Utils.resetConstraints(constraints, 0, 0,
				GridBagConstraints.NORTHWEST);
		constraints.weighty = 1;
		// The selector stretches only vertically; the grade view gets all the horizontal weight.
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = Utils.zeroInsets();
		this.add(gradeSelector, constraints);

		// set up the grade view according the selector list
		grade = new GradeTypeViewController(this);
		// position the just created grade view according to constraints
		Utils.resetConstraints(constraints, 0, 1,
				GridBagConstraints.NORTHWEST);
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.zeroInsets();
		this.add(grade, constraints);
		
		//Add pop up for copying feedback
	
		gradeCopyWindow = new GradeCopyWindow();
		gradeCopyWindow.setVisible(false);
		
	}

	/**
	 * Method to add a new default grade to the current model.
	 */

	public void makeNewItem()
	{
		// Appends a grade named "New Grade" with mark 0 and selects it. model must already have
		// been set by updateView(List, int).
		ObjectFactory of = new ObjectFactory();
		GradeType item = of.createGradeType();
		item.setGrade("New Grade");
		item.setFeedback("");
		item.setMark(new BigDecimal("0"));
		model.add(item);
		// update the views from the model
		updateView(model, model.size() - 1);
	}

	/**
	 * Method to populate associated view of a grade.
	 * 
	 * @param item
	 *            the list of grades
	 * @param selected
	 *            the index of the grade to show
	 */

	public void updateView(List<GradeType> item, int selected)
	{
		// also set the model
		model = item;
		Vector<String> listmodel = new Vector<String>();
		for (GradeType grade : model)
		{
			listmodel.addElement(grade.getGrade());
		}
		listmodel.trimToSize();

		// update the selector list panel
		gradeSelector.updateView(listmodel, selected);

		// update the selected one in the gradeview
		if (selected < item.size() && selected >= 0)
		{
			grade.updateView(item.get(selected));
		} else
		{
			grade.updateView(null);
		}
		gradeSelector.validate();
		gradeCopyWindow.validate();
	}

	/**
	 * Method to update view components based on user interactions with the
	 * model.
	 */

	public void updateView()
	{
		// Rebuilds only the grade labels and keeps the current selection index.
		int selected = gradeSelector.getSelectedIndex();
		Vector<String> listmodel = new Vector<String>();
		for (GradeType grade : model)
		{
			listmodel.addElement(grade.getGrade());
		}
		listmodel.trimToSize();
		gradeSelector.updateView(listmodel, selected);
		this.validate();
	}

	/**
	 * Method to update model based from view.
	 */

	public void updateModel()
	{
		grade.updateModel();
	}

	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		if (!evt.getValueIsAdjusting()
				&& gradeSelector.getSelectedIndex() >= 0)
		{
			GradeType item = model.get(gradeSelector.getSelectedIndex());
			if (grade != null)
			{
				grade.updateView(item);
			}
		}
	}
	
	
	
	/**
	 * Separate from Component.getParent(), which returns the Swing container rather than the task
	 * view.
	 */
	public TaskTypeViewController getGUIParent()
	{
		return parent;
	}

	@Override
	public void add(int selectedPosition)
	{
		
		if (enabled)
		{
			makeNewItem();
		} else
		{
			Utils.MessagePanel.displayWarning("Please create a task first!");
		}

	
	}

	@Override
	public void delete(int selectedPosition)
	{
		if (Utils.confirmDialog("Delete Grade", 
				"About to permanently delete grade:\n\n'"
				+ model.get(selectedPosition).getGrade() + "'" +
				 "\n\nAre you sure?", this))

		{
			// If students already hold this grade, a second confirmation is needed. On confirming,
			// their results for the grade are removed before the grade itself. On declining,
			// nothing changes.
			if (parent.hasStudentResults(model.get(selectedPosition).getGrade())) {
			if (!Utils.confirmDialog(
					"REALLY Delete grade ?",
					"Student marks have already been assigned to the grade '"
							+ model.get(selectedPosition).getGrade() + "'"
							+ "\nRemark of task will be required for some students if grade is removed ! "
							+ "\n\nAre you sure?", this))return;
			else 
				  parent.removeStudentResultsGrades(model.get(selectedPosition).getGrade());
			}
			
				model.remove(selectedPosition);
				// An empty list clears the grade view.
				if (model.isEmpty()) updateView(model, -1);
			    
			    this.updateView();
				// Selection moves to the grade above; deleting the first grade passes -1.
				gradeSelector.setSelectedIndex(selectedPosition - 1);

			}

		
	}

	@Override
	public void moveDown(int selectedPosition)
	{
		// The last grade cannot move down. After the swap, the selection follows it.
		if (selectedPosition < model.size() - 1)
		{
			GradeType current = model.get(selectedPosition);
			model.set(selectedPosition, model.get(selectedPosition + 1));
			model.set(selectedPosition + 1, current);
			updateView();
			gradeSelector.setSelectedIndex(selectedPosition + 1);
		}

	}

	@Override
	public void moveUp(int selectedPosition)
	{
		// The first grade cannot move up. After the swap, the selection follows it.
		if (selectedPosition > 0)
		{
			GradeType current = model.get(selectedPosition);
			model.set(selectedPosition, model.get(selectedPosition - 1));
			model.set(selectedPosition - 1, current);
			updateView();
			gradeSelector.setSelectedIndex(selectedPosition - 1);
		}

	}

	@Override
	public void copy(int selectedPosition)
	{
		// Offers every task of the owning task list as a source, with the first preselected.
		// selectedPosition is not used.
		gradeCopyWindow.updateView(parent.getParent().getDataModel(),	parent.getParent(), 0);
		gradeCopyWindow.setVisible(true);
	}

}
