/*
 * Sets up the text area for a node's body from user settings: font name and size, and one of three
 * line-wrap modes, all read under the textBody key prefix. The same settings are applied at
 * construction and again on each viewPropertiesChanged call, which then revalidates the layout so
 * the new font and wrapping take effect.
 */
package jp.brivator.tred;

import java.awt.Font;

/**
 * The TTextBody class is the JTextArea subclass for the text
 * body of a tree node.
 *
 */

public class TTextBody extends TTextArea {

    /**
     * Custom constructor.
     */
    TTextBody() {
        // Create text area in the body.
        super(Tred.tred.getEditor1(), "textBody.");

        // Set the view properties.
        setViewProperties();

    } // end of constructor()

    /**
     * Called when view properties have been changed.
     */
    public void viewPropertiesChanged() {

        // Set view properties.
        setViewProperties();

        // Realign the text area.
        revalidate();

    } // end of viewPropertiesChanged()

    /**
     * Sets the view properties.
     */
    private void setViewProperties() {

        // Set font properties.
        setFont(new Font(Tred.resources.getSettingString("textBody.font.name"), Font.PLAIN,
                         Tred.resources.getSettingInt("textBody.font.size")));

        // Set line-wrap properties.
        String lineWrap = Tred.resources.getSettingString("textBody.lineWrap");
        // Case is ignored in each comparison, so a setting of "Do-Not-Wrap" also turns wrapping
        // off entirely.
        if (lineWrap.equalsIgnoreCase("do-not-wrap")) {
            setLineWrap(false);
            setWrapStyleWord(false);
        } else if (lineWrap.equalsIgnoreCase("wrap")) {
            setLineWrap(true);
            setWrapStyleWord(false);
        } else if (lineWrap.equalsIgnoreCase("wrap-between-words")) {
            setLineWrap(true);
            setWrapStyleWord(true);
        } else { // Default.
            // Any unrecognized value falls back to wrapping at any character, the same result as
            // "wrap".
            setLineWrap(true);
            setWrapStyleWord(false);
        } // end of else

    } // end of setViewProperties()

} // end of class TTextBody
