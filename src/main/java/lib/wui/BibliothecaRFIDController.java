/*
 * Drives a BiblioChip RFID reader from a background loop. `runCore` opens the reader, retries once
 * per second until the open result is 0, then repeatedly takes an inventory. Each non-empty
 * inventory is turned by `getPackage` into a `Package` of user cards and media; the package goes
 * to the priority listener if one is set, otherwise to `handlePackage`, possibly after one
 * re-read. `writeItemId` programs a single tag.
 */
package lib.wui;

import bibliochip.BiblioChip;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.StandardDialog;

import java.util.Vector;

import lib.common.R;

public class BibliothecaRFIDController extends RFIDController {
	private BiblioChip api;
	
	protected void runCore() throws Exception {
		try {
			Logger.getInstance().debug(getClass(), "Starting RFID");
			api = new BiblioChip();
			// A first open result of -1 logs a licence message and ends `runCore` without entering
			// the loop.
			if ((openResult = api.bibOpenReader()) == -1) {
				log("Could not open licence file");
				return;
			}
			while (isToRun()) {
				while (isToRun() && (openResult = api.bibOpenReader()) != 0) {
					Logger.getInstance().debug(getClass(), "Open Result = "+openResult);
					idle(1000);
				}
				while (isToRun() && openResult == 0) {
					int transponderCount = 0;
					// When reading is disabled or no tag is present, the recognized items are
					// cleared and the loop pauses 50 ms.
					if (isToRun() && (!isToReadRFID() || (transponderCount = api.bibInventory()) == 0)) {
						recognizedItems.clear();
						idle(50);
					}
					if (isToRun() && transponderCount > 0 && isToReadRFID()) {
						Package rfidPackage = getPackage();
						if (priorityUserIdListener != null) {
							priorityUserIdListener.rfidEventOccurred(new RFIDEvent(rfidPackage));
						} else {
							// read once more if the package may still be incomplete
							if (!isAllComplete(rfidPackage) || rfidPackage.nbrOfUserCards == 0
									&& !(activeListInlay instanceof RuecknahmeListInlay) && !isAllLend(rfidPackage)) {
								idle(50);
								rfidPackage = getPackage();
								isAllComplete(rfidPackage);
							}
							handlePackage(rfidPackage);
						}
					}
				}
			}
			api.bibCloseReader();
		} catch (Exception e) {
			log("Couldn't load RFID");
			Logger.getInstance().error(getClass(), e);
			try {
				if (api != null) api.bibCloseReader();
			} catch (Exception ignored) {
			}
			throw e;
		}
	}
	
	public boolean gotAPI() {
		return api != null;
	}
	
	public boolean isOpen() {
		return 0 == openResult;
	}
		
	/**
	 * Multi-part media are merged by item id. For three parts, the first tag registers the item
	 * with 2 missing, and each further tag with the same id decrements it, reaching 0. When
	 * several user cards are present, `userId` keeps the last one read.
	 */
	private Package getPackage() {
		Package rfidPackage = new Package();
		int transponderCount = api.bibInventory();
		Logger.getInstance().debug(getClass(), "transponder_count = "+transponderCount);
		for (int transponderIndex = 0; transponderIndex < transponderCount; transponderIndex++) {
			if (api.bibGetIsUserCard(transponderIndex) == 1) {
				rfidPackage.nbrOfUserCards++;
				rfidPackage.userId = api.bibGetUserID(transponderIndex).getResultData();
			} else {
				String itemId = api.bibGetItemID(transponderIndex).getResultData();
				int partsInPackage = api.bibGetItemPartsInPackage(transponderIndex);
				int partInPackage = api.bibGetItemPartOfPackage(transponderIndex);
				Logger.getInstance().debug(getClass(), "itemPartsInPackage of "+itemId+" = "+partsInPackage);
				Logger.getInstance().debug(getClass(), "itemPartOfPackage of "+itemId+" = "+partInPackage);
				if (partsInPackage > 1) {
					boolean itemFound = false;
					for (Package.Media alreadyRegisteredX : rfidPackage.medien) {
						if (alreadyRegisteredX.label.equals(itemId)) {
							itemFound = true;
							alreadyRegisteredX.missingMediaPackageItems--;
						}
					}
					if (!itemFound) {
						Package.Media mediaToRegister = rfidPackage.new Media(0, itemId);
						rfidPackage.medien.add(mediaToRegister);
						mediaToRegister.missingMediaPackageItems = partsInPackage - 1;
					}
				} else {
					rfidPackage.medien.add(rfidPackage.new Media(0, itemId));
				}
			}
		}
		Logger.getInstance().debug(getClass(), "detected "+rfidPackage.medien.size()+" media (packages)");
		return rfidPackage;
	}
		
	public boolean writeItemId(String fakeMediaLabel, String medienCode) {
		boolean aproved = true;
		int transponder_count;
		// Loops until exactly one transponder is present; each mismatch logs a warning and asks
		// for confirmation, and declining returns false.
		while (aproved && (transponder_count = api.bibInventory()) != 1) {
			if (transponder_count==0) logWarn(R.getString("Fehlendes_Etikett"));
			if (transponder_count>1) logWarn(R.getString("Mehr_als_ein_Transponder"));
			aproved = StandardDialog.generalConfirme(null, R
					.getString("Ein_Transponder_erforderlich"), new String[]{R.getString("Bitte_legen_Sie_genau_ein_Medium"),
					R.getString("auf_die_Antenne.")+" ("+fakeMediaLabel+")",
					"",
					R.getString("Aktuelle_Transponderzahl")+": "+transponder_count});
			if (!aproved) return false;
		}
		// With exactly one tag present, it is at index 0; it is initialised, given the label, and
		// its changed pages are written.
		api.bibInitItemLabel(0);
		api.bibSetItemID(0, fakeMediaLabel);
		api.bibWriteChangedPages(0);
		return true;
	}
	
	protected void checkinMedia(Vector<String> mediaIds) {
	}
	
	protected void checkoutMedia(Vector<String> removedMediaIds) {
	}
}
