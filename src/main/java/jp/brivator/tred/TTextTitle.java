/*
 * A single-line field for a selected node's title, with extra horizontal padding and a font taken
 * from settings. Pasting is overridden so clipboard text never brings line breaks into the field.
 * Popup-trigger mouse events open a menu built from the editor's menu manager, and all other mouse
 * events get default handling.
 */
package jp.brivator.tred;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * The TTextTitle class is the text field in the GUI for the title of a
 * node selected in a tree structure.
 *
 */

public class TTextTitle extends JTextField {

    /**
     * Custom constructor.
     */
    TTextTitle() {
        // Create the text field for the title.
        super("");

        // Add left and right margins to the text area.
        Insets margin = getMargin();
        // Only left and right grow, by 2 pixels each; top and bottom keep the look-and-feel
        // values.
        setMargin(new Insets(margin.top,
                             margin.left + 2, margin.bottom,
                             margin.right + 2));

        // Set the view properties.
        setViewProperties();

    } // end of constructor()

    /**
     * Sets the view properties.
     */
    private void setViewProperties() {

        // Set font properties.
        setFont(new Font(Tred.resources.getSettingString("textTitle.font.name"), Font.PLAIN,
                         Tred.resources.getSettingInt("textTitle.font.size")));

    } // end of setViewProperties()

    /**
     * Called when the view properties have been changed.
     */
    public void viewPropertiesChanged() {

        // Set the view properties.
        setViewProperties();

        // Realign the text field.
        revalidate();

    } // end of viewPropertiesChanged()

    /**
     * Called when the paste action has been executed to overwrite
     * the paste method in the super class.
     */
    public void paste() {

        // Text comes from the clipboard helper rather than the default JTextField paste path, so
        // it can be filtered first.
        String pastedText = TUtils.getStringContentFromClipboard();
        if(pastedText != null) {
           // Newlines become spaces so multi-line text stays on one line; for example "a\nb" is
           // inserted as "a b", replacing any current selection.
           replaceSelection(pastedText.replace('\n', ' '));
        } // end of if()
        else {
           // A null result, such as when the clipboard holds no string, only beeps and leaves the
           // field unchanged.
           Toolkit.getDefaultToolkit().beep();
        } // end of else()
    } // end of paste()

    /**
     * Called when an event occurs that may cause a popup to be
     * enabled.
     */
    protected void processMouseEvent(MouseEvent evt) {

        // Focus is requested before the menu opens so that menu actions apply to this field.
        if (evt.isPopupTrigger()) {
            // Select title before displaying popup menu.
            requestFocus();

            // Show popup menu.
            showPopupMenu(evt);

        } else {
            // Passing other events up keeps normal caret placement and text selection by mouse.
            super.processMouseEvent(evt);

        } // end of else

    } // end of processMouseEvent()

    /**
     * Shows the popup menu.
     */
    private void showPopupMenu(MouseEvent evt) {

        // A new popup is built on every trigger from the "textTitle." menu definition and shown at
        // the pointer.
        JPopupMenu popupMenu
            = Tred.tred.getEditor1().getMenuManager().createPopupMenu("textTitle.");

        popupMenu.show(this, evt.getX(), evt.getY());

    } // end of showPopupMenu()

} // end of class TTextTitle
