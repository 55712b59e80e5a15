/*
 * Runs a TMacro1 plugin on the main editor's tree. The base class provides the invocation flow,
 * and this class supplies the editor, the two action names, the plugin loaders for code 21 and the
 * macro call. performMacro1Sub takes the current node and the caret mark and dot of the focused
 * text field. It calls the title variant if the title field has focus, and the body variant
 * otherwise. MyAct keeps the menu item's enabled state current by listening for focus on the
 * editor.
 */
package jp.brivator.tred.plugins;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.Tred;

public class TInvokeMacro1Actor extends TAbstractInvokeMacroActor
{
	public TInvokeMacro1Actor()
	{
	}

	@Override
	protected TAction createActionInstance(String name, TAbstractEditor editor)
	{
		// The editor passed in must be a TEditor1, because MyAct casts it.
		return new MyAct(name, TAction.NORMAL_MENU_ITEM_TYPE, editor);
	}


	@Override
	TAbstractEditor getEditor()
	{
		return Tred.tred.getEditor1();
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
		// A null previousValue selects the first-call methods editTitle and editBody.
		return performMacro1Sub((TMacro1) macro, null);
	}

	@Override
	Object performMacroNext(Object macro, Object previousValue) throws Exception
	{
		return performMacro1Sub((TMacro1) macro, previousValue);
	}

	private Object performMacro1Sub(TMacro1 macro, Object previousValue) throws Exception
	{
		TEditor1 editor1 = Tred.tred.getEditor1();

		TTreeNode node = editor1.getTree().getCurrentNode();

		JTextComponent textComponent = editor1.getFocusedTextComponent();
		Caret caret = textComponent.getCaret();
		// The mark and dot are passed as they are, so begin can be greater than end if the
		// selection was made backwards.
		int begin = caret.getMark();
		int end = caret.getDot();

		Locale locale = editor1.getTextLocale();

		TPluginHelper helper = new TPluginHelper(TPluginHelper.FOR_MACRO1, editor1);

		// A reference comparison picks the title variant only when the focused component is the
		// editor's title field itself.
		if (textComponent == editor1.getTextTitle())
		{
			if (previousValue == null) return macro.editTitle(node, begin, end, locale, helper);
			else return macro.editTitleNext(node, begin, end, locale, previousValue, helper);
		}
		else
		{
			if (previousValue == null) return macro.editBody(node, begin, end, locale, helper);
			else return macro.editBodyNext(node, begin, end, locale, previousValue, helper);
		}
	}



	@Override
	boolean isEnabled(String name)
	{
		TAbstractEditor editor = Tred.tred.getEditor1();
		// Requiring a focused text component also protects performMacro1Sub, which reads that
		// component's caret.
		return super.isEnabled(name) && (editor.getFocusedTextComponent() != null);
	}


	private class MyAct extends Act implements FocusListener
	{
		private TEditor1 editor1;

		MyAct(String name, int type, TAbstractEditor editor)
		{
			super(name, type);
			editor1 = (TEditor1) editor;
			// The listener is added here and removed in destroy, so destroy must be called to
			// detach it.
			editor.addFocusListener(this);
		}

		public void destroy()
		{
			editor1.removeFocusListener(this);
			super.destroy();
		}


		public void focusGained(FocusEvent e)
		{
			// Each time the editor gains focus, the enabled check is run again, because it depends
			// on which text field has focus.
			editor1.getMenuManager().setEnabled(name, TInvokeMacro1Actor.this.isEnabled(name));
		}

		public void focusLost(FocusEvent e)
		{
		}
	}
}
