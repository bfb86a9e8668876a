/*
 * Reader selection window. Its list content comes from a LeserSearchListInlay created in
 * createInlay, and its detail window is the FrLeserPr main instance supplied by
 * createPropertyAdministration. The constructor only sets the icons and the title.
 */
package lib.wui;

import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoFrmdSpra;
import lib.data.DoLeser;

public class FrLeserSl extends SimpleDataListFrameForInlay {

   private DoLeser doLeserForListing;

   private DoFrmdSpra doFrmdSpra = new DoFrmdSpra();

   private MustTextField tfNachname, tfVorname, tfInstitut, tfAusweisId;
   private HalfDataComboBox leserGruBox, auslGru, religion, fremdSpr1, fremdSpr2, fremdSpr3, fremdSpr4;
   private DataPresentation statInfo;
   private DoAusl doAusl;

   private String lastLeser, lastStrasse, lastAusleihe;

   public static FrLeserSl getOrCreateMainInstance() {
      return (FrLeserSl) getOrCreateMainInstance(FrLeserSl.class);
   }

   public FrLeserSl() {
      this(null);
   }

   public FrLeserSl(java.awt.Frame newOwnerFrame) {
      super(newOwnerFrame);

      // Both icon files are passed in one array together with the global instance.
      setIconImages(new String[] { "readeroverview.png", "reader16.png" }, GlobalInWui.getInstance());
      setTitle(R.getString("Leserauswahl"));
   }

   @Override
   protected SimpleDataListInlay createInlay() {
      return new LeserSearchListInlay(this);
   }

   @Override
   protected FrLeserPr createPropertyAdministration() {
      return FrLeserPr.getOrCreateMainInstance();
   }

}
