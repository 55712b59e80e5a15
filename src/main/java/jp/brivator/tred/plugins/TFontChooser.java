/*
 * Lets the user pick a font face name and point size in a modal confirm dialog with a live
 * preview. The constructor builds both choice lists once from the installed fonts and a size
 * setting, adding the initial font's name and size when missing, and show() can then be called
 * repeatedly. Each change in either combo box rebuilds selectedFont as a plain-style font and
 * applies it to the sample text; OK returns that font and Cancel returns null.
 */
package jp.brivator.tred.plugins;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import jp.brivator.tred.Tred;

/**
 * Implements a dialog for choosing a font name and size.
 */
public class TFontChooser implements ActionListener {

    /**
     * Lists backing the two combo boxes; fontSizes holds Integer values in setting order.
     */
    private Vector fontNames;
    private Vector fontSizes;
    private String initialFontName;
    private Integer initialFontSize;
    private Font selectedFont;

    private JComboBox cbName;
    private JComboBox cbSize;
    private JTextArea taSample;

    /**
     * Constructor
     */
    public TFontChooser(Font initialFont) {

        this.selectedFont = initialFont;

        String fontName = initialFont.getFontName();
        Integer fontSize = new Integer(initialFont.getSize());

        Font[] fs = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getAllFonts();

        fontNames = new Vector();
        boolean isFontNameContained = false;
        // Face names from each available font; the initial name is appended at the end if no font
        // matches it exactly, so it can always be preselected.
        for (int i = 0; i < fs.length; ++i) {
            String name = fs[i].getFontName();
            fontNames.addElement(name);
            isFontNameContained = isFontNameContained || name.equals(fontName);
        }
        if (!isFontNameContained) {
            fontNames.addElement(fontName);
        }

        String fontSizeSrc = Tred.resources.getSettingString(
                "fontChooser.font.sizes"); //$NON-NLS-1$

        // Sizes are whitespace-separated; tokens that do not parse as integers are skipped.
        StringTokenizer tok = new StringTokenizer(fontSizeSrc);

        fontSizes = new Vector();

        boolean isFontSizeContained = false;
        while (tok.hasMoreTokens()) {
            try {
                Integer n = new Integer(tok.nextToken());
                fontSizes.addElement(n);
                isFontSizeContained = isFontSizeContained || n.equals(fontSize);
            } catch (Exception e) {
            }
        }
        // A missing initial size goes before the first larger value, so sizes "10 12 16" with size
        // 14 give 10 12 14 16; if no value is larger it is appended.
        if (!isFontSizeContained) {
            int insertPoint = -1;
            for (int i = 0; i < fontSizes.size(); ++i) {
                Integer n = (Integer)fontSizes.elementAt(i);
                if (n.compareTo(fontSize) > 0) {
                    insertPoint = i;
                    break;
                }
            }
            if (insertPoint >= 0) {
                fontSizes.insertElementAt(fontSize,insertPoint);
            } else {
                fontSizes.addElement(fontSize);
            }
        }
    }

    /**
     * Displays dialog for selecting font.
     * @return selected font. If <code>null</code>, method is caneled by user.
     */
    public Font show(Component base) {

        String fontName = selectedFont.getFontName();
        Integer fontSize = new Integer(selectedFont.getSize());

        JPanel panel0 = new JPanel();
        panel0.setLayout(new BoxLayout(panel0,BoxLayout.Y_AXIS));

        JPanel panel1 = new JPanel();
        cbName = new JComboBox(fontNames);
        for (int i=0; i<fontNames.size(); ++i) {
            String name = (String)fontNames.elementAt(i);
            if (name.equals(fontName)) {
                cbName.setSelectedIndex(i);
                break;
            }
        }
        // Listeners are added only after preselection, so setting the initial items does not
        // rebuild the font.
        cbName.addActionListener(this);
        panel1.add(cbName);
        cbSize = new JComboBox(fontSizes);
        for (int i=0; i<fontSizes.size(); ++i) {
            Integer n = (Integer)fontSizes.elementAt(i);
            if (n.equals(fontSize)) {
                cbSize.setSelectedIndex(i);
                break;
            }
        }
        cbSize.addActionListener(this);
        panel1.add(cbSize);
        panel0.add(panel1);

        taSample = new JTextArea(Tred.resources.getSettingString(
            "fontChooser.font.sample")); //$NON-NLS-1$
        taSample.setBorder(new TitledBorder(
            Tred.resources.getMessage("_TFontChooser.d001.m001"))); //$NON-NLS-1$
        taSample.setFont(selectedFont);
        panel0.add(taSample);

        int option = JOptionPane.showConfirmDialog(
            base,
            panel0,
            Tred.resources.getMessage("_TFontChooser.d001.title"), //$NON-NLS-1$
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);

        // Cancel returns null, but selectedFont keeps the last previewed choice, so the next
        // show() starts from it.
        if (option != JOptionPane.OK_OPTION) {
            return null;
        }

        return selectedFont;
    }

    // [[Implementation for the interface ActionListener]]

    public void actionPerformed(ActionEvent ev) {

        String fontName = (String)cbName.getSelectedItem();
        int fontSize = ((Integer)cbSize.getSelectedItem()).intValue();

        // The font is always rebuilt in plain style, so a bold or italic initial font loses its
        // style once either box changes.
        selectedFont = new Font(fontName,Font.PLAIN,fontSize);
        taSample.setFont(selectedFont);
        taSample.revalidate();
    }
}
