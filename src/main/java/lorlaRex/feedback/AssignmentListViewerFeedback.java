package lorlaRex.feedback;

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
import lorlaRex.ScrollableStringTextView;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;

/**
  * Presents a list of all the assignments for a module with a view of the currently selected one.
  * It is used by the feedback tab to examine and edit feedback
  */
public class AssignmentListViewerFeedback extends JPanel implements ListSelectionListener,ListListener
  {
  /**
   * The caller's list, held as given; updateView fills in missing covering notes on its items in
   * place.
   */
  private List<AssignmentType> model;
  private ScrollSelectorList assignmentSelector;
  private AssignmentViewerFeedback assignment;  // the panel for displaying names and %'s of the given assignment
  /**
   * Index into model of the assignment being shown. updateView resets it to 0 when it falls beyond
   * a shorter list.
   */
  public int currentSelection=0;
  private String assessmentLabelText="Assessments";
  public boolean enabled=true;

  private FeedbackViewer feedbackViewer;
  private ScrollableStringTextView coveringNote;

  /** Create the pane, passing in the model data
    */
  public AssignmentListViewerFeedback( FeedbackViewer feedbackViewer,ScrollableStringTextView coveringNote )
    {
    this.feedbackViewer=feedbackViewer;
    this.coveringNote=coveringNote;
    
    Utils.debug(this,Color.ORANGE); 
    
    GridBagLayout layout = new GridBagLayout();
    setLayout(layout);
    java.awt.GridBagConstraints constraints=new java.awt.GridBagConstraints();

    DefaultListModel listmodel=new DefaultListModel();

    // Starts empty; names are only filled in by the updateView methods.
    assignmentSelector=new ScrollSelectorList(Utils.htmlBody(Utils.html_bold(assessmentLabelText)),listmodel,this,Utils.getProperty("FeedbackTab.AssignmentList.Search",false));
    assignmentSelector.setPreferredSize(new Dimension(Utils.getProperty("FeedbackTab.AssignmentList.Width",150),Utils.getProperty("FeedbackTab.AssignmentList.Height",80)));  
    assignmentSelector.addListListener(this);
    // The add, delete and move buttons are hidden, and the ListListener callbacks below are empty,
    // so the list cannot be edited from this panel.
    assignmentSelector.hideButtons(true);

    Utils.resetConstraints(constraints,0,0,GridBagConstraints.NORTH);
     constraints.fill=GridBagConstraints.BOTH;
    constraints.insets=Utils.zeroInsets();
    add(assignmentSelector,constraints);

    assignment=new AssignmentViewerFeedback(this);
    
    Utils.resetConstraints(constraints,0,1,GridBagConstraints.NORTH);
    constraints.weightx=1.0;
    constraints.weighty=1.0;
    constraints.fill=GridBagConstraints.BOTH;
    constraints.insets=Utils.zeroInsets();
    add(assignment,constraints);
    }

  /** Update the view with changed model data
    */
  public void updateView( List<AssignmentType> item, String oldCoveringNote )
    {
    model=item;
    // Clamp before use. A list of 3 with selection 5 falls back to 0, as does -1 for no selection.
    // An empty list also gives 0, which is why get() is guarded further down.
    if(currentSelection>=model.size() || currentSelection<0) currentSelection=0;
    Vector<String> listmodel=new Vector<String>();
    for(AssignmentType task : model )
      {
      listmodel.addElement(task.getName());
      // Assignments without their own covering note take oldCoveringNote, written into the model
      // items themselves.
      if(task.getCoveringNote()==null) task.setCoveringNote(oldCoveringNote);
      }
    listmodel.trimToSize(); // shrink it
    
    assignmentSelector.updateView(listmodel,currentSelection);
    
    // Only the empty case clears the feedback viewer. With items present, the feedback viewer and
    // covering note are refreshed by valueChanged.
    if(!model.isEmpty())
      assignment.updateView(item.get(currentSelection));
    else
      {
      assignment.updateView(null);
      feedbackViewer.updateView( (AssignmentType)null );
      } 
    assignmentSelector.validate();
    validate();    
    }

  /** Update the model with any editing changes which the assignments may have made
    */   
  public void updateModel()
    {
    assignment.updateModel();
    }
  
  /** Update the view, called from the subsidiary assignment panel when the
    * contents of the assignment get changed by editing 
    * The assignment contents do not themselves get displayed in this panel
    */
  public void updateView()
    {
    // Re-read the selection so that rebuilding the names after an edit keeps the same row
    // selected.
    currentSelection=assignmentSelector.getSelectedIndex();
    Vector<String> listmodel=new Vector<String>();
    // Needs model to have been set by updateView(List, String) first.
    for(AssignmentType task : model )
      {
      listmodel.addElement(task.getName());      
      }
    listmodel.trimToSize(); // shrink it
    
    assignmentSelector.updateView(listmodel,currentSelection);
    
    validate();
    }
  
  /** Change which assignment is in the edit window.
    */
  @Override
  public void valueChanged( ListSelectionEvent evt)
    {
    // Ignore the intermediate events sent while the selection is still changing.
    if ( !evt.getValueIsAdjusting()) // wait till the list has been adjusted
      { 
      // A negative index means no row is selected, so there is nothing to show.
      if(assignmentSelector.getSelectedIndex()>=0)
        {
        currentSelection=assignmentSelector.getSelectedIndex();
        AssignmentType item=model.get(assignmentSelector.getSelectedIndex());
        if(assignment!=null)
          {
          assignment.updateView(item);
          feedbackViewer.updateView(item);
          // Without a note on the item, the covering-note view keeps whatever it showed before.
          if(item.getCoveringNote()!=null) coveringNote.updateView(item.getCoveringNote());
          }
        }     
      } 
    }
  
  /** Implement ListListener Delete single item */
  @Override
  public void delete(int selectedPosition) {}
  /** Implement ListListener add single item */
  @Override
  public void add(int selectedPosition) {}
  /** Implement ListListener move up single item */
  @Override
  public void moveUp(int selectedPosition) {}
  /** Implement ListListener move down single item */
  @Override
  public void moveDown(int selectedPosition) {}
  /** Implement ListListener copy single item */
  @Override
  public void copy(int selectedPosition) {}
  

  }
