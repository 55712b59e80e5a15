/*
 * Implements the "cut-trees" action. It opens a list dialog of the current node's siblings,
 * meaning all children of its parent, and writes the chosen children into one string on the
 * clipboard. It then removes those children from the tree as a single compound undo edit and picks
 * which node becomes current afterwards. The inner Act registers itself as a tree selection
 * listener so the menu entry is disabled while the root is selected, and it removes that listener
 * in destroy.
 */
package jp.brivator.tred.plugins;

import java.awt.Container;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TTree;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUndoManager;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

/**
 * {@link TActionFactory}用のクラス。
 * 「子ツリーの切り取り」動作。
 * ノードを選択できる専用のダイアログを開く。
 */
public class TCutTreesActor implements TActionFactory {
	/**
	 * アクションを生成する。
	 * @param action アクション名。
	 * @param ed 起動したエディタ。
	 */
	public TAction createAction(String action, TAbstractEditor ed) {
		TAction a = null;
		// Only "cut-trees" is accepted; any other name throws IllegalArgumentException instead of
		// returning null.
		if (action.equals("cut-trees")) {		
			a = new Act(action, TAction.NORMAL_MENU_ITEM_TYPE, ed);
		} else {
			throw new IllegalArgumentException();
		}
		return a;
	}

	/**
	 * アクションの本体。
	 * @param action なにがおこったか示すアクション名。
	 * @param helper 実行している処理を表す {@link TActionHelper}。
	 */
	private void execute(String action, TActionHelper helper) {
		// まずターゲットのノードを取得する。
		TTree tree = Tred.tred.getEditor1().getTree();
		TTreeNode currentNode = tree.getCurrentNode();
		TTreeNode parent = (TTreeNode) currentNode.getParent();
		// The root has no parent and so no sibling list to cut from, which is also why Act
		// disables the menu entry for the root.
		if (parent == null) {
			// ルートが現在のノードの場合。
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// 選択対象の子ノードを取得する。
		int[] selectedChildNodes = selectNodes(parent, currentNode);
		// null means the dialog was cancelled or confirmed with nothing selected, so nothing is
		// copied or removed.
		if (selectedChildNodes == null) {
			return;
		}

		// 文字列に変換する。
		StringWriter sw = new StringWriter();
		try {
			// JList.getSelectedIndices returns ascending indices, so the clipboard text keeps the
			// children in sibling order.
			for (int i = 0; i < selectedChildNodes.length; i++) {
				TTreeNode child = (TTreeNode) parent.getChildAt(selectedChildNodes[i]);
				child.externalizeTree(true, sw);
			}
			sw.close();
		} catch (IOException ex) {
			// Failing here leaves the clipboard and the tree untouched, because copying and
			// removal happen later.
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// 文字列をクリップボードにコピー。
		TUtils.setStringContentToClipboard(sw.toString());

		// 除去したあと、選択対象をどこに移動するかきめる。
		TTreeNode movedNode;
		int movedNodeIndex;
		// Picks the node that becomes current after the cut: the parent if every child goes,
		// otherwise a surviving sibling before or after the cut range.
		int n = parent.getChildCount();
		if (selectedChildNodes.length == n) {
			// 全部のノードが選択されている。親を選択対象にする。
			movedNode = parent;
		} else if (selectedChildNodes[selectedChildNodes.length - 1] >= n - 1) {
			// 子ノードの最後を選択して除去する。この場合前方に選択する。
			if (selectedChildNodes.length == 1) {
				// ノードが1つ選択されただけ。
				movedNodeIndex = selectedChildNodes[0] - 1;
			} else {
				// ノードが2つ以上選択された。
				movedNodeIndex = selectedChildNodes[0] - 1;
				for (int i = selectedChildNodes.length - 1; i > 0; i--) {
					if (selectedChildNodes[i - 1] < selectedChildNodes[i] - 1) {
						// これが削除後のカレントノードもっともふさわしい。
						movedNodeIndex = selectedChildNodes[i] - 1;
						break;
					}
				}
			}
			movedNode = (TTreeNode) parent.getChildAt(movedNodeIndex);
		} else {
			// 後方に選択を移動する。
			movedNodeIndex = selectedChildNodes[selectedChildNodes.length - 1] + 1;
			movedNode = (TTreeNode) parent.getChildAt(selectedChildNodes[selectedChildNodes.length - 1] + 1);
		}

		// 全部いっきにアンドゥ出来るようにする。
		TUndoManager u = Tred.tred.getEditor1().getUndoManager();
		// Every removal joins one compound edit, so a single undo restores all cut children.
		u.beginCompoundEdit();
		try {			
			// 1つずつノードを除去する。
			for (int i = selectedChildNodes.length - 1; i >= 0; i--) {
				tree.removeNode(
					(TTreeNode) parent.getChildAt(selectedChildNodes[i]),
					parent,
					currentNode,
					(i == 0) ? movedNode : null);
			}
			
		} finally {
			// finally closes the compound edit even if a removal throws.
			u.endCompoundEdit();
		}
	}
	
	/**
	 * 選択対象のツリーを選択するダイアログを表示する。
	 * @param parent 親ノード。
	 * @param curNode カレントノード。
	 * @return 選択された子ノードのインデックス、あるいはnull。
	 */
	private int[] selectNodes(TTreeNode parent, TTreeNode curNode) {
		int n = parent.getChildCount();
		String[] labels = new String[n];
		// Each row label comes from a resource message filled with the child's position and the
		// child itself.
		for (int i = 0; i < n; i++) {
			TTreeNode child = (TTreeNode) parent.getChildAt(i);
			labels[i] = Tred.resources.getMessage(
				"_TCutTreesActor.m001",
				new Object[] { child.getNodePosition(), child });
		}
		JList jlist = new JList(labels);
		JScrollPane jsp = new JScrollPane(jlist);
		// Preselects the current node's row, found by its index under the parent.
		jlist.setSelectedValue(labels[parent.getIndex(curNode)], true);
		
		Container topPanel = new JPanel();
		Container jp = new JPanel();
		jp.add(jsp);
		topPanel.add(jp);
		
		int result = JOptionPane.showConfirmDialog(
			Tred.tred.getEditor1().getFrame(),
			topPanel,
			Tred.resources.getMessage("_TCutTreesActor.d001.title"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);

		if (result != JOptionPane.OK_OPTION) {
			return null;
		}
	
		int[] indices = jlist.getSelectedIndices();
		// Confirming with no rows selected is treated like cancelling.
		if (indices == null || indices.length <= 0) {
			return null;
		}
		
		return indices;
	}
	
	/**
	 * 実行可否を決定する内部クラス。
	 */
	private class Act extends TAbstractAction implements TreeSelectionListener {
		private TEditor1 ed1;
		/**
		 * The constructor registers this as a listener on the editor's tree, so destroy must run
		 * to unregister it.
		 */
		Act(String name, int type, TAbstractEditor ed) {
			super(name, type);
			ed1 = (TEditor1) ed;
			ed1.getTree().addTreeSelectionListener(this);
		}
		public void fire(String action, TActionHelper helper) throws Exception {
			execute(action, helper);
		}
		public void destroy() {
			ed1.getTree().removeTreeSelectionListener(this);
			super.destroy();
		}
		public void valueChanged(TreeSelectionEvent e) {			
			TTreeNode n = (TTreeNode) e.getPath().getLastPathComponent();
			// The menu state follows the last node of the new selection path, enabled only for
			// non-root nodes.
			ed1.getMenuManager().setEnabled("cut-trees", !(n.isRoot()));
		}
	}
}
