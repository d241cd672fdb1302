/*
 * Edits the module overview of the parent's marking scheme, the settings for reading a student
 * list file, and the cohort's students, all laid out as one grid panel. Field views report to this
 * panel, and each lost focus or button press runs updateModel. updateModel copies every field into
 * the overview model, the parent's configuration block and the selected student, then calls
 * updateView. updateView redraws the fields and enables or hides controls, depending on whether
 * hasStudentData finds any student data. File loading and saving are handed to the parent, while
 * the list callbacks add, delete and reorder the cohort's students in place. updateView must
 * receive an overview before any updateModel call, because updateModel writes into that model.
 */
package lorlaRex.configs;

import static lorlaRex.utils.Utils.confirmDialog;
import static lorlaRex.utils.Utils.debug;
import static lorlaRex.utils.Utils.getProperty;
import static lorlaRex.utils.Utils.hInsets;
import static lorlaRex.utils.Utils.htmlBody;
import static lorlaRex.utils.Utils.html_bold;
import static lorlaRex.utils.Utils.resetConstraints;
import static lorlaRex.utils.Utils.saveProperties;
import static lorlaRex.utils.Utils.simplisticaIconDir16;
import static lorlaRex.utils.Utils.simplisticaIconDir48;
import static lorlaRex.utils.Utils.wysiwygIconDir48;
import static lorlaRex.utils.Utils.zeroInsets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJSeparator;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.BigIntegerPropertyView;
import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.ScrollSelectorList;
import lorlaRex.StringPropertyView;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import spreadsheets.StudentInputSheet;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.CohortType;
import uk.ac.aber.users.nns.marking.ConfigurationType;
import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.OverviewType;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * MVC View controller for an OverviewType view. 
 * Displays module Overview fields, StudentType and ConfigurationType details.
 * 
 * @see OverviewType
 * @see ConfigurationType
 * @see StudentType
 */

	public class OverviewTypeViewController extends JPanel implements ActionListener, FocusListener, ListSelectionListener, KeyListener, ListListener, LorlaRexTabable
	{
	// OverviewType  model
    private OverviewType model;
    
    // The views for the fields of the overview view
	private StringPropertyView markingSchemeName, moduleCode, moduleName, studentListName,
							   studentName, studentID, studentEmail, year;
	/**
	 * Holds a BigDecimal, so the version can carry a fraction. It is written into the overview
	 * model, not the configuration block.
	 */
	private BigDecimalPropertyView version;
	/**
	 * Both load buttons feed actionPerformed, which calls updateModel before dispatching on the
	 * event source.
	 */
	private JButton loadStudentsButton,loadMarkingSchemeButton;
	private JButton saveButton, saveTemplateButton, createMarkingSchemeButton, quitButton;
	/**
	 * Rows show one student each, in the same order as the cohort's student list, so a selected
	 * index maps straight to a StudentType.
	 */
	private ScrollSelectorList studentList;
	
	/**
	 * The input-settings panel and the editable student detail panel. updateView hides or shows
	 * the detail panel.
	 */
	private JPanel studentInputConfigsPanel, studentDetails;
	/**
	 * One chooser is shared by the student loader, the scheme loader and the save step. Each use
	 * sets its own selection mode and title first, and the chooser keeps the last folder it
	 * visited.
	 */
	private JFileChooser filechooser;
	/**
	 * An empty filler inside the input-settings panel.
	 */
	private JPanel padding;
	
	/**
	 * Column numbers and first data row used to read the student list. They are stored in the
	 * configuration block and read back by loadStudents.
	 */
	private BigIntegerPropertyView studentListIdColumn, studentListNameColumn,
									studentListEmailColumn, studentListFirstStudentRow;
	
	private String moduleCodeLabelText = "Module: ";
	private String moduleNameLabelText = "Title: ";
	private String yearLabelText = "Year: ";
	private String IDLabelText = "ID: ";
	private String nameLabelText = "Name: ";
	private String emailLabelText = "Email: ";
	
	/**
	 * The placeholder cohort year. It is shown when there is no cohort, given to new cohorts, and
	 * checked by saveMarkingScheme to warn that the year was never edited.
	 */
	public static String yearDefaultValue = "20??-20??";
	private String markingSchemeNameLabelText = "Marking scheme (file) name: ";
	private String versionLabelText = "Version: ";
	private String saveButtonText = "Save marking scheme (inc. students)";
	private String saveAsTemplateButtonText = "Save as template for new cohort";
	private String saveTemplateButtonText = "Save marking template";
	private String loadMarkingSchemeButtonText = "Load existing marking scheme";
	private String createMarkingSchemeButtonText = "Create new blank marking scheme";
	/**
	 * An HTML label, so the text can break over two lines.
	 */
	private String studentListNameLabelText = Utils.htmlBody( "File containing student list:&nbsp<br>(report STR06010)" );
	private String loadStudentsButtonText = "Load student list";
	private String studentListLabelText = "Students";
	private String quitButtonText = "Quit";
	/**
	 * Labels for the four input-setting fields in the student list file panel.
	 */
	private String  studentListIdColumnLabelText="Student ID column number: ",
									studentListNameColumnLabelText="Student name column number: ",
									studentListEmailColumnLabelText="Student email column number: ",
									studentListFirstStudentRowLabelText="Row containing first student in student list file: ";

	
	/**
	 * These defaults apply to any setting left null in the configuration. With all defaults, IDs
	 * come from column 1, names from column 2 and emails from column 5, starting at row 5.
	 */
	public static String defaultStudentListName = "STR06010.csv";
	public static BigInteger defaultStudentListIdColumn = new BigInteger("1");
	public static BigInteger defaultStudentListNameColumn = new BigInteger("2");
	public static BigInteger defaultStudentListEmailColumn = new BigInteger("5");
	public static BigInteger defaultStudentListFirstStudentRow = new BigInteger("5");
	private String inputFileSectionTitle = "Student details";
	private String overviewSectionTitle = "Module Overview";
	
	// A parent is needed to access load and save methods
	private LorlaRex parent;
	
	// This will always be set to the student selected in the student list GUI
	private StudentType currentStudentInfo = null;
	
// Setup the viewController
    public OverviewTypeViewController(LorlaRex parent)
    {
    	// Builds a three-column grid with twelve rows. Column 0 holds the editable fields, column
    	// 1 the buttons and student list, and column 2 the student detail panel and the quit
    	// button.
    	debug( this, null );
    	this.parent = parent;
    	Utils utils = new Utils();
    	GridBagLayout g = new GridBagLayout();
    	setLayout(g);
    	// One constraints object is reused for every cell. GridBagLayout keeps its own copy when a
    	// component is added, so later changes do not alter cells already placed.
    	GridBagConstraints constraints = new GridBagConstraints();
    	
    	// Heading for the first section, painted opaque grey so its background shows.
    	JLabel label = new JLabel( overviewSectionTitle );
    	debug( label, Color.CYAN );
    	label.setBackground( Color.LIGHT_GRAY );
    	label.setOpaque(true);
    	label.setHorizontalAlignment( SwingConstants.CENTER );
    	resetConstraints(constraints, 0, 0, GridBagConstraints.WEST);
    	constraints.fill = GridBagConstraints.HORIZONTAL;
    	constraints.insets = hInsets();
    	// The heading spans all three columns.
    	constraints.gridwidth = 3;
    	add( label, constraints);
    	
        moduleCode = new StringPropertyView(moduleCodeLabelText, "", this);
        moduleCode.setToolTipText( utils.makeToolTip( "Enter the module code" ) );
        resetConstraints(constraints, 1, 0, GridBagConstraints.WEST);        
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(moduleCode, constraints);
        
        // Loading goes through the file chooser, then the parent unmarshals the chosen file.
        loadMarkingSchemeButton = new JButton(loadMarkingSchemeButtonText);
        loadMarkingSchemeButton.setToolTipText(utils.makeToolTip(
        												"Load an existing marking scheme or marking \n"
        												+ "scheme template using a file system browser."));
		utils.addButtonIcon(loadMarkingSchemeButton, wysiwygIconDir48+"form.png");
        loadMarkingSchemeButton.addActionListener(this);
        resetConstraints(constraints, 1, 1, GridBagConstraints.WEST);
        constraints.weightx = 1;
        constraints.gridwidth = 2;
        add(loadMarkingSchemeButton, constraints);
       
        
        // The module title sits in row 2, under the module code.
        moduleName = new StringPropertyView(moduleNameLabelText, "", this);
        moduleName.setToolTipText(utils.makeToolTip( "Enter the formal descriptive module title." ) );
        resetConstraints(constraints, 2, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(moduleName, constraints);
         
        // This name becomes the saved file name. Saving refuses to run while it is empty.
        markingSchemeName = new StringPropertyView(markingSchemeNameLabelText, "", this);
        markingSchemeName.setToolTipText(utils.makeToolTip( "Enter a concise name that will be used as the\n"
        		+ "file name for the marking scheme template." ) );
        resetConstraints(constraints, 3, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(markingSchemeName, constraints);
        
        // Asks for confirmation, then replaces the whole scheme through the parent.
        createMarkingSchemeButton = new JButton(createMarkingSchemeButtonText);
        createMarkingSchemeButton.setToolTipText(utils.makeToolTip( "Create a new blank marking scheme." ) );
        utils.addButtonIcon( createMarkingSchemeButton, simplisticaIconDir16+"new_page.png" );
        createMarkingSchemeButton.addActionListener(this);
        resetConstraints(constraints, 3, 1, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        constraints.gridwidth = 2;
        add(createMarkingSchemeButton, constraints);
        
        // Starts at 0.0 until updateView copies in the model's version.
        version = new BigDecimalPropertyView(versionLabelText, new BigDecimal("0.0"), this);
        version.setToolTipText(utils.makeToolTip( "Use this to provide versioning of a marking scheme.\n "
        													+ "Leave the default on 1.0 if not required."));
        resetConstraints(constraints, 4, 0, GridBagConstraints.WEST);
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(version, constraints);
        
        // updateView changes this button's label to the template-for-new-cohort text once student
        // data exists, matching the branch saveTemplateScheme takes.
        saveTemplateButton = new JButton(saveTemplateButtonText);
        saveTemplateButton.setToolTipText(utils.makeToolTip( "Save the marking template (no student information included).\n"
        														+ "A template for a new cohort can be created from an \n"
        														+ "existing marking scheme (with students and or marks)."
        														+ "The file name will not include the cohort year." ) );
        utils.addButtonIcon( saveTemplateButton,simplisticaIconDir16+"folder_add.png" );
        saveTemplateButton.addActionListener(this);
        resetConstraints(constraints, 4, 1, GridBagConstraints.WEST);
        constraints.weightx = 1;
        constraints.gridwidth = 2;
        add(saveTemplateButton, constraints);
        
        // Heading for the student section, styled the same as the first heading.
        label = new JLabel( inputFileSectionTitle );
        debug( label, Color.CYAN );
        label.setBackground( Color.LIGHT_GRAY );
        label.setOpaque(true);
        label.setHorizontalAlignment( SwingConstants.CENTER );
        resetConstraints(constraints, 5, 0, GridBagConstraints.WEST);
        constraints.insets = hInsets();
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add( label, constraints);
        
        // Holds only the stored file name. loadStudents tries it against the working directory
        // before falling back to the chooser.
        studentListName = new StringPropertyView(studentListNameLabelText, "", this);
        studentListName.setToolTipText(utils.makeToolTip( 
        		  									"Specify the file containing a list of students \n"
        		  								+ "from an Excel file or '.csv' file. \n"
        		  								+ "Specify the column numbers and row containing the \n"
        		  								+ "first student below.\n"
        		  								+ "Once loaded there must be three items shown for\n"
        		  								+ "each student in the 'students' list on the right:\n"
        		  								+ "ID FullName (Email)" ));
        resetConstraints(constraints, 6, 0, GridBagConstraints.WEST);
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // From here on the student section uses the standard insets, not the heading insets.
        constraints.insets = Utils.getInsets();
        add(studentListName, constraints);

        // Reads students using the four input-setting numbers below. Unless the stored name opens
        // from the working directory, a chooser asks for a file or a folder.
        loadStudentsButton = new JButton(loadStudentsButtonText);
        loadStudentsButton.setToolTipText(utils.makeToolTip( 
					        											"Load a list of students from an Excel file or '.csv'\n"
					        										+ "file specified. Existing marks for a student are\n"
					        										+ "preserved. i.e. Student lists can be updated.\n"
					        										+ "If the specified file is not in the working directory a\n"
					        										+ "file system browser will appear to navigate to the file.\n"
					        										+ "The default row and column specification will \n"
					        										+ "work for Astra module report STR06010" ));		
        utils.addButtonIcon(loadStudentsButton, simplisticaIconDir48+"user.png");
        loadStudentsButton.addActionListener(this);
        resetConstraints(constraints, 6, 1, GridBagConstraints.WEST);
        add(loadStudentsButton, constraints);        
        
        // The name, ID and email fields for the selected student sit to the right of the load
        // button.
        studentDetails = createStudentDetailsPanel();
        resetConstraints(constraints, 6, 2, GridBagConstraints.SOUTH);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        add(studentDetails, constraints);
        // Student details are only shown when editing is allowed by the properties
     	if( !getProperty( "ModuleTab.StudentList.AllowEdits", true ) )  studentDetails.setVisible(false);
    	
        // The year field is only enabled while student data exists. updateModel stores its value
        // only when a cohort exists.
        year = new StringPropertyView(yearLabelText, yearDefaultValue, this);
        year.setToolTipText( utils.makeToolTip( "Specify the cohort year for the list of students \n"
        										+ "This year will be included in the marking scheme \n"
        										+ "file name.  A recommended format is '20??-20??" ) );
        resetConstraints(constraints, 7, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(year, constraints);
        
    	// Starts empty. updateView replaces its contents with one formatted string per student.
    	DefaultListModel listmodel = new DefaultListModel();
    	// Whether the list has search comes from a property that defaults to off. Its size comes
    	// from properties that default to 150 by 80.
    	studentList = new ScrollSelectorList( htmlBody( html_bold( studentListLabelText ) ), listmodel, this, getProperty( "ModuleTab.StudentList.Search", false ) );
    	studentList.setPreferredSize(new Dimension(getProperty( "ModuleTab.StudentList.Width", Integer.valueOf(150) ).intValue(), getProperty( "ModuleTab.StudentList.Height", Integer.valueOf(80) ).intValue() ));
    	// Registers this panel for the list's add, delete, moveUp, moveDown and copy callbacks.
    	studentList.addListListener(this);
    	// The list's own buttons are hidden under the same property that hides the detail panel.
    	studentList.hideButtons( !getProperty( "ModuleTab.StudentList.AllowEdits", true ) );
    	resetConstraints(constraints, 7, 1, GridBagConstraints.WEST);
        constraints.weightx = 1;
        constraints.weighty = 1;
        // The list spans two rows and two columns and takes all spare space, so the window grows
        // the list first.
        constraints.gridheight = 2;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        // No insets, so the list reaches the cell edges.
        constraints.insets = zeroInsets();
        add(studentList, constraints);
        
        // The four input-setting fields go in column 0, below the year.
        studentInputConfigsPanel = createStudentInputConfigsPanel();
        studentInputConfigsPanel.setToolTipText(utils.makeToolTip( 
	        											"Specify the input file column numbers and row \n"
				    								+ "containing the first student below.\n"
				    								+ "Once loaded there must be three items shown \n"
				    								+ "for each student in the 'students' list:\n"
				    								+ "ID FullName Email"));

        resetConstraints(constraints, 8, 0, GridBagConstraints.NORTHWEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(studentInputConfigsPanel, constraints);

        // A separator across all three columns divides the editing area from the save and quit
        // row.
        MyJSeparator sep1 = new MyJSeparator();
		resetConstraints(constraints, 9, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 3;
		add( sep1, constraints);
		
        // Saves the full scheme, with the cohort year in the file name.
        saveButton = new JButton(saveButtonText);
        saveButton.setToolTipText(utils.makeToolTip( 
        									"Save a marking template including student details\n"
        								+ 	"feedback and marks. \n"
        								+	"If no students have been loaded use the \n"
        								+ 	"'Save marking template' button."));
        saveButton.addActionListener(this);
        saveButton.setOpaque(true);
        // Disabled until updateView finds student data. Before then only the template save is
        // offered.
        saveButton.setEnabled(false);
        utils.addButtonIcon(saveButton, wysiwygIconDir48+"save.png");
        resetConstraints(constraints, 10, 0, GridBagConstraints.WEST);
        add(saveButton, constraints);
        
        // Quit does not call updateModel's saves. It writes the properties and then asks before
        // exiting.
        quitButton = new JButton(quitButtonText);
        quitButton.addActionListener(this);
        quitButton.setOpaque(true);
        quitButton.setEnabled(true);
        utils.setButtonIcon(quitButton, Utils.wysiwygIconDir48+"quit.png");
        quitButton.setBorderPainted(false);
       
        
        resetConstraints(constraints, 10, 2, GridBagConstraints.SOUTHEAST);
        add(quitButton, constraints);
        
        // Create and initialise a FileChooser
        filechooser = new JFileChooser();
        // The chooser opens in the working directory, resolved to a canonical path. If resolving
        // fails, the chooser keeps its own default folder.
        try
		{
			File f = new File(new File(".").getCanonicalPath());
			filechooser.setCurrentDirectory(f);
		}
    	catch (IOException e) 
    	{/*Shouldn't happen*/}
       
      
        
    }
    
    /**
     * Builds the three editable fields for the selected student. UpdateStudentInfoArea fills them,
     * and updateModel reads them back into currentStudentInfo.
     */
    private JPanel createStudentDetailsPanel()
    {
    	JPanel studentDetailsPanel = new JPanel();
    	studentDetailsPanel.setBorder(null);
     	GridBagLayout g = new GridBagLayout();
     	studentDetailsPanel.setLayout(g);
     	
     	GridBagConstraints constraints = new GridBagConstraints();
      
        // Grid row 1. The ID, created next, is placed in row 0, so the panel reads ID, name,
        // email.
        studentName = new StringPropertyView(nameLabelText, "", this);
        studentName.setToolTipText( Utils.makeToolTip( "Edit the student name" ) );
        resetConstraints(constraints, 1, 0, GridBagConstraints.NORTHWEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        studentDetailsPanel.add(studentName, constraints);

        // Placed in row 0, above the name. Changing a non-empty ID triggers a confirmation in
        // updateModel.
        studentID = new StringPropertyView(IDLabelText, "", this);
        studentID.setToolTipText( Utils.makeToolTip( "Edit the Student ID" ) );
        resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        studentDetailsPanel.add(studentID, constraints);

        // Row 2, below the name.
        studentEmail = new StringPropertyView(emailLabelText, "", this);
        studentEmail.setToolTipText( Utils.makeToolTip( "Edit the student Email" ) );
        resetConstraints(constraints, 2, 0, GridBagConstraints.NORTHWEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        studentDetailsPanel.add(studentEmail, constraints);
    	
    	return studentDetailsPanel;
    }
    
    /**
     * Builds the panel of four BigInteger fields, stacked in column 0 and seeded with the static
     * defaults. A filler on the right takes up spare width.
     */
    private JPanel createStudentInputConfigsPanel()
    {
    	JPanel studentInputConfigsPanel = new JPanel();
    	studentInputConfigsPanel.setBorder( Utils.myBorder() );
     	GridBagLayout g = new GridBagLayout();
     	studentInputConfigsPanel.setLayout( g );
     	
     	GridBagConstraints constraints = new GridBagConstraints();
      
        // Row of the first student in the file, listed first, ahead of the column numbers.
        studentListFirstStudentRow = new BigIntegerPropertyView(studentListFirstStudentRowLabelText, defaultStudentListFirstStudentRow, this);
        resetConstraints(constraints, 0, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        studentInputConfigsPanel.add(studentListFirstStudentRow, constraints);
        
        studentListIdColumn = new BigIntegerPropertyView(studentListIdColumnLabelText, defaultStudentListIdColumn, this);
        resetConstraints(constraints, 1, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        studentInputConfigsPanel.add(studentListIdColumn, constraints);
        
        studentListNameColumn = new BigIntegerPropertyView(studentListNameColumnLabelText, defaultStudentListNameColumn, this);
        resetConstraints(constraints, 2, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        studentInputConfigsPanel.add(studentListNameColumn, constraints);
        
       // Email column. The default is 5.
       studentListEmailColumn = new BigIntegerPropertyView(studentListEmailColumnLabelText, defaultStudentListEmailColumn, this);
        resetConstraints(constraints, 3, 0, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        studentInputConfigsPanel.add(studentListEmailColumn, constraints);
       
        // Spans all four rows with weightx 1, so the fields stay at their preferred width on the
        // left.
        padding = new JPanel();
        debug( padding, Color.YELLOW );
        resetConstraints(constraints, 0, 1, GridBagConstraints.WEST);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = 4;
        constraints.weightx = 1;
        studentInputConfigsPanel.add(padding, constraints); 
    	
    	return studentInputConfigsPanel;
    }


    /**
     * Shows the given overview and records it as the model that updateModel later writes into. The
     * student list name and the input-setting numbers are read from the parent's configuration
     * block when it exists. Whether the student controls are shown depends on hasStudentData.
     */
    public void updateView(OverviewType overview)
    {
    	// Update the view /controls when the model has changed
    	model = overview;
		moduleCode.updateView(model.getModuleCode());
		moduleName.updateView(model.getModuleName() );
		markingSchemeName.updateView(model.getMarkingSchemeName());
		version.updateView(model.getVersion());
		
		// Without a configuration block, the file name field keeps whatever it showed before.
		if( parent.getMarkingScheme().getConfigurations() != null)
				studentListName.updateView(parent.getMarkingScheme().getConfigurations().getStudentListName());
		
		// This can be true with no cohort at all, for example when task results remain. In that
		// case the list is shown empty.
		if(hasStudentData())
		{
			// Each row reads: ID, two spaces, name, then the email in parentheses. Rows follow the
			// cohort list's order, which UpdateStudentInfoArea relies on.
			Vector<String> listmodel = new Vector<>();
			if( parent.getMarkingScheme().getCohort() != null)				   
				for (StudentType student : parent.getMarkingScheme().getCohort().getStudents() )
				{
					listmodel.addElement( "" + student.getId() + "  " + student.getName() + " (" + student.getEmail() + ")" );
				}
	
				listmodel.trimToSize();
				studentList.updateView( listmodel, -1);
				studentList.setVisible(true);
				// Student details are only shown when editing is allowed by the properties
				if( getProperty( "ModuleTab.StudentList.AllowEdits", true ) )
	        		studentDetails.setVisible(true);
				
				// Update the year after the student name list; without a cohort the placeholder shows
				year.updateView( cohortYear() );
				// Enabling save only here means a full save is offered only when there is student
				// data to save.
				year.setEnabled(true);
				saveButton.setEnabled(true);
				saveTemplateButton.setText(saveAsTemplateButtonText);
				// Refreshes the detail fields from the list's current selection. If nothing is
				// selected, they keep their previous contents.
				UpdateStudentInfoArea();
		}
		else
		{
			// With no student data, the year, the list, the details and the full save are all
			// disabled or hidden, and the template button gets its plain label back.
			year.setEnabled(false);
			studentList.setVisible(false);
			studentDetails.setVisible(false);
			saveButton.setEnabled(false);
			saveTemplateButton.setText(saveTemplateButtonText);
		}
		
		// A null column or row setting leaves that field at its default or earlier value, matching
		// the fallback loadStudents uses.
		ConfigurationType cft = parent.getMarkingScheme().getConfigurations();
		
    	// Null configuration values, or no configuration block, leave those fields showing their
    	// current or default contents.
    	if( cft != null )
    	{
    	if( cft.getStudentListIdColumn() != null )
			studentListIdColumn.updateView(cft.getStudentListIdColumn());

		if( cft.getStudentListNameColumn() != null )
			studentListNameColumn.updateView(cft.getStudentListNameColumn());
		
		if( cft.getStudentListEmailColumn() != null )
			studentListEmailColumn.updateView(cft.getStudentListEmailColumn());
		
		if( cft.getStudentListFirstStudentRow() != null )
			studentListFirstStudentRow.updateView(cft.getStudentListFirstStudentRow());
    	}
		
		// Visibility changes above need a new layout pass, first for the inner panel and then for
		// the whole view.
		studentInputConfigsPanel.validate();
		
    	validate();
    }
    
    
// Used to update the info displayed about the student selected in the studentList
    private void UpdateStudentInfoArea()
    {
    	// Uses the list index directly as an index into the cohort's students. Without a
    	// selection, currentStudentInfo keeps the student it held before.
    	int studentIndex = studentList.getSelectedIndex();
    	if(studentIndex >= 0)
    	{
    		currentStudentInfo = parent.getMarkingScheme().getCohort().getStudents().get(studentIndex);
    		studentName.updateView( currentStudentInfo.getName() );
    		studentID.updateView( currentStudentInfo.getId() );
    		studentEmail.updateView( currentStudentInfo.getEmail() );
    	}
    }
    
    // Multiple updates from different triggers
    private boolean updatingModel = false;
    /**
     * Copies every field into the model and writes each value straight back to its view. It then
     * calls updateView, so enabled and visible states follow the new data.
     */
    public void updateModel()
    { 
    	// Nested calls return at once. These include focus losses raised while the ID confirmation
    	// dialog is open, and calls caused by updateView's own refresh.
    	if(updatingModel) return; 
    	updatingModel = true;
    	String s; BigDecimal b; BigInteger bi;
    	
    	// Each field is read, stored, then written back, so the view shows exactly what the model
    	// now holds.
    	s = moduleCode.getValue();
    	model.setModuleCode(s);
    	moduleCode.updateView(s);
    	
    	s = moduleName.getValue();
    	model.setModuleName(s);
    	moduleName.updateView(s);
    	
    	s = markingSchemeName.getValue();
    	model.setMarkingSchemeName(s);
    	markingSchemeName.updateView(s);
    	
    	// The list file name lives in the configuration block, not the overview.
    	s = studentListName.getValue();
    	parent.getMarkingScheme().getConfigurations().setStudentListName(s);
    	studentListName.updateView(s);
    	
       	// A typed year is kept only when a cohort exists. Without one, the field is reset to the
       	// placeholder and the text is dropped.
       	if( parent.getMarkingScheme().getCohort() != null)
       		{
       			s = year.getValue();
       			if( !parent.getMarkingScheme().getCohort().getYear().equals(s) )
       			{
       				// Set the year in the module marking scheme and also
       				// reset the default names of the spreadsheets 
       				parent.getMarkingScheme().getCohort().setYear(s);
       				// Runs only when the year actually changed, so an unchanged year does not
       				// rename anything.
       				parent.resetSpreadsheetFilenames();
       			}
       			year.updateView(s);
       		}
       	else
       		{
       			year.updateView(  yearDefaultValue ); 
       		}

    	b = version.getValue();
    	model.setVersion(b);
		version.updateView(b);
       		
    	// These four numbers go into the configuration block, so the next student load reads with
    	// them.
    	bi = studentListIdColumn.getValue();
    	parent.getMarkingScheme().getConfigurations().setStudentListIdColumn(bi);
    	studentListIdColumn.updateView(bi);
    	
    	bi = studentListNameColumn.getValue();
    	parent.getMarkingScheme().getConfigurations().setStudentListNameColumn(bi);
    	studentListNameColumn.updateView(bi);
    	
    	bi = studentListEmailColumn.getValue();
    	parent.getMarkingScheme().getConfigurations().setStudentListEmailColumn(bi);
    	studentListEmailColumn.updateView(bi);
    	
    	bi = studentListFirstStudentRow.getValue();
    	parent.getMarkingScheme().getConfigurations().setStudentListFirstStudentRow(bi);
    	studentListFirstStudentRow.updateView(bi);
    	
    	if(currentStudentInfo != null)
    	{   
    		// A button clicked to leave a field acts while the dialog below is open and can refresh
    		// the fields and the current student, so both are read before it.
    		StudentType student = currentStudentInfo;
    		// The ID rule works like this. If the old ID is empty, for example "" to "12345", the
    		// new one is stored silently. If it differs from a non-empty old ID, for example "111"
    		// to "222", the user must confirm, and refusing keeps "111". The name and email are
    		// stored either way.
    		String id = studentID.getValue(), name = studentName.getValue(), email = studentEmail.getValue();
    		// If we are (INADVERTANTLY) overwriting an existing ID get permission
    		if(!"".equals(student.getId()) && !id.equals(student.getId()) )
				{
					if(confirmDialog(
							"Confirm ID change", 
							"Are you sure you want to change the student ID for:\n"
							+ "'"+name+"'"
							+ "\nfrom "+student.getId()
							+ " to " +id
								   , this))
						student.setId(id);
				}
				else
					student.setId(id);
    		
    		student.setName( name );
	    	student.setEmail( email );
    	}	
    	// Now Update the view as a change to a field may require updates to enabling/disabling components 
    	updateView( model );
    	// Cleared only after updateView, so refreshes triggered by updateView are also ignored.
    	updatingModel = false;
    }
    
    // Called by event listeners when events occur
    public void actionPerformed(ActionEvent evt)
	{
	    // A good habit to ensure all info is consistent 
	    updateModel();
	    // Errors shown by an earlier action are cleared before the new one runs.
	    Utils.MessagePanel.clearErrors();
	    // Each branch returns right after its own work, so only one action runs per event.
	    if (evt.getSource() == saveButton)
	    {
	        // A full save: not a template, and the folder is asked for only if the parent has no
	        // file name yet.
	        saveMarkingScheme(false, false);
	        updateView(model);
	        return;
	    }
	    else if (evt.getSource() == loadMarkingSchemeButton)
	    {
	        // The parent reloads the scheme, then this view is redrawn from the model field.
	        loadMarkingScheme();
	        updateView(model);
	        return;
	    }
	    else if (evt.getSource() == saveTemplateButton)
	    {
	    	// May strip the student data from the scheme in memory before saving. See
	    	// saveTemplateScheme.
	    	saveTemplateScheme();
	        return;
	    }
	    else if (evt.getSource() == createMarkingSchemeButton)
	    {
	    	newMarkingScheme();
	        return;
	    }
	    else if (evt.getSource() == loadStudentsButton)
	    {
	        // Students go straight into the cohort list, then the parent refreshes its views so
	        // they see the new students.
	        loadStudents();
	        parent.updateView();
	        return;
	    }
	    else if (evt.getSource() == quitButton)
	    {
	    	// Properties are saved before the confirmation, so they are written even if the user
	    	// cancels.
	    	saveProperties();
	        if(confirmDialog("Quit", "Exit the marking scheme generator?", this))
	        {
			    System.out.println("MSG: Goodbye");
	            System.exit(0);
	        }
	        return;
	    }
	}
    
    // Used to enable input from a spreadsheet/CSV file
    private void loadStudents()
    {
		// The four reading settings are chosen one by one: the stored value where there is one,
		// otherwise the default. For example, if only the ID column is stored, as 3, then IDs are
		// read from column 3, names from column 2, emails from column 5, starting at row 5.
		BigInteger slic, slnc, slec, slfsr;
		
		
		ConfigurationType ct1 = parent.getMarkingScheme().getConfigurations();
		// Existing student input file parameters are used if available
		// rather than the defaults.
		slic = ct1.getStudentListIdColumn() == null ? 
				defaultStudentListIdColumn : 
					parent.getMarkingScheme().getConfigurations().getStudentListIdColumn();
		slnc = ct1.getStudentListNameColumn() == null ? 
				defaultStudentListNameColumn : 
					parent.getMarkingScheme().getConfigurations().getStudentListNameColumn();
		slec = ct1.getStudentListEmailColumn() == null ? 
				defaultStudentListEmailColumn : 
					parent.getMarkingScheme().getConfigurations().getStudentListEmailColumn();
		slfsr = ct1.getStudentListFirstStudentRow() == null ? 
				defaultStudentListFirstStudentRow :
					parent.getMarkingScheme().getConfigurations().getStudentListFirstStudentRow();
		
		// The reader is built once with the four settings and used for either CSV or workbook
		// input.
		StudentInputSheet sis = new StudentInputSheet( slic, slnc, slec, slfsr );
		
		// Starts as the stored bare name and becomes a full path if the chooser is used.
		String filename = 
				parent.getMarkingScheme().getConfigurations().getStudentListName();
		String newfilename = null;
		try
		{
			// The stream is opened, and closed at once, only to test whether the stored name can be
			// found from the working directory. If it can, that name is used as it stands and no
			// chooser is shown.
			new FileInputStream(filename).close();
		}
		catch(IOException e1)
		{
			// Accepts both kinds of selection. A folder is combined with the stored name, and a
			// file replaces it.
			filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			filechooser.setDialogTitle("Select FOLDER or FILE containing student details spreadsheet");
			
			// Cancelling the chooser ends the load with nothing changed.
			int returnVal = filechooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
				{
			 	 	File f = filechooser.getSelectedFile();
			      	// For a folder, the stored name is added to its path. For example, folder
			      	// "/data" with stored name "STR06010.csv" gives "/data/STR06010.csv".
			      	if(f.isDirectory())
			      		filename = f.getAbsolutePath() + File.separatorChar + filename;
			      	if(f.isFile())
			      	{
			      		// For a file, the full path is used to read it, while only the bare name
			      		// is kept for the configuration.
			      		filename = f.getAbsolutePath();
			      		newfilename =  f.getName();
			      	}
				   	
				}
			else return;

		}
		
		// Report feedback via the status bar
		spreadsheets.Utils.ProgressListener = true;
		// A ".csv" name skips the workbook check. Any other name must open as a workbook, or the
		// load stops with an error.
		if( filename.endsWith(".csv") || sis.openStudentWorkbook( filename ))
		{
			// Only a file picked in the chooser replaces the stored name, and updateView shows it
			// at once.
			if(newfilename != null)
			{
				parent.getMarkingScheme().getConfigurations().setStudentListName(newfilename);
				updateView(model);
			}

			// Students need a cohort to live in. A new cohort gets the placeholder year until the
			// user edits it.
			if(parent.getMarkingScheme().getCohort() == null)
			{
				ObjectFactory of = new ObjectFactory();
				CohortType ct = of.createCohortType();
				parent.getMarkingScheme().setCohort(ct);
				ct.setYear(yearDefaultValue);
			}
			
			// Holds the count for the summary message.
			int number = 0;
			
			// CSV input passes the cohort's student list itself to the reader. A return of -1
			// means no usable records were found.
			if (filename.endsWith(".csv"))
			{
				number = sis.openStudentCSVfile(filename, parent.getMarkingScheme().getCohort().getStudents(), this);
				if (number == -1)
					spreadsheets.Utils.appendProgressMessage("No valid student records in file!");
			}
			else
				number = sis.createStudentList( parent.getMarkingScheme().getCohort().getStudents() );

			// Progress messages are gathered while reading, then shown once. The flag is turned
			// off and the buffer emptied, so later work starts clean.
			spreadsheets.Utils.appendProgressMessage("Loaded " + number + " students from: " + filename );
			Utils.MessagePanel.displayMessage( spreadsheets.Utils.getProgressMessage() );
			spreadsheets.Utils.ProgressListener = false;
			spreadsheets.Utils.clearProgressMessage();
			// Spreadsheet file names are reset after the load.
			parent.resetSpreadsheetFilenames();
		}
		else
		{
			// Nothing is added and no cohort is created on this path.
			Utils.MessagePanel.displayMessage( "Can't open file " + filename + " as a Workbook (invalid format)" ); 
			return;
		}
		
    }
    
    /**
     * Loads the scheme through the parent, with the path, spreadsheet names, unmarshal and refresh
     * done in that order. If unmarshalling leaves no scheme, a fresh one is made so the views
     * still have data.
     */
    private void loadMarkingScheme()
    {
		String path = null;
	           // Only files can be chosen, since a scheme is a single file.
	           filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY  );
	           filechooser.setDialogTitle("Select marking scheme FILE");
		
	           int returnVal = filechooser.showOpenDialog(this);
	           if(returnVal == JFileChooser.APPROVE_OPTION)
	           {
	       	 	 	File f = filechooser.getSelectedFile();
	       	 	 	
	       		   	if (f.isFile())
	       			   path = f.getAbsolutePath();
	       		   	
	       			// The path must be set before unmarshalMarkingScheme, which reads from it.
	       			parent.setMarkingSchemePathAndFileName( path );
	       			parent.resetSpreadsheetFilenames();
	       			parent.unmarshalMarkingScheme();
	       			if(parent.getMarkingScheme() == null)
	       			{
	       				// Makes sure the views below always have a scheme to show.
	       				parent.manufactureMarkingscheme();
	       			}
	       			// Redraws through the parent, which covers this view and the others.
	       			parent.updateView();
	           }

	           else return;
    }
    
	/**
	 * Saves to a path built from the marking scheme name, plus the cohort year unless template is
	 * set. The destination folder is asked for when the parent has no file name yet, or whenever
	 * forceDirectoryChooser is set.
	 */
	public void saveMarkingScheme(boolean template, boolean forceDirectoryChooser)
    {
    	String filename = parent.getMarkingScheme().getOverview().getMarkingSchemeName();
    	// An empty name stops the save, because the name is the file name.
    	if ("".equals(filename))
    	{
    		Utils.MessagePanel.displayError( "The marking scheme must be given a name before it can be saved !");
    		return;
    	}
    	else if( parent.getMarkingScheme().getCohort() != null && 
    			parent.getMarkingScheme().getCohort().getYear().equals(yearDefaultValue) &&
    			!Utils.confirmDialog(
    				"Default year warning", 
    				"You are about to save the spreadsheet using the default year name: " + yearDefaultValue 
							+ "\nPlease 'Cancel' and edit the year if you do not want this name.", this
					)
    		) 	return;  
    	
    	// If the filename only of the marking scheme is not set then ask where it should be saved
    	if(parent.getFileNameOnly() == null || forceDirectoryChooser)
    	{
    		// Only folders can be chosen here. The file name always comes from the model.
    		filechooser.setDialogTitle("Select destination FOLDER");
    		filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		
    	   int returnVal = filechooser.showOpenDialog(this);
    	   if(returnVal == JFileChooser.APPROVE_OPTION)
    		{
    	 	 	File f = filechooser.getSelectedFile();
    	   	 	if(f.isDirectory())
    	   	 	{
    	   	 		// Sets the parent's path to the chosen folder. The full file name is rebuilt
    	   	 		// below from the parent's path.
    	   	 		parent.setMarkingSchemePathAndFileName( f.getAbsolutePath() + File.separatorChar + filename );
    	   			parent.resetSpreadsheetFilenames();
    	   	 	}
    		}
    		else 
    			return;
    	}
    	
    	// Now save the marking scheme in the selected path 
    	filename = parent.getMarkingScheme().getOverview().getMarkingSchemeName();
    	
    	// We will use the filename embedded in the model plus the cohort year so remove any 
    	// duplicate file type
    	if(filename.endsWith(".xml"))
    		filename = filename.substring(0, filename.lastIndexOf('.'));
    	// filename={template name}_{cohort year}.xml
    	// only include cohort year if a template is NOT being saved; the placeholder without a cohort
    	if(template)
    		filename = filename + ".xml";
    	else
    		filename = filename + "_" + cohortYear() + ".xml";
  	    	
		// The final path is the parent's folder plus the name built above, so spreadsheet names
		// are reset again to follow it.
		parent.setMarkingSchemePathAndFileName(parent.getFilePathOnly() + filename );
		parent.resetSpreadsheetFilenames();
		// Writes the scheme, then refreshes every view through the parent.
		parent.marshalMarkingScheme();
		parent.updateView();
    }

    /**
     * Passes a backup save straight to the parent. No name or year checks are made.
     */
    public void saveBackupMarkingScheme()
    {
    	parent.marshalBackupMarkingScheme();
    }
    
    /**
     * Saves a template. If the scheme holds student data, the user first agrees to strip it with
     * createTemplate. That changes the scheme in memory, and the folder is asked for again so the
     * template can go elsewhere.
     */
    private void saveTemplateScheme()
    {
      	//Custom button text
    	Object[] options = {"OK, create template",
    						"Cancel"};
	    if(hasStudentData())
	    {
	    	// The first option maps to YES_OPTION. The second option, which is the default, or
	    	// closing the dialog, gives another value and cancels.
	    	int choice = JOptionPane.showOptionDialog(this,
					    			"Do you wish to remove any student information"
					    			+ "\nand use this marking scheme as a template for a new cohort?"
									+ "\n\nThe existing saved marking scheme will not be affected",
									"Create template",
									JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.WARNING_MESSAGE,
									null,
									options,
									options[1]);
		if(choice != JOptionPane.YES_OPTION)
	    	return;
		
	    	// Stripping comes before saving, so the written template has no students, results or
	    	// student IDs in feedback.
	    	createTemplate();
			saveMarkingScheme( true, true );
	    }
	    else
		{
	    	// With no student data the scheme is already a template, so it is saved as one without
	    	// forcing the folder chooser.
	    	saveMarkingScheme( true, false ); 
		}
    }
    
/**
 * Asks for confirmation, then replaces the scheme in memory with a fresh one from the parent.
 * Every view is then redrawn.
 */
private void newMarkingScheme()
{
	Object[] options = {"OK, create new scheme",
			"Cancel"};

	int choice = JOptionPane.showOptionDialog(this,
			"Do you wish to abandon all unsaved data and create a new marking scheme?"
			+ "\n\nThe existing saved marking scheme will not be affected",
			"Create new marking scheme",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE,
			null,
			options,
			options[1]);
	// Only the first button ("OK, create new scheme") maps to YES_OPTION. Any other choice leaves
	// the current scheme untouched.
	if(choice != JOptionPane.YES_OPTION)
		return;

	// Unsaved edits to the old scheme are lost from here on.
	parent.manufactureMarkingscheme();
    parent.updateAllViews();
    // The message holds an HTML line break, so the message panel shows it on two lines.
    Utils.MessagePanel.displayMessage("New marking scheme created. <br> Now in module information and create assessment details.");
}
   
    /**
     * Removes the cohort, every task result, each assessment's individual feedback and every
     * student ID attached to task and grade feedback. Tasks, grades and feedback texts are kept.
     * This clears all that hasStudentData checks, so that method returns false afterwards.
     */
    public void createTemplate()
    {                   
	    // Remove cohort info
	    if (parent.getMarkingScheme().getCohort()!=null)
    		parent.getMarkingScheme().setCohort(null);

    	// Clear all submission spreadsheet cells containing the results

	    for( AssignmentType assignment : parent.getMarkingScheme().getAssessment() )
	    {
	    	// Results held on the assignment itself are cleared as well as those on each task.
	    	assignment.getResults().clear();
    		for( TaskType task : assignment.getTasks().getTaskItem() )
	    	{
				// Task results, then the student IDs on grade feedback and on task feedback, so
				// feedback texts stay but no longer point to students.
				task.getResults().clear();

	    		// Remove student feedback from grade descriptions
		    	for( GradeType grade : task.getMarks().getGradeItem() )
		    		for( FeedbackType feedback : grade.getOptionalFeedback() )
		    			feedback.getStudentId().clear();

		    	// Remove student feedback from the task (assignment) feedback
	    		for( FeedbackType feedback : task.getTaskFeedback() )
		    			feedback.getStudentId().clear();
	    	}   
	    }
    }
    
    // The cohort's year, or the placeholder year while there is no cohort
    private String cohortYear()
    {
    	// Used by updateView and by the saved file name, so both show the same year.
    	CohortType cohort = parent.getMarkingScheme().getCohort();
    	return cohort != null ? cohort.getYear() : yearDefaultValue;
    }

    // Return true if there is any student information, results or feedback in the Marking Scheme
    public boolean hasStudentData()
    {
    	// Checks in this order and stops at the first hit: cohort students, task results, student
    	// IDs on task feedback, then student IDs on grade feedback. Results held on the assignment
    	// itself are not checked.
    	if( parent.getMarkingScheme().getCohort() != null && !parent.getMarkingScheme().getCohort().getStudents().isEmpty())
    		return true;
    	
    	// Assessments with no tasks add nothing, so a scheme with only empty assessments counts as
    	// having no student data.
    	for( AssignmentType assignment : parent.getMarkingScheme().getAssessment() )
    		for( TaskType task : assignment.getTasks().getTaskItem() )
	    	{
    			if( !task.getResults().isEmpty())
    				return true;
    			for( FeedbackType feedback : task.getTaskFeedback() )
    				if( !feedback.getStudentId().isEmpty() )
    					return true;
    			for( GradeType grade : task.getMarks().getGradeItem() )
    				for( FeedbackType feedback : grade.getOptionalFeedback() )
                        if (!feedback.getStudentId().isEmpty())
                            return true;
	    	}
    	// Reached only when no cohort student, task result or feedback student ID was found.
    	return false;
    }
    /**
     * Appends a placeholder student at the end of the cohort, whatever the selected position, and
     * makes it current. A cohort must already exist.
     */
    public void add(int selectedPosition)
    {
    	List<StudentType> studentListModel = parent.getMarkingScheme().getCohort().getStudents();
    	ObjectFactory of = new ObjectFactory();
    	currentStudentInfo = of.createStudentType();
    	currentStudentInfo.setId("000000000");
    	currentStudentInfo.setName("Enter name");
    	currentStudentInfo.setEmail("Enter email");
    	studentListModel.add( currentStudentInfo );
		// The list is rebuilt first, so the new last row exists when it is selected.
		updateView( model );
		studentList.setSelectedIndex( studentListModel.size() - 1 );	
    }
    
    /**
     * Removes the student at the given position after the user confirms, then selects the row
     * above it. A cohort must already exist.
     */
    public void delete(int selectedPosition)
    {
    	List<StudentType> studentListModel = parent.getMarkingScheme().getCohort().getStudents();
        if(confirmDialog(
        		"Remove student", 
        				"About to remove student from module:\n\n'"+studentListModel.get(selectedPosition).getName()+"'"
        			+"\n(Existing marks will be recovered if student ID is re-entered "
					+"\n but no new marks can be added)"
        			+"\n\nAre you sure?"
        			, this))
        {
        	studentListModel.remove(selectedPosition);
    		studentList.setSelectedIndex( selectedPosition - 1);
    		updateView( model );
        }
    }
    
    /**
     * Swaps the student with the one below and moves the selection with it. For example, position
     * 2 of 5 swaps with 3, and 3 is selected. The last row is left alone.
     */
    public void moveDown(int selectedPosition)
    {
    	List<StudentType> studentListModel = parent.getMarkingScheme().getCohort().getStudents();
        if (selectedPosition < studentListModel.size() - 1)
    	{
    		StudentType student = studentListModel.get( selectedPosition );
    		studentListModel.set( selectedPosition, studentListModel.get( selectedPosition + 1 ) );
    		studentListModel.set( selectedPosition + 1, student );
    		updateView( model );
    		studentList.setSelectedIndex( selectedPosition + 1);
    	}
    }
    
    /**
     * Swaps the student with the one above and moves the selection with it. For example, position
     * 2 swaps with 1. Row 0 is left alone.
     */
    public void moveUp(int selectedPosition) 
    {
    	List<StudentType> studentListModel = parent.getMarkingScheme().getCohort().getStudents();
        if (selectedPosition > 0)
    	{
    		StudentType student = studentListModel.get( selectedPosition );
    		studentListModel.set( selectedPosition, studentListModel.get( selectedPosition - 1 ) );
    		studentListModel.set( selectedPosition - 1, student );
    		updateView( model );
    		studentList.setSelectedIndex( selectedPosition - 1);
    	}
    }
    
    /**
     * Part of the list callback set, called from the list's copy action.
     */
    public void copy(int selectedPosition)
    {
    	
    }
    // Respond to events occuring in the sub-panels: text fields, list, marks  etc.
    public void focusGained(FocusEvent fevt)
    {}
    
    /**
     * Any field losing focus stores the whole panel, not just that field, through updateModel.
     */
    public void focusLost(FocusEvent fevt)
    {
    	updateModel();
    }
    
    /**
     * Skips events fired while the selection is still changing, and events with nothing selected.
     * The parent is told the index first, then the detail fields are filled.
     */
    public void valueChanged(ListSelectionEvent evt)
    {
    	if(!evt.getValueIsAdjusting() && studentList.getSelectedIndex() >=0 )
    	{
    		parent.studentSelected(studentList.getSelectedIndex());
    		UpdateStudentInfoArea();
    	}
    }
    // KeyListener methods - used to check designated events for field update etc. are received

    public void keyPressed(KeyEvent event){}
    public void keyTyped(KeyEvent event){}
    /**
     * Commits the typed text of the formatted field as its value on each key release, so the
     * field's getValue sees it. Text that does not parse raises ParseException, which is ignored,
     * and the last valid value stays.
     */
    public void keyReleased(KeyEvent event)
    {
    	JFormattedTextField field;
		try {
				field = (JFormattedTextField)event.getSource();
				field.commitEdit();
				validate();
			}
		    catch (ParseException e){};
    }  
}
