/*
 * Shows a window for choosing optional feedback for the grade selected in a grades panel, and for
 * writing bespoke task feedback for the current student. The top half is a tick-box table built on
 * AdditionalFeedbackEntryTableModel, with a custom renderer and editor that size rows to their
 * text. The bottom half is a text view and an Add button. updateView(list, task) stores the
 * grade's feedback list and the task, then rebuilds the table from them and from two toggle flags.
 * Each button press rebuilds the table and refreshes the group window, and hiding the window makes
 * the grades panel refresh its view.
 */
package lorlaRex.results.optionalFeedback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.ScrollableStringTextView;
import lorlaRex.results.GradesEntry;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

public class AdditionalFeedbackEntry extends JFrame implements ActionListener, FocusListener {
    /**
     * Read only in the constructor, so changing it later does not retitle a window that already
     * exists.
     */
    public static String windowTitleText = "Feedback selection for grade: ";

    private AdditionalFeedbackEntryTableModel tableModel;
    private JTable additionalFeedbackOptions;
    private MyJButton showGradesButton;
    private MyJButton showTaskButton;
    private MyJButton addTaskFeedbackButton;
    private ScrollableStringTextView taskFeedback;

    private String showGradeButtonLabelTextOff  = "Show feedback for all grades";
    private String showGradeButtonLabelTextOn   = "Show selected grade only";
    private String showTaskButtonLabelTextOff  = "Show all task feedback";
    private String showTaskButtonLabelTextOn   = "Show task feedback";

    private String taskFeedbackLabelText        = Utils.htmlBody("Individual<br>task<br>feedback:");
    private String addTaskFeedbackButtonLabelText = "Add";

    /**
     * Stays null until updateView(list, task) supplies it, and while null no grade rows are
     * listed. The same reference is used later to tell which grade is already shown.
     */
    private List<FeedbackType> feedbackList = null;
    private TaskType task = null;
    private GradesEntry gradesPanel;
    /**
     * Both flags start false, so at first only the selected grade's feedback and this student's
     * task feedback are listed. The two show buttons flip them.
     */
    private boolean allGrades = false;
    private boolean allTasks = false;
    /**
     * This pixel width is used as both the preferred and the maximum width, so widening the window
     * only widens the feedback column.
     */
    private int TICKBOX_COLUMN_WIDTH = 60;

    /**
     * Fires on every hide, including the close button, because the window is set to hide on close.
     * This keeps the grades panel up to date after each use of the window.
     */
    private class MyComponentAdapter extends ComponentAdapter {
        private GradesEntry gradesPanel;

        public MyComponentAdapter(GradesEntry gp) {
            gradesPanel = gp;
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            gradesPanel.updateView();
        }
    }

    public AdditionalFeedbackEntry(GradesEntry gradesPanel) {
        super();
        this.gradesPanel = gradesPanel;
        setTitle(windowTitleText);
        Utils utils = new Utils();
        // Closing hides the window instead of disposing of it, so the same window and its flags
        // are reused when it is shown again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        addComponentListener(new MyComponentAdapter(gradesPanel));

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel splitTop = new JPanel();
        splitTop.setLayout(layout);

        // The model gets the grades panel so that ticking a box can notify the panel straight
        // away.
        tableModel = new AdditionalFeedbackEntryTableModel(gradesPanel);
        additionalFeedbackOptions = new JTable(tableModel);
        additionalFeedbackOptions.setToolTipText(Utils.makeToolTip(
            "Select items of optional feedback or add bespoke\n"+
            "feedback for the task.  Bespoke feedback may be\n"+
            "reused for other students by using the 'Show all\n"+
            " task feedback' button and selecting required items."
        ));
        additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackEntryTableModel.CHECKCOLUMN).setPreferredWidth(TICKBOX_COLUMN_WIDTH);
        additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackEntryTableModel.CHECKCOLUMN).setMaxWidth(TICKBOX_COLUMN_WIDTH);
        additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackEntryTableModel.FEEDBACKCOLUMN).setCellRenderer(
                new AdditionalFeedbackEntryTableCellRenderer()
        );


        // This editor resizes the row to fit the text while it is being edited, in the same way as
        // the renderer does when drawing.
        additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackEntryTableModel.FEEDBACKCOLUMN).setCellEditor(
                new AdditionalFeedbackEntryTableCellEditor()
        );

        MyJScrollPane scroll = new MyJScrollPane(additionalFeedbackOptions, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The table's starting size is read from properties and defaults to 400 by 200 pixels.
        scroll.setPreferredSize(new Dimension(
            Utils.<Integer>getProperty("OptionalFeedbackWindow.TableSize.Width", 400),
            Utils.<Integer>getProperty("OptionalFeedbackWindow.TableSize.Height", 200)
        ));

        Utils.resetConstraints(constraints,0,0, GridBagConstraints.NORTHWEST);
        constraints.weightx = 1;
        constraints.weighty = 1;
        // The table spans three grid columns and takes all spare space in both directions as the
        // window resizes.
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.BOTH;
        splitTop.add(scroll,constraints);

        showGradesButton = new MyJButton("");
        showGradesButton.setToolTipText(Utils.makeToolTip(
            "Show optional feedback for other grades.\n"+
            "Selection will include the optional feedback \n" +
            "for this grade and select it for the current \n" +
            "student"
        ));
        showGradesButton.addActionListener(this);
        utils.setButtonIcon(showGradesButton, Utils.simplisticaIconDir16 + "add.png");
        showGradesButton.setText(showGradeButtonLabelTextOff);
        // This button shares its colour property with the renderer's border for grade rows. The
        // task button and the text view use the task-row colour property, so each control matches
        // its kind of row.
        showGradesButton.setForeground(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK","#006400")).darker());

        Utils.resetConstraints(constraints,1,0,GridBagConstraints.WEST);
        constraints.insets =  Utils.zeroInsets();
        splitTop.add(showGradesButton, constraints);

        showTaskButton = new MyJButton("");
        showTaskButton.setToolTipText(Utils.makeToolTip(
            "Show bespoke feedback for other students.\n"+
            "Selection will include the feedback for the \n" +
            "current student"
        ));
        showTaskButton.addActionListener(this);
        utils.setButtonIcon(showTaskButton, Utils.simplisticaIconDir16 + "add.png");
        showTaskButton.setText(showTaskButtonLabelTextOff);
        showTaskButton.setForeground(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_TWO_BORDER_COLOUR_DARK","#940000")).darker());
        Utils.resetConstraints(constraints,1,2, GridBagConstraints.EAST);
        constraints.insets =  Utils.zeroInsets();
        splitTop.add(showTaskButton, constraints);

        JPanel splitBottom = new JPanel();
        splitBottom.setLayout(layout);

        // The number of text rows comes from a property and defaults to 5.
        taskFeedback = new ScrollableStringTextView(taskFeedbackLabelText,"", Utils.<Integer>getProperty("OptionalFeedbackWindow.TaskFeedback.Rows", 5), this);
        taskFeedback.setBorderColour(Color.decode(Utils.<String>getProperty("_INPUT_FIELD_TWO_BORDER_COLOUR_DARK","#940000")));
        taskFeedback.setToolTipText(Utils.makeToolTip(
            "Create a bespoke feedback item.\n"+
            "Feedback may be removed from the list once added  \n" +
            "by deleting its entire contents in the 'Feedback' column of\n" +
            "the table."
        ));
        Utils.resetConstraints(constraints,0,0, GridBagConstraints.NORTHWEST);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        splitBottom.add(taskFeedback,constraints);

        addTaskFeedbackButton = new MyJButton(addTaskFeedbackButtonLabelText);
        addTaskFeedbackButton.setToolTipText(Utils.makeToolTip(
            "Add the bespoke feedback item for selected student."
        ));
        addTaskFeedbackButton.addActionListener(this);
        utils.setButtonIcon(addTaskFeedbackButton,Utils.simplisticaIconDir16 + "add.png");
        Utils.resetConstraints(constraints,0,1, GridBagConstraints.NORTHEAST);
        constraints.insets =  Utils.zeroInsets();
        splitBottom.add(addTaskFeedbackButton, constraints);

        JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitTop, splitBottom);
        // A resize weight of 0.5 shares any extra height equally between the table and the text
        // view.
        splitPanel.setResizeWeight(0.5);
        add(splitPanel);
        pack();
    }

    /**
     * Callers pass the selected grade's optional feedback and its task. Either may be null, which
     * leaves out the rows that come from it.
     */
    public void updateView(List<FeedbackType> feedbackList, TaskType task) {
        this.task = task;
        this.feedbackList = feedbackList;
        updateView();
    }

    public void updateView() {
        // Stopping an edit in progress first writes the edited text back through the model's
        // setValueAt, before the rows it belongs to are cleared.
        additionalFeedbackOptions.getColumnModel().getColumn(AdditionalFeedbackEntryTableModel.FEEDBACKCOLUMN).getCellEditor().stopCellEditing();
        // Rows are rebuilt in a fixed order: the grade's feedback, then this student's task
        // feedback, then other grades' feedback, then other students' task feedback.
        tableModel.clearTable();
        if (feedbackList != null) {
            // add optional feedback items for grade selected by user
            for (FeedbackType feedbackItem : feedbackList) {
                // Each item in the grade's list becomes one row bound to the grades panel, in list
                // order.
                AdditionalFeedbackEntryTableModelRow item = new AdditionalFeedbackEntryTableModelRow(feedbackItem, gradesPanel);
                tableModel.addRow(item);
            }

        }

        if (task != null) {
            // Task feedback is tied to students by the ids each item holds. With no student
            // selected, none of it is listed.
            StudentType student = gradesPanel.getStudent();
            if (student != null) {
                // create additional entries for task feedback
                for (FeedbackType feedbackItem : task.getTaskFeedback()) {
                    for (String s : feedbackItem.getStudentId()) {
                        if (s.equals(student.getId())) {
                            AdditionalFeedbackEntryTableModelRow item = new AdditionalFeedbackEntryTableModelRow(feedbackItem, gradesPanel);
                            // These rows for this student get a second flag of false, while the
                            // rows for other students further down get true.
                            item.setTaskFeedback(true, false);
                            tableModel.addRow(item);
                        }
                    }
                }
            }

            // Other grades come from the task's marks, which is why this branch sits inside the
            // task check.
            if (allGrades) {
                // add any optional feedback items available for other grades
                for (GradeType gradeItem : task.getMarks().getGradeItem()) {
                    // This compares references, not contents, so only the grade whose list was
                    // already listed at the top is skipped.
                    if (gradeItem.getOptionalFeedback() != feedbackList) {
                        for (FeedbackType feedbackItem : gradeItem.getOptionalFeedback()) {
                            AdditionalFeedbackEntryTableModelRow item = new AdditionalFeedbackEntryTableModelRow(feedbackItem, gradesPanel, true);
                            tableModel.addRow(item);
                        }
                    }
                }
            }

            if (allTasks) {
                if (student != null) {
                    for (FeedbackType feedbackItem : task.getTaskFeedback()) {
                        // found becomes true if any id on the item matches the student. For
                        // example, an item holding ids a and b is skipped for student b, because
                        // it was already listed above.
                        boolean found = false;
                        for (String s : feedbackItem.getStudentId()) {
                            if (s.equals(student.getId())) {
                                found = true;
                            }
                        }
                        if (!found) {
                            AdditionalFeedbackEntryTableModelRow item = new AdditionalFeedbackEntryTableModelRow(feedbackItem, gradesPanel);
                            item.setTaskFeedback(true, true);
                            tableModel.addRow(item);
                        }
                    }
                }
            }
        }

    }

    public JTable getJTable() {
        return additionalFeedbackOptions;
    }

    /**
     * Returns the new state so the caller can choose the matching button label.
     */
    public boolean ToggleShowAllGrades() {
        allGrades = !allGrades;
        return allGrades;
    }

    public boolean ToggleShowAllTasks() {
        allTasks = !allTasks;
        return allTasks;
    }

    /**
     * The three source checks are independent. Any event ends by rebuilding the table and
     * refreshing the group window.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == showGradesButton) {
            if (ToggleShowAllGrades()) {
                showGradesButton.setText(showGradeButtonLabelTextOn);
            } else {
                showGradesButton.setText(showGradeButtonLabelTextOff);
            }
        }
        if (e.getSource() == showTaskButton) {
            if (ToggleShowAllTasks()) {
                showTaskButton.setText(showTaskButtonLabelTextOn);
            } else {
                showTaskButton.setText(showTaskButtonLabelTextOff);
            }
        }
        if (e.getSource() == addTaskFeedbackButton) {
            // add new task feedback item
            ObjectFactory of = new ObjectFactory();
            FeedbackType feedback = of.createFeedbackType();
            feedback.setDefaultIncluded(false);
            feedback.setFeedback(taskFeedback.getValue());
            // With no task, the new item is not stored in any list and only a warning is shown.
            if (task != null) {
                task.getTaskFeedback().add(feedback);
            } else {
                Utils.MessagePanel.displayWarning("A student, task and grade must be selected in the results panel to add task feedback");
            }
            // Adding the student's id is what makes updateView list the new item among this
            // student's rows on the rebuild below.
            StudentType s = gradesPanel.getStudent();
            if (s != null) {
                feedback.getStudentId().add(s.getId());
            }
        }
        // Running after every button shows the new toggle state or the newly added item.
        updateView();
        gradesPanel.updateGroupWindow();
    }

    public void updateModel() {
    }

    /**
     * fireTableDataChanged clears the table's selection, so the selected row is saved first and
     * selected again afterwards.
     */
    public void dataModelChanged() {
        int row = additionalFeedbackOptions.getSelectedRow();
        tableModel.fireTableDataChanged();
        additionalFeedbackOptions.changeSelection(row,0,false, false);

    }

    public void focusGained(FocusEvent event) {

    }

    public void focusLost(FocusEvent event) {
        System.out.println("Focus lost");
        updateModel();
    }
}
