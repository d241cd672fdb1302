/*
 * Edits one AssignmentType through four field views (name, description, percentage, default
 * feedback) and owns a task list view that the parent list controller places elsewhere. updateView
 * copies an item into the fields, or clears them when given null, and reloads the task list.
 * updateModel does the reverse: it validates the name, caps the percentage, writes each value back
 * and shows it again. It then pushes pending task edits and asks the parent to rebuild its list
 * labels. Action and focus-lost events both funnel into updateModel, and key releases commit
 * formatted text as it is typed.
 */
package lorlaRex.assessment;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.StringPropertyView;
import lorlaRex.StringTextView;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * Panel for a controller view of an assessment.
 */

public class AssignmentTypeViewController extends JPanel implements
		ActionListener, FocusListener, KeyListener {

	/**
	 * The item the fields currently show and write back to; it is null after updateView(null), and
	 * then updateModel does nothing.
	 */
	private AssignmentType model;

	StringPropertyView name;

	StringTextView description;


	BigDecimalPropertyView percentage;
	
	StringTextView defaultIndividualFeedback;
    /**
     * The view of the tasks for this assessment.
     */

    TaskTypeListViewController tasks; 
    
    private String percentageLabelText = "Contribution to module (%) ";
    private String nameLabelText = "Name (concise): ";
    private String descriptionLabelText = "Description: ";
    private String defaultIndividualFeedbackLabelText = "Default feedback: ";
    
    /**
     * The list controller that owns this panel; updateModel calls its updateView() so an edited
     * name appears in the assignment list.
     */
    private AssignmentTypeListViewController parent;
	/**
	 * Constructor setup the view with appropriate controllers.
	 */
	
	
	
	public AssignmentTypeViewController(AssignmentTypeListViewController parent){
		
		this.parent = parent;
                Utils.debug(this, Color.darkGray);
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints(); 
		// Each field view is handed this panel, which implements the action, focus and key
		// listener methods at the bottom of the class.
		name = new StringPropertyView(nameLabelText, "", this);

		name.setToolTipText(Utils.makeToolTip(
				"Enter a concise name for the assessment"));
		Utils.resetConstraints(constraints, 0, 0,
				GridBagConstraints.NORTHWEST);
		constraints.weightx=1;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		this.add(name, constraints);

        description = new StringTextView(descriptionLabelText, "", this);
		description.setToolTipText(Utils.makeToolTip(
				"Enter a description of the assessment. \n" +
				"The description should not be more than a few\n" +
				"lines long."));

		Utils.resetConstraints(constraints, 1, 0,
				GridBagConstraints.NORTHWEST);
		constraints.weightx=1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		this.add(description, constraints);

		percentage = new BigDecimalPropertyView(percentageLabelText, new BigDecimal("0.0"), this);
		percentage.setToolTipText(Utils.makeToolTip(
				"Enter the contribution (as a percentage) of \n " +
				"this assessment to the module as a whole."));

		Utils.resetConstraints(constraints, 2, 0,
				GridBagConstraints.NORTHWEST);
		this.add(percentage, constraints);
				

		defaultIndividualFeedback = new StringTextView(defaultIndividualFeedbackLabelText, "", this);
		defaultIndividualFeedback.setToolTipText(Utils.makeToolTip(
				"This message will be given to any students if \n "+ 
				"there is no individual feedback provided\n for this assessment"));
		Utils.resetConstraints(constraints, 3, 0,
				GridBagConstraints.NORTHWEST);
		constraints.weightx=1;
		// A weighty of 1 lets this last row take any spare vertical space below the fields.
		constraints.weighty=1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		this.add(defaultIndividualFeedback, constraints);
		
		
		
		// TaskTypeListViewController is created
		
		tasks = new TaskTypeListViewController();
		
	}

	
	
	/**
	 * Allows GUI access to Tasks component hidden inside AssignmentTypeViewController
	 *  
	 */

	
	public TaskTypeListViewController getTaskTypeListViewController()
	{
		return tasks; 
	}

	
	
	/**
	 * Method that populates a particular view of an assessment wih a data item.
	 * @param item the data item
	 */
	
	public void updateView(AssignmentType item){
		
		model = item;
		
		// A null item clears the view and disables the task list
		
		if (item != null)
		{
		name.updateView(model.getName());
		description.updateView(model.getDescription());
		percentage.updateView(model.getPercentage());
		defaultIndividualFeedback.updateView(model.getDefaultIndividualFeedback());
		// Loading an item always selects its first task (index 0), whatever task was selected
		// before.
		tasks.updateView(item.getTasks().getTaskItem(),0);
		tasks.enabled = true;
		}
		else 
		{
			name.updateView(null);
			description.updateView(null);
			percentage.updateView(null);
			defaultIndividualFeedback.updateView(null);
			// An empty list leaves the task selector blank, and disabling it stops tasks from
			// being added when no assignment is shown.
			tasks.updateView(new Vector<TaskType>(), 0);
			tasks.enabled = false;
						
		}
		this.validate();
		
	}

	/**
	 * Method to take changes in a view of an assessment and translate them back into
	 * the data model.
	 */
	public void updateModel() {
		if (model == null) return;
		
		String s = name.getValue();
		// An empty name leaves the model's name unchanged, reports an error and shows the old name
		// again.
		if(s.length() == 0) { // Name must not be empty string
			Utils.MessagePanel.displayError("Assignment name is empty string!<br>Reset to: " 
					+ model.getName());
			s = model.getName();
		} else {
			// An invalid name is rewritten by makeValidExcelLabel, and the rewritten form is what
			// gets stored and redisplayed.
			if(!spreadsheets.Utils.checkValidExcelLabel(s)){
				Utils.MessagePanel.displayWarning
				("The assignment name will be used for sheet names and labeled region names in the generated spreadsheet "
						+ "<br>Characters such as ':', '$' etc have special meanings and have therefore been replaced by underscores "
						+ "<br>Please use only alphnumeric characters '_' and '.' in task names");
				s  = spreadsheets.Utils.makeValidExcelLabel(s);
			}
			model.setName(s);
		}
		
		// Runs in both branches, so the field always ends up showing the name the model holds.
		name.updateView(s);

		s = description.getValue();
		model.setDescription(s);
		description.updateView(s);

		BigDecimal d = percentage.getValue();
		
		// Values above MAXPERCENTAGEVALUE are stored as that maximum, and smaller values pass
		// unchanged; were the maximum 100, an entry of 150 would be stored as 100.
		d= d.min(Utils.MAXPERCENTAGEVALUE); // caps percentages at the maximum percentage value
		
		model.setPercentage(d);
		percentage.updateView(d);

		s = defaultIndividualFeedback.getValue();
		model.setDefaultIndividualFeedback(s);
		defaultIndividualFeedback.updateView(s);
		
		// Task edits are committed after the assignment's own fields. The parent then rebuilds its
		// labels from the model names and keeps its current selection.
		tasks.updateModel();
		parent.updateView();
	}
	


	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Any action from a field commits every field of the assignment, not only the one that
		// fired.
		updateModel();
	}

	@Override
	public void focusGained(FocusEvent fevt) {
		
	}

	@Override
	public void focusLost(FocusEvent fevt) {
		// Losing focus also commits, so a single edit may run updateModel twice, once for the
		// action and once for the focus change.
		updateModel();
		
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		// Commits the text typed so far on each key release. Text that does not parse is left
		// uncommitted, and the field keeps its last valid value.
		try {
			((JFormattedTextField) evt.getSource()).commitEdit();
			this.validate();
		} catch (ParseException e) {};
	}
}
