package spreadsheets;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

import lorlaRex.utils.Utils;

/**
 * Reports each XML validation problem in the message panel and notes that one occurred. It
 * returns true so that reading or writing goes on and every problem is reported.
 */
public class XmlValidationListener implements ValidationEventHandler {

	public boolean errorsOccured = false;

	public boolean handleEvent(ValidationEvent event) {
		errorsOccured = true;
		ValidationEventLocator l = event.getLocator();
		Utils.MessagePanel.displayError("XML problem at line " + l.getLineNumber() + ", column "
				+ l.getColumnNumber() + ": " + event.getMessage());
		return true;
	}
}
