/*
 * Told by TTree each time another node becomes the current one.
 */
package jp.brivator.tred;

/**
 * ノードの選択を受け取るリスナーです.
 */
public interface TNodeSelectionListener {

  /**
   * ノードが選択されたときに呼ばれます.
   *
   * @param node 選択されたノード
   **/
  void nodeSelected(TTreeNode node);
}
