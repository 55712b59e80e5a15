/*
 * Builds the view-settings dialog for the main editor and turns the user's choices into stored
 * settings. When the change-view action fires, execute calls showDialog, which loads the current
 * layout, fonts, indicator texts and wrap mode into a four-tab dialog. While the dialog is open,
 * the font buttons call back into actionPerformed, which swaps in a chosen font. On OK, showDialog
 * copies the other choices into the fields, and changeView writes every field as a setting and
 * notifies the tree, the title, the body and the editor. The fields are scratch state for one
 * dialog, and showDialog must fill them before changeView reads them.
 */
package jp.brivator.tred.plugins;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import jp.brivator.tred.TAbstractEditor;
import jp.brivator.tred.TAction;
import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionHelper;
import jp.brivator.tred.TEditor1;
import jp.brivator.tred.Tred;

public class TChangeViewActor implements TActionFactory, ActionListener {

    /**
     * Filled by showDialog on OK and read by changeView. splitLayout is horizontal or vertical,
     * and lineWrap is one of do-not-wrap, wrap or wrap-between-words.
     */
    private String splitLayout;
    private String titleIndicator;
    private String thumbnailIndicator;
    private String thumbnailModel;
    private String lineWrap;
    /**
     * One chooser per font button, rebuilt each time the dialog opens and seeded with the font the
     * component had at that moment.
     */
    private TFontChooser fontChooser1;
    private TFontChooser fontChooser2;
    private TFontChooser fontChooser3;
    /**
     * showDialog sets these to the components' current fonts, and they change only when a chooser
     * returns a font. So they hold the font to save even if the user never opens a chooser.
     */
    private Font treeFont;
    private Font titleFont;
    private Font bodyFont;

    /**
     * Only the change-view name is accepted; any other name throws IllegalArgumentException. The
     * editor argument is not used, because execute always works on the main editor.
     */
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

        /**
         * Delegates to the outer instance, so all dialog state lives in the actor's fields.
         */
        public void fire(String name, TActionHelper helper)
                throws Exception {
            TChangeViewActor.this.execute(name, helper);
        }
    }

    private void execute(String name, TActionHelper helper) {

        TAbstractEditor ed = Tred.tred.getEditor1();
        int answer = showDialog();
        // The frame is repainted whether the dialog was confirmed or cancelled, so the area the
        // dialog covered is redrawn. Only OK goes on to save.
        ed.getFrame().repaint();
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        changeView();
    }

    /**
     * Receives clicks from the three font buttons while the dialog is open and tells them apart by
     * action command. A null from a chooser keeps the earlier font, and unknown commands are
     * ignored.
     */
    public void actionPerformed(ActionEvent e) {

        TAbstractEditor ed = Tred.tred.getEditor1();
        String cmd = e.getActionCommand();

        if (cmd.equals("launch-font-chooser-1")) {
            Font ff = fontChooser1.show(ed.getFrame());
            if (ff != null) {
                treeFont = ff;
            }
        } else if (cmd.equals("launch-font-chooser-2")) {
            Font ff = fontChooser2.show(ed.getFrame());
            if (ff != null) {
                titleFont = ff;
            }
        } else if (cmd.equals("launch-font-chooser-3")) {
            Font ff = fontChooser3.show(ed.getFrame());
            if (ff != null) {
                bodyFont = ff;
            }
        } else {
            return;
        }
    }

    private int showDialog() {

        TEditor1 ed = Tred.tred.getEditor1();

        JTabbedPane pane = new JTabbedPane();
        /*
         * View > Layout
         */
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ButtonGroup group1 = new ButtonGroup();
        JRadioButton radio1;
        JRadioButton radio2;

        radio1 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m012"));
        radio2 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m013"));
        // A horizontal split layout preselects the first button, which is saved as horizontal on
        // OK. Any other value preselects the second button, which is saved as vertical.
        if (ed.getSplitLayout() == TEditor1.HORIZONTAL_SPLIT_LAYOUT) {
            radio1.setSelected(true);
        } else {
            radio2.setSelected(true);
        }
        group1.add(radio1);
        group1.add(radio2);
        panel.add(radio1);
        panel.add(radio2);
        pane.addTab(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m011"), panel);

        /*
         * View > Tree
         */
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        /* button */
        JButton button = new JButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m002"));
        // Reading the current font here drops any font picked in an earlier dialog that was
        // cancelled.
        treeFont = ed.getTree().getFont();
        fontChooser1 = new TFontChooser(treeFont);
        button.addActionListener(this);
        button.setActionCommand("launch-font-chooser-1");
        panel.add(button);

        /* text field: title indicator */
        int cols = 5;
        // Indicator fields are five columns wide and the width model field forty. The column count
        // only sizes the field; it does not limit the length of the text.
        JTextField field1 = new JTextField(cols);
        field1.setText(Tred.resources.getSettingString(
                "tree.node.title.indicator"));
        Border border = new TitledBorder(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m010"));
        field1.setBorder(border);
        panel.add(field1);

        /* text field: thumbnail indicator */
        cols = 5;
        JTextField field2 = new JTextField(cols);
        field2.setText(Tred.resources.getSettingString(
                "tree.node.thumbnail.indicator"));
        border = new TitledBorder(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m009"));
        field2.setBorder(border);
        panel.add(field2);

        /* text field: thumbnail model */
        cols = 40;
        JTextField field3 = new JTextField(cols);
        field3.setText(Tred.resources.getSettingString(
                "tree.node.thumbnail.width.model"));
        border = new TitledBorder(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m003"));
        field3.setBorder(border);
        panel.add(field3);

        pane.addTab(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m001"), panel);

        /*
         * View > Title
         */
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        button = new JButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m002"));
        titleFont = ed.getTextTitle().getFont();
        fontChooser2 = new TFontChooser(titleFont);
        button.addActionListener(this);
        button.setActionCommand("launch-font-chooser-2");
        panel.add(button);
        pane.addTab(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m004"), panel);

        /*
         * View > Body
         */
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        button = new JButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m002"));
        bodyFont = ed.getTextBody().getFont();
        fontChooser3 = new TFontChooser(bodyFont);
        button.addActionListener(this);
        button.setActionCommand("launch-font-chooser-3");
        panel.add(button);
        ButtonGroup group2 = new ButtonGroup();
        JRadioButton radio3 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m006"));
        group2.add(radio3);
        JRadioButton radio4 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m007"));
        group2.add(radio4);
        JRadioButton radio5 = new JRadioButton(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m008"));
        group2.add(radio5);
        // Maps the body's two wrap flags onto three buttons. With wrap off, do-not-wrap is
        // selected whatever the word flag says. With wrap on and word wrapping, between-words is
        // selected; with wrap on alone, plain wrap is selected.
        JTextArea textBody = ed.getTextBody();
        if (!textBody.getLineWrap()) {
            radio3.setSelected(true);
        } else if (textBody.getWrapStyleWord()) {
            radio5.setSelected(true);
        } else {
            radio4.setSelected(true);
        }
        panel.add(radio3);
        panel.add(radio4);
        panel.add(radio5);
        pane.addTab(Tred.resources.getMessage(
                "_TChangeViewActor.d001.m005"), panel);

        // Opens on the tab for the focused part: Title at index 2, Body at index 3, and anything
        // else, including the tree, opens Tree at index 1. The Layout tab at index 0 is never
        // preselected.
        Component focus = ed.getFocusedComponent();
        if (focus == ed.getTextTitle()) {
            pane.setSelectedIndex(2);
        } else if (focus == ed.getTextBody()) {
            pane.setSelectedIndex(3);
        } else {
            pane.setSelectedIndex(1);
        }

        int answer = JOptionPane.showConfirmDialog(
                ed.getFrame(),
                pane,
                Tred.resources.getMessage(
                "_TChangeViewActor.d001.title"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        // On cancel or close the fields keep their earlier values, and execute skips changeView.
        if (answer != JOptionPane.OK_OPTION) {
            return answer;
        }

        // Text fields are taken as typed, so an empty field is saved as an empty setting.
        splitLayout = radio1.isSelected() ? "horizontal" : "vertical";
        titleIndicator = field1.getText();
        thumbnailIndicator = field2.getText();
        thumbnailModel = field3.getText();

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

        TEditor1 ed = Tred.tred.getEditor1();

        // Each font is stored as a face name plus a point size written as a decimal string; for
        // example, a 12 point font is saved with size 12.
        Tred.resources.changeSetting("ed1.split.layout", splitLayout);
        Tred.resources.changeSetting("tree.font.name", treeFont.getFontName());
        Tred.resources.changeSetting("tree.font.size",
                String.valueOf(treeFont.getSize()));
        Tred.resources.changeSetting("tree.node.title.indicator",
                titleIndicator);
        Tred.resources.changeSetting("tree.node.thumbnail.indicator",
                thumbnailIndicator);
        Tred.resources.changeSetting("tree.node.thumbnail.width.model",
                thumbnailModel);
        Tred.resources.changeSetting("textTitle.font.name",
                titleFont.getFontName());
        Tred.resources.changeSetting("textTitle.font.size",
                String.valueOf(titleFont.getSize()));
        Tred.resources.changeSetting("textBody.font.name",
                bodyFont.getFontName());
        Tred.resources.changeSetting("textBody.font.size",
                String.valueOf(bodyFont.getSize()));
        Tred.resources.changeSetting("textBody.lineWrap", lineWrap);

        // Every setting is written before any component is notified, so each notification comes
        // after the full set of changes.
        ed.getTree().viewPropertiesChanged();
        ed.getTextTitle().viewPropertiesChanged();
        ed.getTextBody().viewPropertiesChanged();
        ed.viewPropertiesChanged();
    }
}
