package lorlaRex;

import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.NumberFormat;

//#######################################################################
//
// A simple class for displaying a writable BigInteger value
//
public class BigIntegerPropertyView extends NumberPropertyView {

	public BigIntegerPropertyView(String title, BigInteger initialvalue, ActionListener listener) {
		super(title, integerFormat(), 4, initialvalue, listener);
	}

	private static NumberFormat integerFormat() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(false);
		return format;
	}

	public void updateView(BigInteger v) {
		show(v);
	}

	/**
	 * Zero when the field holds no value.
	 */
	public BigInteger getValue() {
		return new BigInteger(valueText());
	}
}
