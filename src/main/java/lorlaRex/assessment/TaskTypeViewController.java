package lorlaRex.assessment;

import java.awt.Color;
import java.awt.FlowLayout;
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

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.StringPropertyView;
import lorlaRex.StringTextView;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * A GUI component to display and edit the details of a TaskType object, the model.
 * Two way synchronisation between the model (TaskType object) and the view is achieved
 * by calling updateModel() or updateView() on the controller (this class), which in 
 * turns calls updateView(TaskType) on the child GUI componets.
 * The view is the grade marking scheme screen area
 * @see TaskType
 */
		
public class TaskTypeViewController extends JPanel
implements ActionListener, FocusListener, KeyListener{
	
	/**
	 * The task being edited. When it is null, the fields are cleared, grade creation is disabled
	 * and updateModel does nothing.
	 */
	private TaskType model;
	
	/**
	 * Text View Component associated with task name property
	 */
	StringPropertyView name; 
	
	/**
	 * Text View Component associated with task description property
	 */	
	StringTextView description;
	
	
	/**
	 * Text View Component associated with task percentage property
	 */	
	BigDecimalPropertyView percentage; 
	
	/**
	 * Component to hold Grade types
	 */
	GradeTypeListViewController grades;
	
	/**
	 * Component to hold Mark type
	 */
	BigDecimalPropertyView mark;
	
	/**
	 * Selector to hold Mark type
	 */
	JRadioButton markRadioButton;
	
	/**
	 * Selector to hold Grade types
	 */
	JRadioButton gradeRadioButton;

	
	/**
	 * Strings to use as labels
	 */

	private String nameLabelText="Name: "; 
	private String descriptionLabelText="Description: ";
	private String percentageLabelText="Contribution of task to assessment (%): ";
	private String markLabelText = "Maximum mark for task (question): ";
	
	private String markChoiceLabelText = "Mark" ;
	private String gradeChoiceLabelText = "Grade   OR"; 
	
	TaskTypeListViewController parent; 
	
	private boolean updatingModel = false;
	
	/**
	 * Constructor 
	 * 
	 *@param p  the parent that supplies the model
	 *  
	  */
	 public TaskTypeViewController(TaskTypeListViewController p) {			
			parent=p;

			// Set view for debugging
			Utils.debug(this, Color.darkGray);
			
			GridBagLayout g= new GridBagLayout();
			
			setLayout (g);
			
			GridBagConstraints gb= new GridBagConstraints();	
			name= new StringPropertyView(nameLabelText,"",this);
			name.setToolTipText(Utils.makeToolTip("Enter a concise name for the task"));
			Utils.resetConstraints(gb,0,0,GridBagConstraints.NORTHWEST);
			gb.weightx=1;
			gb.gridwidth=2;
			gb.fill=GridBagConstraints.HORIZONTAL;			
			add(name,gb);
			
			description= new StringTextView(descriptionLabelText,"",this);
			description.setToolTipText(Utils.makeToolTip("Enter a description of the task. \n" +
					"The description should not be more than a few\n" +
					"lines long."));
			Utils.resetConstraints(gb,1,0,GridBagConstraints.NORTHWEST);
			gb.weightx=1;
			gb.gridwidth=2;
			gb.fill=GridBagConstraints.HORIZONTAL;			
			add(description,gb);
			
			percentage= new BigDecimalPropertyView(percentageLabelText,new BigDecimal("0.0"),this);
			percentage.setToolTipText(Utils.makeToolTip("Enter the contribution (as a percentage) of \n" +
					" this task to the assessment as a whole."));
			Utils.resetConstraints(gb,2,0,GridBagConstraints.NORTHWEST);
			add(percentage,gb);
			
			// Panel to hold numerical mark and grade radio buttons 
			JPanel buttonPanel=new JPanel();
			FlowLayout fl= new FlowLayout(FlowLayout.LEFT);
			fl.setVgap(0);
			buttonPanel.setLayout(fl);
			Utils.debug(buttonPanel,Color.RED.darker());
			
			//
			// Side by side radio buttons to select
			// numerical or qualitative (grades) marking scheme
			gradeRadioButton = new JRadioButton(gradeChoiceLabelText);
			gradeRadioButton.setToolTipText(Utils.makeToolTip("Mark task using qualitative grades")); 
			buttonPanel.add(gradeRadioButton);
	        gradeRadioButton.addActionListener(this);
			
			markRadioButton = new JRadioButton(markChoiceLabelText);
			markRadioButton.setToolTipText(Utils.makeToolTip("Mark task using numerical grades.\n" +
					"Generally this should only be used for exams."));
			buttonPanel.add(markRadioButton);
	        markRadioButton.addActionListener(this);

			// The group makes Mark and Grade mutually exclusive. In the model, a task counts as
			// numerical only when its maximum mark is non-null.
			ButtonGroup group = new ButtonGroup();
	        group.add(markRadioButton);
	        group.add(gradeRadioButton);
	        
			Utils.resetConstraints(gb,2,1,GridBagConstraints.NORTHEAST);
			gb.weightx=1;
			add(buttonPanel,gb);
			
	  		mark= new BigDecimalPropertyView(markLabelText,new BigDecimal("0.0"), this);
	  		mark.setToolTipText(Utils.makeToolTip("Enter the maximum mark available when numerical \n" +
	  				"marking is to be used.\n i.e. total marks avaulable for task (question) in exams."));
	    	// The mark field stays hidden until a task with a maximum mark is loaded.
	    	mark.setVisible(false);
	    	Utils.resetConstraints(gb,4,0,GridBagConstraints.NORTHWEST);
	    	add(mark,gb);


			gb.weightx=1;

			grades= new GradeTypeListViewController(this);		
    		Utils.resetConstraints(gb,5,0,GridBagConstraints.NORTHWEST);
	    	gb.weighty=1;
			add(grades,gb);
			
		}
    
	   
    /**
     * Returns an associated GradeTypeList View controller object
     * @return the associated GradeType list controller
     */   
    public GradeTypeListViewController getGradeTypeListViewController() {
  	  return grades;
    }   
    
    /**
     * Returns this view components parent
     * @return the parent view controller
     */   
  public TaskTypeListViewController getParent() {
  		// This overrides Component.getParent, so Swing's own parent lookups return this field. It
  		// must be the container this panel is added to.
  		return parent;
  }
    
    
	 /** Updates the view with the task passed as a parameter
	 * 
 	 */  	  

   
    public void updateView(TaskType item) {;
    	model=item; 
        // Tell children to update
        if (item !=null)
        {
        	name.updateView(model.getName()); 
        	percentage.updateView(model.getPercentage()); 
        	description.updateView(model.getDescription());
        	// The field is reset first, so a grade-mode task never shows the mark of the
        	// previously shown task.
        	mark.updateView(new BigDecimal("0.0"));
        	// The grade list is loaded in both modes, with the first grade selected.
        	grades.updateView(model.getMarks().getGradeItem(),0);
        	// Now check for grade or mark and show/hide controls
        	// as required
        	if (model.getMarks().getMaximumMark()!=null)
        	{
        		// Have a mark, not a list of grades
        		markRadioButton.setSelected(true);
        		mark.updateView(model.getMarks().getMaximumMark()); 
    	    	// In mark mode the grade items are hidden, but they stay in the model.
    	    	grades.setVisible(false);
    	    	mark.setVisible(true);
        	}
        	else
        	{
        		//Have a list of grades, not a mark
        		gradeRadioButton.setSelected(true);
				model.getMarks().getGradeItem(); 
	        	model.getMarks().getMaximumMark();
    	    	grades.setVisible(true);
    	    	mark.setVisible(false);
    	    	// This allows grades to be added. It is set to false below when no task is shown.
    	    	grades.enabled=true;
        	}
        }	
        else
        {
        	name.updateView(null); 
        	description.updateView(null);
        	percentage.updateView(null);
        	// An empty list is passed rather than null.
        	grades.updateView(new Vector<>(),0);
        	mark.updateView(null);
        	grades.enabled=false;
        }
    }
    
  
	
	/**
	 * Updates the model with the current values displayed in the view.
	 * Children will inform parent when there changes values that 
	 * need to be updated in the model
	 * 
	 * When the model data is changed in the model, the model is 
	 * is first updated, then updateView is called. updatingModel 
	 * is used to prevent updateModel being called from updateView
	 */
	
	public void updateModel() {
		if (model ==null)
			return;
		
		if (updatingModel)
			return;
			
		updatingModel=true;
		//
		// Ask children to update model with their view
		//
		String s=name.getValue();
		// An empty name is refused. The model keeps its old name, and the field is reset to it
		// below.
		if ((s.length()==0)) {
			Utils.MessagePanel.displayError(
					"Task name is empty string!<br>Reset to: "+model.getName());	
			s=model.getName();
		}
		else {
			// The stored name may differ from what was typed. The field is reset to the converted
			// name below.
			if (!spreadsheets.Utils.checkValidExcelLabel(s)) {
				Utils.MessagePanel.displayWarning(
				"The task name will be used for sheet names and labeled region names in the generated spreadsheet <br>" +
				"Characters such as ':', '$' etc have special meanings and have therefore been replaced by underscores <br>" +
				"Please use only alphnumeric characters '_' and '.' in task names");
				// Make sure name is valid spreadsheet label
				s=spreadsheets.Utils.makeValidExcelLabel(s);
			}
			model.setName(s);
		}
		name.updateView(s);
		
		s=description.getValue();
		model.setDescription(s);
		description.updateView(s);	
		
		BigDecimal d=percentage.getValue();
		// Keep percentage below 100%
		d=d.min(Utils.MAXPERCENTAGEVALUE);
		model.setPercentage(d);
		percentage.updateView(d);
		
        // The radio buttons decide which part of Marks is written. In mark mode, the grade list is
        // not written back.
        if (markRadioButton.isSelected()) {
        	// Using a single numerical mark
        	d=mark.getValue();
        	model.getMarks().setMaximumMark(d);
        	mark.updateView(d);
        }
        else {
        	// Pending grade edits are written first. The list is then reloaded from the model with
        	// the first grade selected.
        	grades.updateModel();
        	// Using a list of grade items
        	// as different grade component objects are 
    		// selected they report to parent
        	// to update this parents grade list
        	// and also to ensure it is in view
        	grades.updateView(model.getMarks().getGradeItem(),0);
        }
		// The task list is refreshed so that a renamed task appears there.
		parent.updateView();
		updatingModel=false;
	}
   
 	/**
 	 * Checks to see if any student marks have been entered
 	 * for this task
 	 */
 	public boolean hasStudentResults()
 	{
 		// This checks for any result for this task, whatever grade it holds.
 		return !model.getResults().isEmpty();
 		
 	}
	
 	/**
 	 *  Checks to see if a student result for this task
 	 *  has been assigned the named grade
 	 */
 	public boolean hasStudentResults(String gradeName) {
 		for (ResultType r : model.getResults()) {
 			// Results without a grade are skipped. Names must match exactly, including case.
 			if ((r.getMarks().getGrade()!=null) &&(r.getMarks().getGrade().equals(gradeName)))
 			{
 				return true;
 			}
 		}
 		return false;
 	}
 	/**
 	 * Called when the user has modified the name of a grade.
 	 * Repairs any students with results for this task 
 	 * by changing the grades name for an affected student
 	 */
 	public void modifyStudentResultsGrades(String oldGradeName,
 			String newGradeName) {
 		// One line is added per changed student. The message is shown even when nothing matched.
 		StringBuffer sb=new StringBuffer();
 		for (ResultType r : model.getResults()) {
 			if ((r.getMarks().getGrade()!=null) &&(r.getMarks().getGrade().equals(oldGradeName)))
 			{
 				sb.append("Student "+r.getStudentId()+" : "+
 							r.getMarks().getGrade()+" -> "+newGradeName+"<br>");
 				r.getMarks().setGrade(newGradeName);
 			}
 		}
		Utils.MessagePanel.displayMessage(Utils.htmlBody(sb.toString()));

 	
 	}
 	/**
 	 * Removes any student results for this task
 	 * that were given the named grade
 	 */
 	public void removeStudentResultsGrades(String oldGradeName) {
 		StringBuffer sb=new StringBuffer();
 		//
 		//  Have to use mini copy of results
        // list to work out grades to remove
        // because removing a student result while iterating
        // over the results list causes ConcurrentModificationException
        //
 		Vector<ResultType> toRemove=new Vector<ResultType>();
 		for (ResultType r : model.getResults()) {
 			if ((r.getMarks().getGrade()!=null) &&(r.getMarks().getGrade().equals(oldGradeName)))
 			{
 				sb.append("Student "+r.getStudentId()+" : "+
 							r.getMarks().getGrade()+" grade removed <br>");
 				// store result to remove after
 				toRemove.add(r);
 			}
 		}
 		model.getResults().removeAll(toRemove);
 		// The message is shown even when no result was removed.
 		Utils.MessagePanel.displayMessage(Utils.htmlBody(sb.toString()));
 	
 	}
 	
	public void actionPerformed(ActionEvent evt) {	
        Object source = evt.getSource();
        // Choosing Grade clears the maximum mark, which puts the task in grade mode. Choosing Mark
        // sets nothing here. updateModel then stores the mark field's value, 0.0 after a
        // grade-mode task is loaded, as the maximum mark.
        if (source==gradeRadioButton) {
        	if (gradeRadioButton.isSelected()&&(model!=null)) {
        		// Plan to replace mark with grades
        		model.getMarks().setMaximumMark(null);
        	}
        }
	    // Any action also writes pending edits back to the model.
	    updateModel();
	}
	//
	// FocusListener
	//
	public void focusGained(FocusEvent fevt) {
	}

	/**
	 * Leaving a field writes its contents back to the model.
	 */
	public void focusLost(FocusEvent fevt) {
		updateModel();
	}
	

	// 
	// KeyListener
	//
	public void keyPressed(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
	}

	public void keyReleased(KeyEvent evt) {
		// This assumes only JFormattedTextField sources send key events here. Any other source
		// would throw ClassCastException. Text that does not parse yet is left uncommitted.
		JFormattedTextField source = (JFormattedTextField) evt.getSource();
		try {
			source.commitEdit();
			validate();        // notify container of new size    	
		}
		catch (ParseException e) {

		};
	}
}
