/*
 * Property frame for video catalog entries. It builds a KataPropertyInlayVideo whose owner
 * callbacks close this frame when the detail closes, return this frame as the inlay's frame, and
 * do nothing on recover.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.Frame;

public final class FrKataPrVideo extends FrKataProperty {

	public static FrKataPrVideo getOrCreateMainInstance(Frame ownerFrame) {
		return (FrKataPrVideo) getOrCreateMainInstance(FrKataPrVideo.class, ownerFrame);
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay() {
		return new KataPropertyInlayVideo(new DataPropertyAdministrationInlay.Owner() {
			public void detailClosed() {
				closeInstance();					
			}
			public MustFrameWithStatusLabel getFrame() {
				return FrKataPrVideo.this;
			}
			// Recovery of a container is not handled; the callback is empty.
			public void recover(MustContainer toBeRecovered) {
			}
		});
	}
}
