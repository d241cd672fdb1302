/*
 * Shows and e-mails assignment feedback for a marking scheme in a Swing panel. The panel wraps a
 * read-only editor pane that holds one student's feedback or the whole cohort's, as plain text or
 * HTML. The selected assignment, student and marking scheme sit in fields that every render method
 * reads, and the scheme must be supplied before any student is shown. The cohort and mailing
 * methods set the student field to each cohort member in turn and restore it afterwards. Each task
 * adds its percentage times mark over maximum to the overall mark, using a numeric mark, a grade
 * item's mark, or both.
 */
package lorlaRex.feedback;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lorlaRex.LorlaRex;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.IndividualFeedbackType;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * All state is the four model fields plus two mode flags. The render and mail methods read these
 * fields instead of taking parameters, so they must be set first through the updateView overloads
 * and the setters.
 */
public class FeedbackViewer extends JPanel {

	/**
	 * Appended directly to each student's stored e-mail value to form the recipient address. The
	 * constructor replaces it with the _EMAIL_ADDRESS_DOMAIN lookup.
	 */
	private String emailAddressDomain = "@university.example";
	private AssignmentType model_assignment;
	private StudentType model_student;
	private Markingscheme markingScheme;
	private JEditorPane text;
	/**
	 * When true and a student is selected, updateView renders the whole cohort. Changing the flag
	 * redraws nothing until updateView runs.
	 */
	private boolean allFeedbackShown = false;
	/**
	 * Picks the editor content type in updateView. It also decides whether the mail methods add an
	 * HTML part after the plain text part.
	 */
	private boolean useHtml = false;

	/**
	 * Appended after each grade's feedback text and after every optional or task feedback item
	 * chosen for a student. Defaults to one space.
	 */
	public String FEEDBACK_ITEM_SEPARATOR = " ";

	/**
	 * The label and message fields below are filled only by the constructor, each from a property
	 * key with an English default text.
	 */
	private String FeedbackTabText_NoMarks;
	private String FeedbackTab_StudentNoMarks;
	private String FeedbackTab_HasNoMarks;
	private String FeedbackTab_FollowingMarkFor;
	private String FeedbackTab_AboveWork;
	private String FeedbackTab_AssignmentNonSubmission;
	private String FeedbackTab_ContactTutor;
	private String FeedbackTab_MarkedAgainstTasks;
	private String FeedbackTab_YourOverallMark;
	private String FeedbackTab_MarkBasis;
	private String FeedbackTab_YourMarks;
	private String FeedbackTab_HasNoTaskMarks;
	private String FeedbackTab_NoMarksForTask;
	private String FeedbackTab_GradeNotFound;
	private String FeedbackTab_TaskMarkProblem;
	private String FeedbackTab_ZeroMaximumMark;
	private String FeedbackTab_GradeAchieved;
	private String FeedbackTab_GradeBasedFeedback;
	private String FeedbackTab_OverallComments;
	private String FeedbackTab_ToolMessage;
	private String FeedbackTab_Institution;
	private String FeedbackTab_Task;
	private String FeedbackTab_TaskDescription;
	private String FeedbackTab_Proportion;
	private String FeedbackTab_OverallMark;
	private String FeedbackTab_Description;
	private String FeedbackTab_ThisAssessment;
	private String FeedbackTab_Mark;

	public FeedbackViewer() {
		// One grid cell with BOTH fill and weights of 1.0 makes the scroll pane take all the space
		// the panel gets.
		GridBagLayout g = new GridBagLayout();
		setLayout(g);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = Utils.getInsets();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		text = new JEditorPane();
		Utils.debug(text, Color.PINK);
		// Read-only because updateView replaces the whole text from the model each time.
		text.setEditable(false);
		text.setVisible(true);
		JScrollPane scrollPane = new JScrollPane(text,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, c);
		// Prompt shown until updateView has both a student and an assignment.
		text.setText("Select assessment and student");

		text.setToolTipText(Utils
				.makeToolTip("Preview of the complete feedback message \n"
						+ "to be sent to each student is shown here. \n"
						+ "Use the button below to show feedback for \n"
						+ "all students or the HTML formatted version.\n"
						+ "You cannot edit this. Edit the bespoke Task,\n"
						+ "Assessment, or Covering Note instead."));

		// The field's current value is passed as the fallback for this lookup.
		FEEDBACK_ITEM_SEPARATOR = Utils.getProperty("_FEEDBACK_ITEM_SEPARATOR",
				FEEDBACK_ITEM_SEPARATOR);
		emailAddressDomain = Utils.getProperty("_EMAIL_ADDRESS_DOMAIN",
				"@university.example");

		FeedbackTabText_NoMarks = Utils
				.getProperty("FeedbackText.NoMarks",
						"No marks available for this assignment - contact module coordinator.");

		FeedbackTab_StudentNoMarks = Utils.getProperty(
				"FeedbackText.StudentNoMarks", "Student ");
		FeedbackTab_HasNoMarks = Utils.getProperty(
				"FeedbackText.HasNoMarks", " has no marks!");
		FeedbackTab_FollowingMarkFor = Utils.getProperty(
				"FeedbackText.FollowingMarkFor", "The following mark is for ");
		FeedbackTab_AboveWork = Utils.getProperty("FeedbackText.AboveWork",
				" for the above piece of work.");
		FeedbackTab_AssignmentNonSubmission = Utils.getProperty(
				"FeedbackText.AssignmentNonSubmission",
				"This assignment is noted as a non submission. ");
		FeedbackTab_ContactTutor = Utils.getProperty(
				"FeedbackText.ContactTutor",
				"Contact module coordinator if you believe work was submitted.");
		FeedbackTab_MarkedAgainstTasks = Utils.getProperty(
				"FeedbackText.MarkedAgainstTasks",
				"The assessment was marked against the following tasks.");
		FeedbackTab_YourOverallMark = Utils.getProperty(
				"FeedbackText.YourOverallMark", "Your overall mark for ");

		FeedbackTab_MarkBasis = Utils
				.getProperty(
						"FeedbackText.MarkBasis",
						" This mark is based on your marks for each task, as shown below.");
		FeedbackTab_YourMarks = Utils.getProperty("FeedbackText.YourMarks",
				"Your Marks");
		FeedbackTab_HasNoTaskMarks = Utils.getProperty(
				"FeedbackText.HasNoTaskMarks", " has no marks for task");
		FeedbackTab_NoMarksForTask = Utils
				.getProperty("FeedbackText.NoMarksForTask",
						"There no mark given for this task - contact module coordinator.");
		FeedbackTab_GradeNotFound = Utils.getProperty(
				"FeedbackText.GradeNotFound", "Grade not found");
		FeedbackTab_TaskMarkProblem = Utils
				.getProperty("FeedbackText.TaskMarkProblem",
						"There was a problem with the mark for this task - contact module coordinator.");
		FeedbackTab_ZeroMaximumMark = Utils.getProperty(
				"FeedbackText.ZeroMaximumMark", "Zero maximum mark for task");
		FeedbackTab_GradeAchieved = Utils.getProperty(
				"FeedbackText.GradeAchieved", "Grade achieved");
		FeedbackTab_GradeBasedFeedback = Utils.getProperty(
				"FeedbackText.GradeBasedFeedback", "Grade based feedback");
		FeedbackTab_OverallComments = Utils.getProperty(
				"FeedbackText.OverallComments", "Overall comments");
		FeedbackTab_ToolMessage = Utils
				.getProperty("FeedbackText.ToolMessage",
						"This feedback has been sent to you from the Marking Scheme Generator");
		FeedbackTab_Institution = Utils.getProperty(
				"FeedbackText.Institution",
				"Informatics Faculty, Sample College.");
		FeedbackTab_Task = Utils.getProperty("FeedbackText.Task", "Task");
		FeedbackTab_TaskDescription = Utils.getProperty(
				"FeedbackText.TaskDescription", "Task Description");
		FeedbackTab_Proportion = Utils.getProperty(
				"FeedbackText.Proportion", "Proportion");
		FeedbackTab_OverallMark = Utils.getProperty(
				"FeedbackText.OverallMark", "Overall Mark");
		FeedbackTab_Description = Utils.getProperty(
				"FeedbackText.Description", "Description");
		FeedbackTab_ThisAssessment = Utils.getProperty(
				"FeedbackText.ThisAssessment", "of this assessment");
		// This key has the Feedback prefix, unlike the FeedbackText prefix used by the other
		// labels.
		FeedbackTab_Mark = Utils.getProperty(
				"Feedback.Mark", "Mark");
	}

	/**
	 * Returns whatever assignment the last updateView stored, possibly null.
	 */
	public AssignmentType getCurrentAssignment(){
		return model_assignment;
	}

	/**
	 * Only stores the scheme and redraws nothing. Every render reads the scheme's module code, the
	 * covering-note fallback and the cohort, so this must be called before any student view or
	 * mail.
	 */
	public void updateView(Markingscheme markingScheme) {
		this.markingScheme = markingScheme;
	}

	/**
	 * Redraws for the new assignment and keeps the student selected before.
	 */
	public void updateView(AssignmentType assignment) {
		updateView(model_student, assignment);
	}

	/**
	 * Flips cohort mode and returns the new value. The preview keeps its old text until updateView
	 * is called.
	 */
	public boolean toggleShowAllFeedback() {
		allFeedbackShown = !allFeedbackShown;
		return allFeedbackShown;
	}

	public void setShowAllFeedback(final boolean b) {
		allFeedbackShown = b;
	}

	public boolean getShowAllFeedback() {
		return allFeedbackShown;
	}

	public void setUseHtml(final boolean b) {
		useHtml = b;
	}

	/**
	 * Redraws for the new student and keeps the current assignment.
	 */
	public void updateView(StudentType student) {
		updateView(student, model_assignment);
	}

	/**
	 * Both fields are stored before any branch, so even the prompt paths remember the selection.
	 */
	public void updateView(StudentType student, AssignmentType assignment) {
		model_assignment = assignment;
		model_student = student;

		// The content type is set before any setText, so the pane parses the text that follows as
		// HTML or plain text.
		if (useHtml) {
			text.setContentType("text/html");
		} else {
			text.setContentType("text/plain");
		}

		// Single-student mode applies when no student is chosen or cohort mode is off. Cohort mode
		// therefore begins only once some student has been selected.
		if (model_student == null || !allFeedbackShown) {
			if (useHtml) {
				// Placeholder only; both branches below replace it.
				text.setText(Utils.htmlBody("Select assignment"));
			} else {
				text.setText("Select assignment");
			}

			if (model_student != null && model_assignment != null) {
				// Old warnings are cleared first, so the message panel lists only this student's
				// problems.
				Utils.MessagePanel.clearErrors();
				Utils.MessagePanel.displayMessage("");

				if (useHtml) {
					text.setContentType("text/html");
					// Passing false lets the render post its warnings for this student.
					String feedbacktext = createHtmlFeedback(false);
					text.setText(Utils.htmlBody(createTabularHtmlHeading(),
							feedbacktext));
				} else {
					text.setContentType("text/plain");
					// The plain text render posts its warnings whatever the mode.
					String feedbacktext = createPlainTextFeedback();
					text.setText(feedbacktext);
				}

			} else {
				if (useHtml) {
					text.setText(Utils
							.htmlBody("Select assignment and student"));
				} else {
					text.setText("Select assessment and student");
				}
			}
		} else {
			// Cohort mode clears old warnings, and each student's render may then add its own,
			// since false is passed below.
			Utils.MessagePanel.clearErrors();
			if (useHtml) {
				String feedbacktext = createHtmlAllFeedback(false);
				text.setText(Utils.htmlBody(createTabularHtmlHeading(),
						feedbacktext));
			} else {
				String feedbacktext = createPlainTextAllFeedback();
				text.setText(feedbacktext);
			}
			// Returning here skips the caret reset below, so only the single-student and prompt
			// paths scroll the preview back to the top.
			return;
		}
		text.setCaretPosition(0);
	}

	/**
	 * Builds the tabular HTML body for model_student: covering note, heading, the student line,
	 * then either a no-marks notice or the task and marks tables, overall comments and a footer.
	 * suppressMessages only stops warnings being posted; the returned text is the same either way.
	 */
	public String createTabularHtmlFeedback(final boolean suppressMessages) {

		// Each string below is an attribute fragment placed inside an HTML tag. It is looked up by
		// key, with the inline CSS shown as the default.
		String tableStyle = Utils
				.getProperty("HtmlFeedback.TableStyle",
						"style=\"border-collapse: collapse; margin-bottom: 1em; width: 100%;\"");
		String tableHeadingStyle = Utils
				.getProperty("HtmlFeedback.TableHeadingStyle",
						"style=\"padding: 3px 7px 2px 7px; border: 1px solid #98bf21;\"");
		String tableHeadingRowStyle = Utils
				.getProperty("HtmlFeedback.TableHeadingRowStyle",
						"style=\"background-color: #A7C942; color: #ffffff; padding-top: 5px; padding-bottom: 4px;\"");
		String tableItemStyle = Utils
				.getProperty("HtmlFeedback.TableItemStyle",
						"style=\"padding: 3px 7px 2px 7px; border: 1px solid #98bf21;\"");
		String tableItemStyleAlt = Utils
				.getProperty("HtmlFeedback.TableItemStyleAlt",
						"style=\"padding: 3px 7px 2px 7px; border: 1px solid #98bf21;background-color:#EAF2D3;\"");
		String tableItemPercentageStyle = Utils
				.getProperty("HtmlFeedback.TableItemPercentageStyle",
						"style=\"text-align: right; padding: 3px 7px 2px 7px; border: 1px solid #98bf21;\"");
		String tableItemPercentageStyleAlt = Utils
				.getProperty("HtmlFeedback.TableItemPercentageStyleAlt",
						"style=\"text-align: right; padding: 3px 7px 2px 7px; border: 1px solid #98bf21;background-color:#EAF2D3;\"");
		String mainheadingStyle = Utils
				.getProperty("HtmlFeedback.MainheadingStyle",
						"style=\"font-size: x-large; font-weight: bold;\"");
		String subheadingStyle = Utils
				.getProperty("HtmlFeedback.SubheadingStyle",
						"style=\"font-size: large; font-weight: bold; margin-bottom: 0; margin-top: 1em;\"");
		String noTopMargin = Utils
				.getProperty("HtmlFeedback.NoTopMarginStyle", "style=\"margin-top: 0;\"");
		String noMargin = Utils
				.getProperty("HtmlFeedback.NoMarginStyle", "style=\"margin: 0;\"");
		String taskRowStyle = Utils
				.getProperty("HtmlFeedback.TaskRowStyle",
						"colspan=\"2\" style=\"background-color: #A7C942; color: #ffffff; border: 1px solid #98bf21;\"");
		String taskItemStyle = Utils
				.getProperty("HtmlFeedback.TaskItemStyle",
						"style=\"vertical-align: top; padding: 3px 7px 2px 7px; border: 1px solid #98bf21;\"");
		String taskItemStyleAlt = Utils
				.getProperty("HtmlFeedback.TaskItemStyleAlt",
						"style=\"vertical-align: top; padding: 3px 7px 2px 7px; border: 1px solid #98bf21;background-color:#EAF2D3;\"");
		// Unlike the others, this is a colspan fragment for the blank spacer row that closes each
		// task's block.
		String taskemptyRow = Utils
				.getProperty("HtmlFeedback.TaskemptyRow",
						"colspan=\"2\";");

		String lowerDividerStyle = Utils
				.getProperty("HtmlFeedback.LowerDividerStyle",
						"style=\"margin-bottom: 2em;\"");
		String htmlFooter = Utils
				.getProperty("HtmlFeedback.HtmlFooter",
						"style=\"font-size: small; border-top: 1px solid black; padding-top: 0.2em;\"");
		String htmlCoveringNote = Utils
				.getProperty("HtmlFeedback.HtmlCoveringNote",
						"style=\"font-size: small; border-top: 1px solid black; padding-top: 0.2em;\"");

		StringBuffer feedbacktext = new StringBuffer();
		// The assignment's own covering note is used when present. Only a null note falls back to
		// the scheme-wide note from the configurations.
		if (model_assignment.getCoveringNote() != null) {
			feedbacktext.append(Utils.htmlParagraph(htmlCoveringNote,
					Utils.TextToHtml(model_assignment.getCoveringNote())));
		} else {
			feedbacktext.append(Utils.htmlParagraph(htmlCoveringNote,
					Utils.TextToHtml(markingScheme.getConfigurations()
							.getCoveringNote())));
		}
		feedbacktext.append(Utils.htmlDiv(lowerDividerStyle, ""));

		feedbacktext.append(Utils.htmlDiv(mainheadingStyle, markingScheme
				.getOverview().getModuleCode()
				+ " " + model_assignment.getName()));
		feedbacktext.append(Utils.htmlParagraph(noMargin, model_assignment
				.getDescription()));

		feedbacktext.append(Utils.htmlParagraph("",
				FeedbackTab_FollowingMarkFor
						+ Utils.html_bold(model_student.getName())
						+ FeedbackTab_AboveWork));

		// Despite its name, this returns the student's assignment record. It returns null when
		// there is no record or no assignment is set.
		IndividualFeedbackType r = hasStudentData(model_student);
		if (r == null) {
			if (!suppressMessages) {
				Utils.MessagePanel.displayWarning(FeedbackTab_StudentNoMarks
						+ model_student.getName() + FeedbackTab_HasNoMarks);
			}
			// Appended as raw text after a br tag, not inside a paragraph.
			feedbacktext.append("<br> " + FeedbackTabText_NoMarks);
		} else {
			// A non-submission gets this notice and skips both tables below. It still reaches the
			// overall comments after them.
			if (r.isNonSubmission()) {
				feedbacktext.append(Utils.htmlParagraph("",
						Utils.html_bold(FeedbackTab_AssignmentNonSubmission)
								+ FeedbackTab_ContactTutor));
			}

			if (!r.isNonSubmission()) {

				feedbacktext.append(Utils.htmlDiv(subheadingStyle,
						FeedbackTab_Task));

				feedbacktext.append(Utils.htmlParagraph(noTopMargin,
						FeedbackTab_MarkedAgainstTasks));
				StringBuffer taskTable = new StringBuffer();

				// rows alternate between the normal and the shaded style
				int count = 0;
				for (final TaskType taskt : model_assignment.getTasks()
						.getTaskItem()) {

					// Even counts get the plain styles and odd counts the shaded ones. With three
					// tasks, rows 0 and 2 are plain and row 1 is shaded.
					if (count % 2 == 0) {
						taskTable
								.append(Utils.htmlTableRow(
										"",
										Utils.htmlTableItem(tableItemStyle,
												taskt.getName())
												+ Utils.htmlTableItem(
														tableItemStyle,
														taskt.getDescription())
												+ Utils.htmlTableItem(
														tableItemPercentageStyle,
														taskt.getPercentage()
																.toString()
																+ "%")));
					} else {
						taskTable
								.append(Utils.htmlTableRow(
										"",
										Utils.htmlTableItem(tableItemStyleAlt,
												taskt.getName())
												+ Utils.htmlTableItem(
														tableItemStyleAlt,
														taskt.getDescription())
												+ Utils.htmlTableItem(
														tableItemPercentageStyleAlt,
														taskt.getPercentage()
																.toString()
																+ "%")));
					}

					count++;
				}
				// The task rows were collected first so they can follow the single heading row
				// inside one table.
				feedbacktext
						.append(Utils
								.htmlTable(
										tableStyle,
										Utils.htmlTableRow(
												tableHeadingRowStyle,
												Utils.htmlTableItem(
														tableHeadingStyle,
														FeedbackTab_Task)
														+ Utils.htmlTableItem(
																tableHeadingStyle,
																FeedbackTab_TaskDescription)
														+ Utils.htmlTableItem(
																tableHeadingStyle,
																FeedbackTab_Proportion)) +

										taskTable.toString()));

				// Locale.ROOT keeps the decimal point a dot, so Double.valueOf can parse the
				// formatted text. 72.46 formats as "72.5" and prints as 72.5, while 72.0 formats
				// as "72" and prints as 72.0 after the round trip.
				DecimalFormat twoDForm = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

				feedbacktext.append(Utils.htmlDiv(subheadingStyle,
						FeedbackTab_YourMarks));

				// The overall figure comes from calculateMark, which walks the tasks again,
				// separately from the marks table below.
				feedbacktext.append(Utils.htmlParagraph(noTopMargin,
						FeedbackTab_YourOverallMark + "'"
								+ markingScheme.getOverview().getModuleCode()
								+ " " + model_assignment.getName() + "'"
								+ " is: "
								+ Utils.html_bold(Double.valueOf(twoDForm.format(calculateMark())) + "%.")
								+ FeedbackTab_MarkBasis));

				StringBuffer taskMarksTable = new StringBuffer();

				for (final TaskType taskt : model_assignment.getTasks()
						.getTaskItem()) {

					// A name row spanning both columns heads each task's block of rows.
					taskMarksTable.append(Utils.htmlTableRow("",
							Utils.htmlTableItem(taskRowStyle, taskt.getName())));

					String grade;
					// gradeText becomes the grade cell: a mark such as 15/20, a grade such as B
					// 7/10, or a no-mark or problem message. feedbackText stays empty unless a
					// matching grade item is found.
					String gradeText = "";
					String feedbackText = "";
					final ResultType rt = findTaskResult(model_student, taskt);
					if (rt == null) {
						if (!suppressMessages) {
							Utils.MessagePanel
									.displayWarning(FeedbackTab_StudentNoMarks
											+ model_student.getName()
											+ FeedbackTab_HasNoTaskMarks + ": "
											+ taskt.getName());
						}
						gradeText = FeedbackTab_NoMarksForTask;
					} else {
						boolean markfound;
						boolean foundtaskmark = false;

						// A null or negative numeric mark counts as absent. A mark of 15 with
						// maximum 20 gives the text 15/20.
						if ((rt.getMarks().getMark() != null)
								&& (rt.getMarks().getMark().doubleValue() >= 0.0)) {
							foundtaskmark = true;
							gradeText += rt.getMarks().getMark() + "/"
									+ taskt.getMarks().getMaximumMark();
						}
						// A grade overwrites any numeric text set above, because gradeText is
						// assigned here rather than appended to.
						if ((grade = rt.getMarks().getGrade()) != null) {
							foundtaskmark = true;
							gradeText = rt.getMarks().getGrade();
							BigDecimal maxmark = BigDecimal.ZERO;
							markfound = false;
							// One pass finds the awarded grade item and also the highest mark
							// among all items, which serves as the task maximum. Items A=10, B=7
							// and C=4 with grade B give B 7/10.
							for (final GradeType g : taskt.getMarks()
									.getGradeItem()) {
								if (g.getGrade().equals(grade)) {
									// If several items share the grade name, the last match's
									// feedback is kept. The text is the item's feedback, the
									// separator, then the student's chosen optional and task
									// feedback items.
									feedbackText = Utils.TextToHtml(g
											.getFeedback())
											+ FEEDBACK_ITEM_SEPARATOR
											+ Utils.TextToHtml(getAdditionalFeedbackUsed(g))
											+ Utils.TextToHtml(getTaskFeedbackUsed(taskt))
											;
									gradeText += " " + g.getMark();
									markfound = true;

								}
								// maxmark starts as the ZERO constant and is replaced only by a
								// larger mark. It stays that same instance, tested below, when no
								// item has a positive mark.
								if (g.getMark().doubleValue() > maxmark
										.doubleValue()) {
									maxmark = g.getMark();
								}
							}
							// An unknown grade replaces the whole cell text with the problem
							// message and leaves feedbackText empty.
							if (!markfound) {
								if (!suppressMessages) {
									Utils.MessagePanel
											.displayWarning(FeedbackTab_GradeNotFound
													+ ": "
													+ grade
													+ " for "
													+ model_student.getName());
								}
								gradeText = FeedbackTab_TaskMarkProblem;
							} else {

								gradeText += "/" + maxmark;
								if (maxmark == BigDecimal.ZERO) {
									if (!suppressMessages) {
										Utils.MessagePanel
										.displayWarning(FeedbackTab_ZeroMaximumMark
												+ ": "
												+ taskt.getName());
									}
								}
							}
						}
						// Reached when the result has neither a usable numeric mark nor a grade.
						if (!foundtaskmark) {
							gradeText = FeedbackTab_NoMarksForTask;
						}
					}

					// Each task gets two rows: the grade cell in the plain style and the feedback
					// cell in the shaded style.
					taskMarksTable
							.append(Utils
									.htmlTableRow(
											"",
											Utils.htmlTableItem(taskItemStyle,
													FeedbackTab_GradeAchieved)
													+ Utils.htmlTableItem(
															taskItemStyle,
															gradeText)));
					taskMarksTable
							.append(Utils
									.htmlTableRow(
											"",
											Utils.htmlTableItem(
													taskItemStyleAlt,
													FeedbackTab_GradeBasedFeedback)
													+ Utils.htmlTableItem(
															taskItemStyleAlt,
															feedbackText)));

					// empty spacer row after each task
					taskMarksTable.append(Utils.htmlTableRow(
							"",
							Utils.htmlTableItem(taskemptyRow
							                        	+ "&nbsp",
							                        "&nbsp")
			));
				}

				feedbacktext.append(Utils.htmlTable(tableStyle,
						taskMarksTable.toString()));
			}

			// Overall comments follow the tables for submissions and non-submissions alike.
			if (r.getIndividualFeedback().length() > 0) {
				feedbacktext.append(Utils.htmlParagraph("",
						Utils.html_bold(FeedbackTab_OverallComments + ": ")
								+ Utils.TextToHtml(r.getIndividualFeedback())));
			}
		}

		feedbacktext.append(Utils.htmlDiv(lowerDividerStyle, ""));
		// The footer embeds the tool version from LorlaRex.version.
		feedbacktext.append(Utils.htmlParagraph(htmlFooter,
				FeedbackTab_ToolMessage + "(" + "version "
						+ LorlaRex.version + ")"
						+ ", " + FeedbackTab_Institution));

		return feedbacktext.toString();

	}

	/**
	 * Weighted overall percentage of the current student's task marks for the
	 * current assignment.
	 */
	private double calculateMark() {

		double overallmark = 0.0;
		for (final TaskType taskt : model_assignment.getTasks().getTaskItem()) {
			final ResultType rt = findTaskResult(model_student, taskt);

			String grade;
			if (rt != null) {
				boolean markfound;

				if ((rt.getMarks().getMark() != null)
						&& (rt.getMarks().getMark().doubleValue() >= 0.0)) {
					// Numeric contribution is percentage times mark over maximum. A 40% task
					// marked 15/20 adds 30.0.
					overallmark += taskt.getPercentage().doubleValue()
							* rt.getMarks().getMark().doubleValue()
							/ taskt.getMarks().getMaximumMark().doubleValue();
				}
				// The grade is handled separately, so a result carrying both a numeric mark and a
				// grade adds both contributions.
				if ((grade = rt.getMarks().getGrade()) != null) {
					BigDecimal maxmark = BigDecimal.ZERO;
					double mark = 0.0;
					markfound = false;
					for (final GradeType g : taskt.getMarks().getGradeItem()) {
						if (g.getGrade().equals(grade)) {
							mark = g.getMark().doubleValue();
							markfound = true;
						}

						if (g.getMark().doubleValue() > maxmark.doubleValue()) {
							maxmark = g.getMark();
						}
					}
					// maxmark is compared by identity with the ZERO constant, which it still is
					// only when no item mark exceeded zero. A 60% task graded B, worth 7 of a
					// highest 10, adds 42.0, so with the 30.0 above the total is 72.0.
					if (markfound && (maxmark != BigDecimal.ZERO)) {
						overallmark += taskt.getPercentage().doubleValue()
								* mark / maxmark.doubleValue();
					}
				}
			}
		}
		return overallmark;
	}

	/**
	 * Produces the head element passed with each HTML body: a utf-8 charset, a title, and CSS that
	 * top-aligns and pads table cells and sets the body font.
	 */
	private String createTabularHtmlHeading() {

		StringBuffer sb = new StringBuffer();

		sb.append("<head>");
		sb.append("<meta charset=\"utf-8\" />");
		sb.append("<title>ExampleOutput</title>");
		sb.append("<meta name=\"generator\" content=\"BBEdit 10.1\" />");
		sb.append("<style>");
		sb.append("table tr td, table tr th { vertical-align: top; padding: 0.4em;}");
		sb.append("body { font-family: arial, helvetica; }");
		sb.append("</style>");
		sb.append("</head>");

		return sb.toString();
	}

	/**
	 * The TabularHtmlFeedbackStyle property picks the layout and defaults to the tabular one. Both
	 * layouts read the same model fields.
	 */
	public String createHtmlFeedback(final boolean suppressMessages) {

		if (Utils.getProperty("TabularHtmlFeedbackStyle", true)) {
			return createTabularHtmlFeedback(suppressMessages);
		} else {
			return createSimpleHtmlFeedback(suppressMessages);
		}

	}

	/**
	 * Inline HTML layout: covering note, bold name, heading, overall comments, then one paragraph
	 * per task. It ends with an overall mark summed inline rather than by calculateMark.
	 */
	public String createSimpleHtmlFeedback(boolean suppressMessages) {
		StringBuffer feedbacktext = new StringBuffer();
		if (model_assignment.getCoveringNote() != null) {
			feedbacktext.append(Utils.TextToHtml(model_assignment
					.getCoveringNote()));
		} else {
			feedbacktext.append(Utils.TextToHtml(markingScheme.getConfigurations()
					.getCoveringNote()));
		}
		// The name is appended straight after the covering note with no separator in between.
		feedbacktext.append(Utils.html_bold(model_student.getName()));
		IndividualFeedbackType r = hasStudentData(model_student);
		feedbacktext.append("<br><br><big>"
				+ markingScheme.getOverview().getModuleCode() + "  "
				+ model_assignment.getName() + "</big>");
		feedbacktext.append("<br><i>" + FeedbackTab_Description + ": "
				+ model_assignment.getDescription() + "</i>");

		if (r == null) {
			if (!suppressMessages) {
				Utils.MessagePanel.displayWarning(FeedbackTab_StudentNoMarks
						+ model_student.getName() + FeedbackTab_HasNoMarks);
			}
			feedbacktext.append("<br> " + FeedbackTabText_NoMarks);
		} else {
			if (r.isNonSubmission()) {
				feedbacktext.append("<p><b> "
						+ FeedbackTab_AssignmentNonSubmission
						+ FeedbackTab_ContactTutor + "</b></p>");
			}

			if (r.getIndividualFeedback().length() > 0) {
				feedbacktext.append("<p><b>" + FeedbackTab_OverallComments
						+ ": " + "</b>"
						+ Utils.TextToHtml(r.getIndividualFeedback())
						+ "</p>");
			}

			if (!r.isNonSubmission()) {

				double overallmark = 0.0;
				for (final TaskType taskt : model_assignment.getTasks()
						.getTaskItem()) {
					// Opens the task's paragraph, which the append after the result handling
					// closes.
					feedbacktext
							.append("<p><b>" + taskt.getName() + "</b> ("
									+ taskt.getPercentage() + "% "
									+ FeedbackTab_ThisAssessment + ") ");
					final String grade;
					final ResultType rt = findTaskResult(model_student, taskt);
					if (rt == null) {
						if (!suppressMessages) {
							Utils.MessagePanel
									.displayWarning(FeedbackTab_StudentNoMarks
											+ model_student.getName()
											+ FeedbackTab_HasNoTaskMarks + ": "
											+ taskt.getName());
						}
						feedbacktext.append("<br>" + FeedbackTab_NoMarksForTask);
					} else {
						boolean markfound;
						boolean foundtaskmark = false;

						if ((rt.getMarks().getMark() != null)
								&& (rt.getMarks().getMark().doubleValue() >= 0.0)) {
							foundtaskmark = true;
							// Shows the numeric mark as 15/20. For a 40% task this adds 30.0 to
							// overallmark.
							feedbacktext.append("<br> " +FeedbackTab_Mark +": " + rt.getMarks().getMark() + "/"
									+ taskt.getMarks().getMaximumMark());
							overallmark += taskt.getPercentage().doubleValue()
									* rt.getMarks().getMark().doubleValue()
									/ taskt.getMarks().getMaximumMark()
											.doubleValue();
						}
						if ((grade = rt.getMarks().getGrade()) != null) {
							foundtaskmark = true;
							// The grade label and grade come first. The matching item's mark
							// follows from the loop, and /maximum once the loop has found the
							// highest mark.
							feedbacktext.append("  "+FeedbackTab_GradeAchieved + ": <b>"
									+ rt.getMarks().getGrade() + "</b>");
							BigDecimal maxmark = BigDecimal.ZERO;
							double mark = 0.0;
							markfound = false;
							String feedback = "";
							for (final GradeType g : taskt.getMarks()
									.getGradeItem()) {
								if (g.getGrade().equals(grade)) {
									// Built here but appended only after the mark figures and
									// description. Each matching item appends its mark, and a
									// later match replaces this text.
									feedback = "<br><b><i>"+FeedbackTab_GradeBasedFeedback+": </i></b>"
											+ Utils.TextToHtml(g.getFeedback())
											+ FEEDBACK_ITEM_SEPARATOR
											+ Utils.TextToHtml(getAdditionalFeedbackUsed(g))
											+ Utils.TextToHtml(getTaskFeedbackUsed(taskt)+"</p>")
											;
									feedbacktext.append("  " + g.getMark());
									mark = g.getMark().doubleValue();
									markfound = true;

								}
								if (g.getMark().doubleValue() > maxmark
										.doubleValue()) {
									maxmark = g.getMark();
								}
							}
							if (!markfound) {
								if (!suppressMessages) {
									Utils.MessagePanel
											.displayWarning(FeedbackTab_GradeNotFound
													+ ": "
													+ grade
													+ " for "
													+ model_student.getName());
								}
								feedbacktext.append(FeedbackTab_TaskMarkProblem);
							} else {
								feedbacktext.append("/" + maxmark);
								// Same identity test with the ZERO constant: only a raised maximum
								// lets the grade count toward overallmark.
								if (maxmark == BigDecimal.ZERO) {
									if (!suppressMessages) {
										Utils.MessagePanel.displayWarning(FeedbackTab_ZeroMaximumMark
												+ ": " + taskt.getName());
									}
								} else {
									overallmark += taskt.getPercentage()
											.doubleValue() * mark
											/ maxmark.doubleValue();
								}
							}
							// In this layout the task description appears only when a grade is
							// given, after the grade figures.
							if (taskt.getDescription().length() > 0) {
								feedbacktext.append("<br><i>"
										+ taskt.getDescription() + "</i>");
							}

							feedbacktext.append(feedback);
						}
						if (!foundtaskmark) {
							feedbacktext.append(FeedbackTab_NoMarksForTask);
						}
					}
					feedbacktext.append("</p>");
				}
				DecimalFormat twoDForm = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
				feedbacktext.append("<p><b>" + FeedbackTab_OverallMark +": " + Double.valueOf(twoDForm.format(overallmark))
						+ "%</b></p>");

			}
		}

		return feedbacktext.toString();
	}


	/**
	 * Plain text counterpart of createSimpleHtmlFeedback with the same order and arithmetic. It
	 * has no suppress flag, so it posts its warnings every time, and the cohort and mail paths use
	 * that to fill the message panel.
	 */
	public String createPlainTextFeedback() {
		StringBuffer feedbacktext = new StringBuffer();
		if (model_assignment.getCoveringNote() != null) {
			feedbacktext.append(model_assignment.getCoveringNote());
		} else {
			feedbacktext.append(markingScheme.getConfigurations().getCoveringNote());
		}
		feedbacktext.append(model_student.getName());
		IndividualFeedbackType r = hasStudentData(model_student);
		feedbacktext.append("\n\n" + markingScheme.getOverview().getModuleCode()
				+ "  " + model_assignment.getName());
		feedbacktext.append("\nDescription: " + model_assignment.getDescription());

		if (r == null) {
			Utils.MessagePanel.displayWarning(FeedbackTab_StudentNoMarks
					+ model_student.getName() + FeedbackTab_HasNoMarks);
			feedbacktext.append("\n" + FeedbackTabText_NoMarks);
		} else {
			if (r.isNonSubmission()) {
				feedbacktext.append("\n\n"
						+ FeedbackTab_AssignmentNonSubmission
						+ FeedbackTab_ContactTutor);
			}

			if (r.getIndividualFeedback().length() > 0) {
				feedbacktext.append("\n\n" + FeedbackTab_OverallComments + ": "
						+ r.getIndividualFeedback());
			}

			if (!r.isNonSubmission()) {

				double overallmark = 0.0;
				for (final TaskType taskt : model_assignment.getTasks()
						.getTaskItem()) {
					feedbacktext.append("\n\n" + taskt.getName() + " ("
							+ taskt.getPercentage() + "% "
							+ FeedbackTab_ThisAssessment + ") ");
					// Here the description follows the task heading whether or not a grade exists.
					if (taskt.getDescription().length() > 0) {
						feedbacktext.append("\n" + taskt.getDescription());
					}

					final String grade;
					final ResultType rt = findTaskResult(model_student, taskt);
					if (rt == null) {
						Utils.MessagePanel
								.displayWarning(FeedbackTab_StudentNoMarks
										+ model_student.getName()
										+ FeedbackTab_HasNoTaskMarks + ": "
										+ taskt.getName());
						feedbacktext.append("\n" + FeedbackTab_NoMarksForTask);
					} else {
						boolean markfound;
						boolean foundtaskmark = false;

						if ((rt.getMarks().getMark() != null)
								&& (rt.getMarks().getMark().doubleValue() >= 0.0)) {
							foundtaskmark = true;
							feedbacktext.append("\n" + FeedbackTab_Mark + ": "
									+ rt.getMarks().getMark() + "/"
									+ taskt.getMarks().getMaximumMark());
							overallmark += taskt.getPercentage().doubleValue()
									* rt.getMarks().getMark().doubleValue()
									/ taskt.getMarks().getMaximumMark()
											.doubleValue();
						}
						if ((grade = rt.getMarks().getGrade()) != null) {
							foundtaskmark = true;
							feedbacktext.append("\n"
									+ FeedbackTab_GradeAchieved + ": "
									+ rt.getMarks().getGrade());
							BigDecimal maxmark = BigDecimal.ZERO;
							double mark = 0.0;
							markfound = false;
							String feedback = "";
							for (final GradeType g : taskt.getMarks()
									.getGradeItem()) {
								if (g.getGrade().equals(grade)) {
									// With the default separator, grade text G, one chosen
									// optional item O and one task item T join as "G O T ".
									feedback = "\n"
											+ FeedbackTab_GradeBasedFeedback
											+ ": " + g.getFeedback()
											+ FEEDBACK_ITEM_SEPARATOR
											+ getAdditionalFeedbackUsed(g)
											+ getTaskFeedbackUsed(taskt);
									feedbacktext.append("  " + g.getMark());
									mark = g.getMark().doubleValue();
									markfound = true;

								}
								if (g.getMark().doubleValue() > maxmark
										.doubleValue()) {
									maxmark = g.getMark();
								}
							}
							if (!markfound) {
								Utils.MessagePanel
										.displayWarning(FeedbackTab_GradeNotFound
												+ ": "
												+ grade
												+ " for "
												+ model_student.getName());
								feedbacktext.append(FeedbackTab_TaskMarkProblem);
							} else {
								// Gives for example 7/10, after the grade's mark appended in the
								// loop.
								feedbacktext.append("/" + maxmark);
								if (maxmark == BigDecimal.ZERO) {
									Utils.MessagePanel
											.displayWarning(FeedbackTab_ZeroMaximumMark
													+ ": " + taskt.getName());
								} else {
									overallmark += taskt.getPercentage()
											.doubleValue()
											* mark / maxmark.doubleValue();
								}
							}
							feedbacktext.append(feedback);
						}
						// Appended with no newline, right after the task heading or description.
						if (!foundtaskmark) {
							feedbacktext.append(FeedbackTab_NoMarksForTask);
						}
					}
				}
				DecimalFormat twoDForm = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
				feedbacktext.append("\n\n" + FeedbackTab_OverallMark +": " + Double.valueOf(twoDForm.format(overallmark)) + "%");

			}
		}

		return feedbacktext.toString();
	}

	/**
	 * Reports true when the student has no record for the assignment, when any task has no result
	 * or one with neither mark nor grade, or when a grade does not match any of the task's grade
	 * items. A non-submission never reports a warning. Unlike the display code, a negative numeric
	 * mark still counts as a mark here.
	 */
	public boolean CheckFeedbackForWarnings() {
		String grade;

		// Reads model_assignment and model_student as the caller set them;
		// checkAllFeedbackForWarnings swaps in each student.
		final IndividualFeedbackType r = hasStudentData(model_student);
		if (r == null) {
			return true;
		}
		if (r.isNonSubmission()) {
			return false;
		}

		// Returns at the first task with a problem, so later tasks are not examined.
		for (final TaskType taskt : model_assignment.getTasks().getTaskItem()) {
			final ResultType rt = findTaskResult(model_student, taskt);
			if (rt == null) {
				return true;
			}
			boolean markfound;
			boolean foundtaskmark = false;

			if ((rt.getMarks().getMark() != null)) {
				foundtaskmark = true;
			}
			if ((grade = rt.getMarks().getGrade()) != null) {
				foundtaskmark = true;
				markfound = false;
				for (final GradeType g : taskt.getMarks().getGradeItem()) {
					if (g.getGrade().equals(grade)) {
						markfound = true;
					}
				}
				if (!markfound) {
					return true;
				}
			}
			if (!foundtaskmark) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks every cohort member by swapping model_student and restoring it afterwards. The |=
	 * keeps going through all students, and the result is true if any had a warning.
	 */
	public boolean checkAllFeedbackForWarnings() {
		StudentType ts;
		boolean result = false;
		ts = model_student;
		for (final StudentType s : markingScheme.getCohort().getStudents()) {
			model_student = s;
			result |= CheckFeedbackForWarnings();
		}
		model_student = ts;
		return result;
	}

	/**
	 * Joins each student's HTML followed by a rule, with the same swap-and-restore of
	 * model_student. The flag is passed to every render.
	 */
	public String createHtmlAllFeedback(final boolean suppressMessages) {
		StringBuffer feedbacktext = new StringBuffer();
		StudentType ts;
		ts = model_student;
		for (final StudentType s : markingScheme.getCohort().getStudents()) {
			model_student = s;
			feedbacktext.append(createHtmlFeedback(suppressMessages)
					+ "<br><hr><br>");
		}
		model_student = ts;
		return feedbacktext.toString();
	}

	/**
	 * Joins each student's text separated by === lines. Every render posts its warnings, since the
	 * plain renderer cannot suppress them.
	 */
	public String createPlainTextAllFeedback() {
		StringBuffer feedbacktext = new StringBuffer();
		StudentType ts;
		ts = model_student;
		for (final StudentType s : markingScheme.getCohort().getStudents()) {
			model_student = s;
			feedbacktext.append(createPlainTextFeedback()
					+ "\n\n===\n\n");
		}
		model_student = ts;
		return feedbacktext.toString();
	}

	/**
	 * Returns the first result whose student ID equals the student's, or null. student.getId()
	 * must be non-null, because equals is called on it.
	 */
	private ResultType findTaskResult(final StudentType student,
			final TaskType taskt) {
		for (final ResultType r : taskt.getResults()) {
			if ((student.getId()).equals(r.getStudentId())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Returns the student's assignment record itself, not a yes/no answer.
	 */
	private IndividualFeedbackType hasStudentData(final StudentType student) {
		if (model_assignment == null) {
			return null;
		}
		for (final IndividualFeedbackType r : model_assignment.getResults()) {
			if ((student.getId()).equals(r.getStudentId())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Sends the tutor one summary holding every student's plain text feedback, plus the HTML
	 * version when useHtml is set. Asks for no confirmation and returns the mailer's result.
	 */
	public boolean mailTutor(Mailer mailer, String tutorEmailAddress) {
		ArrayList<String> messageParts;
		boolean result;

		Utils.MessagePanel.clearErrors();
		// This is only a warning banner; mailing goes ahead either way.
		if (checkAllFeedbackForWarnings()) {
			Utils.MessagePanel
					.displayWarning("There were students with incomplete feedback<br>");
		}
		messageParts = new ArrayList<String>();
		// This render posts per-student warnings into the message panel just cleared. The HTML
		// part below suppresses them so they are not repeated.
		messageParts.add(createPlainTextAllFeedback());

		if (useHtml) {
			messageParts.add(Utils.htmlBody(createTabularHtmlHeading(),
					createHtmlAllFeedback(true)));
		}

		// The tutor address fills both address arguments, and the subject starts with SUMMARY.
		result = mailer.sendMultipartMessage(
				tutorEmailAddress,
				tutorEmailAddress,
				"SUMMARY "
						+ markingScheme.getOverview().getModuleCode() + " "
						+ model_assignment.getName(), messageParts);
		if (result) {
			Utils.MessagePanel.displayMessage("E-mail sent to "
					+ tutorEmailAddress);
		} else {
			Utils.MessagePanel.displayMessage("E-mail NOT sent");
		}
		return result;
	}

	/**
	 * send email to student
	 */
	public boolean mailStudent(Mailer mailer, String tutorEmailAddress) {
		boolean result;

		Utils.MessagePanel.clearErrors();

		// Warnings only change the wording of the confirmation. Declining either dialog returns
		// false and sends nothing.
		if (CheckFeedbackForWarnings()) {
			if (!Utils
					.confirmDialog(
							"Send E-mail entitled: '"
									+ markingScheme.getOverview()
											.getModuleCode() + " "
									+ model_assignment.getName() + "' ?",
							"There are warnings associated with the marking of some parts of this asssignment.\n\n"
									+ "Are you sure you want to send an INCOMPLETE feedback E-mail to \n"
									+ model_student.getName() + " - "
									+ model_student.getEmail() + emailAddressDomain + " ?",
							this)) {
				Utils.MessagePanel.displayMessage("E-mail NOT sent");
				return false;
			}
		} else if (!Utils
				.confirmDialog(
						"Send E-mail entitled: '"
								+ markingScheme.getOverview().getModuleCode()
								+ " " + model_assignment.getName() + "' ?",
						"Are you sure you want to send the feedback E-mail to \n"
								+ model_student.getName() + " - "
								+ model_student.getEmail() + emailAddressDomain + " ?",
						this)) {
			Utils.MessagePanel.displayMessage("E-mail NOT sent");
			return false;
		}

		ArrayList<String> messageParts = new ArrayList<String>();
		// The plain text part always comes first. The HTML part is rendered with messages
		// suppressed, since the plain render has already posted any.
		messageParts.add(createPlainTextFeedback());

		if (useHtml) {
			messageParts.add(Utils.htmlBody(createTabularHtmlHeading(),
					createHtmlFeedback(true)));
		}

		// The recipient is the stored e-mail value with emailAddressDomain appended. The tutor
		// address goes in the second argument.
		result = mailer.sendMultipartMessage(
				model_student.getEmail() + emailAddressDomain,
				tutorEmailAddress,
				markingScheme.getOverview().getModuleCode() + " "
						+ model_assignment.getName(), messageParts);

		if (result) {
			// The status message shows the stored e-mail value without the domain.
			Utils.MessagePanel.displayMessage("Feedback E-mail sent to "
					+ model_student.getName() + " (" + model_student.getEmail()
					+ ")");
		} else {
			Utils.MessagePanel.displayMessage("E-mail NOT sent");
		}
		return result;
	}

	/**
	 * send mails to all students
	 */
	public void mailAllStudents(Mailer mailer, String tutorEmailAddress) {
		ArrayList<String> messageParts;
		boolean result;

		Utils.MessagePanel.clearErrors();
		// The result is discarded. The call is made for the warnings it posts, so a user who
		// cancels can read them in the message area.
		createPlainTextAllFeedback();
		if (checkAllFeedbackForWarnings()) {
			if (!Utils
					.confirmDialog(
							"Send E-mail entitled: '"
									+ markingScheme.getOverview()
											.getModuleCode() + " "
									+ model_assignment.getName() + "' ?",
							"There are warnings associated with the marking of some parts "
									+ "of this asssignment.\n\n"
									+ "Are you sure you want to send an INCOMPLETE feedback E-mail some student(s) ?\n"
									+ "(Cancel and view problems in message area) ",
							this)) {
				Utils.MessagePanel.displayMessage("No E-mails sent");
				return;
			}
		} else if (!Utils
				.confirmDialog(
						"Send E-mail entitled: '"
								+ markingScheme.getOverview().getModuleCode()
								+ " " + model_assignment.getName() + "' ?",
						"Are you sure you want to send the feedback E-mail to ALL students ?",
						this)) {
			Utils.MessagePanel.displayMessage("No E-mails sent");
			return;
		}

		// Cleared after confirmation so the check-pass warnings do not pile up with those from the
		// renders below.
		Utils.MessagePanel.clearErrors();

		messageParts = new ArrayList<String>();
		messageParts.add(createPlainTextAllFeedback());
		if (useHtml) {
			messageParts.add(Utils.htmlBody(createTabularHtmlHeading(),
					createHtmlAllFeedback(true)));
		}

		// The tutor summary goes first. Student mails are sent only if it succeeds.
		result = mailer.sendMultipartMessage(
				tutorEmailAddress,
				tutorEmailAddress,
				"SUMMARY "
						+ markingScheme.getOverview().getModuleCode() + " "
						+ model_assignment.getName(), messageParts);
		if (result) {
			Utils.MessagePanel.clearErrors();
			StudentType ts;
			boolean success;
			StringBuffer details = new StringBuffer();
			ts = model_student;
			// Reused as an all-succeeded flag: it starts true, and any failed send turns it false
			// through &=.
			result = true;
			for (final StudentType s : markingScheme.getCohort().getStudents()) {
				// Swapping model_student makes the renders and the chosen-feedback lookups target
				// this student. The field is restored after the loop.
				model_student = s;

				messageParts = new ArrayList<String>();
				messageParts.add(createPlainTextFeedback());

				if (useHtml) {
					messageParts.add(Utils.htmlBody(createTabularHtmlHeading(),
							createHtmlFeedback(true)));
				}

				success = mailer
						.sendMultipartMessage(
								model_student.getEmail() + emailAddressDomain,
								tutorEmailAddress,
								markingScheme.getOverview().getModuleCode()
										+ " " + model_assignment.getName(), messageParts);
				// One SENT or FAILED line per student, which becomes the report body.
				if (success) {
					details.append(model_student.getName() + " ("
							+ model_student.getEmail() + ") SENT" + "\n");
				} else {
					details.append(model_student.getName() + " ("
							+ model_student.getEmail() + ") FAILED not sent"
							+ "\n");
				}
				result &= success;
			}
			// The report mail goes to the tutor in both branches; only the panel message differs.
			if (result) {
				mailer.sendMessage(tutorEmailAddress, tutorEmailAddress,
						"EMAIL REPORT "
								+ markingScheme.getOverview().getModuleCode()
								+ " " + model_assignment.getName(),
						details.toString());
				Utils.MessagePanel
						.displayMessage("Feedback E-mails sent to all students"
								+ "<br>Summary E-mail to " + tutorEmailAddress
								+ "\n" + details.toString());
			} else {
				mailer.sendMessage(tutorEmailAddress, tutorEmailAddress,
						"EMAIL REPORT "
								+ markingScheme.getOverview().getModuleCode()
								+ " " + model_assignment.getName(),
						details.toString());
				Utils.MessagePanel
						.displayMessage("Failed to send feedback emails to one or more students"
								+ "<br>Summary E-mail to " + tutorEmailAddress
								+ "\n" + details.toString());
			}
			model_student = ts;
		} else {
			// When the summary fails, no student is mailed and model_student is never changed.
			Utils.MessagePanel
					.displayMessage("Failed to send initial summary E-mail to "
							+ tutorEmailAddress
							+ "<br>No feedback E-mails sent to students");
		}
	}

	/**
	 * Get any feedback that the user had opted to use with a particular grade awarded.
	 */
	private String getAdditionalFeedbackUsed(GradeType g) {
		// Collects the optional feedback items of g chosen for model_student. Each item whose ID
		// list holds the current ID adds its text and the separator, so two chosen items give "O1
		// O2 ". A null g or no match returns an empty string, and an ID listed twice adds the text
		// twice.
		StringBuffer sb = new StringBuffer();
		if (g != null) {
			for (FeedbackType f : g.getOptionalFeedback()) {
				for (String id : f.getStudentId()) {
					// Matches against model_student, so the caller must already have set the
					// student being rendered.
					if (id.equals(model_student.getId())) {
						sb.append(f.getFeedback());
						sb.append(FEEDBACK_ITEM_SEPARATOR);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Get any task feedback that the user had opted to use for the current student.
	 */
	public String getTaskFeedbackUsed(TaskType task) {
		// Same matching as getAdditionalFeedbackUsed, but over the task's own feedback items. task
		// must be non-null.
		StringBuffer sb = new StringBuffer();
			for (FeedbackType feedback : task.getTaskFeedback()) {
				for (String id : feedback.getStudentId()) {
					if (id.equals(model_student.getId())) {
						sb.append(feedback.getFeedback());
						sb.append(FEEDBACK_ITEM_SEPARATOR);
					}
				}
			}
		return sb.toString();
	}
}
