/*
 * Gives the UI one shared session object. It selects an RFID controller by probing the classpath,
 * and it holds lazily created reader dialogs. It identifies readers either through a list dialog
 * or through a card dialog. Connection and ID manager are delegated to Global.
 * createGlobalDataObjects must run before gotRFID or getRFIDController can report a controller.
 * destroyGlobalDataObjects releases the current user, the static list windows and the controller.
 */
package lib.wui;

import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.wuic.GlobalInWuicStd;

import java.awt.Frame;
import java.awt.MediaTracker;
import java.sql.Connection;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import lib.common.CurrentUserListening;
import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.common.SessionInterface;
import lib.data.DoMedArt;

/** Regelt Zugriff auf die Daten unseres Programms. */
public class GlobalInWui extends GlobalInWuicStd implements SessionInterface {

    /**
     * The holder class is initialized on the first call, so the JVM builds the instance lazily and
     * exactly once.
     */
    public final static GlobalInWui getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        public static final GlobalInWui INSTANCE = new GlobalInWui();
    }

    /**
     * Starts from the operating system user name and Global's opacUser. It can be replaced through
     * setCurrentUser and is destroyed in destroyGlobalDataObjects.
     */
    private CurrentUserListening currentUser;

    private RFIDController rfid;

    private DlAusweis dlAusweis;

    private DlLeserSl dlLeserSl;

    private DlLeserBenachrichtigung dlLeserBenachrichtigung;

    /**
     * Millisecond time of the last presentUserMessage call; the initial 0 lets the first message
     * show.
     */
    private long lastUserMessage;

    private GlobalInWui() {
        currentUser = new CurrentUserListening(
                System.getProperty("user.name"), Global.getInstance().opacUser);
    }

    public void createGlobalDataObjects() {
        Logger.getInstance().debug(getClass(),
                "java.class.path = " + System.getProperty("java.class.path"));
        Logger.getInstance().debug(getClass(),
                "java.library.path = " + System.getProperty("java.library.path"));
        // Class.forName only probes whether the first RFID API class is on the classpath. A
        // missing class is swallowed, so control falls through to the second probe.
        boolean succEC = false;
        try {
            Logger.getInstance().debug(getClass(),
                    "Looking for class org.easycheck.EasyCheck");
            Class.forName("org.easycheck.EasyCheck");
            rfid = new EasyCheckRFIDController();
            // The listener ignores null results and non-lend results. It only prints the user ID
            // of lend events.
            rfid.setRFIDListener(new RFIDController.RFIDListener() {

                public void rfidEventOccurred(RFIDController.RFIDEvent aEvent) {
                    if (aEvent.getResult() != null && aEvent.getResult().isLend()) {
                        System.out.println("heard about " + aEvent.getResult().userId);
                    }
                }

            });
            succEC = true;
        } catch (ClassNotFoundException e) {
        }
        boolean succBC = false;
        // The second API is tried only when the first was absent, so the first one found wins.
        if (!succEC) {
            try {
                Logger.getInstance().debug(getClass(),
                        "Looking for class bibliochip.BiblioChip");
                Class.forName("bibliochip.BiblioChip");
                rfid = new BibliothecaRFIDController();
                rfid.setRFIDListener(new RFIDController.RFIDListener() {

                    public void rfidEventOccurred(RFIDController.RFIDEvent aEvent) {
                        if (aEvent.getResult() != null && aEvent.getResult().isLend()) {
                            System.out.println("heard about " + aEvent.getResult().userId);
                        }
                    }

                });
                succBC = true;
            } catch (ClassNotFoundException e) {
            }
        }
        // A controller is started only if one probe succeeded. Otherwise rfid stays null, which
        // makes gotRFID false and getRFIDController return null.
        if (succEC || succBC) {
            Logger.getInstance().debug(getClass(), "RFID API available");
            rfid.start();
        } else {
            Logger.getInstance().debug(getClass(), "RFID API not available");
            rfid = null;
        }
    }

    public void closeDialogs() {
        if (dlAusweis != null) {
            dlAusweis.closeInstance();
        }
        if (dlLeserSl != null) {
            dlLeserSl.closeInstance();
        }
    }

    public void destroyGlobalDataObjects() {
        getCurrentUser().destroy();
        FrAuslSl.close();
        FrVerlSl.close();
        FrRunaSl.close();
        FrRunaSlIndiv.close();
        FrAccountSl.close();
        if (rfid != null) {
            rfid.close();
        }
    }

    /**
     * Both a controller and a positive gotAPI are required.
     */
    public boolean gotRFID() {
        return rfid != null && rfid.gotAPI();
    }

    public RFIDController getRFIDController() {
        return rfid;
    }

    /**
     * Only the entries at indexes 0, 2, 11 and 12 of StaticShortDescriptions map to icon files.
     * The result is either an ImageIcon whose description is the short text, or the short text
     * itself. The text is returned when there is no mapping, when getImageIcon gives null, or when
     * loading ended as ERRORED. For example, a description at index 1 comes back as a plain
     * String.
     */
    public Object getMedartObject(String aMedArtShortDesc) {
        String imgname = null;
        if (DoMedArt.StaticShortDescriptions[0].equals(aMedArtShortDesc)) {
            imgname = "book.png";
        } else if (DoMedArt.StaticShortDescriptions[2].equals(aMedArtShortDesc)) {
            imgname = "cd.png";
        } else if (DoMedArt.StaticShortDescriptions[11].equals(aMedArtShortDesc)) {
            imgname = "dvd.png";
        } else if (DoMedArt.StaticShortDescriptions[12].equals(aMedArtShortDesc)) {
            imgname = "bd.png";
        }
        ImageIcon ii;
        Object ret;
        if (imgname != null && (ii = getImageIcon(imgname)) != null) {
            if (ii.getImageLoadStatus() != MediaTracker.ERRORED) {
                ii.setDescription(aMedArtShortDesc);
                ret = ii;
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }
        if (ret == null) {
            ret = aMedArtShortDesc;
        }
        return ret;
    }

    /**
     * The dialog is created once. The owner only matters on the first call; later calls return the
     * existing dialog whatever owner they pass.
     */
    public DlLeserSl getDlLeserSl(Frame ownerFrame) {
        if (dlLeserSl == null) {
            dlLeserSl = new DlLeserSl(ownerFrame);
        }
        return dlLeserSl;
    }

    public DlLeserSl getDlLeserSl(JDialog ownerDialog) {
        if (dlLeserSl == null) {
            dlLeserSl = new DlLeserSl(ownerDialog);
        }
        return dlLeserSl;
    }

    public boolean identifyByBarcodeEnterDialog(IdentifiedReader aIdentifiedReader,
            Frame parentIndicatingModality) {
        return identifyByBarcodeEnterDialog(aIdentifiedReader, parentIndicatingModality, false);
    }

    /**
     * The list dialog is used only when the CHOOSE_USER parameter is exactly "true". On success,
     * both paths load Global's currentReader from the reader's int identity value and set
     * identified to true.
     */
    public boolean identifyByBarcodeEnterDialog(IdentifiedReader aIdentifiedReader,
            Frame parentIndicatingModality, boolean acceptBannedReader) {
        if ("true".equals(Parameter.getInstance().getValue(Parameter.CHOOSE_USER))) {
            DlLeserSl dlLeserSl = getDlLeserSl(parentIndicatingModality);
            dlLeserSl.setVisible(true, acceptBannedReader);
            // A null chosen identifier means nothing was picked, so the reader is marked
            // unidentified.
            if (dlLeserSl.getChosenIdentifier() == null) {
                aIdentifiedReader.identified = false;
                return false;
            }
            aIdentifiedReader.load(dlLeserSl.getChosenIdentifier());
            Global.getInstance().currentReader.load(aIdentifiedReader.getIdentifyValueInt());
            aIdentifiedReader.identified = true;
            return true;
        } else {
            // A new card dialog is built on each call. It is kept in the field so closeDialogs can
            // close the latest one.
            dlAusweis = new DlAusweis(parentIndicatingModality, aIdentifiedReader);
            dlAusweis.setVisible(true, acceptBannedReader);
            if (!dlAusweis.isIdentified()) {
                return false;
            }
            Global.getInstance().currentReader.load(aIdentifiedReader.getIdentifyValueInt());
            aIdentifiedReader.identified = true;
            return true;
        }
    }

    public void presentUserMessage(Frame ui, Identifier aReader) {
        // Throttles to one message per 10 s (10 * 1000 ms). The timestamp is reset on every call,
        // even suppressed ones. With calls at 0 s, 5 s, 12 s and 25 s, only the first and the last
        // show, because each gap is measured from the previous call.
        if (System.currentTimeMillis() - lastUserMessage > 10 * 1000) {
            Global.getInstance().playSoundConcerning("bus_horn.wav");
            if (dlLeserBenachrichtigung == null) {
                dlLeserBenachrichtigung = new DlLeserBenachrichtigung(ui);
            }
            dlLeserBenachrichtigung.present(aReader);
        }
        lastUserMessage = System.currentTimeMillis();
    }

    public CurrentUserListening getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUserListening aCurrentUser) {
        currentUser = aCurrentUser;
    }

    public Connection getConnection() {
        return Global.getInstance().getMainConnection();
    }

    public IdManager getIdManager() {
        return Global.getInstance().getIdManager();
    }

}
