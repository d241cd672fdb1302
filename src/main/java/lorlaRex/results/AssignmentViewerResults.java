package lorlaRex.results;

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

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.StringPropertyView;
import lorlaRex.StringTextView;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;

/**
 * This is the viewer/editor class for the details of an assignment for the Results Tab and consists of:
 * - a name field
 * - a description area
 * - a percentage contribution field
 * - a default individual feedback area
 */
public class AssignmentViewerResults extends JPanel implements ActionListener, FocusListener, KeyListener {
	
	/** 
	 * The model is not instantiated by this class it is just a pointer to the AssignmentType model,
	 * so that views, models and controllers have the same pointer 
	 */
	private AssignmentType model;
	
	/** a string container for the assignment name */
	StringPropertyView name;
	/** a string container for the assignment description */
	StringTextView description;
	/** a string container for the assignment percentage  */
	BigDecimalPropertyView percentage;
	/** a string container for the assignment default feedback  */
	StringTextView defaultIndividualFeedback;
	
	/** label texts */
	private String percentageLabelText = "Contribution to module (%) ";
	private String nameLabelText = "Name: ";
	private String descriptionLabelText = "Description: ";
	private String defaultIndividualFeedbackLabelText = "Default feedback: ";

	/** This is the parent object so that the viewer classes can force a repainting when editable elements like percentage
	 * are changed to update non-editables like total percentage as this change is not needed to be detected by the viewer
	 */
	private AssignmentListViewerResults parent;
	
	/**
	 * This creates a new AssignmentViewer/Editor with empty fields; the assignment is set later 
	 * with updateView.
	 * @param parent - This is the parent object so that the viewer classes can force a repainting when editable elements like percentage
	 * are changed to update non-editables like total percentage as this change is not needed to be detected by the viewer
	 */
	public AssignmentViewerResults (AssignmentListViewerResults parent) {
		super();
		this.parent = parent;
		
		Utils.debug (this, Color.darkGray);
		
		// use grid bag layout 
		GridBagLayout g = new GridBagLayout ();
		this.setLayout (g);
		GridBagConstraints constraints = new GridBagConstraints (); 
		
		// 1. create the name part of the view 
		name = new StringPropertyView (nameLabelText, "", this);
		name.setToolTipText(Utils.makeToolTip(
			"Edit the assessment name if required"));
		Utils.resetConstraints(constraints,0,0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(name, constraints);

		// 2. create the description part of the view 
		description = new StringTextView (descriptionLabelText, "", this);
		description.setToolTipText(Utils.makeToolTip(
			"Edit the assessment description if required"));
		Utils.resetConstraints(constraints,1,0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(description, constraints);

		// 3. create the percentage part of the view  
		percentage = new BigDecimalPropertyView (percentageLabelText, new BigDecimal("0.0"), this);
		percentage.setToolTipText(Utils.makeToolTip(
			"Edit the contribution of the assessment to \n" +
			"the module if required"));
		Utils.resetConstraints(constraints,2,0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(percentage, constraints);

		// 4. create the defaultFeedback part of the view 
		defaultIndividualFeedback = new StringTextView (defaultIndividualFeedbackLabelText, "", this);
		defaultIndividualFeedback.setToolTipText(Utils.makeToolTip(
			"Changing the default feedback will only affect \n" +
			"the default 'individual assignment feedback' \n" +
			"given to unmarked assignments"));
		Utils.resetConstraints(constraints,3,0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(defaultIndividualFeedback, constraints);

		// 4a. add some vertical padding to the left column to spread out the component spacing over all rows
		Utils.resetConstraints(constraints,4,0, GridBagConstraints.NORTHWEST);
		Utils.addVerticalPadding(this, constraints);

	
	}
	
	/**
	 * This updates the view with the assignment details
	 * @param item the assignment 
	 */
	public void updateView (AssignmentType item) {
		model = item;

		// A null item, sent when the list is empty, blanks every field. The model is then null, so
		// updateModel does nothing until an assignment is shown.
		if (item != null) {
			name.updateView(model.getName());
			description.updateView(model.getDescription());
			percentage.updateView(model.getPercentage());
			defaultIndividualFeedback.updateView(model.getDefaultIndividualFeedback());
		} else {
			name.updateView(null);
			description.updateView(null);
			percentage.updateView(null);
			defaultIndividualFeedback.updateView(null);
		}
		this.validate();
	}

	/**
	 * This updates the model with the contents of the view component
	 * and also updates the labels of the view
	 */
	public void updateModel () {
		// Any single edit writes every field back. The parent list is then refreshed so that a
		// changed name appears there.
		if (model == null)
			return;
		// update the model
		String s = name.getValue();
		// An empty name is refused. The stored name is kept and shown again, so this method never
		// stores an empty name.
		if (s.length() == 0) {
			Utils.MessagePanel.displayError("Assignment name is empty string!<br>Reset to: "+model.getName());
			// show the unchanged name again
			s = model.getName();
		} else {
			// label checks for printing to labelled cells in a spreadsheet
			if (!spreadsheets.Utils.checkValidExcelLabel (s)) {
				// The name is stored with the offending characters replaced by underscores.
				Utils.MessagePanel.displayWarning(
						"The assignment name will be used for sheet names and labeled region names in the generated spreadsheet <br>" +
						"Characters such as ':', '$' etc have special meanings and have therefore been replaced by underscores <br>" +
						"Please use only alphnumeric characters '_' and '.' in task names");
				s = spreadsheets.Utils.makeValidExcelLabel(s);
			}
			model.setName(s);
		}
		// The field is refreshed with either the accepted name or the restored one.
		name.updateView(s);
		
		s = description.getValue();
		model.setDescription(s);
		description.updateView(s);

		// limit the percentage to the maximum allowed value
		BigDecimal d = percentage.getValue();
		// Only values above Utils.MAXPERCENTAGEVALUE are cut down to it. Equal or lower values,
		// including negatives, are stored unchanged.
		if (d.compareTo(Utils.MAXPERCENTAGEVALUE) == 1)
			d = Utils.MAXPERCENTAGEVALUE;
		model.setPercentage(d);
		percentage.updateView(d);

		s = defaultIndividualFeedback.getValue();
		model.setDefaultIndividualFeedback(s);
		defaultIndividualFeedback.updateView(s);

		// update the parent - it is needed for the editable elements
		parent.updateView();
	}
	
	/**
	 * An action from any field commits the whole form, not just that field.
	 */
	public void actionPerformed (ActionEvent evt) {
		updateModel();
	}
	
	public void focusGained (FocusEvent fevt) {
		
	}
	/**
	 * Leaving a field saves it, so edits are kept without an explicit action.
	 */
	public void focusLost (FocusEvent fevt) {
		updateModel();
	}
	public void keyPressed (KeyEvent arg0) {
		// do nothing
	}
	public void keyTyped (KeyEvent arg0) {
	}
	public void keyReleased (KeyEvent arg0) {
		// update on keystroke
		// commitEdit can throw a parse exception for incomplete values - ignore this
		try {
			((JFormattedTextField)arg0.getSource()).commitEdit();
			// This line is only reached when the typed text parsed. The cast above assumes this
			// listener is only attached to formatted text fields. A ParseException for partial
			// input leaves the field's last committed value in place.
			this.validate ();
		} catch (ParseException e) {
			
		}
	}

}
