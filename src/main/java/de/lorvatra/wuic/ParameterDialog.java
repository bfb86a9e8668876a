package de.lorvatra.wuic;

import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Modal OK/Cancel form dialog. A subclass builds it in its constructor: newPanel([title]), then
 * createXxx(label, ...) per input row, then creationEnding(). OK runs isInputAccepted(); only if
 * that accepts, act() runs and the dialog closes. A refusing isInputAccepted() shows its message
 * (setMessageToKeep) and the dialog stays open. Cancel and the window's close box just close.
 */
public abstract class ParameterDialog extends MustDialog implements ActionListener
{
	private static final String OK = "OK", CANCEL = "CANCEL";

	protected MustButton buttonOk;
	protected MustButton buttonCancel;
	protected AttributeList currentAttributeList;
	protected Cursor defaultCursor = Cursor.getDefaultCursor();
	protected Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	/** The owner, or for a dialog owner the frame it belongs to. */
	protected Frame ownerFrame;
	protected JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected MustStatusLabel statusLabel = new MustStatusLabel();
	/** Created by the first newPanel(title); one tab per titled panel. */
	protected JTabbedPane mustTabbedPane1;
	private JPanel panelCenter;
	/** The component made by the last createXxx, target of setToolTipText. */
	JComponent lastCreated;

	public ParameterDialog(Frame owner)
	{
		super(owner);
		ownerFrame = owner;
		init();
	}

	public ParameterDialog(Dialog owner)
	{
		super(owner);
		ownerFrame = JOptionPane.getFrameForComponent(owner);
		init();
	}

	private void init()
	{
		buttonOk = new MustButton(UIManager.getString("OptionPane.okButtonText", getLocale()));
		buttonOk.setActionCommand(OK);
		buttonOk.addActionListener(this);
		buttonCancel = new MustButton(UIManager.getString("OptionPane.cancelButtonText", getLocale()));
		buttonCancel.setActionCommand(CANCEL);
		buttonCancel.addActionListener(this);
		panelButtons.add(buttonOk);
		panelButtons.add(buttonCancel);
		JPanel panelBottom = new JPanel(new BorderLayout());
		panelBottom.add(panelButtons, BorderLayout.NORTH);
		panelBottom.add(statusLabel, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (OK.equals(e.getActionCommand()))
		{
			if (isInputAccepted())
			{
				act();
				closeInstance();
			}
		}
		else if (CANCEL.equals(e.getActionCommand()))
			closeInstance();
	}

	/** Checks the input before act(); a refusal should set a message with setMessageToKeep. */
	protected boolean isInputAccepted()
	{
		return true;
	}

	/** Does the dialog's work after accepted input; the dialog closes afterwards. */
	protected void act()
	{
	}

	/** Starts an untitled form panel; the following createXxx rows go into it. */
	protected void newPanel()
	{
		if (panelCenter == null)
		{
			panelCenter = new JPanel();
			panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.Y_AXIS));
			JPanel top = new JPanel(new BorderLayout());
			top.add(panelCenter, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
		}
		currentAttributeList = new AttributeList();
		panelCenter.add(currentAttributeList);
	}

	/** Starts a form panel as a new tab with the given title. */
	protected void newPanel(String title)
	{
		if (mustTabbedPane1 == null)
		{
			mustTabbedPane1 = new JTabbedPane();
			getContentPane().add(mustTabbedPane1, BorderLayout.CENTER);
		}
		currentAttributeList = new AttributeList();
		JPanel top = new JPanel(new BorderLayout());
		top.add(currentAttributeList, BorderLayout.NORTH);
		mustTabbedPane1.addTab(title, new JScrollPane(top));
	}

	/** Appends c as a labelled row, or to the current row if label is null. */
	<T extends JComponent> T put(String label, T c)
	{
		if (label == null)
			currentAttributeList.append(c);
		else
			currentAttributeList.append(label, c);
		lastCreated = c;
		return c;
	}

	protected MustTextField createTextField(int columns)
	{
		return put(null, new MustTextField(columns));
	}

	protected MustTextField createTextField(String label, int columns)
	{
		return put(label, new MustTextField(columns));
	}

	protected MustIntField createIntField(String label)
	{
		return put(label, new MustIntField(6));
	}

	protected MustDateField createDateField(String label)
	{
		return put(label, new MustDateField());
	}

	protected MustPasswordField createPasswordField(String label, int columns)
	{
		return put(label, new MustPasswordField(columns));
	}

	protected MustTextArea createTextArea(String label)
	{
		MustTextArea area = new MustTextArea(4, 40);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		put(label, new JScrollPane(area));
		lastCreated = area;
		return area;
	}

	/** A check box in the current row. */
	protected MustCheckBox createCheckBox(String text)
	{
		return put(null, new MustCheckBox(text));
	}

	protected MustCheckBox createCheckBox(String label, String text)
	{
		return put(label, new MustCheckBox(text));
	}

	protected VariableChoice createChoice(String label, KeyValuePairAlpha[] items)
	{
		return put(label, new VariableChoice(items));
	}

	protected VariableChoiceNumKey createChoice(String label, KeyValuePairNum[] items)
	{
		return put(label, new VariableChoiceNumKey(items));
	}

	protected void setMessageToKeep(String message)
	{
		statusLabel.setRemainStatus(message);
	}

	/** Adds the default button, sizes and centres the dialog over its owner. */
	protected void creationEnding()
	{
		getRootPane().setDefaultButton(buttonOk);
		packAndLocateInCenterIfNotLaidOut();
	}

	protected void packAndLocateInCenterIfNotLaidOut()
	{
		if (isLaidOut())
			return;
		pack();
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = getSize();
		setSize(Math.min(size.width, screen.width), Math.min(size.height, screen.height));
		setLocationRelativeTo(getOwner());
	}
}
