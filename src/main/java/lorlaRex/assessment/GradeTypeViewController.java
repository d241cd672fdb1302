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

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import jcomponents.MyJButton;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.ScrollableStringTextView;
import lorlaRex.StringPropertyView;
import lorlaRex.additionalFeedback.AdditionalFeedback;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.GradeType;

/**
 * A GUI component to display and edit the details of a GradeType 
 * object, the model.
 * Two way synchronisation between the model (GradeType object) and 
 * the view is achieved by calling updateModel() or updateView() on the
 * controller (this class), which in turns calls updateView(GradeType)
 * on the child GUI componets.
 * The view is the  grade marking scheme screen area
 * @see GradeType
 */

public class GradeTypeViewController extends JPanel
implements ActionListener, FocusListener, KeyListener{
	
	/**
	 * The grade being edited. It is null when nothing is selected, and then updateModel does
	 * nothing.
	 */
	private GradeType model;
	
	/**
	 * Text View Component associated with grade  property 
	 */
	private StringPropertyView grade; 
	
	/**	
	 * Text View Component associated with mark property 
	 */
	private BigDecimalPropertyView mark; 
	
	/**
	 * Text View Component associated with feedback property
	 */
	private ScrollableStringTextView feedback;
	
	/**
	 * The list controller that holds this grade view
	 */
	GradeTypeListViewController parent;
	
	/**
	 * Button used to show and hide a widow containing a list of
	 * strings which can be used to make additional comments about a 
	 * students grade
	 */
	private MyJButton additionalFeedbackButton;
	
	/**
	 * Strings to use as labels for text boxes, etc.
	 */
	
	private String gradeLabelText       = "Grade: "; 
	private String feedbackLabelText    = "Feedback: "; 
	private String markLabelText        = "Mark: "; 
	private String additionalFeedbackButtonTextOff = "Show optional feedback";
	private String additionalFeedbackButtonTextOn = "Hide optional feedback";
	
	/**
	 * A sub window to display optional comments that can be made about a students grade
	 */
	private AdditionalFeedback feedbackWindow;
	 
	/**
	 * When the model data is changed in the model, the model is 
	 * is first updated, then updateView is called. updatingModel  is 
	 * used to prevent updateModel being called from updateView 
	 */
	 private boolean updatingModel = false;
	 
	/**	
	 * Constructor
	 * 
	 * @param   p  the parent that supplies the model
	 *  
 	 */
	 public GradeTypeViewController(GradeTypeListViewController p) {
				
			parent=p;
			// Set view for debugging
			Utils u=new Utils();
			u.debug(this, Color.darkGray);
			
			GridBagLayout g= new GridBagLayout();
			
			setLayout (g);
			
			GridBagConstraints gb= new GridBagConstraints();	
	        

			additionalFeedbackButton=new MyJButton("");
			additionalFeedbackButton.addActionListener(this);
			u.setButtonIcon( additionalFeedbackButton, Utils.simplisticaIconDir16+"comment.png");
			additionalFeedbackButton.setText(additionalFeedbackButtonTextOff);			
			additionalFeedbackButton.setToolTipText(Utils.makeToolTip(
					"Show/hide optional feedback window. Options may be created and\n"+
					" selected as required during marking for each student given this grade.\n" +
					"Optional feedback should be used to indicate the forseeable reasons why\n"+
					"this grade may have been given.\n"+
					"Options may be chosen from other grades if required during marking.\n" +
					"\nStrategy: add all negative comments to weakest grade, positive comments to " + 
					"\nstrongest grade, and select those required for other grades as marking" +
					"\nprogresses. This will then build up a set for each grade."));
			Utils.resetConstraints(gb, 0,2,GridBagConstraints.EAST);
			gb.weightx=1;
			
			add(additionalFeedbackButton,gb);
			
			grade= new StringPropertyView(gradeLabelText,"",this);
			grade.setToolTipText(Utils.makeToolTip("A brief qualitative grade name. \n" +
					"e.g 'excellent', 'poor', 'no content found'."));
			Utils.resetConstraints(gb,0,1,GridBagConstraints.WEST);
			gb.weightx=1;
			gb.fill=GridBagConstraints.HORIZONTAL;			
			add(grade,gb);
			
			mark= new BigDecimalPropertyView(markLabelText,new BigDecimal("0.0"), this);
			mark.setToolTipText(Utils.makeToolTip("Enter the numerical mark to be given when \n" +
					" student obtains the associated grade.\n"+
					"The highest mark in a grade set will be 100%"));

			Utils.resetConstraints(gb,0,0,GridBagConstraints.WEST);
			gb.weightx=1;
			gb.fill=GridBagConstraints.HORIZONTAL;			
			add(mark,gb);

			
			feedback= new ScrollableStringTextView(feedbackLabelText,"",
					Utils.getProperty("AssessmentTab.feedbackArea.Rows",5),this);
			feedback.setToolTipText(Utils.makeToolTip("An explanation as to why this grade was given.\n" +
					"Comments as to what would be required to \n" +
					"improve the grade where appropriate.\n"+
					"Optional feedback items can be used to identify\n"+
					"specific areas for improvement."));
			
			Utils.resetConstraints(gb, 1, 0,GridBagConstraints.NORTHWEST);
			gb.weightx=1;
			gb.weighty=1;
			gb.gridwidth=3;
			gb.fill=GridBagConstraints.BOTH;
			add(feedback,gb);
			
			// One window is created per controller, starts hidden, and is reused for every grade
			// shown.
			feedbackWindow= new AdditionalFeedback(this);
			feedbackWindow.setVisible((false));

		}	
		
	 /** Updates the view of the gradeType associated with the
	 * current model
	 * 
 	 */  	  

    public void updateView() {
    	updateView(model);
    };
	
	 /** Updates the view of the gradeType passed as a parameter
	 * 
	 * @param item  the gradeType object to update the view with
	 * 
	 * Children are passed an object that they are to update their
	 * view with. So even if the object currently being displayed 
	 * by a child is changed it will still reference the old object (child)
	 *
 	 */  	  

    public void updateView(GradeType item) {;
    	// The model is replaced before the children are refreshed. After updateView(null), later
    	// focus and key events cannot write into the previously shown grade.
    	model=item; 
        // Tell children to update
        if (item !=null)
        {
        	grade.updateView(model.getGrade()); 
        	feedback.updateView(model.getFeedback());
        	mark.updateView(model.getMark());
        	feedbackWindow.updateView(model.getOptionalFeedback());
        	// The window title carries the grade name. It is set again at the end of updateModel,
        	// because the name may have just been changed there.
        	feedbackWindow.setTitle( AdditionalFeedback.windowTitleText +
        			model.getGrade());
        }
        else
        {
        	grade.updateView(null); 
        	feedback.updateView(null);
        	feedbackWindow.updateView(null);
        	mark.updateView(null);
        }
        // The button text is worked out from whether the window is actually visible, not toggled.
        // This keeps the text right after any refresh.
        if (feedbackWindow.isVisible())
        	additionalFeedbackButton.setText(additionalFeedbackButtonTextOn);
       else
        	additionalFeedbackButton.setText(additionalFeedbackButtonTextOff);
        validate();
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
		
		// If anything between here and the final reset throws, the flag stays set and every later
		// call returns at once.
		if (updatingModel)
			return;
			
	    updatingModel=true;
	    
	    // Ask children to update model with their view
		String s=grade.getValue();
		
		// An empty name is refused. The model keeps its old name, and the field is reset to that
		// name below.
		if ((s.length()==0)) {
			Utils.MessagePanel.displayError(
					"Grade name is empty string!<br>Reset to: "+model.getGrade());	
			s=model.getGrade();
		}
		else {
			if (!s.equals(model.getGrade()))
			//
			//  Changing the grades name 
			//  So need to inform any students if the old name has been used
			//
			{
				// Student results refer to a grade by its name, so a rename must be carried into
				// the results of the task that owns this grade list.
				TaskTypeViewController t= parent.getGUIParent();
				if (t.hasStudentResults(model.getGrade()))
				{
					// If no student has this grade yet, the rename goes through without asking. If
					// the user declines here, the old name is kept.
					if (Utils.confirmDialog("Change grade ?",
							"Student marks have already been assigned to the grade '"+
							model.getGrade()+"'"+
							"\nUpdate students results to the grade name '"+s+"'"
							+ "\n\nAre you sure?", 
							this)) 
					{
						// This must run before model.setGrade, while model.getGrade() still
						// returns the old name that the results are matched against.
						t.modifyStudentResultsGrades(model.getGrade(),s);
					}
					else
						// Don't allow changing of grade name if user does not confirm change
						s=model.getGrade();
				}
			}	
			model.setGrade(s);
		}
		grade.updateView(s);

		
		// The mark is stored as entered. No range check is made here.
		BigDecimal d=mark.getValue();
		model.setMark(d);
		mark.updateView(d);

		s=feedback.getValue();
		model.setFeedback(s);	
		feedback.updateView(s);	
		
		// The parent is refreshed only after every field has been written back, so it sees the new
		// grade name and values.
		parent.updateView();
		
		feedbackWindow.updateView(model.getOptionalFeedback());
    	feedbackWindow.setTitle(AdditionalFeedback.windowTitleText +
    			model.getGrade());
		updatingModel=false;
	}
   
   
  /**
  	* Called when a button is pressed
  	*
   	* Opens a window that allows feedback options to be created
   	* Feedback on student results for those who obtained these
   	* grades
    */
	public void actionPerformed(ActionEvent evt) {		
		// Each press flips the window's visibility. Its contents are reloaded every time, so they
		// always match the current grade.
		if (evt.getSource()==additionalFeedbackButton) {
				feedbackWindow.setVisible(!feedbackWindow.isVisible());
				if (model!=null) 
		        {
					feedbackWindow.updateView(model.getOptionalFeedback());
		        	feedbackWindow.setTitle(  AdditionalFeedback.windowTitleText +
		        			model.getGrade());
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
		// would throw ClassCastException. If the text does not parse yet, commitEdit leaves the
		// committed value unchanged and the typed text stays in the field.
		JFormattedTextField source = (JFormattedTextField) evt.getSource();
		try {
			source.commitEdit();
			validate();        // notify container of new size    	
		}
		catch (ParseException e) {

		};
	}
}
