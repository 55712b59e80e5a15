/*
 * A plain-text Swing document that keeps a reference to the tree node it was created for and
 * returns it from getNode.
 */
package jp.brivator.tred;

import javax.swing.text.PlainDocument;

/**
	ツリーのノードに関連付けられたドキュメントです。
*/
public class TNodeDoc extends PlainDocument {
	/** このインスタンスが属するTREENODEオブジェクトです。 */
	private TTreeNode node;

	/**
		TNODEDOCクラスのコンストラクタです。
		@param	node	TREENODEオブジェクト。
	*/
	TNodeDoc(TTreeNode node) {
		super();
		this.node = node;
	}

	/**
		このインスタンスが属するTreeNodeオブジェクトを返します。
		@return	TreeNodeオブジェクト。
	*/
	public TTreeNode getNode() {
		return node;
	}
}
