package lorlaRex.utils;

/**
 * Told by a ScrollSelectorList which of its buttons was pressed and which row was selected.
 */
public interface ListListener {

	public void add(int selectedPosition);

	public void delete(int selectedPosition);

	public void moveUp(int selectedPosition);

	public void moveDown(int selectedPosition);

	public void copy(int selectedPosition);
}
