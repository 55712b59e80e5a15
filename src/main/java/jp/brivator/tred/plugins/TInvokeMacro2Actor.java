/*
 * Runs TMacro2 plugins on the work buffer, using its own action names and loader code 22. Unlike
 * the TMacro1 actors, it passes the text area's Document instead of a tree node, and it builds its
 * helper with type FOR_MACRO2. The caret mark and dot are passed as begin and end without
 * reordering. A null previousValue selects editText, and any other value selects editTextNext
 * with that value.
 */
package jp.brivator.tred.plugins;

import java.util.Locale;

import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.TPluginLoader;
import jp.brivator.tred.Tred;

public class TInvokeMacro2Actor extends TAbstractInvokeMacroActor
{
	public TInvokeMacro2Actor()
	{
	}

	@Override
	TAbstractEditor getEditor()
	{
		return Tred.tred.getWorkBuffer();
	}

	@Override
	String getActionNameForInitialInvocation()
	{
		return "invoke-macro2";
	}

	@Override
	String getActionNameForNextInvocation()
	{
		return "invoke-marked-macro2";
	}

	@Override
	TPluginLoader[] getPluginLoaders()
	{
		return Tred.tred.getPluginManager().getLoaders(22);
	}

	@Override
	Object performMacro(Object macro) throws Exception
	{
		return performMacro2Sub((TMacro2) macro, null);
	}

	@Override
	Object performMacroNext(Object macro, Object previousValue) throws Exception
	{
		return performMacro2Sub((TMacro2) macro, previousValue);
	}

	private Object performMacro2Sub(TMacro2 macro, Object previousValue) throws Exception
	{
		TAuxEditor workBuffer = Tred.tred.getWorkBuffer();
		JTextComponent textComponent = workBuffer.getTextArea();
		// The whole Document of the work buffer text area is handed over, and the macro edits it
		// directly.
		Document document = textComponent.getDocument();
		Caret caret = textComponent.getCaret();
		int begin = caret.getMark();
		int end = caret.getDot();
		Locale locale = workBuffer.getTextLocale();
		TPluginHelper helper = new TPluginHelper(TPluginHelper.FOR_MACRO2, workBuffer);

		if (previousValue == null) return macro.editText(document, begin, end, locale, helper);
		else return macro.editTextNext(document, begin, end, locale, previousValue, helper);
	}
}
