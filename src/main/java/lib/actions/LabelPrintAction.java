package lib.actions;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.MustAction;
import de.lorvatra.middle.ThreadPrivConn;
import de.lorvatra.print.PageDrawerPrinting;

import lib.common.Global;
import lib.common.LabelDrawer;
import lib.data.DoKata;

/**
 * Prints a label for one catalog record. The record is loaded on the calling thread, its SystemId
 * and SignFort fill a LabelDrawer, and printing runs on a separate ThreadPrivConn thread.
 */
public class LabelPrintAction extends MustAction {

	private DoKata doKata;
	private LabelDrawer labelDrawer;
	private Identifier identifier;

	public LabelPrintAction( DoKata doKata, Identifier id ) {
		this.doKata = doKata;
		this.identifier = id;
	}
	
	protected void runIndividualStuff() {

		// The data is read before the print thread starts, so the label content is fixed at this
		// point.
		doKata.load( identifier );
		labelDrawer = new LabelDrawer();
		labelDrawer.setData( labelDrawer.new LabelData( 
				doKata.getText( "SystemId" ),
				doKata.getText( "SignFort" ) ) );

		Runnable rdL = new Runnable()
		{
			public void run()
			{
				PageDrawerPrinting pdp = new PageDrawerPrinting( labelDrawer );
				String forcedPrinterForLabelPrinting = 
					Global.getInstance().getParametersForPrintingUser().getPrinterName( LabelDrawer.class );
				// When the configured printer name contains this substring, format 1 is chosen
				// before printing. Any other printer keeps the drawer's default format.
				if ( forcedPrinterForLabelPrinting.indexOf( "PT-2420PC" ) != -1 ) {
					labelDrawer.setFormat( 1 );
				}

				// Printing goes to the printer configured for LabelDrawer in the printing user's
				// parameters.
				pdp.setPrinter( forcedPrinterForLabelPrinting );
				pdp.print();
			}
		};
		new ThreadPrivConn( rdL ).start();

	}
	
}
