/*
 * Shows a node's body text as rendered HTML in its own window, after the user picks an HTML header
 * and footer to wrap around it. scanTree and scanNode both fetch the node body and pass it to
 * scanText. scanText asks for the wrapper in a modal dialog and stores the joined text. It then
 * returns a panel with a single button. Clicking that button runs actionPerformed, which reads the
 * fields that scanText last set, so a click must follow a scanText call.
 */
package jp.brivator.tred.plugins;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

import jp.brivator.tred.TTreeNode;
import jp.brivator.tred.TUtils;
import jp.brivator.tred.Tred;

public class THTMLViewer implements TScanner, ActionListener
{
	/**
	 * Shared instance, created on the first getInstance call and handed back on every later call.
	 */
	private static THTMLViewer theViewer  = null;
	public static THTMLViewer getInstance()
	{
		if (theViewer == null) theViewer  = new THTMLViewer();
		return theViewer;
	}


	/**
	 * Set by scanText and used later by actionPerformed to place the viewer window next to the
	 * main frame.
	 */
	private TPluginHelper helper;

	public THTMLViewer()
	{
	}

	/**
	 * A whole-tree scan is treated the same as a single-node scan, so only the given node's body
	 * is used.
	 */
	public JPanel scanTree(TTreeNode np, Locale locale, TPluginHelper helper) throws TCancelException
	{
		return scanNode(np, locale, helper);
	}

	public JPanel scanNode(TTreeNode np, Locale locale, TPluginHelper helper) throws TCancelException
	{
		return scanText(helper.getBodyText(np), locale, helper);
	}

	/**
	 * The dialog is created once and then reused, so header and footer edits carry over to later
	 * scans. htmlText and bLaunch are replaced on each scanText call.
	 */
	private DialogMessage1 dialogMessage1 = null;
	private StringBuffer htmlText = null;
	private JButton bLaunch = null;

	public JPanel scanText(String s, Locale locale, TPluginHelper helper) throws TCancelException
	{
		this.helper = helper;

		if (dialogMessage1 == null) dialogMessage1 = new DialogMessage1();
		helper.getFrame().repaint();
		// Any result other than OK, such as Cancel or closing the dialog, aborts the scan with
		// TCancelException and builds nothing.
		if (dialogMessage1.show(helper.getFrame()) != JOptionPane.OK_OPTION) throw new TCancelException();

		// An unchecked part adds nothing. For example, with the header off, the footer on and s =
		// "<p>hi</p>", the text is "<p>hi</p></body>\n</html>\n".
		htmlText = new StringBuffer();
		htmlText.append(dialogMessage1.getHeader());
		htmlText.append(s);
		htmlText.append(dialogMessage1.getFooter());


		bLaunch = new JButton(Tred.resources.getMessage("_THTMLViewer.m001"));
		bLaunch.addActionListener(this);

		JPanel r = new JPanel();
		r.add(bLaunch);
		return r;
	}

	/**
	 * Opens a separate, non-modal 300x200 window that renders the HTML stored by the latest
	 * scanText call.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Disabling the button means one scan result opens at most one viewer window.
		bLaunch.setEnabled(false);

		final JEditorPane editorPane = new JEditorPane();
		// The content type is set before setText so the text is parsed as HTML and not shown as
		// plain source.
		editorPane.setContentType("text/html");
		editorPane.setText(htmlText.toString());
		editorPane.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(editorPane);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);

		JFrame frame = new JFrame();
		frame.getContentPane().add(panel);
		// Closing the viewer disposes only this window and leaves the application running.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setTitle("HTML view");
		frame.setSize(300, 200);

		Point p = TUtils.computeLocationOnScreenRelevantTo(frame, helper.getFrame());
		frame.setLocation(p.x, p.y);
		frame.setVisible(true);
	}

	/**
	 * Holds the header and footer editors. Each checkbox turns its text area and reset button on
	 * or off, and each reset button restores the default text.
	 */
	private class DialogMessage1 implements ActionListener
	{
		private String defaultHeader = "<html>\n<head>\n<title></title>\n</head>\n<body>\n";
		private String defaultFooter = "</body>\n</html>\n";

		private JCheckBox cbAddHeader = new JCheckBox(Tred.resources.getMessage("_THTMLViewer.d001.m001"), true);
		private JCheckBox cbAddFooter = new JCheckBox(Tred.resources.getMessage("_THTMLViewer.d001.m002"), true);
		private JTextArea taHeader = new JTextArea(defaultHeader);
		private JTextArea taFooter = new JTextArea(defaultFooter);
		private JButton bResetHeader = new JButton(Tred.resources.getMessage("_THTMLViewer.d001.reset"));
		private JButton bResetFooter = new JButton(Tred.resources.getMessage("_THTMLViewer.d001.reset"));

		DialogMessage1()
		{
			cbAddHeader.addActionListener(this);
			cbAddFooter.addActionListener(this);
			bResetHeader.addActionListener(this);
			bResetFooter.addActionListener(this);
		}

		/**
		 * Builds a new layout each time it is called but reuses the same checkboxes and text
		 * areas, so their state persists. It returns the JOptionPane result, such as OK_OPTION.
		 */
		int show(JFrame frame)
		{
			JPanel panel0 = new JPanel();
			panel0.setLayout(new BorderLayout());
			{
				JPanel panel1 = new JPanel();
				panel1.setLayout(new GridLayout(2, 1));
				{
					JPanel panel2 = new JPanel();
					panel2.setBorder(new EtchedBorder());
					panel2.setLayout(new BorderLayout());
					{
						JPanel panel3 = new JPanel();
						panel3.setLayout(new FlowLayout(FlowLayout.LEFT));
						{
							panel3.add(cbAddHeader);
						}
						panel2.add(panel3, BorderLayout.NORTH);
					}
					{
						// The text area's enabled state is matched to the checkbox before display,
						// because the listener only updates it when the box is clicked.
						taHeader.setEnabled(cbAddHeader.isSelected());
						panel2.add(taHeader, BorderLayout.CENTER);
					}
					{
						JPanel panel3 = new JPanel();
						panel3.setLayout(new FlowLayout(FlowLayout.RIGHT));
						panel3.add(bResetHeader);
						panel2.add(panel3, BorderLayout.SOUTH);
					}
					panel1.add(panel2);
				}
				{
					JPanel panel2 = new JPanel();
					panel2.setBorder(new EtchedBorder());
					panel2.setLayout(new BorderLayout());
					{
						JPanel panel3 = new JPanel();
						panel3.setLayout(new FlowLayout(FlowLayout.LEFT));
						panel3.add(cbAddFooter);
						panel2.add(panel3, BorderLayout.NORTH);
					}
					{
						taFooter.setEnabled(cbAddFooter.isSelected());
						panel2.add(taFooter, BorderLayout.CENTER);
					}
					{
						JPanel panel3 = new JPanel();
						panel3.setLayout(new FlowLayout(FlowLayout.RIGHT));
						panel3.add(bResetFooter);
						panel2.add(panel3, BorderLayout.SOUTH);
					}
					panel1.add(panel2);
				}
				panel0.add(panel1, BorderLayout.CENTER);
			}
			return JOptionPane.showConfirmDialog(frame, panel0, "HTML view", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		}

		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == cbAddHeader)
			{
				boolean selected = ((JCheckBox) object).isSelected();
				taHeader.setEnabled(selected);
				bResetHeader.setEnabled(selected);
			}
			else if (object == cbAddFooter)
			{
				boolean selected = ((JCheckBox) object).isSelected();
				taFooter.setEnabled(selected);
				bResetFooter.setEnabled(selected);
			}
			else if (object == bResetHeader)
			{
				taHeader.setText(defaultHeader);
			}
			else if (object == bResetFooter)
			{
				taFooter.setText(defaultFooter);
			}
		}

		String getHeader()
		{
			// An unchecked header gives "" but its edited text stays in the area, so checking the
			// box again brings it back.
			return cbAddHeader.isSelected() ? taHeader.getText() : "";
		}

		String getFooter()
		{
			return cbAddFooter.isSelected() ? taFooter.getText() : "";
		}
	}
}
