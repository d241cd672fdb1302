/*
 * Swing panel for the feedback tab. It lists the cohort's students, shows feedback for the
 * selected student or for all of them through a FeedbackViewer, and sends that feedback by SMTP
 * mail. The constructor only lays out the components. updateView reads a Markingscheme to refill
 * the list, set button states and show the selected student and covering note. updateModel writes
 * the covering note, mail host, sender address and HTML flag back. List selection, the checkbox
 * and the buttons all feed into these two methods. updateView stores the scheme in the model
 * field, which the selection and button handlers read later.
 */
package lorlaRex.feedback;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJSeparator;

import lorlaRex.CheckBoxView;
import lorlaRex.LorlaRexTabable;
import lorlaRex.ScrollSelectorList;
import lorlaRex.ScrollableStringTextView;
import lorlaRex.StringPropertyView;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.StudentType;

/**
 * Display student list for feedback tab
 *
 */
@SuppressWarnings("serial")
public class StudentListViewerFeedback extends JPanel implements FocusListener, ListListener,
		ListSelectionListener, LorlaRexTabable, ActionListener, ItemListener {

	/**
	 * Entries are built in the same order as model.getCohort().getStudents(), so a selected index
	 * is used directly as an index into that student list.
	 */
	private ScrollSelectorList studentList;
	private AssignmentListViewerFeedback assignmentList;
	private FeedbackViewer feedbackViewer;
	private CheckBoxView useHtml;
	private JButton mailButton, allButton, mailIndividual, mailTutor;
	private ScrollableStringTextView coveringNote;
	private StringPropertyView mailHost, mailsenderUID;
	private String studentListLabelText = "Cohort";
	private String mailButtonText = "E-Mail all feedback";
	private String allButtonTextIndividual = "Show feedback for all students";
	private String allButtonTextAll = "Show feedback for selected student";
	private String feedbackSectionTitle = "Feedback";
	private String defaultCoveringNoteText = Utils.htmlBody("Covering &nbsp; <br>note: ");

	private String hostLabelText = "Mail host: "; //$NON-NLS-1$
	private String mailsenderUIDLabelText = "Tutor email address: "; //$NON-NLS-1$
	private String mailIndividualText = "E-Mail feedback to selected student"; //$NON-NLS-1$
	private String mailTutorText = "E-Mail summary to tutor"; //$NON-NLS-1$
	private String includeHtmlText = "Include html version in E-mail"; //$NON-NLS-1$
	/**
	 * These defaults are replaced in the constructor by property values when set, and later by
	 * whatever updateModel reads from the mail fields.
	 */
	private String mailHostValue = "smtphost.university.example";
	private String mailSenderUIDValue = "CourseTutor@university.example";

	/**
	 * Null until updateView receives a non-null scheme; the selection handlers and
	 * itemStateChanged read it from here.
	 */
	private Markingscheme model;

	/**
	 * Create student list feedback panel.
	 */
	public StudentListViewerFeedback(Markingscheme model) {

		// Utils.getProperty returns the stored property or, when it is absent, the literal default
		// given here.
		mailHostValue = Utils.getProperty("_EMAIL_HOST_OUTGOING",mailHostValue);
		mailSenderUIDValue = Utils.getProperty("_EMAIL_SENDER_ADDRESS",mailSenderUIDValue);
		
		Utils.debug(this, Color.DARK_GRAY);

		final Utils utils = new Utils();
		final GridBagLayout gbl = new GridBagLayout();

		setLayout(gbl);

		final GridBagConstraints gc = new GridBagConstraints();

		//
		// Build student list view
		//
		// Scrollable list, its buttons hidden
		DefaultListModel listmodel = new DefaultListModel();
		// Passing this makes the panel the list's selection listener; the search option comes from
		// a property that defaults to true.
		studentList = new ScrollSelectorList(
				Utils.htmlBody(Utils.html_bold(studentListLabelText)), listmodel, this,
				Utils.getProperty("FeedbackTab.StudentList.Search", true)); // NoI18N
		studentList.addListListener(this);

		// The list's own buttons are hidden, and this panel's ListListener callbacks (add, delete,
		// move, copy) are all empty.
		studentList.hideButtons(true);

		Utils.resetConstraints(gc, 0, 0, GridBagConstraints.NORTH);
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = Utils.hInsets();
		gc.gridheight = 5;
		add(studentList, gc);

		// The row count comes from a property and defaults to 3. The same note view is passed to
		// assignmentList and placed at the top of the split pane.
		coveringNote = new ScrollableStringTextView(defaultCoveringNoteText, "", Utils
				.getProperty("FeedbackTab.coveringNote.Rows", Integer.valueOf(3)), this);

		coveringNote
				.setToolTipText(Utils
						.makeToolTip("Any text entered here will appear at the beginning of\n"
								+ "feedback sent to all students."));

		feedbackViewer = new FeedbackViewer();

		//
		// Student marks, assignment summary
		//
		Utils.resetConstraints(gc, 0, 1, GridBagConstraints.NORTH);
		gc.weightx = 1;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = Utils.hInsets();
		// The assignment list shares feedbackViewer and coveringNote with this panel, so choices
		// made there show up in both.
		assignmentList = new AssignmentListViewerFeedback(feedbackViewer, coveringNote);
		add(assignmentList, gc);

		// //////////////////////////////////////////////////////////////
		//
		// Separator
		//
		final MyJSeparator jsep = new MyJSeparator();
		Utils.resetConstraints(gc, 1, 1, GridBagConstraints.NORTH);
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = Utils.hInsets();
		gc.gridwidth = 2;
		add(jsep, gc);

		// //////////////////////////////////////////////////////////////
		//
		// Title for feedback view
		//
		final JLabel awList = new JLabel(feedbackSectionTitle);
		Utils.debug(awList, Color.CYAN);
		awList.setBackground(Color.LIGHT_GRAY);
		awList.setOpaque(true);
		awList.setHorizontalAlignment(SwingConstants.CENTER);
		Utils.resetConstraints(gc, 2, 1, GridBagConstraints.NORTH);
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(awList, gc);

		//
		// Feedback view
		//
		Utils.resetConstraints(gc, 3, 1, GridBagConstraints.NORTHWEST);
		gc.weightx = 1.0;
		gc.gridwidth = 2;
		gc.gridheight = 7;
		gc.fill = GridBagConstraints.BOTH;

		// The covering note sits on top and the feedback below; with resize weight 0 the note
		// keeps its height when the pane grows.
		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, coveringNote, feedbackViewer);
		split.setBorder(null); // Prevents line around view
		split.setResizeWeight(0.0); // Extra space goes to the feedback view
		add(split, gc);

		//
		// Select HTML email as well as plain text
		//
		useHtml = new CheckBoxView(includeHtmlText, false, this);
		useHtml
				.setToolTipText(Utils
						.makeToolTip("Select to send feedback as a multipart MIME message \n"
								+ "with alternative html and plain text versions.\n"
								+ "Display will preview in HTML if to be attached."));

		Utils.resetConstraints(gc, 10, 2, GridBagConstraints.WEST);
		add(useHtml, gc);

		//
		// Button at bottom to toggle between all students' and current student's feedback
		//
		allButton = new JButton(allButtonTextIndividual);
		allButton.addActionListener(this);
		allButton.setOpaque(true);
		// Stays disabled until updateView finds a cohort and a non-empty assessment.
		allButton.setEnabled(false);
		allButton.setToolTipText(Utils
				.makeToolTip("Toggle between showing feedback for the selected\nstudent and all students."));
		utils.addButtonIcon(allButton, Utils.simplisticaIconDir16 + "page_preview.png");

		Utils.resetConstraints(gc, 10, 1, GridBagConstraints.WEST);
		gc.weightx = 1.0;
		add(allButton, gc);

		//
		// Mail host panel (default taken from properties)
		//
		mailHost = new StringPropertyView(hostLabelText, "", this);
		mailHost
				.setToolTipText(Utils.makeToolTip("Enter the SMTP mail host.\n"
						+ "e.g. smtphost@institution.domain"));
		// Shows the property-derived host; the user's edits only reach mailHostValue through
		// updateModel.
		mailHost.updateView(mailHostValue);
		Utils.resetConstraints(gc, 5, 0, GridBagConstraints.NORTHWEST);
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(mailHost, gc);

		//
		// Sender email address panel (default taken from properties)
		//
		mailsenderUID = new StringPropertyView(mailsenderUIDLabelText, "",
				this);
		mailsenderUID.updateView(mailSenderUIDValue);
		mailsenderUID
				.setToolTipText(Utils.makeToolTip("Enter the email account from which the feedback \n"
						+ "is to be sent. Usually the course tutor."));
		Utils.resetConstraints(gc, 6, 0, GridBagConstraints.NORTHWEST);
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(mailsenderUID, gc);

		//
		// Mail button
		//
		mailButton = new JButton(mailButtonText);
		mailButton.addActionListener(this);
		mailButton.setOpaque(true);
		// Enabled by updateView under the same cohort and assessment condition as allButton.
		mailButton.setEnabled(false);
		mailButton
				.setToolTipText(Utils
						.makeToolTip("Mail the feedback and marks to all students.\nEnsure a valid and accessible SMPT mail host \n"
								+ "is specified and available. You may need to log\nin the the VPN when off campus.\nCheck message area for progress and confirmation"));
		utils.addButtonIcon(mailButton, Utils.simplisticaIconDir48 + "mail_sent.png");
		Utils.resetConstraints(gc, 7, 0, GridBagConstraints.WEST);
		gc.weightx = 1.0;
		add(mailButton, gc);

		//
		// Mail one student button
		//
		mailIndividual = new JButton(mailIndividualText);
		mailIndividual.addActionListener(this);
		mailIndividual.setOpaque(true);
		// Unlike the bulk mail button, this starts enabled; updateView and the handlers later tie
		// it to single-student mode.
		mailIndividual.setEnabled(true);
		mailIndividual
				.setToolTipText(Utils
						.makeToolTip("Mail the feedback and marks the selected student only.\nEnsure a valid and accessible SMPT mail host \n"
								+ "is specified and available. You may need to log\nin the the VPN when off campus.\nCheck message area for progress and confirmation."));
		utils.addButtonIcon(mailIndividual, Utils.simplisticaIconDir16 + "mail_sent.png");
		Utils.resetConstraints(gc, 9, 0, GridBagConstraints.WEST);
		gc.weightx = 1.0;
		add(mailIndividual, gc);

		//
		// Mail tutor button
		//
		mailTutor = new JButton(mailTutorText);
		mailTutor.addActionListener(this);
		mailTutor.setOpaque(true);
		mailTutor.setEnabled(true);
		mailTutor
				.setToolTipText(Utils
						.makeToolTip("Mail the feedback and marks for all students. \n to the course tutor ONLY. This can be used to\n test email connectivity and feedback appearance\n prior to sending to the students.\nEnsure a valid and accessible SMPT mail host \n"
								+ "is specified and available. You may need to log\nin the the VPN when off campus.\nCheck message area for progress and confirmation."));
		utils.addButtonIcon(mailTutor, Utils.simplisticaIconDir16 + "mail_sent.png");
		Utils.resetConstraints(gc, 10, 0, GridBagConstraints.WEST);
		gc.weightx = 1.0;
		add(mailTutor, gc);
	}

	/**
	 * Refreshes every part of the panel from the scheme. It also saves it as the current model,
	 * which later events rely on.
	 */
	public void updateView(Markingscheme model) {
		Utils.MessagePanel.clearErrors();

		// A null scheme leaves the panel and the stored model unchanged, after clearing errors.
		if (model == null) {
			return;
		}
		this.model = model;

		// Both bulk buttons are reset to disabled on each refresh and re-enabled only below. The
		// toggle label is reset, but the viewer's show-all mode is not.
		mailButton.setEnabled(false);
		allButton.setEnabled(false);
		allButton.setText(allButtonTextIndividual);

		// The HTML flag is set before the viewer renders, so the preview matches the checkbox.
		feedbackViewer.setUseHtml(useHtml.getValue());
		feedbackViewer.updateView(model);

		final Vector<String> listmodel = new Vector<String>();

		if (model.getCohort() != null) {
			for (StudentType student : model.getCohort().getStudents()) {
				// Each entry reads as "id  name (email)", with two spaces after the id.
				listmodel.addElement(student.getId() + "  " + student.getName() + " (" + student.getEmail() + ")");
			}
			if (!model.getAssessment().isEmpty()) {
				mailButton.setEnabled(true);
				allButton.setEnabled(true);
			}
		} else {
			// Without a cohort, the viewer is cleared of any student.
			feedbackViewer.updateView((StudentType) null);
		}

		listmodel.trimToSize();

		// An existing selection is kept across refreshes. Only when nothing is selected and there
		// are entries is the first student chosen.
		if ((studentList.getSelectedIndex() == -1) && (listmodel.size() > 0)) {
			studentList.setSelectedIndex(0); // Select first
		}
		studentList.updateView(listmodel, studentList.getSelectedIndex());
		studentList.setVisible(true);

		// The configuration's covering note is passed as the default for the assignment list.
		assignmentList.updateView(model.getAssessment(), model.getConfigurations()
				.getCoveringNote());

		// The selected index maps straight into the cohort's student list, as built above.
		if (studentList.getSelectedIndex() > -1) {
			feedbackViewer.updateView(model.getCohort().getStudents().get(
					studentList.getSelectedIndex()));
		} else {
			feedbackViewer.updateView((StudentType) null);
		}

		// If the current assignment already has a covering note, the note panel shows it.
		// Otherwise the assignment gets the configuration's default note.
		if (feedbackViewer.getCurrentAssignment() != null) {
			
			if (feedbackViewer.getCurrentAssignment().getCoveringNote() != null) {
				// Update covering note panel if currently set for previously selected assignment (if none is selected)
				coveringNote.updateView(feedbackViewer.getCurrentAssignment().getCoveringNote());
				
			} else {
				feedbackViewer.getCurrentAssignment().setCoveringNote(model.getConfigurations().getCoveringNote());
			}
		}
		mailHost.updateView(mailHostValue);
		mailsenderUID.updateView(mailSenderUIDValue);
		
		// Individual mail is available only while the viewer shows a single student.
		mailIndividual.setEnabled(!feedbackViewer.getShowAllFeedback());
	}

	@Override
	public void updateModel() {
		// Update specific view of current student in feedbackViewer
		if (coveringNote.isEnabled()) {
			// The covering note is saved only when its view is enabled and an assignment is
			// current; otherwise the note text is dropped.
			if (feedbackViewer.getCurrentAssignment() != null)
				feedbackViewer.getCurrentAssignment().setCoveringNote(coveringNote.getValue());

		}
			
		assignmentList.updateModel();
		// The mail buttons read these fields, not the views. Edits therefore take effect only
		// after updateModel runs, for example on focus loss or a selection change.
		mailHostValue = mailHost.getValue();
		mailSenderUIDValue = mailsenderUID.getValue();
		feedbackViewer.setUseHtml(useHtml.getValue());
	}

	/* ****************** Event handlers ********************************** */

	@Override
	public void focusGained(FocusEvent fevt) {
	}

	/**
	 * Update the model on change of focus.
	 */
	@Override
	public void focusLost(FocusEvent fevt) {
		updateModel();
	}

	@Override
	public void add(int selectedPosition) {
	}

	@Override
	public void delete(int selectedPosition) {
	}

	@Override
	public void moveDown(int selectedPosition) {
	}

	@Override
	public void moveUp(int selectedPosition) {
	}

	@Override
	public void copy(int selectedPosition) {
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// Events fired while the selection is still moving are skipped, so each completed change
		// is handled once.
		if (!evt.getValueIsAdjusting()) {
			if (studentList.getSelectedIndex() >= 0) {
				// Picking a student always switches the viewer back to single-student mode, and
				// the label below follows the viewer's reported mode.
				feedbackViewer.setShowAllFeedback(false);
				mailIndividual.setEnabled(true);
				if (feedbackViewer.getShowAllFeedback()) {
					allButton.setText(allButtonTextAll);
				} else {
					allButton.setText(allButtonTextIndividual);
				}
				StudentType currentSelectedStudent = model.getCohort().getStudents().get(
						studentList.getSelectedIndex());
				feedbackViewer.updateView(currentSelectedStudent);
				// Saves the covering note and mail settings now that the viewer shows the new
				// student.
				updateModel();
			}
		}
	}

	/**
	 * Selects a student by list position from outside the panel; negative positions are ignored.
	 */
	public void changeSelectedStudent(int rawIndex) {
		if (rawIndex >= 0) {
			studentList.setSelectedIndex(rawIndex);
			// The selection is read back rather than trusting rawIndex, so an index the list did
			// not accept shows no student.
			if (studentList.getSelectedIndex() > -1) {
				StudentType currentSelectedStudent = model.getCohort().getStudents().get(
						studentList.getSelectedIndex());
				feedbackViewer.updateView(currentSelectedStudent);
				updateModel();
			}
		}
	}

	/**
	 * Event handler for the buttons
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		Utils.MessagePanel.clearErrors();

		// toggleShowAllFeedback's result is used as the new show-all state. When true, individual
		// mailing is disabled.
		if (evt.getSource() == allButton) { // Update feedback view to show
			// current student or all
			// students' feedback
			mailIndividual.setEnabled(!feedbackViewer.toggleShowAllFeedback());
			if (feedbackViewer.getShowAllFeedback()) {
				allButton.setText(allButtonTextAll);
			} else {
				allButton.setText(allButtonTextIndividual);
			}
			updateModel();
		}
		if (evt.getSource() == mailButton) {

			// Each mail click builds a new Mailer with the host last stored by updateModel; the
			// sender address comes from the matching field.
			Mailer rsm = new Mailer(mailHostValue);
			feedbackViewer.mailAllStudents(rsm, mailSenderUIDValue);
		}
		if (evt.getSource() == mailIndividual) {

			Mailer rsm = new Mailer(mailHostValue);
			feedbackViewer.mailStudent(rsm, mailSenderUIDValue);
		}
		if (evt.getSource() == mailTutor) {

			Mailer rsm = new Mailer(mailHostValue);
			feedbackViewer.mailTutor(rsm, mailSenderUIDValue);
		}

	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Only the HTML checkbox is handled here. The full refresh re-renders the preview with the
		// new flag, but does nothing while model is still null.
		if (useHtml.getCheckBox() == evt.getSource()) { // Update feedback view
			// in turn to show plain
			// and/or html
			useHtml.updateView(useHtml.getCheckBox().isSelected());
			updateView(model);
		}
	}
}
