package lorlaRex.assessment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJSeparator;

import lorlaRex.ScrollSelectorList;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * A GUI component used to edit a list of TaskType view objects 
 * and associated lists of  Grade view objects
 * @see TaskType, GradeType
 */
public class TaskTypeListViewController extends JPanel
implements ListSelectionListener,  ListListener{

	/**
	 * This is the caller's list, not a copy. Adding, deleting and moving tasks here change it in
	 * place.
	 */
	private List<TaskType> model;
	
	private ScrollSelectorList taskSelector;
	
	private TaskTypeViewController task;
	
	private String gradeLabelText="Tasks";
	
	// When false new tasks cannot be added
	// true by default
	public boolean enabled=true;

		/**	
	 	 * 
		 * Constructor 
		 * 
		  */
	 public TaskTypeListViewController() {

		 // Set view for debugging
		 Utils.debug(this, Color.BLUE);
		 setBorder(Utils.myBorder());
		 GridBagLayout g= new GridBagLayout();
		 setLayout (g);
		 GridBagConstraints gb= new GridBagConstraints();
		 DefaultListModel listmodel = new DefaultListModel();
		 taskSelector=new ScrollSelectorList(Utils.htmlBody(Utils.html_bold(gradeLabelText)),
				 listmodel,this,Utils.getProperty("AssessmentTab.TasksList.Search",false));
		 taskSelector.addListListener(this);
   
		 Utils.resetConstraints(gb, 0,0,GridBagConstraints.NORTHWEST);
		 gb.weightx=1;
		 gb.weighty=1;
		 gb.fill=GridBagConstraints.VERTICAL;	
		 gb.gridheight=3;
		 add(taskSelector, gb);

		 MyJSeparator verticalSeparator =  new MyJSeparator(SwingConstants.VERTICAL);
		 Utils.resetConstraints(gb, 2,1,GridBagConstraints.NORTHWEST);
		 gb.weighty=1;
		 gb.fill=GridBagConstraints.VERTICAL;	
		 gb.gridheight=3;
		 gb.insets=Utils.zeroInsets();
		 add(verticalSeparator,gb);
	
		 Utils.resetConstraints(gb, 0,2,GridBagConstraints.NORTHWEST);
		 gb.weightx=1;
		 gb.fill=GridBagConstraints.BOTH;	
		 gb.insets=Utils.zeroInsets();
		 task= new TaskTypeViewController(this);
		 add(task,gb);		 
		 
		 
		 MyJSeparator horizontalSeparator =  new MyJSeparator(SwingConstants.HORIZONTAL);
		 Utils.resetConstraints(gb, 1,2,GridBagConstraints.NORTHWEST);
		 gb.weightx=1;
		 gb.fill=GridBagConstraints.BOTH;	
		 gb.insets=Utils.zeroInsets();
		 add(horizontalSeparator,gb);

		 // Try and make vertical and horizontal separators have same lengths
		 verticalSeparator.setPreferredSize(new Dimension(horizontalSeparator.getPreferredSize().height, 0));
		
		 Utils.resetConstraints(gb, 2,2,GridBagConstraints.NORTHWEST);
		 gb.weightx=1;
		 gb.fill=GridBagConstraints.BOTH;	
		 add(task.getGradeTypeListViewController(),gb);		
	 }
	 
	 /**
	  * A new task is named "New Task", has an empty description and a 0% contribution. Its Marks
	  * object comes fresh from the factory.
	  */
	 public void makeNewItem()
	 {
		 ObjectFactory of =new ObjectFactory();
		 TaskType item = of.createTaskType();	 
		 item.setDescription("");
		 item.setName("New Task");
		 item.setPercentage(new BigDecimal("0"));
		 TaskType.Marks m=of.createTaskTypeMarks();			  
		 item.setMarks(m);
		 // This needs updateView(list, index) to have been called first. Before that, model is
		 // null.
		 model.add(item);
		 // issue updateView again to update view list
		 // and select the new task
		 updateView(model,model.size()-1);
	 }
	 
	
	 /** Updates the view of the List of TaskType
	 * 
	 * @param item  the list of TaskType objects to update the view with
	 * @param selected  the new selected position
	 * 
 	 */  	  
    public void updateView(List<TaskType> item, int selected) {;
     	model=item;
    	
     	// make a list of the task names
        Vector<String> listmodel = new Vector<String>();
        	for (TaskType task : model) {
            listmodel.addElement(task.getName());
       }
        listmodel.trimToSize();
 
        // Tell children to update
        taskSelector.updateView(listmodel,selected);
        // Any index outside 0..size-1, such as -1, clears the task view while the name list is
        // still refreshed.
        if ((selected<item.size()) && (selected>=0))
        		task.updateView(item.get(selected));
        else
        {
        		task.updateView(null);
        }
 
        taskSelector.validate();
        validate();

    }
    
    
	/**
	 * Updates the view of the task list object so that it is the same
	 * as the current task list model object. 
	 *  
	 * Uses the current task selection.
	 * 
 	 */
	    
	    public void updateView() {
	    	// This refreshes only the list of names and keeps the current selection, so a renamed
	    	// task shows up without reloading the task view.
	    	int selected=taskSelector.getSelectedIndex();

	    	 Vector<String> listmodel = new Vector<String>();
	         	for (TaskType task : model) {
	            listmodel.addElement(task.getName());
	        }
	         listmodel.trimToSize();

	         // Tell children to update
	         taskSelector.updateView(listmodel,selected);
	         validate();
	         
	    }
	    

	
	 public List<TaskType> getDataModel() {
		 return model;
	 }	 

	/**
	 * Updates the model with the current values displayed in the 
	 * views
	 */
	
	public void updateModel() {
		task.updateModel();
	}
		

	public void valueChanged(ListSelectionEvent evt) {
		// Intermediate events during a mouse drag are ignored. Only the final selection loads a
		// task.
		if (evt.getValueIsAdjusting()==false) {
			// Check to make sure menu selected an item
			
			if (taskSelector.getSelectedIndex()>=0) {
				TaskType item = model.get(taskSelector.getSelectedIndex());
				if (task!=null)
					task.updateView(item);
			}
		}
	}
	
	/**
	 * Checks to see if any student marks have been entered
	 * for the selected task
	 */
	public boolean hasStudentResults()
	{
		// A task must be selected. An index of -1 makes List.get throw IndexOutOfBoundsException.
		TaskType t = model.get(taskSelector.getSelectedIndex());
		return !t.getResults().isEmpty();
		
	}


	@Override
	public void add(int selectedPosition) {
	  if (enabled)
		  makeNewItem();
	  else
		  Utils.MessagePanel.displayWarning("Please create an assessment first!");
	}


	@Override
	public void copy(int selectedPosition) {
		

	}


	@Override
	public void delete(int selectedPosition) {
		// A task without student results needs one confirmation. A task with results needs a
		// second one as well.
		if (Utils.confirmDialog("Delete Task",
				"About to permanently delete task:\n\n"+  
				"'"+model.get(selectedPosition).getName()+"'"
				+ "\n\nAre you sure?", 
				this)) 
		{
	//
	// about to allow task to be deleted
	// check to see if student results for task and then confirm delete
	// then delete only if confirms again
	//
			if  (task.hasStudentResults()) {
				if (!Utils.confirmDialog("REALLY Delete task ?",
						"Student marks have already been assigned to the task '"+
						model.get(selectedPosition).getName()+"'"+
						"\nMarks for task will be lost when task is removed ! "
						+ "\n\nAre you sure?", 
						this)) 
				{
					return;
				}
			}
        	model.remove(selectedPosition);
        	// Removing the last task clears the task view before the name list is refreshed.
        	if (model.isEmpty()) 	
         	//
         	// Deleted the last task
         	//
           	    updateView(model, -1);
        	
        	updateView();
        	// select new position for selection box
        	taskSelector.setSelectedIndex(selectedPosition-1);
		 }
	}
	


	@Override
	public void moveDown(int selectedPosition) {
		// The last task cannot move down. For example, moving index 2 down swaps tasks 2 and 3,
		// and the selection follows to 3.
		if (selectedPosition<model.size()-1)
        {
        		TaskType a=model.get(selectedPosition);
        		model.set(selectedPosition,model.get(selectedPosition+1));
        		model.set(selectedPosition+1, a);
        		updateView();       		
            	taskSelector.setSelectedIndex(selectedPosition+1);
        }
	}


	@Override
	public void moveUp(int selectedPosition) {
		// The first task cannot move up.
		if (selectedPosition>0)
        {
           TaskType a=model.get(selectedPosition);
        		model.set(selectedPosition,model.get(selectedPosition-1));
        		model.set(selectedPosition-1, a);
        		updateView();    
            	taskSelector.setSelectedIndex(selectedPosition-1);
        }
	}
	
	public int getSelectedTaskIndex()
	{
		return taskSelector.getSelectedIndex();
	}
 }
