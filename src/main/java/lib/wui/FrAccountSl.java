package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.awt.Frame;

import lib.common.R;

/** Account window of the current reader (window concept "M", and opened by returns with auto account). */
public class FrAccountSl extends MustFrameWithStatusLabel implements AbstractDataListInlay.Owner
{
	private static FrAccountSl mainInstance;

	private final AccountInlay accountInlay;

	private FrAccountSl(Frame ownerFrame)
	{
		setTitle(R.getString("Konto"));
		if (ownerFrame != null)
			setIconImages(ownerFrame.getIconImages());
		accountInlay = new AccountInlay(this);
		getContentPane().add(accountInlay, BorderLayout.CENTER);
		packIfNotLaidOut();
	}

	/** Shows the window with the current reader's account. */
	public static void open(Frame ownerFrame)
	{
		if (mainInstance == null)
			mainInstance = new FrAccountSl(ownerFrame);
		mainInstance.setVisible(true);
		mainInstance.toFront();
		mainInstance.accountInlay.refresh();
	}

	public static void bringToFrontMainInstance()
	{
		if (mainInstance != null && mainInstance.isVisible())
			mainInstance.toFront();
	}

	/** Shows the open account window again if it was hidden or iconified. */
	public static void recoverMainInstance()
	{
		if (mainInstance == null)
			return;
		mainInstance.setExtendedState(NORMAL);
		mainInstance.setVisible(true);
	}

	public static void close()
	{
		if (mainInstance != null)
			mainInstance.closeInstance();
	}

	public void closeInstance()
	{
		accountInlay.destroy();
		if (mainInstance == this)
			mainInstance = null;
		super.closeInstance();
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
	{
		return null;
	}

	public void detailClosed()
	{
	}

	public void recover(MustContainer container)
	{
	}
}
