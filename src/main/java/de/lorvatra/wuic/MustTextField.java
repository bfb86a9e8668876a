package de.lorvatra.wuic;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Framework text field. Typed input passes checkInput(); refused input leaves the text unchanged,
 * beeps and shows the reason below the field. Text set by the program (setText) is not checked.
 * Remembers an edit-begin value for isModified() and informs ContentChangeListeners of every change.
 */
public class MustTextField extends JTextField
{
	public static final int CONTENT_INSERTED = 1, CONTENT_REMOVED = 2;

	private String editBeginValue = "";
	private int maxLength;
	private boolean capitalization;
	private boolean settingByProgram;
	private Vector<ContentChangeListener> contentChangeListeners = new Vector<ContentChangeListener>();
	private Popup refusalPopup;

	public MustTextField()
	{
		this(0);
	}

	public MustTextField(int columns)
	{
		this(columns, 0, false);
	}

	/** maxLength 0: no limit */
	public MustTextField(int columns, int maxLength, boolean selectAllOnFocus)
	{
		super(columns);
		this.maxLength = maxLength;
		((AbstractDocument) getDocument()).setDocumentFilter(new InputFilter());
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				fireContentChanged(CONTENT_INSERTED);
			}

			public void removeUpdate(DocumentEvent e)
			{
				fireContentChanged(CONTENT_REMOVED);
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		if (selectAllOnFocus)
		{
			setOnSelectAllOnFocusGained();
		}
	}

	public void setText(String t)
	{
		settingByProgram = true;
		try
		{
			super.setText(t);
		}
		finally
		{
			settingByProgram = false;
		}
	}

	/** Sets the text and takes it as the unmodified state. */
	public void setTextAsEditBeginValue(String s)
	{
		editBeginValue = s == null ? "" : s;
		setText(editBeginValue);
	}

	public boolean isModified()
	{
		return !getText().equals(editBeginValue);
	}

	/** Typed letters become capitals. */
	public void setCapitalization(boolean b)
	{
		capitalization = b;
	}

	public void setOnSelectAllOnFocusGained()
	{
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				// later, so that a mouse click placing the caret does not undo it
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						selectAll();
					}
				});
			}
		});
	}

	public void addContentChangeListener(ContentChangeListener l)
	{
		contentChangeListeners.add(l);
	}

	private void fireContentChanged(int type)
	{
		for (ContentChangeListener l : new Vector<ContentChangeListener>(contentChangeListeners))
		{
			l.contentChanged(type);
		}
	}

	/**
	 * Checks the text that typed input would produce; returns the reason for refusing it or null.
	 */
	protected String checkInput(String newText)
	{
		if (maxLength > 0 && newText.length() > maxLength)
		{
			return WuicGlobal.getInstance().getResourceString("TEXT_FORMALLY_INVALID") + " (max. " + maxLength + ")";
		}
		return null;
	}

	/** Beeps and shows message below the field for a moment. */
	protected void refuse(final String message)
	{
		UIManager.getLookAndFeel().provideErrorFeedback(this);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!isShowing())
				{
					return;
				}
				if (refusalPopup != null)
				{
					refusalPopup.hide();
				}
				JToolTip tip = createToolTip();
				tip.setTipText(message);
				Point p = getLocationOnScreen();
				final Popup popup = PopupFactory.getSharedInstance().getPopup(MustTextField.this, tip, p.x, p.y + getHeight());
				refusalPopup = popup;
				popup.show();
				Timer t = new Timer(2500, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						popup.hide();
					}
				});
				t.setRepeats(false);
				t.start();
			}
		});
	}

	private class InputFilter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr) throws BadLocationException
		{
			replace(fb, offset, 0, s, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attr)
				throws BadLocationException
		{
			if (!settingByProgram && s != null)
			{
				if (capitalization)
				{
					s = s.toUpperCase();
				}
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String message = checkInput(old.substring(0, offset) + s + old.substring(offset + length));
				if (message != null)
				{
					refuse(message);
					return;
				}
			}
			fb.replace(offset, length, s, attr);
		}
	}
}
