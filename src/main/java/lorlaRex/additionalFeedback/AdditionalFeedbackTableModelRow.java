/*
 * Wraps one FeedbackType as a table row. The tick box maps to whether the item is included by
 * default, and the text maps to its feedback. The AdditionalFeedback window is held only as the
 * parent of the confirmation dialog.
 */
package lorlaRex.additionalFeedback;

import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;

public class AdditionalFeedbackTableModelRow {
	private FeedbackType feedback = null;
	private AdditionalFeedback additionalFeedback;
	
	public AdditionalFeedbackTableModelRow(FeedbackType feedback, AdditionalFeedback additionalFeedback) {
		this.additionalFeedback = additionalFeedback;
		this.feedback = feedback;
	}
	
	public FeedbackType getFeedback() {
		return feedback;
	}
	public void setFeedback(FeedbackType v) {
		feedback = v;
	}
	
	public boolean getCheckbox(){
		return feedback.isDefaultIncluded();
	}
	public void setCheckbox(Boolean value){
		feedback.setDefaultIncluded(value);
	}
	
	public String getFeedbackText(){
		return feedback.getFeedback();
	}
	public void setFeedbackText(String text){
		if(feedback.getFeedback().equals(text)) return; //no change (ensures user has actually changed an item)

		// Text already given to students changes only after confirmation. The dialog shows how
		// many students have it, and declining keeps the old text.
		if(feedback.getStudentId().isEmpty())  // if not used by any student, just update it
			feedback.setFeedback(text);
		else 
			if( Utils.confirmDialog("Update feedback item ?", 
					"Students have already been assigned this feedback \n"+
					" Feedback will be changed for "+feedback.getStudentId().size()+ " students" +
					"\n\nAre you sure?", additionalFeedback))
				feedback.setFeedback(text);
	}

	
}
