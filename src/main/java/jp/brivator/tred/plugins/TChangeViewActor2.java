/*
 * Offers font and line-wrap settings for an auxiliary editor's text area and saves them under that
 * editor's own setting prefix. execute takes the editor from the action context and stores it in
 * auxEditor, which showDialog, actionPerformed and changeView all use. showDialog seeds textFont
 * from the text area and sets lineWrap on OK, and the font button goes through actionPerformed.
 * changeView then writes the three settings and notifies the editor.
 */
package jp.brivator.tred.plugins;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TAuxEditor;
import jp.brivator.tred.Tred;

public class TChangeViewActor2 implements TActionFactory, ActionListener {

    /**
     * Reset each time the action fires, from that action's context, so one actor serves whichever
     * auxiliary editor invoked it.
     */
    private TAuxEditor auxEditor;
    private String lineWrap;
    private TFontChooser fontChooser;
    private Font textFont;

    public TAction createAction(String name, TAbstractEditor editor) {
        TAction createAction = null;
        if (name.equals("change-view")) {
            createAction = new Act(name, TAction.NORMAL_MENU_ITEM_TYPE);
        } else {
            throw new IllegalArgumentException();
        }
        return createAction;
    }

    /**
     * A TAction object which implements named action.
     */
    private class Act extends TAbstractAction {

        Act(String name, int type) {
            super(name, type);
        }

        public void fire(String name, TActionHelper helper)
                throws Exception {
            TChangeViewActor2.this.execute(name, helper);
        }
    }

    private void execute(String name, TActionHelper helper) {

        // The cast throws ClassCastException if the action runs in an editor that is not a
        // TAuxEditor.
        auxEditor = (TAuxEditor) helper.getContext().getEditor();
        int answer = showDialog();
        auxEditor.getFrame().repaint();
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        changeView();
    }

    /**
     * Only the font button's command is handled, and a null from the chooser keeps the current
     * font.
     */
    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();

        if (cmd.equals("launch-font-chooser")) {
            Font ff = fontChooser.show(auxEditor.getFrame());
            if (ff != null) {
                textFont = ff;
            }
        } else {
            return;
        }
    }

    private int showDialog() {

        /* Text Area */
        JTextArea textArea = auxEditor.getTextArea();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        /* Panel for font */
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

        JButton button = new JButton(Tred.resources.getMessage(
                "_TChangeViewActor2.d001.m001"));
        // Reading the font from the text area again drops any font picked in an earlier dialog
        // that was cancelled.
        textFont = textArea.getFont();
        fontChooser = new TFontChooser(textFont);
        button.addActionListener(this);
        button.setActionCommand("launch-font-chooser");
        panel1.add(button);
        panel.add(panel1);

        /* Panel for line wrap */
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

        ButtonGroup group2 = new ButtonGroup();
        JRadioButton radio3 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor2.d001.m002"));
        group2.add(radio3);
        JRadioButton radio4 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor2.d001.m003"));
        group2.add(radio4);
        JRadioButton radio5 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor2.d001.m004"));
        group2.add(radio5);
        // With wrap off, do-not-wrap is selected whatever the word flag says. With wrap on,
        // between-words is selected when word wrapping is also on, and plain wrap otherwise.
        if (!textArea.getLineWrap()) {
            radio3.setSelected(true);
        } else if (textArea.getWrapStyleWord()) {
            radio5.setSelected(true);
        } else {
            radio4.setSelected(true);
        }
        panel2.add(radio3);
        panel2.add(radio4);
        panel2.add(radio5);
        panel.add(panel2);

        int answer = JOptionPane.showConfirmDialog(
                auxEditor.getFrame(),
                panel,
                Tred.resources.getMessage(
                "_TChangeViewActor2.d001.title"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        // On cancel lineWrap is left untouched, and execute returns before changeView.
        if (answer != JOptionPane.OK_OPTION) {
            return answer;
        }

        if (radio3.isSelected()) {
            lineWrap = "do-not-wrap";
        } else if (radio4.isSelected()) {
            lineWrap = "wrap";
        } else {
            lineWrap = "wrap-between-words";
        }

        return answer;
    }

    private void changeView() {

        // Keys are the prefix followed directly by font.name, font.size and lineWrap; no separator
        // is added here.
        String prefix = auxEditor.getPrefix();

        Tred.resources.changeSetting(prefix + "font.name",
                textFont.getFontName());
        Tred.resources.changeSetting(prefix + "font.size",
                String.valueOf(textFont.getSize()));
        Tred.resources.changeSetting(prefix + "lineWrap", lineWrap);

        auxEditor.viewPropertiesChanged();
    }
}
