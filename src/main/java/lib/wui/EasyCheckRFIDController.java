package lib.wui;

import java.util.Vector;

/**
 * Controller for EasyCheck RFID devices (library org.easycheck.EasyCheck). The program has no
 * binding to that library's interface, so the controller reports the device as not available:
 * nothing is read or written.
 */
public class EasyCheckRFIDController extends RFIDController
{
	protected void runCore()
	{
		log("EasyCheck RFID: device interface not supported");
	}

	public boolean gotAPI()
	{
		return false;
	}

	public boolean isOpen()
	{
		return false;
	}

	public boolean writeItemId(String fakeMediaLabel, String medienCode)
	{
		return false;
	}

	protected void checkinMedia(Vector<String> mediaIds)
	{
	}

	protected void checkoutMedia(Vector<String> removedMediaIds)
	{
	}
}
