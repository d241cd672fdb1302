package lorlaRex;

/**
 * A tab of the main window. updateModel writes the tab's pending edits into the marking scheme;
 * LorlaRex calls it on the tab being left.
 */
public interface LorlaRexTabable {

	public void updateModel();
}
