package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import lorlaRex.feedback.FeedbackViewer;
import lorlaRex.feedback.Mailer;
import lorlaRex.utils.Utils;
import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.StudentType;

class FeedbackTabTest extends GuiTest {

	private Container feedback;

	/**
	 * Selecting cohort row 0 makes the preview show Ann Smith alone until "all students" is
	 * pressed.
	 */
	private void open() throws Exception {
		openScheme();
		feedback = tab("Feedback");
		select(feedback, "Cohort", 0);
	}

	/**
	 * This returns the text of the first JEditorPane inside the FeedbackViewer.
	 */
	private String preview() {
		return find(find(feedback, FeedbackViewer.class, x -> true), JEditorPane.class, x -> true).getText();
	}

	@Test
	void previewsOneOrAllStudentsAsTextOrHtmlWithTheCoveringNote() throws Exception {
		open();
		// The covering note is followed directly by the student name, with no separator in the
		// pane's text.
		assertTrue(preview().startsWith("Dear student,Ann Smith"), preview());
		assertTrue(preview().contains("Grade achieved: Good  4/4"), preview());
		assertTrue(preview().contains("Overall Mark: 85.0%"), preview());

		edt(() -> button(feedback, "Show feedback for all students").doClick());
		assertTrue(preview().contains("Bob Jones") && preview().contains("Cat Lee"), preview());
		edt(() -> button(feedback, "Show feedback for selected student").doClick());
		assertFalse(preview().contains("Bob Jones"), preview());

		ScrollableStringTextView note = find(feedback, ScrollableStringTextView.class, x -> true);
		// No real focus change happens here, so every focus listener is sent focusLost by hand.
		// That commits the note to the assessment.
		edt(() -> {
			note.invalue.setText("Hello,");
			for (FocusListener l : note.invalue.getFocusListeners())
				l.focusLost(new FocusEvent(note.invalue, FocusEvent.FOCUS_LOST));
		});
		assertEquals("Hello,", lorla.getMarkingScheme().getAssessment().get(0).getCoveringNote());
		// Once the HTML version is on, the preview holds a table and still includes the new note.
		edt(() -> button(feedback, "Include html version in E-mail").doClick());
		assertTrue(preview().contains("<table"), preview());
		assertTrue(preview().contains("Hello,"), preview());

		// The space becomes '_'. The empty name after it is rejected, keeping "Essay_one".
		type(feedback, "Name: ", "Essay one");
		assertEquals("Essay_one", lorla.getMarkingScheme().getAssessment().get(0).getName());
		type(feedback, "Name: ", "");
		assertEquals("Essay_one", field(feedback, "Name: ").invalue.getText());
		assertEquals("Essay_one", lorla.getMarkingScheme().getAssessment().get(0).getName());
	}

	@Test
	void feedbackTextsCoverMarksNonSubmissionAndMissingMarks() throws Exception {
		openScheme();
		Markingscheme scheme = lorla.getMarkingScheme();
		AssignmentType essay = scheme.getAssessment().get(0);
		List<StudentType> students = scheme.getCohort().getStudents();
		// The viewer is built without the window. updateView(scheme) runs before any per-student
		// updateView.
		FeedbackViewer viewer = new FeedbackViewer();
		viewer.updateView(scheme);

		viewer.updateView(students.get(0), essay);
		String plain = viewer.createPlainTextFeedback();
		assertTrue(plain.contains("Grade based feedback: Well structured. Clear headings."), plain);
		// The exam mark of 15 of 20 in the 60% task gives 45, and 40 more gives the 85.0% asserted
		// below.
		assertTrue(plain.contains("Mark: 15/20"), plain);
		assertTrue(plain.contains("Overall comments: Good work."), plain);
		String tabular = viewer.createTabularHtmlFeedback(true);
		assertTrue(tabular.contains("'CS101 Essay' is: <b>85.0%.</b>"), tabular);
		assertTrue(tabular.contains("Good 4/4"), tabular);
		String simple = viewer.createSimpleHtmlFeedback(true);
		assertTrue(simple.contains("<b>Overall Mark: 85.0%</b>"), simple);
		assertTrue(simple.contains("Grade achieved: <b>Good</b>"), simple);

		viewer.updateView(students.get(1), essay);
		// A non submission has no overall mark and no tabular marks section.
		assertTrue(viewer.createPlainTextFeedback().contains("noted as a non submission"));
		assertFalse(viewer.createPlainTextFeedback().contains("Overall Mark"));
		assertFalse(viewer.createTabularHtmlFeedback(true).contains("Your Marks"));

		viewer.updateView(students.get(2), essay);
		assertTrue(viewer.createPlainTextFeedback().contains("No marks available for this assignment"));
		// A student with no marks writes a message to the panel, and the warning check returns
		// true.
		assertTrue(message().contains("Student Cat Lee has no marks!"), message());
		assertTrue(viewer.CheckFeedbackForWarnings());

		// A locale with a decimal comma still gives the overall mark: 40 + 15.5 of 20 in a 60% task
		ResultType.Marks exam = essay.getTasks().getTaskItem().get(1).getResults().get(0).getMarks();
		exam.setMark(new BigDecimal("15.5"));
		viewer.updateView(students.get(0), essay);
		// The default locale is saved so that the finally block can restore it for later tests.
		// With 15.5 of 20 the mark becomes 40 + 46.5 = 86.5, still printed with a decimal point.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(viewer.createPlainTextFeedback().contains("Overall Mark: 86.5%"));
			assertTrue(viewer.createTabularHtmlFeedback(true).contains("86.5%."));
			assertTrue(viewer.createSimpleHtmlFeedback(true).contains("Overall Mark: 86.5%"));
		} finally {
			Locale.setDefault(locale);
		}
		// A result with neither mark nor grade warns
		assertFalse(viewer.CheckFeedbackForWarnings());
		exam.setMark(null);
		assertTrue(viewer.CheckFeedbackForWarnings());
	}

	@Test
	void feedbackIsMailedToAStudentToAllStudentsAndToTheTutor() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.start();
		try {
			Utils.ApplicationProperties.setProperty("_EMAIL_HOST_OUTGOING", "localhost");
			open();
			// The accented text is checked later in the first mail's first MIME part.
			lorla.getMarkingScheme().getAssessment().get(0).getResults().get(0).setIndividualFeedback("Très bien.");
			later(button(feedback, "E-Mail feedback to selected student")::doClick);
			answer("Yes");
			assertTrue(message().contains("Feedback E-mail sent to Ann Smith"), message());
			later(button(feedback, "E-Mail summary to tutor")::doClick);
			// Running an empty task on the event thread waits until the queued send has finished,
			// so the message check sees its result.
			edt(() -> {});
			assertTrue(message().contains("E-mail sent to CourseTutor@university.example"), message());
			// Cat Lee has no marks, so the question warns of incomplete feedback
			later(button(feedback, "E-Mail all feedback")::doClick);
			answer("Yes");
			assertTrue(message().contains("Feedback E-mails sent to all students"), message());

			// Recipient and subject are sorted, so the check does not depend on delivery order.
			List<String> sent = new ArrayList<>();
			String report = "";
			for (MimeMessage m : mail.getReceivedMessages()) {
				sent.add(m.getAllRecipients()[0] + " " + m.getSubject());
				if (m.getSubject().startsWith("EMAIL REPORT"))
					report = GreenMailUtil.getBody(m);
			}
			sent.sort(null);
			// Seven messages arrive in all. Ann gets two, Bob and Cat one each, and the tutor two
			// SUMMARY mails and one EMAIL REPORT.
			assertEquals(List.of("CourseTutor@university.example EMAIL REPORT CS101 Essay",
					"CourseTutor@university.example SUMMARY CS101 Essay",
					"CourseTutor@university.example SUMMARY CS101 Essay",
					"ans1@university.example CS101 Essay",
					"ans1@university.example CS101 Essay",
					"boj2@university.example CS101 Essay",
					"cal3@university.example CS101 Essay"), sent);
			// Message 0 is the first received, the single feedback mail sent to Ann.
			assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("Overall Mark: 85.0%"));
			MimeMessage first = mail.getReceivedMessages()[0];
			// The raw stream is parsed into parts so that the first part can be decoded as UTF-8
			// and "Très bien." checked exactly.
			MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(first.getRawInputStream(), first.getContentType()));
			String text = new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text.contains("Très bien."), text);
			// Although Cat Lee has no marks, the report lists her mail as SENT.
			assertTrue(report.contains("Cat Lee (cal3) SENT"), report);
		} finally {
			mail.stop();
		}
	}

	/**
	 * No GreenMail server is started here, so nothing this test starts listens at localhost port
	 * 25. The failure shows up in the message panel.
	 */
	@Test
	void anUnreachableMailHostIsReported() throws Exception {
		Utils.ApplicationProperties.setProperty("_EMAIL_HOST_OUTGOING", "localhost");
		open();
		// edt() is enough here because no question comes up before the send fails.
		edt(button(feedback, "E-Mail summary to tutor")::doClick);
		assertTrue(message().contains("Problem sending message to:CourseTutor@university.example"), message());
		assertTrue(message().contains("E-mail NOT sent"), message());
	}

	@Test
	void theMailerSendsATestMessage() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.start();
		try {
			// Mailer.main runs with three arguments, the last being the host the local server
			// answers on. It sends its default subject and body.
			Mailer.main(new String[] { "tutor@example.org", "me@example.org", "localhost" });
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("Testing Java mail API", m.getSubject());
			assertEquals("This is a default message body.", GreenMailUtil.getBody(m).trim());
		} finally {
			mail.stop();
		}
	}
}
