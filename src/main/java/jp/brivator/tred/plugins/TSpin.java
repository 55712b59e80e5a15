/*
 * Combines a text editor and step buttons into one panel for choosing a value from a TOrderedSet.
 * The constructor has a TBuilder create the components and registers itself as listener on them.
 * It then selects the initial value, and only after that lets the builder assemble the panel.
 * Every change, from a button or from typing, goes through valueSelected. That method stores the
 * value, caches the neighbour for each increment level, refreshes the step buttons and notifies
 * change listeners. Typed text the set cannot parse makes the value null, which
 * isValidValueSelected reports as invalid.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A GUI for selecting a value from an ordered set.
 * The value is selectable by the following:
 * <ul>
 * <li>Incrementing from or decrementing to the previous value;</li>
 * <li>Initialization (i.e. undoing any change);</li>
 * <li>Minimalization;</li>
 * <li>Maximalization;</li>
 * <li>Entry into the text field.</li>
 * </ul>
 * A change listener can register to get notified of the change.
 *
 */
public class TSpin extends JPanel implements ActionListener, DocumentListener {
    /**
     * Class of an ordered set of values.
     * This class needs to handle the increment level, which enables to incrementally process values.
     */
    public static interface TOrderedSet {
        /**
         * Gets the number of increment levels.
         */
        public int getIncDecLevels();
        /**
         * Gets the initial value, which is set at start, as the current and reset position.
         */
        public Object getInitialValue();
        /**
         * Gets the minimum value, or <code>null</code> if the minimum does not exist.
         */
        public Object getMinValue();
        /**
         * Gets the maximum value, or <code>null</code> if the maximum does not exist.
         */
        public Object getMaxValue();
        /**
         * Returns an increased value for the given one.
         * If the given value is the maximum or it is infeasible to increase the value with the given level,
         * <code>null</code> is returned.
         * @param value current value.
         * @param level increment level.
         * @return the increased value.
         */
        public Object increase(Object value, int level);
        /**
         * Returns an decreased value for the given one.
         * If the given value is the minimum or it is infeasible to decrease the value with the given level,
         * <code>null</code> is returned.
         * @param value current value.
         * @param level increment level.
         * @return the decreased value.
         */
        public Object decrease(Object value, int level);
        /**
         * Coverts string value into the internal format.
         * @param s string value.
         * @return the internal value if the given string begins with acceptable representation, or <code>null</code> otherwise.
         */
        public Object toValue(String s);
    }

    /**
     * Creates the spinner's parts. TSpin calls setBasePane, then the create methods, then buildUp
     * last. It calls createMinButton or createMaxButton only when the set has that bound.
     */
    public static interface TBuilder {
        /**
         * Sets the base pane. The components are created first and assembled into this pane
         * by {@link #buildUp()}.
         */
        public void setBasePane(JPanel pane);
        /**
         * TSpin listens to the returned component's document for typing and also writes the
         * current value into it.
         */
        public JTextComponent createEditor();
        public JButton createResetButton();
        public JButton createMinButton();
        public JButton createMaxButton();
        /**
         * Creates buttons to increment the number specified from 1 to the returning size.
         */
        public TSpinButton[] createIncButtons(int size);
        /**
         * Creates buttons to decrement the number specified from 1 to the returning size.
         */
        public TSpinButton[] createDecButtons(int size);
        /**
         * Assembles the created components into the base pane.
         */
        public void buildUp();
    }

    /**
     * Constructor. A default set builder {@link TDefaultBuilder} is used.
     */
    public TSpin(TOrderedSet orderedSet) {
        this(orderedSet, new TDefaultBuilder());
    }

    /**
     * Constructor. A customized set builder is used.
     */
    public TSpin(TOrderedSet orderedSet, TBuilder builder) {
        super();

        this.orderedSet = orderedSet;
        // The initial value and the bounds are read once here and cached in fields.
        this.initialValue = orderedSet.getInitialValue();
        this.minValue = orderedSet.getMinValue();
        this.maxValue = orderedSet.getMaxValue();
        int iLevels = orderedSet.getIncDecLevels();
        // One cached neighbour slot per increment level; slot i holds the result of increase or
        // decrease with level i and belongs to button i.
        this.nextValues = new Object[iLevels];
        this.prevValues = new Object[iLevels];

        builder.setBasePane(this);
        this.editor = builder.createEditor();
        this.editor.getDocument().addDocumentListener(this);
        this.resetButton = builder.createResetButton();
        this.resetButton.addActionListener(this);
        // A null bound means there is no such bound. In that case no button is created and the
        // field stays null, which later code checks for.
        if (minValue != null) {
            this.minButton = builder.createMinButton();
            minButton.addActionListener(this);
        }
        if (maxValue != null) {
            this.maxButton = builder.createMaxButton();
            maxButton.addActionListener(this);
        }
        this.incButtons = builder.createIncButtons(iLevels);
        this.decButtons = builder.createDecButtons(iLevels);
        for (int i = 0; i < iLevels; i++) {
            this.incButtons[i].addActionListener(this);
            this.decButtons[i].addActionListener(this);
        }
        // updateEditor writes the text with its flag set, so the document listener does not
        // re-parse the value just selected.
        valueSelected(initialValue);
        updateEditor();
        enableButtons();

        // Assembly comes last so the builder holds every component before laying them out.
        builder.buildUp();
    }

    /** Gets the current selected value. */
    public Object getValue() {
        return theValue;
    }

    /** Gets whether the currently selected value is valid. */
    public boolean isValidValueSelected() {
        return theValue != null;
    }

    public boolean isEditable() {
        return editor.isEditable();
    }

    public void setEditable(boolean b) {
        editor.setEditable(b);
    }

    /**
     * Disabling turns every button off; enabling turns reset, min and max on and each step button
     * only where a neighbour exists.
     */
    public void setEnabled(boolean b) {
        editor.setEnabled(b);
        if (b) {
            enableButtons();
        } else {
            disableButtons();
        }
        super.setEnabled(b);
    }

    /**
     * Undoes the selection of values, and resets to the initial value.
     */
    public void reset() {
        valueSelected(initialValue);
        updateEditor();
    }

    public void addChangeListener(ChangeListener l) {
        if (changeListeners == null) {
            changeListeners = new Vector();
        }
        changeListeners.addElement(l);
    }
    /**
     * When the last listener is removed, the Vector goes back to null, matching the lazy creation
     * in addChangeListener.
     */
    public void removeChangeListener(ChangeListener l) {
        changeListeners.removeElement(l);
        if (changeListeners.isEmpty()) {
            changeListeners = null;
        }
    }

    protected void fireStateChanged(ChangeEvent e) {
        if (changeListeners != null) {
            for (int i = 0, size = changeListeners.size(); i < size; i++) {
                ((ChangeListener) changeListeners.elementAt(i)).stateChanged(e);
            }
        }
    }

    // ActionListener interface

    public void actionPerformed(ActionEvent e) {
        // Maps the source button to its target value by identity, so a null minButton or maxButton
        // never matches. A null target, such as a missing neighbour, is ignored.
        Object source = e.getSource();
        Object next = null;
        if (source == resetButton) {
            next = initialValue;
        } else if (source == minButton) {
            next = minValue;
        } else if (source == maxButton) {
            next = maxValue;
        } else {
            // Both arrays come from getIncDecLevels, so they have equal length and one loop checks
            // both.
            for (int i = 0; i < incButtons.length; i++) {
                if (source == incButtons[i]) {
                    next = nextValues[i]; break;
                } else if (source == decButtons[i]) {
                    next = prevValues[i]; break;
                }
            }
        }
        if (next != null) {
            valueSelected(next);
            updateEditor();
        }
    }

    // DocumentListener interface

    public void insertUpdate(DocumentEvent e) {
        representationModified(e);
    }
    public void removeUpdate(DocumentEvent e) {
        representationModified(e);
    }
    public void changedUpdate(DocumentEvent e) {
        representationModified(e);
    }

    /**
     * Typing parses the whole text through toValue and leaves the text as typed; unparsable text
     * sets the current value to null. The flag skips this while updateEditor is writing.
     */
    protected void representationModified(DocumentEvent e) {
        if (!editorUpdationInProgress) {
            valueSelected(orderedSet.toValue(editor.getText()));
        }
    }

    private void valueSelected(Object newValue) {
        // The check is by identity: the same object is ignored, but an equal new object is still
        // selected and fires a change event.
        if (newValue == theValue) {
            return;
        }
        theValue = newValue;
        // Neighbours are computed once per change, so buttons are enabled from them and
        // actionPerformed can jump without recomputing. A null value is passed on to increase and
        // decrease, so a TOrderedSet must accept null there.
        for (int i = 0; i < nextValues.length; i++) {
            nextValues[i] = orderedSet.increase(newValue, i);
            prevValues[i] = orderedSet.decrease(newValue, i);
        }
        // While the spinner is disabled, its buttons stay off; setEnabled(true) recomputes them
        // later.
        if (isEnabled()) {
            enableButtons();
        }
        fireStateChanged(new ChangeEvent(this));
    }
    private void updateEditor() {
        // Swing fires document events synchronously inside setText. The flag makes
        // representationModified ignore them, and finally clears it even if setText throws.
        editorUpdationInProgress = true;
        try {
            editor.setText(theValue.toString());
        } finally {
            editorUpdationInProgress = false;
        }
    }

    /**
     * Reset, min and max are always enabled here; each step button only when its cached neighbour
     * is non-null.
     */
    private void enableButtons() {
        resetButton.setEnabled(true);
        if (minButton != null) {
            minButton.setEnabled(true);
        }
        if (maxButton != null) {
            maxButton.setEnabled(true);
        }
        for (int i = 0; i < incButtons.length; i++) {
            incButtons[i].setEnabled(nextValues[i] != null);
            decButtons[i].setEnabled(prevValues[i] != null);
        }
    }
    private void disableButtons() {
        resetButton.setEnabled(false);
        if (minButton != null) {
            minButton.setEnabled(false);
        }
        if (maxButton != null) {
            maxButton.setEnabled(false);
        }
        for (int i = 0; i < incButtons.length; i++) {
            incButtons[i].setEnabled(false);
            decButtons[i].setEnabled(false);
        }
    }

    protected TOrderedSet orderedSet;
    protected Object theValue;
    protected Object initialValue, minValue, maxValue;
    protected Object[] nextValues, prevValues;
    protected JTextComponent editor;
    protected JButton resetButton, minButton, maxButton;
    protected TSpinButton[] incButtons, decButtons;
    protected Vector changeListeners;
    private boolean editorUpdationInProgress;

    //*****************************************************************************
    //  Default Set Builder.

    /**
     * Predefined set builder.
     * This builder produces a text field for the value representation, and buttons which are aligned in a line:
     * "||" "|<<" "<<...<" "<" ">" ">...>>" ">>|".
     */
    public static class TDefaultBuilder implements TBuilder {
        public static final int HORIZONTAL_LAYOUT = BoxLayout.X_AXIS;
        public static final int VERTICAL_LAYOUT = BoxLayout.Y_AXIS;

        public TDefaultBuilder() {
            this(VERTICAL_LAYOUT);
        }
        public TDefaultBuilder(int layout) {
            this.layout = layout;
        }

        public void setBasePane(JPanel pane) {
            this.panel = pane;
        }
        public JTextComponent createEditor() {
            editor = new JTextField();
            return editor;
        }
        public JButton createResetButton() {
            resetButton = new JButton("||");
            return resetButton;
        }
        public JButton createMinButton() {
            minButton = new JButton("|<<");
            return minButton;
        }
        public JButton createMaxButton() {
            maxButton = new JButton(">>|");
            return maxButton;
        }
        public TSpinButton[] createIncButtons(int size) {
            incButtons = new TSpinButton[size];
            for (int i = 0; i < size; i++) {
                String s = "";
                // Button i shows i + 1 characters; for size 3 the labels are >, >> and >>>.
                for (int j = 0; j <= i; j++) {
                    s += ">";
                }
                incButtons[i] = new TSpinButton(s);
            }
            return incButtons;
        }
        public TSpinButton[] createDecButtons(int size) {
            decButtons = new TSpinButton[size];
            for (int i = 0; i < size; i++) {
                String s = "";
                for (int j = 0; j <= i; j++) {
                    s += "<";
                }
                decButtons[i] = new TSpinButton(s);
            }
            return decButtons;
        }
        public void buildUp() {
            // Stacks the editor panel and the button panel along the chosen axis, vertical by
            // default; the button panel keeps JPanel's default FlowLayout, so the buttons sit side
            // by side.
            panel.setLayout(new BoxLayout(panel, layout == HORIZONTAL_LAYOUT ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));

            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(editor, BorderLayout.CENTER);
            panel.add(p);

            p = new JPanel();
            p.add(resetButton);
            if (minButton != null) {
                p.add(minButton);
            }
            // Decrement buttons are added in reverse, so the longest comes first. For size 2 the
            // order is reset, min, <<, <, >, >>, max.
            for (int i = decButtons.length - 1; i >= 0; i--) {
                p.add(decButtons[i]);
            }
            for (int i = 0; i < incButtons.length; i++) {
                p.add(incButtons[i]);
            }
            if (maxButton != null) {
                p.add(maxButton);
            }
            panel.add(p);
        }

        protected int layout;
        protected JPanel panel;
        protected JTextComponent editor;
        protected JButton resetButton, minButton, maxButton;
        protected TSpinButton[] incButtons, decButtons;
    }

    /**
     * A button for a setter. While the button is held pressed, the click repeats at a constant short period.
     */
    public static class TSpinButton extends JButton implements ActionListener, MouseListener {
        TSpinButton(String s) {
            super(s);
            // While the mouse is held, the timer ticks every 100 ms after a 500 ms initial delay.
            // A quick click ends before the first tick and gives only the ordinary button action.
            t = new Timer(100, this);
            t.setInitialDelay(500);
            addMouseListener(this);
        }

        public void mousePressed(MouseEvent e) {
            t.start();
        }
        public void mouseReleased(MouseEvent e) {
            t.stop();
        }
        public void mouseClicked(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
            // Leaving the button also stops repeating, so dragging off it halts the steps.
            t.stop();
        }

        public void actionPerformed(ActionEvent e) {
            // Each timer tick re-fires this button's own action event to its listeners, so TSpin
            // handles it exactly like a click.
            fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }

        private Timer t;
    }
}
