package jp.brivator.tred;

/**
 * TTreeStructureListener.
 */
public interface TTreeStructureListener {

	/**
	 * This method is called when built a new tree.
	 */
	public void treeBuiltUp();

	/**
	 * This method is called when structure of a tree is modified.
	 */
	public void treeStructureChanged();

	/**
	 * This method is called when editing of a tree is ended.
	 */
	public void treeEditEnded();

} // end of class TTreeStructureListener
