/*
 * Supplies the "save", "save-as" and "write-tree" actions for the main editor. All three share one
 * Act class, and execute dispatches on the action's name. The first two delegate to the editor's
 * own save methods. "write-tree" asks for a file and writes the subtree under the current tree
 * node through the editor's file manager.
 */
package jp.brivator.tred.plugins;

import java.io.File;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TFileManager;
import jp.brivator.tred.TTree;
import jp.brivator.tred.Tred;

public class TSaveActor implements TActionFactory{
  public TAction createAction(String name,TAbstractEditor ed){
    TAction ret = null;
    if(name.equals("save") || name.equals("save-as") ||
        name.equals("write-tree")){
      ret = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
    }else {
      throw new IllegalArgumentException();
    }
    return ret;
  }

  /**
   * アクション名に応じて文書を保存する<br>
   *
   * "save": saveDoc() を呼ぶ<br>
   * "save-as": saveDocAs() を呼ぶ<br>
   * "write-tree": 選択したファイルに現在のノードを起点とするツリーを保存する<br>
   *
   * @param h TActionHelper 呼び出し元の情報を含む TActionHelper
   */
  private void execute(String name,TActionHelper h){
    final TEditor1 ed = Tred.tred.getEditor1();
    TTree tree = ed.getTree();

    // The name parameter is replaced by the name of the action held in the context, so dispatch
    // follows the action that was actually fired.
    name = h.getContext().getAction().getName();

    TFileManager fm = ed.getFileManager();

    if(name.equals("save-as")){
      ed.saveDocAs();
    }else if(name.equals("save")){
      ed.saveDoc();
    }else if(name.equals("write-tree")){
      File f = ed.chooseDocSaveFile();
      // A null file means the user chose none, and nothing is written.
      if(f == null){
        return;
      }
      fm.saveTree(f, tree.getCurrentNode());
    }
  }

  /**
   * TSaveActor のメニュー機構のための TAction 実装
   */
  private class Act extends TAbstractAction{
    Act(String name,int type){
      super(name,type);
    }

    public void fire(String name,TActionHelper h) throws Exception {
      execute(name,h);
    }
  }
}
