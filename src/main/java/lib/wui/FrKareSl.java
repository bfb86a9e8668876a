/*
 * Catalog search list frame. It supplies a KareSearchListInlay for the search and result list, and
 * names FrKataDt as the class that presents a selected entry. It sets the window icons and title.
 */
package lib.wui;

import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPresentation;

import java.awt.Frame;

import lib.common.R;

public final class FrKareSl extends KataDataListFrame {

   public static FrKareSl getOrCreateMainInstance() {
      return (FrKareSl) getOrCreateMainInstance(FrKareSl.class);
   }

   public FrKareSl() {
		this(null);
   }

	public FrKareSl(Frame ownerFrame) {
		super(ownerFrame);
      String[] resourceNames = {"search.png", "search16.png"};
      // Loads two icon sizes from the image resource.
      setIconImages(resourceNames, GlobalInWui.getInstance().getImageResource());
      setTitle(R.getString("Katalog"));
	}

   protected ColumnDataListInlay createInlay() {
      return new KareSearchListInlay(this);
   }

   protected Class<? extends DataPresentation> getPresentationClass() {
      return FrKataDt.class;
   }
}
