/*
 * Rebuilds the catchword table from the Schlagwort field of every catalog row, as an interruptible
 * background thread that is set up and started by the constructor. Each field is split into words,
 * each word is cut to the column length, and it is saved only if it is not already stored.
 */
package lib.actions;

import de.lorvatra.middle.MustAction;
import de.lorvatra.util.LitaryTokanizer;
import de.lorvatra.wuic.GenericInterruptibleThread;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoSchlagwKet;

public class CatchwordBuildAction extends MustAction {
		
	private Frame ownerFrame;
	private GenericInterruptibleThread thread;
	
	public CatchwordBuildAction( Frame ownerFrame ) {
		this.ownerFrame = ownerFrame;
		// Constructing the action immediately starts the rebuild thread.
		runIndividualStuff();
	}
	
	protected void runIndividualStuff() {
		thread = new GenericInterruptibleThread( R.getString( "Schlagwortliste_neu_aufbauen" ) );
		Runnable r = new Runnable() {		

			public void run() {

				// Words longer than the first DoSchlagwKet attribute's length are cut to that
				// length.
				int catchwordLength = DoSchlagwKet.attributes[0].getLength();
				
				LitaryTokanizer tokanizer;
				// The separator is a newline or a semicolon, depending on the parameter setting.
				if ( Parameter.getInstance().isCatchwordNewLine() ) {
					tokanizer = new LitaryTokanizer( "", "\n" );
				} else {
					tokanizer = new LitaryTokanizer( "", ";" );
				}
								
				DoSchlagwKet  schlagwKet    = new DoSchlagwKet();
				// The whole table is emptied before scanning, so an interrupted run leaves only
				// the catchwords from rows already processed.
				schlagwKet.deleteAll();
				DoKata        kata          = new DoKata();
				String items[];
				
				thread.setStatusInformation( R.getString( "Initialisiere_..." ) );
				
				int i=0;
				kata.select( "Schlagwort" );
				// isToRun is checked once per catalog row, so a stop request takes effect between
				// rows.
				while ( thread.isToRun() && kata.nextRow() ) {
					thread.setStatusInformation( ++i + R.getString( "_Titel_verarbeitet" ) );
					items = tokanizer.getWords( kata.getText( "Schlagwort" ) );
					for ( int ii=0; ii<items.length; ii++ ) {
						// With a length of 20, a 25-character word keeps its first 20 characters.
						// Because the cut happens before the lookup, words sharing that prefix end
						// up as one entry.
						if ( items[ii].length() > catchwordLength ) {
							items[ii] = items[ii].substring( 0, catchwordLength );
						}
						// A new row is created only when load finds no existing entry, so
						// duplicate words are stored once.
						if ( ! schlagwKet.load( items[ii] ) ) {
							schlagwKet.newRow();
							schlagwKet.setSchlagwortkette( items[ii] );
							schlagwKet.save();
						}
					}	
				}
				kata.closeQuery();
				
			}
		};

		thread.start( r );

	}

}
