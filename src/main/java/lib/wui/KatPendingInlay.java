/*
 * Search, list and detail inlay with a wizard icon and a localized title. It builds
 * KatPendingSearchListInlay as its list part and KataPropertyInlayBk as its detail part, passing
 * itself as parent to both.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.SearchListDetailInlay;

import lib.common.R;

public class KatPendingInlay extends SearchListDetailInlay {

	public KatPendingInlay(PublishableContainer.Owner aParent) {
		super(aParent);
	}

	@Override
	public String getDifferingIconName() {
		return "wizard16.png";
	}

	@Override
	public String getTitle() {
		// The title is looked up through R using the German text as the key.
		return R.getString("Katalogisierungs-Wizard");
	}

  @Override
  protected AbstractDataListInlay createDataListInlay() {
    return new KatPendingSearchListInlay(this);
  }

	@Override
	public DataPropertyAdministrationInlay createPropertyAdministrationInlay() {
		return new KataPropertyInlayBk(this);
	}
}
