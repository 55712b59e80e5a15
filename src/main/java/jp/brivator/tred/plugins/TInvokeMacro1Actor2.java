/*
 * Runs TMacro1 plugins on the editor returned by getEditor2, using the same action names and
 * loader code 21 as the main-editor actor. It keeps the action creation it inherits. The node
 * comes from editor2 itself instead of from tree selection, and only the body variants are called,
 * because this editor has just one text area. The caret mark and dot are passed as begin and end,
 * so begin can be greater than end.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.Caret;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TEditor2;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TInvokeMacro1Actor2 extends TAbstractInvokeMacroActor
{
	public TInvokeMacro1Actor2()
	{
	}

	@Override
	TAbstractEditor getEditor()
	{
		return Tred.tred.getEditor1().getEditor2();
	}

	@Override
	String getActionNameForInitialInvocation()
	{
		return "invoke-macro1";
	}

	@Override
	String getActionNameForNextInvocation()
	{
		return "invoke-marked-macro1";
	}

	@Override
	TPluginLoader[] getPluginLoaders()
	{
		return Tred.tred.getPluginManager().getLoaders(21);
	}

	@Override
	Object performMacro(Object macro) throws Exception
	{
		return performMacro1Sub((TMacro1) macro, null);
	}

	@Override
	Object performMacroNext(Object macro, Object previousValue) throws Exception
	{
		return performMacro1Sub((TMacro1) macro, previousValue);
	}

	private Object performMacro1Sub(TMacro1 macro, Object previousValue) throws Exception
	{
		TEditor2 editor2 = Tred.tred.getEditor1().getEditor2();

		TTreeNode node = editor2.getNode();

		Caret caret = editor2.getTextArea().getCaret();
		int begin = caret.getMark();
		int end = caret.getDot();

		Locale locale = editor2.getTextLocale();

		TPluginHelper helper = new TPluginHelper(TPluginHelper.FOR_MACRO1, editor2);

		// A null previousValue selects editBody and anything else selects editBodyNext, so a next
		// call with null behaves like a first call.
		if (previousValue == null) return macro.editBody(node, begin, end, locale, helper);
		else return macro.editBodyNext(node, begin, end, locale, previousValue, helper);
	}
}
