package lorlaRex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import lorlaRex.assessment.AssignmentTypeListViewController;
import lorlaRex.configs.ConfigurationTypeViewController;
import lorlaRex.configs.OverviewTypeViewController;
import lorlaRex.feedback.StudentListViewerFeedback;
import lorlaRex.help.HelpPanel;
import lorlaRex.results.StudentListViewerResults;
import lorlaRex.utils.Utils;

import spreadsheets.XmlValidationListener;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.TaskType;

public class LorlaRex extends JFrame implements ChangeListener, WindowListener {
	// NB uses package uk.ac.aber.users.nns.marking generated from the
	// marking scheme schema 
	private Markingscheme markingScheme = null; 
	
	// will be put here if specified on the command line or found by user interaction
	// is path and filename of current marking scheme
	private String schemePathAndFilename = null; 
	
	private AssignmentTypeListViewController assignments;
	private OverviewTypeViewController overview;
	private ConfigurationTypeViewController configs;
	private HelpPanel help;
	private StudentListViewerResults results;
	private StudentListViewerFeedback feedback;
	
	// Have a minimum size to the info panel which shows config and errors

	private Dimension infoMinimumSize = new Dimension(0, 100);
	
	// The version of this application
	public static String version = "0.916c";
	
	private static String mainTitle = "Marking Scheme Generator - Version " + version;

	// The JAXB context path of the classes generated from the marking schema
	private String xmlSchemaName = "uk.ac.aber.users.nns.marking";
	
	// Tab labels
	private String overviewTabLabelText = "Module";
	private String assessmentTabLabelText = "Assessments";
	private String spreadsheetTabLabelText = "Spreadsheet";
	private String helpTabLabelText = "Help";
	private String resultsTabLabelText = "Results";
	private String feedbackTabLabelText = "Feedback";
	
	// What to use as default values for key marking scheme fields
	private String defaultModuleCode = "Enter module code";
	public String defaultMarkingSchemeName = "Enter marking scheme name";
	private String defaultModuleName = "Enter module name";

	// name of file containing XSD marking schema document
	private String MARKING_SCHEMA_NAME = "Marking.xsd";

	private LorlaRexTabable activeTab = null;
	
	private String BackupFileExtension = "";
	/**
	 *  Adjustment added to the size of the default UI fonts, read from the properties
	 */
	public static int fontSizeAdjustment;
	
	public static void main(String[] args)
	{
		Utils.loadProperties();
		
		fontSizeAdjustment = Utils.getProperty("_FONT_SIZE_ADJUSTMENT",-1);
		increaseUIFont(fontSizeAdjustment);
		LorlaRex w = new LorlaRex(args);
		// This replaces the DISPOSE_ON_CLOSE set at the end of the constructor, so closing goes
		// only through windowClosing and its confirm dialog.
		w.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		w.addWindowListener(w);
		w.setVisible(true);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-hh.mm.ss");
		// The stamp is taken once per run and only after the window is shown. Every backup in a
		// run overwrites the same file, and until this line runs the name ends in "-backup-"
		// alone.
		w.BackupFileExtension = sdf.format(cal.getTime());
	}

	public static void increaseUIFont(int sizeAdjustment)
	{
	    // This must run before any component is built, since only components made afterwards pick
	    // up the adjusted UIManager fonts.
	    Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements()) {
	      Object key = keys.nextElement();
	      Object value = UIManager.get(key);
	      if (value instanceof FontUIResource) {
	        // For example, a 12-point default font with an adjustment of 2 becomes 14-point. Style
	        // and family are kept.
	        FontUIResource nf =
	            new FontUIResource(((FontUIResource) value).getFamily(),
	                               ((FontUIResource) value).getStyle(),
	                               ((FontUIResource) value).getSize()+sizeAdjustment);
	        UIManager.put(key, nf);
	      }
	    }
	}

	
	/**
	 * @return the markingScheme
	 */
	public Markingscheme getMarkingScheme() {
		return markingScheme;
	}

	public void resetSpreadsheetFilenames()
	{
		// This is skipped while the tabs are still being built.
		if (configs != null)
		{
			configs.resetSpreadsheetFilenames();
			configs.updateLocalModel();
		}
	}
	
	public void setMarkingSchemePathAndFileName(String s)
	{
		schemePathAndFilename = s;
	}

	public void setMarkingSchemeFileOnly(String s)
	{
		schemePathAndFilename = getFilePathOnly()+File.separatorChar+s;
	}

	public void setMarkingSchemePathOnly(String s)
	{
		schemePathAndFilename = s+File.separatorChar+getFileNameOnly();
	}
	
	public String getFilePathOnly()
	{
		if (schemePathAndFilename == null) return null;
		// The returned path keeps its trailing separator: "dir/s.xml" gives "dir/". A bare
		// filename gives "".
		if (schemePathAndFilename.indexOf(File.separatorChar) != -1)
			return schemePathAndFilename.substring
			(0, schemePathAndFilename.lastIndexOf(File.separatorChar)+1);
		else return "";
	}
	
	public String getFileNameOnly()
	{
		if (schemePathAndFilename == null) return null;
		// A bare filename is returned as it is.
		if (schemePathAndFilename.indexOf(File.separatorChar) != -1)
			return schemePathAndFilename.substring(schemePathAndFilename.lastIndexOf(File.separatorChar)+1);
		else return schemePathAndFilename;
	}

	LorlaRex(String[] args)
	{
		super(mainTitle);
	
		// Start with an empty marking scheme filled with default values

		if (markingScheme == null)
		{
			// The field still holds its null initializer here, so a default scheme is always
			// built. configs is also still null, so the reset of spreadsheet names inside is
			// skipped.
			markingScheme = manufactureMarkingscheme();
		}

		// Debug mode is switched on only when exactly two arguments are given and the second is
		// DEBUG, in any case.
		if (args.length == 2)
		{
			if (args[1].equalsIgnoreCase("DEBUG"))
			Utils.debug = true;
		}


		// Make the message panel before anything else
		Utils.MessagePanel = new MessagePanel();

		// make and create tabs
		JTabbedPane tp = createTabs();
		JSplitPane panel = new JSplitPane(
			JSplitPane.VERTICAL_SPLIT,
			tp,
			Utils.MessagePanel);
		
		// With weight 0, extra height on resize goes to the message panel, and the tabs keep their
		// size.
		panel.setResizeWeight(0.0);
		
		Utils.MessagePanel.setMinimumSize(infoMinimumSize);
		
		GridBagLayout g = new GridBagLayout();
		getContentPane().setLayout(g);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(panel, c);

		pack();

		// possible marking scheme passed on command line ??
		if (args.length > 0)
		{
			schemePathAndFilename = args[0];
			Utils.MessagePanel.displayMessage("Marking scheme specified as: " + schemePathAndFilename);
			// MessagePanel and the configs tab already exist at this point, and the load uses
			// both.
			unmarshalMarkingScheme();
			updateView();
		} else // if not alert the user
		{
			Utils.MessagePanel.displayMessage(
				"Please use the Help tab for more information");
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Make the controllers from the markingScheme and lay them out as tabs
	 * @return JTabbedPane in which the tabs are laid out
	 */
	private JTabbedPane createTabs()
	{
		configs = new ConfigurationTypeViewController(this);
		configs.updateView(markingScheme.getConfigurations());

		overview = new OverviewTypeViewController(this);
		// this config may be incomplete
		overview.updateView(markingScheme.getOverview());

		assignments = new AssignmentTypeListViewController(this);
		// -1 means no assessment is selected yet.
		assignments.updateView(markingScheme.getAssessment(),-1);

		markingScheme.getCohort();
		
		help = new HelpPanel(this);
		results = new StudentListViewerResults(overview);
		results.updateView(markingScheme);

		feedback = new StudentListViewerFeedback(markingScheme);
		feedback.updateView(markingScheme);
		
		//Create tabbed panel
		JTabbedPane tabbedPane = new JTabbedPane();
		
		Utils.debug(tabbedPane, Color.MAGENTA);
		
		tabbedPane.setOpaque(true);
		
		tabbedPane.addTab(overviewTabLabelText, overview);
		// The Module tab is the one first shown. stateChanged calls updateModel on activeTab, so
		// it must not be null when the first tab switch happens.
		this.activeTab = overview;

		tabbedPane.addTab(assessmentTabLabelText, assignments);
		tabbedPane.addTab(spreadsheetTabLabelText, configs);
		tabbedPane.addTab(resultsTabLabelText, results);
		tabbedPane.addTab(feedbackTabLabelText, feedback);
		
		tabbedPane.addTab(helpTabLabelText, help);
		// Events on the tabs themselves
		tabbedPane.addChangeListener(this);
		return tabbedPane;
	}

	public Markingscheme manufactureMarkingscheme()
	{
		// Marking Scheme to get filled in as we browse and click

		ObjectFactory of = new ObjectFactory();
		markingScheme = of.createMarkingscheme();

		// set a default for what highlighting to use
		markingScheme.setOverview(of.createOverviewType());
		markingScheme.setConfigurations(of.createConfigurationType());
		markingScheme.getOverview().setHighlighting("ROWS");

		// need some default data so we don't just get missing field exceptions

		markingScheme.getOverview().setMarkingSchemeName(defaultMarkingSchemeName);
		markingScheme.getOverview().setModuleCode(defaultModuleCode);
		markingScheme.getOverview().setModuleName(defaultModuleName);
		// The double 1.0 converts exactly, giving version 1.
		markingScheme.getOverview().setVersion(new BigDecimal(1.0));

		// set up default spreadsheet names and values
		// as well as default marking scheme settings
		
		markingScheme.getConfigurations().setStudentListFirstStudentRow(OverviewTypeViewController.defaultStudentListFirstStudentRow);
		markingScheme.getConfigurations().setStudentListIdColumn(OverviewTypeViewController.defaultStudentListIdColumn);
		markingScheme.getConfigurations().setStudentListNameColumn(OverviewTypeViewController.defaultStudentListNameColumn);
		markingScheme.getConfigurations().setStudentListEmailColumn(OverviewTypeViewController.defaultStudentListEmailColumn);

		markingScheme.getConfigurations().setPassmark(ConfigurationTypeViewController.defaultPassmark);
		
		markingScheme.getConfigurations().setStudentListName(OverviewTypeViewController.defaultStudentListName);
		
		markingScheme.getConfigurations().setCoveringNote("");
		
		markingScheme.getConfigurations().setFeedbackDefaultWidth
			(ConfigurationTypeViewController.defaultFeedbackDefaultWidth);
		markingScheme.getConfigurations().setIndividualCommentsDefaultWidth
			(ConfigurationTypeViewController.defaultIndividualCommentsDefaultWidth);

		markingScheme.getConfigurations().setMarksColumnsDefaultWidth
		(ConfigurationTypeViewController.defaultMarksColumnsDefaultWidth);

		markingScheme.getConfigurations().setStudentIdDefaultWidth
			(ConfigurationTypeViewController.defaultStudentIdDefaultWidth);

		markingScheme.getConfigurations().setGradeDescriptionRowHeightInPoints
		(ConfigurationTypeViewController.defaultGradeDescriptionRowHeightInPoints);

		markingScheme.getConfigurations().setSheetMagnification
		(ConfigurationTypeViewController.defaultSheetMagnification);

		
		
		// A new scheme has no file. marshalBackupMarkingScheme returns early while the path is
		// null.
		setMarkingSchemePathAndFileName(null);
		// ensures that the file names in the marking scheme
		// are right for something which is not written to an XML file
		resetSpreadsheetFilenames();
		
		return markingScheme;
	}
	
	/**
	 * Loads the marking scheme from schemePathAndFilename, validating it against the schema
	 */

	public void unmarshalMarkingScheme()
	{
		if (this.schemePathAndFilename == null)
			return;
		Utils.MessagePanel.clearErrors();

		JAXBContext jc = null;
		Unmarshaller u = null;

		if (!this.schemePathAndFilename.endsWith(".xml"))
		{
			// The ".xml" suffix is kept in the field, so later saves and backups use the suffixed
			// name.
			this.schemePathAndFilename = this.schemePathAndFilename + ".xml";
		}

		try
		{
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (Exception e)
		{
			Utils.MessagePanel.displaySystemError("Can't open schema: " + xmlSchemaName + e);
		}

		try
		{
			// If the context could not be made, jc is still null and this throws. The catch then
			// ends the load.
			u = jc.createUnmarshaller();
		} catch (Exception e)
		{
			Utils.MessagePanel.displaySystemError(
				"Fatal Error: Can't create unmarshaller " + xmlSchemaName);
			return;
		}

		// Get XML validation done as errors occur, the handler class is in the spreadsheets package
		XmlValidationListener vListener = new XmlValidationListener();

		try
		{
			u.setEventHandler(vListener);
		} catch (JAXBException je)
		{
			Utils.MessagePanel.displaySystemError(
				"WARNING: can't register XML validation handler\n" + je);
		}

		SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		URL myURL;
		try
		{
			// makes up the file path to the MARKING_SCHEMA
			spreadsheets.Utils test = new spreadsheets.Utils();
			myURL = test.getMarkingSchemaFile(MARKING_SCHEMA_NAME);
			// A missing schema does not stop the load. It continues without schema validation.
			Schema schema = sf.newSchema(myURL);
			u.setSchema(schema);
		} catch (Exception e)
		{
			Utils.MessagePanel.displayError(
				"Can't find schema description: "
					+ MARKING_SCHEMA_NAME
					+ " no xml validation possible "
					+ "(this could lead to obscure error messages in the event of marking scheme errors)");
		}
		// Now load the marking scheme

		try (FileInputStream in = new FileInputStream(this.schemePathAndFilename))
		{
			// read without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// No DTD processing and no external entity resolution are done on the scheme file.
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// The previous scheme stays in place if this throws.
			markingScheme = (Markingscheme) u.unmarshal(
				xif.createXMLStreamReader(in));
		} catch (Exception e)
		{
			Utils.MessagePanel.displayError("Can't unmarshall " + this.schemePathAndFilename);
			return;
		}

		// 	Reports this if any errors occurred
		if (vListener.errorsOccured)
		{
			Utils.MessagePanel.displayWarning(
				"The marking scheme '"
					+ this.schemePathAndFilename
					+ " is incomplete"
					+ '\n'
					+ "<br>Please correct the marking scheme description !"
					+ "<br>Error details on the assessments page message area");
			return;
		}

		Utils.MessagePanel.displayMessage(
			"Marking scheme: '"
				+ markingScheme.getOverview().getMarkingSchemeName()
				+ "'"
				+ "<br>loaded from file: "
				+ schemePathAndFilename);

		configs.resetSpreadsheetFilenames();
		configs.updateLocalModel();

	}

	/**
	 * Writes the marking scheme to schemePathAndFilename, validating it against the schema
	 */

	public void marshalMarkingScheme()
	{
		Utils.MessagePanel.clearErrors();

		// check its all sane from the user's point of view
		if (!cleanOptions())
		{
			Utils.MessagePanel.displayWarning(
				"Marking scheme is incomplete: "
					+ schemePathAndFilename
					+ " and should be completed before use.");
		}

		// file and xml objects
		JAXBContext jc = null;
		Marshaller m = null;
		FileOutputStream f;

		// check the file can be written on; it is opened to append, so an existing file is only
		// emptied once the whole scheme has been marshalled
		try
		{
			// With a null path this throws too and lands in the same message. Clearing the path
			// stops automatic backups until a new path is set.
			f = new FileOutputStream(schemePathAndFilename, true);
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displayError(
				"Can't open output file: " + schemePathAndFilename + "\n please select another folder or name");
			schemePathAndFilename = null;
			return;
		}

		// Sort out the schema using in the JAXB marshal operation
		try
		{
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displayError("Can't open schema: " + xmlSchemaName + e);
		};
		try
		{
			m = jc.createMarshaller();
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displaySystemError("Can't create unmarshaller " + xmlSchemaName);
			// Failing to create a marshaller ends the whole application.
			System.exit(1);
		}

		// Get XML validation done as errors occur, the handler class is in the spreadsheets package
		XmlValidationListener vListener = new XmlValidationListener();

		try
		{
			m.setEventHandler(vListener);
		} catch (JAXBException je)
		{
			Utils.MessagePanel.displaySystemError(
				"WARNING: can't register XML validation handler\n" + je);
		}

		// Get the schema
		SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		URL myURL;
		try
		{
			spreadsheets.Utils test = new spreadsheets.Utils();
			myURL = test.getMarkingSchemaFile(MARKING_SCHEMA_NAME);
			Schema schema = sf.newSchema(myURL);
			m.setSchema(schema);
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displayError(
				"Can't find schema description: "
					+ MARKING_SCHEMA_NAME
					+ " no xml validation possible "
					+ "(the integrity of the marking scheme cannot be guaranteed)");
		}

		try
		{
			writeMarkingScheme(m, f);
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displayError(
				"Can't marshall " + schemePathAndFilename + e + "<br> File not saved");
			try { f.close(); } catch (java.lang.Exception c) {}
			return;
		}

		// Reports this if any errors occurred
		if (vListener.errorsOccured)
		{
			Utils.MessagePanel.displayError(
				"Saved marking scheme '"
					+ schemePathAndFilename
					+ "' is not fully valid"
					+ "<br>Please correct or complete before use. "
					+ "<br>Refer to Assessments tab message area for details.");
			try { f.close(); } catch (java.lang.Exception c) {}
			return;
		};

		// Close the file

		try
		{
			f.close();
		} catch (java.lang.Exception e)
		{
			Utils.MessagePanel.displaySystemError("Can't close output file: " + schemePathAndFilename);
			return;
		}

		Utils.MessagePanel.displayMessage("File written as: " + schemePathAndFilename);

	}
	
	public void marshalBackupMarkingScheme()
	{
		// Every failure in the backup is silent. It is skipped when the property is off, when
		// there is no file yet, or when the option check fails.
		if (!Utils.getProperty("_AUTO_WRITE_REGULAR_BACKUP",true)) return;
		if (schemePathAndFilename == null)
		{
			return;
		}

		// check its all sane from the programmer's point of view

		if (!cleanOptions()) return;

		// file and xml objects

		JAXBContext jc = null;
		Marshaller m = null;
		FileOutputStream f;

		// check the file can be written on; opened to append, it is only emptied once the whole
		// scheme has been marshalled
		
		try
		{
			// The name is the scheme path followed by "-backup-" and the start-up timestamp.
			f = new FileOutputStream(schemePathAndFilename+"-backup-"+BackupFileExtension, true);
		} catch (java.lang.Exception e)
		{
			return;
		}

		// Sort out the schema using in the JAXB marshal operation
		
		try
		{
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (java.lang.Exception e)
		{return;};
		try
		{
			m = jc.createMarshaller();
		} catch (java.lang.Exception e)
		{return;}

		// Get XML validation done as errors occur, the handler class is in the spreadsheets package
		
		XmlValidationListener vListener = new XmlValidationListener();

		try
		{
			// No schema is set on this marshaller, so only the event handler sees problems, and
			// its result is never checked.
			m.setEventHandler(vListener);
		} catch (JAXBException je)
		{return;}

		try
		{
			writeMarkingScheme(m, f);
		} catch (java.lang.Exception e)
		{
			try { f.close(); } catch (java.lang.Exception c) {}
			return;
		}

		// Close the file

		try
		{
			f.close();
		} catch (java.lang.Exception e)
		{ return;}	
	}

	/**
	 * Marshals the scheme into memory and only then replaces the contents of the file opened to
	 * append, so a failed marshal leaves the file as it was.
	 */
	private void writeMarkingScheme(Marshaller m, FileOutputStream f) throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// formatted output is prettier
		m.setProperty("jaxb.formatted.output", Boolean.TRUE);
		m.marshal(markingScheme, buf);
		f.getChannel().truncate(0);
		buf.writeTo(f);
	}

	/**
	 * Check the marking scheme structure for unwise minor errors 
	 * @return true if settings OK
	 */

	public boolean cleanOptions()
	{
		// This check also changes the scheme. Grade lists are cleared on tasks with a maximum
		// mark, and results with neither grade nor mark are removed. Zero percentages only warn; a
		// missing task list or missing grades make the result false.
		boolean result = true;

		StringBuffer errors = new StringBuffer();
		StringBuffer warnings = new StringBuffer();

		for (AssignmentType a : markingScheme.getAssessment())
		{
			// this is a thing which will lose marks for people in a later stage

			if (a.getPercentage().compareTo(BigDecimal.ZERO) == 0)
				warnings.append(
					"Assessment: '" + a.getName() + "' contributes zero percent to the module!<br>");

			// Assignments must have tasks
			
			if (a.getTasks().getTaskItem().isEmpty())
			{
				errors.append("Assessment: '" + a.getName() + "' does not have any tasks.<br>");
				result = false;
			}
			
			for (TaskType t : a.getTasks().getTaskItem())
			{
				if (t.getPercentage().compareTo(BigDecimal.ZERO) == 0)
					warnings.append(
						"Assessment: '"
							+ a.getName()
							+ "', Task: '"
							+ t.getName()
							+ "' contributes zero percent to the module!<br>");

				if (t.getMarks().getMaximumMark() != null)
				{
					// if there's a maximum just get rid of any listed grades
					t.getMarks().getGradeItem().clear();
					
					// maximum can't be zero !
					
					if (t.getMarks().getMaximumMark().compareTo(BigDecimal.ZERO) == 0)
						warnings.append(
							"Assessment: '"
								+ a.getName()
								+ "', Task: '"
								+ t.getName()
								+ "' Maximum mark for is zero!<br>");

				} else if (t.getMarks().getGradeItem().isEmpty())
				{
					errors.append(
						"Assessment: '"
							+ a.getName()
							+ ", '"
							+ t.getName()
							+ "' does not have grades (or maximum mark). <br>");
					result = false;

				}

				// Remove results which have neither a grade nor a mark

				Vector < ResultType > resultsToRemove = new Vector < ResultType > ();
				for (ResultType rt : t.getResults())
				{
					if (rt.getMarks().getGrade() == null && rt.getMarks().getMark() == null)
					{
						resultsToRemove.add(rt);
					}
				}

				// This removes everything which is flagged for removal above

				t.getResults().removeAll(resultsToRemove);

			}
		}
		
		boolean s;
		s = warnings.length() > 0;
		s|= errors.length()> 0;
		// Earlier messages are cleared only when there is something new to report.
		if (s)  Utils.MessagePanel.clearErrors();

		if (warnings.length() > 0)
			Utils.MessagePanel.displayWarning(warnings.toString());
		if (errors.length() > 0)

			Utils.MessagePanel.displayError(errors.toString());

		return result;
	}

	public String getSummary()
	{
		StringBuffer moduleResult = new StringBuffer();
		StringBuffer assignmentsResult = new StringBuffer();
		// At most two decimals are shown, so 33.3333 prints as "33.33" and 30.0 as "30".
		DecimalFormat df = new DecimalFormat("###.##");

		if (markingScheme.getAssessment() == null)
			return "No Assessments";

		double totalModuleContribs = 0.0;
		double totalAssignments = 0.0;

		moduleResult.append("Assessment contributions to module: ");
		for (AssignmentType a : markingScheme.getAssessment())
		{
			totalModuleContribs += a.getPercentage().doubleValue();
			moduleResult.append(a.getPercentage().doubleValue() + " + ");
			assignmentsResult.append("'" + a.getName() + "': ");

			if (a.getTasks().getTaskItem().isEmpty())
				assignmentsResult.append("Assesment has no tasks.\n");

			double totalTasks = 0;
			for (TaskType t : a.getTasks().getTaskItem())
			{
				totalTasks += t.getPercentage().doubleValue();
				assignmentsResult.append(t.getPercentage().doubleValue() + " + ");
			}

			// chop off last plus sign, when task percentages were listed

			if (!a.getTasks().getTaskItem().isEmpty())
				assignmentsResult.delete(
					((assignmentsResult.length()) - 3),
					((assignmentsResult.length()) - 1));

			assignmentsResult.append(" = " + df.format(totalTasks) + "%");

			// This weights the task total by the assessment's share. For example, tasks summing to
			// 50 in a 40% assessment add 20 to the total.
			totalAssignments += (totalTasks * a.getPercentage().doubleValue()) / 100.0;

			assignmentsResult.append("<br>");
		}

		// This removes only the final '+' of the last " + ".
		moduleResult.delete(
			((moduleResult.length()) - 2),
			((moduleResult.length()) - 1));

		moduleResult.append(" = " + df.format(totalModuleContribs) + "%");

		return "<b>"
			+ moduleResult.toString()
			+ "</b>"
			+ " (total allocatable marks ignoring task/assignment choices: "
			+ df.format(totalAssignments)
			+ "%)"
			+ "<br>"
			+ assignmentsResult.toString();
	}

	public void updateView()
	{
		// do this bit through the current visible tab
		
		if (configs.isVisible())
			configs.updateView(markingScheme.getConfigurations());

		if (overview.isVisible())
			overview.updateView(markingScheme.getOverview());

		if (assignments.isVisible())
		{
			// With no list selection, the first assessment is shown.
			if (assignments.getCurrentListSelection() == -1)
				assignments.updateView(markingScheme.getAssessment(), 0);
			else
				assignments.updateView(
					markingScheme.getAssessment(),
					assignments.getCurrentListSelection());
		}
		if (results.isVisible()) results.updateView(markingScheme);
		if (feedback.isVisible()) feedback.updateView(markingScheme);
		
		validate();
	}
	
	public void updateAllViews()
	{
		results.updateView(markingScheme);
		feedback.updateView(markingScheme);
		// Unlike updateView, the current selection is passed unchanged here, including -1.
		assignments.updateView(markingScheme.getAssessment(),assignments.getCurrentListSelection());
		overview.updateView(markingScheme.getOverview());
		configs.updateView(markingScheme.getConfigurations());
	}
	
	
	@Override
	public void stateChanged(ChangeEvent evt)
	{
		//display new tab contents
		this.activeTab.updateModel();
		
		// The new tab is found by visibility. If more than one reported visible, the later check
		// would win.
		if (configs.isVisible()) this.activeTab = configs;
		if (assignments.isVisible()) this.activeTab = assignments;
		if (overview.isVisible()) this.activeTab = overview;
		if (results.isVisible()) this.activeTab = results;
		if (feedback.isVisible()) this.activeTab = feedback;
		if (help.isVisible()) this.activeTab = help;
		
		Utils.MessagePanel.clearErrors();
		Utils.MessagePanel.displayMessage(this.getSummary());
		updateView();
		// A backup is written on every tab change, after the previous tab's edits have been pushed
		// into the scheme.
		marshalBackupMarkingScheme();
	}

	public void studentSelected(int index)
	{
		results.changeSelectedStudent(index);
		feedback.changeSelectedStudent(index);
	}

	@Override
	public void windowActivated(WindowEvent arg0) {}

	@Override
	public void windowClosed(WindowEvent arg0) {}

	@Override
	public void windowClosing(WindowEvent arg0)
	{
		// Properties are saved and a backup is written before asking, so both happen even if the
		// user cancels. A cancel leaves the window open.
		Utils.saveProperties();
		marshalBackupMarkingScheme();
		if (Utils.confirmDialog("Quit","Exit the marking scheme generator?",this))
		{
			System.exit(0);
		}
	}
	
	@Override
	public void windowDeactivated(WindowEvent arg0) {}

	@Override
	public void windowDeiconified(WindowEvent arg0) {}

	@Override
	public void windowIconified(WindowEvent arg0) {}

	@Override
	public void windowOpened(WindowEvent arg0) {}
} // class LorlaRex
