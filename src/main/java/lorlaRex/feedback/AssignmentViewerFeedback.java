package lorlaRex.feedback;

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

/** Panel to view details of a single Assignment/Assessment
  * It provides...
  * <br> Name (StringPropertyView)
  * <br> Description (StringTextView)
  * <br> Percentage (BigDecimalPropertyView)
  * Although the name and percentage are driven by the model
  * the view mechanism just reflects the data in the fields.
  * The model is updated when a view item loses focus or fires an action
  */
public class AssignmentViewerFeedback extends JPanel implements ActionListener,FocusListener,KeyListener
  {
  /**
   * The assignment currently shown, or null when the list is empty. Edits are written straight
   * into it.
   */
  private AssignmentType model;
  
  private StringPropertyView name;
  private StringTextView description;
  private BigDecimalPropertyView percentage;
  
  private String percentageLabelText="Contribution to module (%) ";
  private String nameLabelText="Name: ";
  private String descriptionLabelText="Description: ";   
  
  /**
   * Told to redisplay after every model update, so a renamed assignment shows in the list.
   */
  private AssignmentListViewerFeedback parent; // The parent which will provide data services. 
  
  
  
  public AssignmentViewerFeedback(AssignmentListViewerFeedback parent)
    {
    this.parent=parent;
    
    Utils.debug(this,Color.darkGray); 
    
    GridBagLayout layout = new GridBagLayout();
    setLayout(layout);
    java.awt.GridBagConstraints constraints=new java.awt.GridBagConstraints();
    
    name=new StringPropertyView(nameLabelText,"",this);   
    name.setToolTipText(Utils.makeToolTip("Edit the assessment name if required"));
    Utils.resetConstraints(constraints,0,0,GridBagConstraints.NORTHWEST);
    constraints.weightx = 1.0;      
    constraints.fill=GridBagConstraints.HORIZONTAL;
    add(name,constraints);
    
    description=new StringTextView(descriptionLabelText,"",this);  
    description.setToolTipText(Utils.makeToolTip("Edit the assessment description if required"));
    Utils.resetConstraints(constraints,1,0,GridBagConstraints.NORTHWEST);
    constraints.weightx = 1.0;  
    constraints.fill=GridBagConstraints.HORIZONTAL;
    add(description,constraints);      
    
    // Placeholder value until updateView supplies an assignment.
    percentage=new BigDecimalPropertyView(percentageLabelText,new BigDecimal("0.0"),this);  
    percentage.setToolTipText(Utils.makeToolTip("Edit the contribution of the assessment to \nthe module if required"));
    Utils.resetConstraints(constraints,2,0,GridBagConstraints.NORTHWEST);
    // No extra width goes to the percentage field.
    constraints.weightx = 0.0;   
    constraints.fill=GridBagConstraints.HORIZONTAL;
    add(percentage, constraints); 

    // Padding after the three fields takes up the spare vertical space.
    Utils.resetConstraints(constraints,3,0,GridBagConstraints.NORTHWEST);
    Utils.addVerticalPadding(this,constraints);   
    }
  
  /** Update this view to show the given assignment item. 
    */
  public void updateView(AssignmentType item)
    {
    model=item;
    if(item!=null)
      {
      name.updateView(model.getName());  
      description.updateView(model.getDescription());
      percentage.updateView(model.getPercentage());
      }
    else
      {
      // A null item blanks all three fields.
      name.updateView(null);
      description.updateView(null);
      percentage.updateView(null);      
      }
    validate();
    }
  
  /** Update the model from the view.
    */
  public void updateModel()
    {
    // No assignment shown, so there is nothing to write back.
    if(model==null) return ;
    String s=name.getValue();
    // An empty name is not stored: the model keeps its previous name, which is shown again.
    if(s.length()==0)
      {
      Utils.MessagePanel.displayError("Assignment name is empty string!<br>Reset to: "+model.getName());
      s=model.getName();
      }
    else
      {
      // A name that fails the spreadsheet-label check raises a warning and is stored with the
      // offending characters replaced.
      if(!spreadsheets.Utils.checkValidExcelLabel(s))
        {
        Utils.MessagePanel.displayWarning( "The assignment name will be used for sheet names and labeled region names in the generated spreadsheet <br>"+
			                                        "Characters such as ':', '$' etc have special meanings and have therefore been replaced by underscores <br>"+
			                                        "Please use only alphnumeric characters '_' and '.' in task names");
        s=spreadsheets.Utils.makeValidExcelLabel(s);
        }
      model.setName(s);
	  }
    name.updateView(s);  
    s=description.getValue();  
    model.setDescription(s);
    description.updateView(s);
    BigDecimal d=percentage.getValue();
    // Only an upper cap at Utils.MAXPERCENTAGEVALUE is applied here; smaller values pass
    // unchanged.
    d=d.min(Utils.MAXPERCENTAGEVALUE); // check for off the wall values
    model.setPercentage(d);
    percentage.updateView(d);
    
    // The list panel rebuilds its names from the model, keeping the current selection.
    parent.updateView(); // Redisplay the whole of the assignment list
    }

  /** Update the model if the button gets pressed, typically on a long edit.
    */
  @Override
  public void actionPerformed(ActionEvent evt)
    {
    // Same commit path as focusLost, so the same validation messages appear for either trigger.
    updateModel();
    }
    
  /** implement Focus listener */
  @Override
  public void focusGained(FocusEvent fevt)
    {}
    
  /** When focus changes update the model and display as necessary.
    */            
  @Override
  public void focusLost(FocusEvent fevt)
    {
    updateModel();
    }

  /** implement Key listener */
  @Override
  public void keyPressed(KeyEvent evt){}
  
  /** implement Key listener */  
  @Override
  public void keyTyped(KeyEvent evt){}

  /** implement Key listener. Commit the edit when a key is released so the contents are valid.
    */
  @Override
  public void keyReleased(KeyEvent evt)
    { 
    // Assumes the event source is a JFormattedTextField. commitEdit copies the typed text into the
    // field's value. A ParseException means the text does not parse yet, and the last valid value
    // stays.
    try
      {
      ((JFormattedTextField)evt.getSource()).commitEdit();
      validate();  
      }
    catch(ParseException e) {}
    }
  }
