package lorlaRex;

import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;

//#######################################################################
//
// A simple class for displaying a writable BigDecimal value
//
public class BigDecimalPropertyView extends NumberPropertyView {

	public BigDecimalPropertyView(String title, BigDecimal initialvalue, ActionListener listener) {
		super(title, decimalFormat(), 6, initialvalue, listener);
	}

	private static DecimalFormat decimalFormat() {
		DecimalFormat format = new DecimalFormat("0.0#####");
		format.setParseBigDecimal(true);
		return format;
	}

	public void updateView(BigDecimal v) {
		show(v);
	}

	/**
	 * Zero when the field holds no value.
	 */
	public BigDecimal getValue() {
		return new BigDecimal(valueText());
	}
}
