package lorlaRex.assessment;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import jcomponents.MyJButton;

import lorlaRex.ScrollSelectorList;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * Window listing the tasks of an assessment, from which the grades and
 * feedback of the selected task are copied to the task selected in the main
 * window.
 * 
 * Called by Copy action in GradeTypeListViewController
 */
public class GradeCopyWindow extends JFrame implements ActionListener
{

	private static final long serialVersionUID = 1L;
	/** The model. */
	private List<TaskType> model;

	TaskTypeListViewController taskController;

	public static String windowTitleText = "Copy grades and feedback from";
	
	private String GradeLabelText = "Copy grades from: ";
	private String doCopyButtonLabelText = "Do copy";
	/** Selector list panel for the current model. */
	private ScrollSelectorList gradeSelector;
	
	private MyJButton doCopyButton;

	
/**
	 * Create the copy window with its task selector and copy button.
	 */
	public GradeCopyWindow()
	{
		

		this.setTitle(windowTitleText);
		
		// Hiding rather than disposing lets the one instance created by
		// GradeTypeListViewController be shown again on each copy.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		DefaultListModel listmodel = new DefaultListModel();
		// setup a new selector for the tasks to copy grades from
		gradeSelector = new ScrollSelectorList(Utils
				.htmlBody(Utils.html_bold(GradeLabelText)), listmodel,
				null, Utils.getProperty(
						"GradeCopy.GradeList.Search", false));

		// No listener is passed and the buttons are hidden, so this list only picks the source
		// task.
		gradeSelector.hideButtons(true);	
		Utils.resetConstraints(constraints, 0, 0,
				GridBagConstraints.NORTHWEST);
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.zeroInsets();
		this.add(gradeSelector, constraints);
		
		
		//Create doCopyButton
		
		doCopyButton = new MyJButton(doCopyButtonLabelText);
		doCopyButton.addActionListener(this);
		Utils u = new Utils();
		u.setButtonIcon(doCopyButton, Utils.simplisticaIconDir16 + "add.png");
		// The label shown is "Make copy", replacing the constructor text.
		doCopyButton.setText("Make copy");
		doCopyButton.setToolTipText
		(Utils.makeToolTip("All of the grades, grade feedback and optional feedback \n"+
		" from the selected task will be copied to the task \n selected in the main window.  "));
		Utils.resetConstraints(constraints, 1, 0,
				GridBagConstraints.WEST);
	
		constraints.insets = Utils.zeroInsets();
		this.add(doCopyButton, constraints);
		
		this.pack();
	}

	/**
	 * Must run before actionPerformed(). The source and target indexes both point into taskList,
	 * so it must be the same list shown by taskController.
	 */
	public void updateView(
			List<TaskType> taskList,
			TaskTypeListViewController taskController, 
			int selected)
	{
		this.taskController  = taskController;
		// also set the model
		this.model  = taskList;
		Vector<String> listmodel = new Vector<String>();
		for (TaskType task : taskList)
		{
			listmodel.addElement(task.getName());
		}
		listmodel.trimToSize();

		// update the selector list panel
		gradeSelector.updateView(listmodel, selected);
		this.pack();
	}



	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// If either list has no selection nothing is copied, but the controller is still refreshed
		// and the window hidden.
		if (gradeSelector.getSelectedIndex() >= 0)
		{
			TaskType fromTask = model.get(gradeSelector.getSelectedIndex());
			
			if (taskController.getSelectedTaskIndex() >= 0)
			{
				TaskType toTask =  model.get(taskController.getSelectedTaskIndex());
				
				// iterate over a snapshot so copying a task onto itself does not modify the list being read
				for (GradeType grade : new ArrayList<GradeType>(fromTask.getMarks().getGradeItem()))
				{
					// Copied grades are appended after the target's existing grades, so copying
					// twice duplicates them. New grade and feedback objects keep the two tasks
					// independent. Student results are not copied.
					ObjectFactory of = new ObjectFactory();
					GradeType item = of.createGradeType();
					item.setGrade(grade.getGrade());
					item.setFeedback(grade.getFeedback());
					item.setMark(grade.getMark());
					
					for (FeedbackType feedbackOpts : grade.getOptionalFeedback())
					{
						FeedbackType fitem = of.createFeedbackType();
						fitem.setFeedback(feedbackOpts.getFeedback());
						fitem.setDefaultIncluded(feedbackOpts.isDefaultIncluded());
						item.getOptionalFeedback().add(fitem);
					}
					toTask.getMarks().getGradeItem().add(item);
				}
				
			}
			
		}
		// Always refreshes the task list and hides the window, whether or not a copy happened.
		taskController.updateView();
		setVisible(false);
		
	
	}

}
