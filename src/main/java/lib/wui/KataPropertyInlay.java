/*
 * Builds the edit form for a catalog title and its physical copies, binding fields to a title data
 * object (doKata1) and a copy data object (doMedien1) that depends on it. The constructor lets the
 * superclass build the form, and creationEnding then wires listeners onto fields the protected
 * create methods produced, so those fields must exist by that point. An ISBN or ISSN starts a
 * catalog-data fetch on a worker thread, and its threadDone callback fills empty fields through
 * preAllocate; a second thread fetches a cover image. Saving runs through isInputAccepted for
 * uniqueness and confirmation checks, checkAndUpdateAll for optional label output, and saveValues
 * for the classmark counter. One prepared count query over the catalog table gates both new
 * entries and imports.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.middle.ThreadPrivConn;
import de.lorvatra.util.Callback;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.ContentChangeListener;
import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataDecimalField;
import de.lorvatra.wuic.DataImageViewer;
import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataList;
import de.lorvatra.wuic.DataMultChoice;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.InfoLinkTextField;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.Presentable;
import de.lorvatra.wuic.StandardDialog;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import lib.actions.LabelPrintAction;
import lib.common.CatalogData;
import lib.common.CatalogDataFetchThread;
import lib.common.Global;
import lib.common.ImageFetcher;
import lib.common.LendTransaction;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoBeschaed;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoInterKreis;
import lib.data.DoKata;
import lib.data.DoKataKurse;
import lib.data.DoKlarSyst;
import lib.data.DoKurse;
import lib.data.DoMandant;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoProjekt;
import lib.data.DoReligion;
import lib.data.DoZweig;

/**
 * Abstract because subclasses supply the copy tab position through getExemplarTabIndex. As a
 * ThreadDoneListener it receives the end of the catalog-data fetch that importThread starts.
 */
public abstract class KataPropertyInlay 
extends 		DataPropertyAdministrationInlay
implements 		ThreadDoneListener 
{


    // vars

    private PreparedStatement stmt;
    /**
     * Static, so one chooser is shared by every instance of this form. It is created lazily on the
     * first button press, and destroy closes it.
     */
    private static CatchwordSelection catchwordSelection;
    private static InterestSelection interestSelection;
    /**
     * loadValues asks it whether the loaded title is reserved, which decides whether the
     * reservation button is shown.
     */
    private LendTransaction 		lendTransaction;
    protected DoKata 				doKata1;			// when different objects are used:
    /**
     * In this code doKata2 is created lazily and reused as a scratch object for the duplicate
     * lookups by ISBN (focus handler) and by purchase code (isInputAccepted). Its id is compared
     * with that of doKata1 so the record being edited never counts as its own duplicate.
     */
    protected DoKata 				doKata2;			// (1) cloned   (2) for comparison while in edit mode
    protected DoMedien 				doMedien1;
    /**
     * doMedien2 is the scratch object that isInputAccepted queries for another copy with the same
     * barcode. doMedien1 is the copy bound to the form.
     */
    protected DoMedien 				doMedien2;			
    /**
     * Queried by refreshBeschaed2 for the damage records of the selected copy.
     */
    protected DoBeschaed			doBeschaed;

    protected DataList 				medienList; 		// butListMedien
    protected DataIntField 			katalogNi; 		//dlznNrAuto;
    protected DataTextField 		sortFolge;
    protected DataTextField 		rAKkurz;
    protected DataComboBox 			medArtKb;
    protected DataTextField 		koerpers; 			//dlznVerf;
    protected DataTextField 		einhSaTit; 		//dlznTit1;
    protected DataTextField 		titel; 			//dlznTit1;
    protected DataTextField 		untTitel; 			//dlznTit2;
    protected DataTextField 		bandangabe; 		//dlznBand;
    protected DataTextField 		autor; 			//dlznAutoNi;
    protected DataCheckBox 			verfWerk; 			//dlznCheckBox;
    protected DataTextArea 			nebenEintr; 		//dlznNebenAut;
    protected DataTextField 		herausgeb; 		//dlznHerBa;
    protected DataTextField 		uebersetzt; 		//dlznUebers;
    protected DataTextField 		verlag; 			//dlznVerlag;
    protected DataTextField 		verlagsort; 		//dlznVerlOrt;
    protected DataTextField 		reihe; 			//dlznReihe;
    protected DataTextField 		systemId; 			//dlznSyst;
    protected DataTextField 		signFort; 			//dlznSystZs; //dlznCom4;
    protected DataTextField 		signTeil3;
    protected DataTextField 		auflage; 			//dlznAufl;
    protected DataTextField 		erschBem; 			//dlznErsche;
    protected DataIntField 			erschJahr; 		//dlznJahr;
    protected DataTextField 		umfang; 			//dlznUmfan;
    protected DataTextField 		illust; 			//dlznIllus;
    protected DataTextField 		beilagen; 			//dlznBeila;
    protected DataTextArea 			fussnote; 			//dlznComme;
    protected DataTextField 		iSBN; 				//dlznIsbn;
    protected DataTextField 		ean; 				//dlznIsbn;
    protected DataTextField 		iSSN; 				//dlznIssn;
    protected DataTextField 		catchwordTF;
    protected DataTextArea 			catchwordTA;
    protected JTextComponent      	catchwordTextComponent;
    protected DataIntField 			altEmpf; 			//dlznMinAge;
    protected DataTextField 		interKreis; 		// dlznComm2;
    protected DataTextField 		klasseAnto; 		// dlznComm2;
    protected DataComboBox 			sperrKat; 			//dlznSperrK;
    protected DataIntField 			frist; 			//dlznFrist;
    protected DataIntField 			maxVerl; 			//dlznKumul;
    protected DataTextField 		erschWeis; 		//dlznErsch;
    protected DataTextField 		heft; 				//dlznHeft;
    protected DataIntField 			aufnJahr;
    protected DataTextField 		bestNr; 			//dlznBest;
    protected DataTextArea 			annotation; 		//dlznBemTi;
    protected DataTextField 		statGruppe; 		//dlznBemPe;
    protected DataComboBox 			mandant;
    protected DataDateField 		erfassDat; 		//dlznERStel;
    protected DataTextField 		erfassAnw; 		//dlznKoEing;
    protected DataTextField 		erschLand; 		//dlznErLand;
    protected DataTextField 		kaufCode;
    private   DataMultChoice 		klassen; 		//dlznTgKlas;
    protected DataIntField 			medienNi; 			//dlznNrAutoMed;
    /**
     * Taken from currentDataListWithButtons right after the copy panel is created. Its btnSubOk is
     * the copy-level save that actionPerformed and the barcode focus handler treat specially.
     */
    protected DataListWithButtons 	medienDataListWithButtons;
    protected DataTextField 		medienEtik; 		//dlznSignMed;
    protected MustButton 			buttonEtik;
    protected MustCheckBox 			antolinEtikett;
    protected DataDecimalField 		preis; 			//dlznPreis;
    protected DataDateField 		kaufDat; 			//dlznKauDat;
    protected DataTextField 		lieferant; 		//dlznFirma;
    protected DataTextField 		raum;
    protected DataTextField 		zugangsNr; 		//dlznZugaNr;
    protected DataTextField 		beschaed; 			//dlznBesch;
    protected DataIntField 			nichtVfNi;
    protected DataDateField 		erfassDatMed;		//dlngErsMed; 	    
    protected DataTextField 		erfassAnwMed; 		//dlngAnwMed;
    protected MediaStatusLabel 		mediaState; 		// lblAusle;
    protected HistoryHintLabel		historyHint;		// lblLetzte;
    protected InfoLinkTextField 	infoLink;
    protected LendingInfoLabel 		lendingInfo; 		// lblGesAus;
    protected JLabel 		    	mediaAmount;		// lblExempl;
    protected DataImageViewer 		imageViewer;
    protected JLabel				beschaed2;
    private   DataTextField 		jahrgang;
    /**
     * Created only when the learning-aid panel is built and course records exist. controlKurse
     * does nothing while it is null.
     */
    private   DataMultChoice		kurse;

    protected MustButton 			importButton;
    protected MustButton 			buttonReservation;
    //others

    protected int 					medartIndex;
    /**
     * Position of the copy tab, read as the last tab right after createExemplarAngaben has added
     * it. The tab change listener compares the selected tab against it.
     */
    private int 					indexOfItemsPane;
    /**
     * Counts the panels that createLernmittelAngaben inserts. showMedium adds it to
     * getExemplarTabIndex: an index of 2 plus one inserted panel selects tab 3.
     */
    private int 					additionalTabsBeforeExemplarangaben;

    /**
     * One-shot ISBN set from outside. newInput puts it into the ISBN field and then sets it back
     * to null, so only the next new entry receives it.
     */
    private String 					predeterminedISBN;

    /**
     * These four hold the purchase data of the copy last saved with btnSubOk. actionPerformed
     * offers them again as start values for the next copy and clears matching values on the main
     * OK when no barcode is given.
     */
    private String 					lastKaufDat = "";
    private double 					lastPreis = 0;
    private String 					lastLieferant = "";
    private String 					lastRaum = "";
    /**
     * Last ISBN text already checked for duplicates on focus loss, so leaving the field again with
     * unchanged text skips the lookup. It starts as null, so the first non-empty text is always
     * checked.
     */
    private String 					lastIsbnDoubleCheck;

    private ImageFetcher 			imageFetcher;
    /**
     * Stored by importThread through setCatalogDataFetchThread and read by threadDone to take the
     * fetched data.
     */
    private CatalogDataFetchThread 	catalogDataFetchThread;



    // methods

    public KataPropertyInlay(Owner owner) {
        super(owner);
        // creationEnding dereferences medienList and medienEtik, so it can only run after
        // super(owner) has returned with those fields built.
        creationEnding();
    }



    /**
     * Sets up shared state: the count statement, the title and copy data objects with the copy
     * bound to the title, the import and reservation buttons, RFID registration and the layout
     * tolerance.
     */
    protected void initCalledByDataPropertyAdministrationInlay() {

        additionalTabsBeforeExemplarangaben = 0;

        try {
            // If preparing fails, the exception is only logged.
            stmt = Global.getInstance().getMainConnection().prepareStatement("select count(*) from Katalog");
        }
        catch (SQLException exc) {
            Logger.getInstance().error(getClass(), exc);
        }

        lendTransaction = Global.getInstance().getLendTransaction( GlobalInWui.getInstance() ); 
        doKata1 = new DoKata(GlobalInWui.getInstance());
        doMedien1 = new DoMedien(GlobalInWui.getInstance());
        doMedien2 = new DoMedien(GlobalInWui.getInstance());
        doBeschaed = new DoBeschaed(GlobalInWui.getInstance());
        setMainDataObject(doKata1);
        // Links the copy object to the title object set as main data object just above. The copy
        // list built later selects copies by the KatalogNi of that title.
        doMedien1.setDependence(doKata1);

        specialImageIcon = GlobalInWui.getInstance().getImageIcon("book16.png");

        setEvaluationOverflow( new LibSoftEvaluationOverflow() );

        importButton = new MustButton(R.getString("Import"));

        // historyHint is built here because the copy panel appends it later, and creationEnding
        // passes it to medienList as a presentable.
        historyHint = new HistoryHintLabel(doMedien1);

        // First import handler: it runs the count query, and above 100 titles it shows a dialog
        // and returns before any fetch. A failed query is only printed, and the import then goes
        // ahead. The cover image is also fetched unless IMPORT_IMAGE is "N".
        importButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    generalActionBeginnung();

                    ResultSet rs = null;
                    try {
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            if (rs.getInt(1) > 100) {
                                StandardDialog.presentText(getFrame(), new String[] {
                                        R.getString("Die_maximale_Anzahl_von_Buechern_ist_erreicht."),
                                        R.getString("Fremddaten-Import_ist_nicht_mehr_moeglich."),
                                        R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional"),
                                        "", R.getString("(Bestellformular_im_Men\u00fc_Hilfe.)")
                                });
                                return;
                            }
                        }
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            if (rs != null)
                                rs.close();
                        }
                        catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    importThread();
                    if (! "N".equals( Parameter.getInstance().getValue(Parameter.IMPORT_IMAGE)) )
                        imageImport();
                }
            });


        // reset dereferences importButton, so it has to follow the button's creation.
        reset();

        importButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    importThread();
                    if (! "N".equals( Parameter.getInstance().getValue(Parameter.IMPORT_IMAGE)) )
                        imageImport();
                }
            });

        buttonReservation = new MustButton(R.getString("Vormerkungen"));
        panelButtons.add(buttonReservation);
        // Opens the reservations frame for the id of the loaded title. newInput and loadValues
        // control whether the button is visible at all.
        buttonReservation.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    generalActionBeginnung();
                    new FrReservationsOfTitles( KataPropertyInlay.this.getFrame()
                                                , doKata1.getIdentifyValueInt() ).setVisible(true);
                }
            });

        // The suspender registered here with the RFID controller is removed again in destroy.
        if (GlobalInWui.getInstance().gotRFID()) {
            GlobalInWui.getInstance().getRFIDController().addSuspender( getFrame() );
        }

        setLayoutTolerance(20, 30);

    }


    /**
     * Builds the classmark fields in one of two forms. With SYSTEMID_CONCEPT "K" it builds a
     * cleartext classification backed by DoKlarSyst, and systemId, signFort and signTeil3 then
     * stay null, which preAllocate and dialogPrepared check for. Otherwise it builds free text
     * fields with a tree viewer. SYSTEMID_AMOUNT then adds more fields: an amount of 3 adds both
     * the second and the third classification field.
     */
    protected void createSignatur() {
        if ("K".equals( Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)) ) {
            createCleartextClassification( R.getString("Signatur"), "KlarSystNi"
                                                            , new DoKlarSyst()
                                                            , "KlarSystNi", "KlarSystBz", "KlarSyUeNi" , 3 );
            if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())     
                append( KeyButton.create(FrKlarSyst.class) );
        }
        else {
            systemId = createTextField(R.getString("Signatur"), "SystemId");
            setToolTipText( R.getString("Systematikgruppe") );
            // The context-menu entry and the button below both open the tree for the same field.
            systemId.getRightMouseProvider().addItem( systemId.getRightMouseProvider().new AdditionalItem(R.getString("Struktur_zeigen"),  new Callback() {
                                                                                                              public void callback() {
                                                                                                                  FrSyst.getOrCreateMainInstance().open(systemId);
                                                                                                              }
                                                                                                          }  )  );

            signFort = createTextField("SignFort");
            setToolTipText( R.getString("Zusatz_zur_Systematikgruppe,_z.B._Titelbeginn") );

            signTeil3 = createTextField("SignTeil3");
            // The third part is always created but shown only when SIGNATUR_FELDZAHL is "3", so
            // preAllocate can still fill it while it is hidden.
            signTeil3.setVisible( Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3") );

            MustButton butSystemId2 = new MustButton(R.getString("Struktur_zeigen"));
            butSystemId2.setToolTipText( R.getString("Stellt_die_Systematik_in_einem_Baum_dar") );
            append(butSystemId2);
            butSystemId2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        generalActionBeginnung();
                        FrSyst.getOrCreateMainInstance().open(systemId);
                    }
                });

        }

        if (Parameter.getInstance().getValueAsInt(Parameter.SYSTEMID_AMOUNT) >= 2) {
            // Kept only in a final local for the two callbacks, never in a field, so preAllocate
            // does not fill this field.
            final DataTextField system2Id = createTextField(R.getString("Systematik") + " 2", "System2Id");
            setToolTipText( R.getString("Systematikgruppe") );
            system2Id.getRightMouseProvider().addItem( system2Id.getRightMouseProvider().new AdditionalItem(R.getString("Struktur_zeigen"),  new Callback() {
                                                                                                                public void callback() {
                                                                                                                    FrSyst.getOrCreateMainInstance().open(system2Id);
                                                                                                                }
                                                                                                            }  )  );
            MustButton butSystemId2 = new MustButton(R.getString("Struktur_zeigen"));
            butSystemId2.setToolTipText( R.getString("Stellt_die_Systematik_in_einem_Baum_dar") );
            append(butSystemId2);
            butSystemId2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        generalActionBeginnung();
                        FrSyst.getOrCreateMainInstance().open(system2Id);
                    }
                });
        }

        if (Parameter.getInstance().getValueAsInt(Parameter.SYSTEMID_AMOUNT) >= 3) {
            final DataTextField system3Id = createTextField(R.getString("Systematik") + " 3", "System3Id");
            setToolTipText( R.getString("Systematikgruppe") );
            system3Id.getRightMouseProvider().addItem( system3Id.getRightMouseProvider().new AdditionalItem(R.getString("Struktur_zeigen"),  new Callback() {
                                                                                                                public void callback() {
                                                                                                                    FrSyst.getOrCreateMainInstance().open(system3Id);
                                                                                                                }
                                                                                                            }  )  );
            MustButton butSystemId2 = new MustButton(R.getString("Struktur_zeigen"));
            butSystemId2.setToolTipText( R.getString("Stellt_die_Systematik_in_einem_Baum_dar") );
            append(butSystemId2);
            butSystemId2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        generalActionBeginnung();
                        FrSyst.getOrCreateMainInstance().open(system3Id);
                    }
                });
        }

    }



    /**
     * The mandator combo is offered only when Global.isCompanyStuffToOffer is true and at least
     * one mandator row exists. The probe query is closed before the combo gets its own DoMandant.
     * If no combo is built, mandant stays null: newInput then skips the preset and the ISBN check
     * uses mandator 0.
     */
    protected void createMandator() {
        if (Global.isCompanyStuffToOffer()) {
            DoMandant doMandator = new DoMandant();
            doMandator.select("*");
            boolean hasGotAnyMandator = doMandator.nextRow();
            doMandator.closeQuery();
            if (hasGotAnyMandator) {
                mandant = createComboBox(R.getString("Mandant"), "MandantNi", new DoMandant(), "MandantBz");
                if (GlobalInWui.getInstance().getCurrentUser().isAdmin())
                    append( KeyButton.create(FrMandant.class) );
            }
        }
    }



    /**
     * Learning-aid fields appear only when USAGE is empty or "learnAid". In that case an extra
     * panel precedes the copy tab and is counted for showMedium.
     */
    protected void createLernmittelAngaben() {
        if ("".equals( Parameter.getInstance().getValue(Parameter.USAGE)) 
                || "learnAid".equals( Parameter.getInstance().getValue(Parameter.USAGE)) ) {
            newPanel(R.getString("Lernmittel-Angaben"));
            additionalTabsBeforeExemplarangaben ++;
        }

        if ("".equals( Parameter.getInstance().getValue(Parameter.USAGE)) 
                || "learnAid".equals( Parameter.getInstance().getValue(Parameter.USAGE)) ) { 
            // jahrgang and kurse are both assigned only inside this branch, so kurse is non-null
            // only if jahrgang is too. controlKurse relies on this.
            jahrgang = createTextField("Jahrgang", "Klassenstu");
            append(" / " + R.getString("Nutzung") + ":");
            NutzungsChoice nutzungsChoice = new NutzungsChoice(currentDataObject, A.NUTZUNGSDAUER.getFieldName());
            currentAttributeList.append(nutzungsChoice);
            registerDataComponent(nutzungsChoice);
            createTextCheck(R.getString("Zweig"), "ZweigId", new DoZweig(), "ZweigId", "ZweigBz");

            // The bilingual check field is added only if DoBilingual has at least one record.
            if ((new DoBilingual()).hasGotAnyRecord() )
                createTextCheck(R.getString("Bilingualitaet"), "BilingId", new DoBilingual(), "BilingId", "BilingBz");
            createTextCheck(R.getString("Religion"), "ReligionId", new DoReligion(), "ReligionId", "ReligionBz");

            // Each foreign-language combo is filtered by its own validity column, GueltSpra1 to
            // GueltSpra4.
            createComboBox(R.getString("1._Fremdsprache"), "FrSpra1Id", new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null ).
            setFilterCondition("GueltSpra1 = " + doKata1.getSqlCompareString(true));
            createComboBox(R.getString("2._Fremdsprache"), "FrSpra2Id", new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null ).
            setFilterCondition("GueltSpra2 = " + doKata1.getSqlCompareString(true));
            createTextField("Klassenst2");
            setToolTipText( R.getString("KlaStu2bis4_TTT") );
            createComboBox(R.getString("3._Fremdsprache"), "FrSpra3Id", new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null ).
            setFilterCondition("GueltSpra3 = " + doKata1.getSqlCompareString(true));
            createTextField("Klassenst3");
            setToolTipText( R.getString("KlaStu2bis4_TTT") );
            createComboBox(R.getString("4._Fremdsprache"), "FrSpra4Id", new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null ).
            setFilterCondition("GueltSpra4 = " + doKata1.getSqlCompareString(true));
            createTextField("Klassenst4");
            setToolTipText( R.getString("KlaStu2bis4_TTT") );

            DoKurse doKurse = new DoKurse();
            if (doKurse.hasGotAnyRecord() ) { 
                kurse = createMultChoice( R.getString("Fuer_Kurse")
                                          , doKurse
                                          , new DoKataKurse()
                                          , new String[] {"KursKb", "KursBez"}
                                          , new String[] {"Kuerzel?", "Bezeichnung?"} );
                kurse.setPreferedColumnSize( new int[] {30, 80, 300} );
            }        	
        }

        // Any change to the grade text reloads the course choice.
        if (jahrgang != null)
            jahrgang.addContentChangeListener( new ContentChangeListener() {
                    public void contentChanged(int changeType) {
                        generalActionBeginnung();
                        controlKurse();
                        generalActionEnding();
                    }
                });
    }



    /**
     * Reloads the course choice for the grade text. For "7" the filter is Jahrgang = '7'. A quote
     * is doubled, so "7'a" becomes Jahrgang = '7''a'. A blank grade empties the list. loadValue
     * runs in either case after the items change.
     */
    private void controlKurse() {
        if (kurse != null) {
            if (jahrgang.getText().trim().length() > 0)
                kurse.reload("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
            else
                kurse.removeAll();
            kurse.loadValue();
        }
    }



    /**
     * These creators build a fresh data object on the given connection. They are passed to
     * createTextField for the supplier, room, damage and interest-group fields.
     */
    protected DataObjectHolder.Creator getDoKataCreator() {
        return 
        new DataObjectHolder.Creator() {
            protected DataObject create(Connection con) {
                return new DoKata(con);
            }
        };
    }



    protected DataObjectHolder.Creator getDoMedienCreator() {
        return 
        new DataObjectHolder.Creator() {
            protected DataObject create(Connection con) {
                return new DoMedien(con);
            }
        };
    }



    protected DataObjectHolder.Creator getDoInterKreisCreator() {
        return 
        new DataObjectHolder.Creator() {
            protected DataObject create(Connection con) {
                return new DoInterKreis(con);
            }
        };
    }



    /**
     * Builds the copy tab: the copy list linked to the title, the barcode-generation button,
     * barcode, price and currency, purchase and room data, damage and status labels. It then
     * records the tab index and adds a focus rule for the barcode field.
     */
    protected void createExemplarAngaben() {

        setNextDataObject(doMedien1);
        // The list shows copies by MedienEtik and links them to the title through KatalogNi.
        medienList = new DataList(mainDataObject, "KatalogNi", doMedien1, "MedienEtik", "MedienEtik");
        newPanel(R.getString("Exemplarangaben"), medienList, "MedienEtik");
        medienDataListWithButtons = currentDataListWithButtons;

        medienList.addAnySelectionListener(new AnySelectionListener() {
                public void selectionChanged(final AnySelectionChangedEvent ev) {
                    // Only a new selection refreshes the count and damage labels; deselection
                    // events are ignored.
                    if ( ev.getNewSelectionState() ) {
                        refreshMediaAmount();
                        refreshBeschaed2();
                    }
                }
            });

        buttonEtik = new MustButton(R.getString("Generieren"));  
        buttonEtik.setToolTipText( 	R.getString("Medien_erzeugen_und_Barcodes_drucken") );
        append(buttonEtik);

        buttonEtik.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {

                    generalActionBeginnung();
                    // The title is stored first, because barcode generation needs its identifier.
                    // Outside MODE_EDIT the values are reloaded after the id is assigned, so the
                    // dialog works on the saved record.
                    if (checkAndUpdateAll()) {
                        if (getAdministrationMode() != MODE_EDIT) {
                            loadValuesAfterId();
                        }
                        // Reloads the list before the dialog opens.
                        medienList.loadValue();

                        // The dialog gets the identifier of the saved title.
                        FrSbBarcodePrintWithMediaCreation frSbBpWMC = new FrSbBarcodePrintWithMediaCreation( getFrame(), doKata1.getIdentifier() );
                        frSbBpWMC.setVisible( true );
                        if (! frSbBpWMC.isCanceled() ) {
                            loadValues();
                            refreshMediaAmount();
                            refreshBeschaed2();
                            // Queued with invokeLater so the last entry is selected after the
                            // events already pending from loadValues.
                            EventQueue.invokeLater( new Runnable() {
                                    public void run() {
                                        medienList.setSelectedIndex( medienList.getItemCount()-1 );
                                    }
                                });
                        }
                    }
                    generalActionEnding();
                }
            });

        mediaAmount = new JLabel();
        currentAttributeList.append(mediaAmount);

        medienEtik = createTextField(R.getString("Medien-Barcode"), "MedienEtik");
        setToolTipText( R.getString("Eindeutige_Identifikation_fuer_die_Ausleihe") );
        // The list's New button moves focus to the barcode field.
        medienDataListWithButtons.setFieldToReceiveFocusByButtonNewEvent(medienEtik);

        if (Global.isProfessional() && GlobalInWui.getInstance().gotRFID()) {
        }

        antolinEtikett = createCheckBox("AntolinEti", R.getString("Antolin-etikettiert"));
        antolinEtikett.setVisible(false);

        preis = createDecimalField(R.getString("Anschaffungspreis"), "Preis");
        setToolTipText( R.getString("Preis_in_XyWaehrung") );

        // With DIFFERENT_CURRENCIES on, VALID_CURRENCIES such as "EUR, USD;CHF" yields three
        // tokens, because space, comma and semicolon all separate. Each token becomes a choice
        // whose key equals its label. An empty list gives a capitalised free text field. With the
        // setting off, only a fixed currency text is appended.
        if ( Parameter.getInstance().getValueAsBoolean(Parameter.DIFFERENT_CURRENCIES) ) {
            String currencies = Parameter.getInstance().getValue(Parameter.VALID_CURRENCIES);
            if (currencies.length() > 0) {
                StringTokenizer stringTokenizer = new StringTokenizer(currencies, " ,;");
                KeyValuePairAlpha[] choices = new KeyValuePairAlpha[stringTokenizer.countTokens()];
                // i starts at -1 and is incremented before use, so the first token lands at index
                // 0. The array size comes from countTokens, so the loop fills it exactly.
                int i = -1;
                while (stringTokenizer.hasMoreTokens()) {
                    i ++;
                    String key = stringTokenizer.nextToken();
                    choices[i] = new KeyValuePairAlpha(key, key);
                }
                createChoice( choices, "Waehrung" ) ;
            }
            else {
                MustTextField mustTextField = createTextField("Waehrung");
                mustTextField.setCapitalization(true);
                mustTextField.setToolTipText( R.getString("Waehrung") );
            }
        }
        else
            append( R.getString("WaehrungsKuerzel") );

        createComboBox(R.getString("Nichtverfuegbarkeit"), "NichtVfNi", new DoNichtVf(), "NichtVfBz");
        setEnabled(false);
        kaufDat = createDateField(R.getString("Kaufdatum"), "KaufDat");
        zugangsNr = createTextField(R.getString("Zugangsnummer"), "ZugangsNr");
        lieferant = createTextField(R.getString("Lieferant"), "LieferaBez", getDoMedienCreator());
        raum  = createTextField(R.getString("Raum"), "RaumBez", 20, getDoMedienCreator());
        if (Global.isProfessional()) {
            append("  " + R.getString("Inventurdatum") + ": ");
            createDateField("InventDat");
        }

        createComboBox(R.getString("Projekt"), "ProjektNi", new DoProjekt(), "ProjektBz");
        if ( GlobalInWui.getInstance().getCurrentUser().isOrganisator()) append( KeyButton.create(FrProjekt.class) );

        beschaed = createTextField(R.getString("Beschaedigung"), "Beschaed", getDoMedienCreator());

        beschaed2 = new JLabel();
        currentAttributeList.append("", beschaed2);


        DataIntField zustandIntField = createIntField(R.getString("Medienzustand"), "Zustand");
        append( R.getString("mal_ausgeliehen") );
        setToolTipText( R.getString("Zustand_TTT") );
        // The condition count shows 0 rather than a blank.
        zustandIntField.setShowZero(true);

        mediaState = new MediaStatusLabel(doMedien1);

        currentAttributeList.append( R.getString("Status"), mediaState );
        // lendingInfo is always created, because creationEnding passes it to medienList even when
        // it is not appended below.
        lendingInfo = new LendingInfoLabel(doMedien1);

        if (Global.isProfessional() ) {
            currentAttributeList.append( R.getString("Zuletzt_ausgeliehen"), historyHint );
            currentAttributeList.append( R.getString("Ausleihen_insgesamt"), lendingInfo );    
        }

        indexOfItemsPane = mustTabbedPane.getTabCount() - 1;

        // When the copy tab becomes selected while the last list entry is selected, focus goes to
        // the barcode field.
        mustTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    Logger.getInstance().debug(getClass(), "tabbed pane changed, selected index = " + mustTabbedPane.getSelectedIndex());
                    if (    mustTabbedPane.getSelectedIndex() == indexOfItemsPane
                            && medienList.getSelectedIndex() == medienList.getItemCount() - 1 )
                        medienEtik.requestFocus();
                }
            });

    }



    protected void setMedartIndex(int defaultMedartIndex) {
        medartIndex = defaultMedartIndex;
    }



    /**
     sets the default medium type
     */
    public void setDefaultValues() {
        // medartIndex picks an entry of DoMedArt.StaticShortDescriptions as the start value of the
        // media type combo. It is 0 unless setMedartIndex has changed it, and an index outside the
        // array throws.
        medArtKb.setSelectedIdentifierAsBeginValue( new Identifier(DoMedArt.StaticShortDescriptions [ medartIndex ] ) ); 
    }



    /**
     * Starts the catalog-data fetch for the ISSN when isImportByISSN holds, otherwise for the
     * ISBN, with a controller frame showing progress.
     */
    private void importThread() {
        // This local shadows the field. setCatalogDataFetchThread below stores it in the field
        // that threadDone reads.
        CatalogDataFetchThread catalogDataFetchThread = new CatalogDataFetchThread();
        BatchThreadControllerFrame btcf = new BatchThreadControllerFrame();
        btcf.setTitle( R.getString("Internet_Search") );
        if (isImportByISSN()) {
            catalogDataFetchThread.setISSN( iSSN.getText() );
        }
        else
            catalogDataFetchThread.setISBN( iSBN.getText() );
        // The listener is registered before start, so completion cannot happen unobserved.
        catalogDataFetchThread.addThreadDoneListener( this );
        setCatalogDataFetchThread(catalogDataFetchThread);
        catalogDataFetchThread.setThreadController( btcf );
        catalogDataFetchThread.start();
    }



    // Keeps the viewer, so the fetched cover can be shown in it.
    protected DataImageViewer createImage(DataObject dataObject, String title, String directory, String prefix, String helpTopic, String helpAnchor) {
        return imageViewer = super.createImage(dataObject, title, directory, prefix, helpTopic, helpAnchor);
    }

    /**
     * Fetches a cover image for the current ISBN on a separate thread and saves it under the temp
     * path of the image directory.
     */
    private void imageImport() {
        Runnable imageImportTask = new Runnable() {
                public void run() {
                    // The fetcher is created lazily and then reused by later imports.
                    if (imageFetcher == null)
                        imageFetcher = new ImageFetcher();
                    String requestedIsbn = iSBN.getText();
                    String tempFilePath = ParamLoc.getImageDirectoryPath() + "/temp";
                    String loadedCompletePath = imageFetcher.fetchAndSave(requestedIsbn, tempFilePath);
                    if (loadedCompletePath != null) {
                        // The image is shown only if the form is still visible and the ISBN still
                        // equals the requested one. If the ISBN was changed during the download,
                        // the result is not shown.
                        if ( isVisible() && iSBN.getText().equals(requestedIsbn) ) {
                            imageViewer.loadImageByCompletePathAsNew( loadedCompletePath );                     
                        }
                    }
                }
            };
        new ThreadPrivConn(imageImportTask).start();
    }



    /**
     * Wires listeners onto fields the create methods built: import enabling from ISBN or ISSN
     * text, default-button switching and the duplicate ISBN warning. Fields that were not created
     * are skipped.
     */
    private void creationEnding() {
        setPreferredFocusField(titel);
        medienList.setPresentables( new Presentable [] { mediaState, historyHint, lendingInfo } );

        if (iSBN != null) { 
            iSBN.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent ev) {
                        // The key listener and the content listener both enable import only for a
                        // valid ISBN. Together they cover typing and text set by code.
                        importButton.setEnabled( Global.getInstance().isIsbnValid(iSBN.getText()) );
                    }
                });
            iSBN.addContentChangeListener( new ContentChangeListener() {
                    public void contentChanged(int type) {
                        importButton.setEnabled( Global.getInstance().isIsbnValid( iSBN.getText() ) );
                    }
                });

            // The focus listener is attached only if the import button is visible at this moment.
            if (importButton != null && iSBN != null && importButton.isVisible())
                iSBN.addFocusListener( new FocusListener() {
                        public void focusGained(FocusEvent fe) {
                            // While the ISBN field has focus, Enter triggers the import.
                            getRootPane().setDefaultButton(importButton);
                        }
                        public void focusLost(FocusEvent fe) {
                            // Runs the duplicate lookup once per distinct non-empty text.
                            if (    ! iSBN.getText().equals("") && ! iSBN.getText().equals(lastIsbnDoubleCheck) ) {
                                if (doKata2 == null) 
                                    doKata2 = new DoKata(GlobalInWui.getInstance());
                                // The lookup uses the selected mandator's id, or 0 when no
                                // mandator combo exists.
                                if (doKata2.loadByISBN( iSBN.getText(), mandant != null ? mandant.getSelectedIdentifier().getIntIdentifier() : 0 )) {
                                    // A match on the record being edited is ignored. Only another
                                    // title triggers focus, sound and a kept message.
                                    if (doKata2.getIdentifyValueInt() != doKata1.getIdentifyValueInt() ) {
                                        iSBN.requestFocus();
                                        iSBN.selectAll();
                                        Global.getInstance().playSoundConcerning("bus_horn.wav");
                                        setMessageToKeep(  R.getString("Achtung_Es_gibt_bereits_einen_Eintrag_mit_dieser_ISBN"), iSBN );
                                    }
                                }
                                lastIsbnDoubleCheck = iSBN.getText();
                            }
                            // OK becomes the default button again in every case.
                            getRootPane().setDefaultButton(buttonOk);
                        }
                    });
        }

        if (iSSN != null) { 
            iSSN.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent ev) {
                        // Import is enabled only for nine characters with a dash at position 4, as
                        // in "0006-2456". "00062456" disables it.
                        importButton.setEnabled( 
                                                 iSSN.getText().length() == 9 && iSSN.getText().charAt(4) == '-' ); // form "0006-2456"
                    }
                });
        }

        medienEtik.addFocusListener( new FocusListener() {
                public void focusGained(FocusEvent fe) {
                    // sometimes when scanner writes [enter] character, confusion arises with defaultbutton
                    if ( checkRepeatedInput.isSelected() )
                        getRootPane().setDefaultButton( null );
                    // but the actual defaultbutton has to be there if not with typewriter
                    else
                        getRootPane().setDefaultButton(medienDataListWithButtons.btnSubOk);
                }
                public void focusLost(FocusEvent fe) {
                    getRootPane().setDefaultButton(buttonOk);
                }
            });

    }



    /**
     * Creates the keyword field, multi-line when isCatchwordNewLine is set, and adds a button that
     * opens the shared keyword chooser. The chosen keyword is appended through a callback.
     */
    protected void createCatchwordWithButton() {
        if ( Parameter.getInstance().isCatchwordNewLine() ) {
            catchwordTA = createTextArea(R.getString("Schlagworte"), "Schlagwort" );
            setToolTipText( R.getString("Trennung_mit_Semikolon") );
            catchwordTextComponent = catchwordTA; 
        }
        else {
            catchwordTF = createTextField(R.getString("Schlagworte"), "Schlagwort" );
            setToolTipText( R.getString("Trennung_mit_Semikolon") );
            catchwordTextComponent = catchwordTF; 
        }

        MustButton butSchlagwort = new MustButton(this.getTranslation("TEXT_CHOOSE_BUTTON"));
        append(butSchlagwort);
        butSchlagwort.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent ev) {
                    generalActionBeginnung();
                    if (catchwordSelection == null)
                        catchwordSelection = new CatchwordSelection();
                    catchwordSelection.open(new Callback() {
                            public void callback() {
                                generalActionBeginnung();
                                // A plain substring test on the whole text decides whether the
                                // keyword is already assigned.
                                if ( catchwordTextComponent.getText().contains( catchwordSelection.getSelectedItem() ) ) {
                                    setMessageToKeep( R.getString("Schlagwort_bereits_zugeordnet"), catchwordSelection );
                                }
                                else {
                                    // With text "Tiere" and chosen "Wald" the result is "Tiere ;
                                    // Wald", or "Tiere", newline, "Wald" with the new-line
                                    // setting. An empty field gets no separator.
                                    String newKeywords = catchwordTextComponent.getText();
                                    if (catchwordTextComponent.getText().length() > 0) {
                                        if ( Parameter.getInstance().isCatchwordNewLine() )
                                            newKeywords = newKeywords + '\n';
                                        else
                                            newKeywords = newKeywords + " ; ";
                                    }
                                    newKeywords = newKeywords + catchwordSelection.getSelectedItem();
                                    catchwordTextComponent.setText(newKeywords);
                                }
                                generalActionEnding();
                            }
                        });
                    generalActionEnding();
                }
            });

    }



    /**
     * Same append logic for interest groups. The separator here also follows isCatchwordNewLine.
     */
    protected void createInterestWithButton() {
        interKreis = createTextField(R.getString("Interessenskreise"), "InterKreis", getDoInterKreisCreator());
        MustButton buttonInterest = new MustButton(getTranslation("TEXT_CHOOSE_BUTTON"));
        append(buttonInterest);
        buttonInterest.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent ev) {
                    generalActionBeginnung();
                    if (interestSelection == null)
                        interestSelection = new InterestSelection();
                    interestSelection.open(new Callback() {
                            public void callback() {
                                generalActionBeginnung();
                                if ( interKreis.getText().contains( interestSelection.getSelectedItem() ) ) 
                                    setMessageToKeep(R.getString("Schlagwort_bereits_zugeordnet"), interestSelection);
                                else {
                                    String newKeywords = interKreis.getText();
                                    if (interKreis.getText().length() > 0) { 
                                        if ( Parameter.getInstance().isCatchwordNewLine() )
                                            newKeywords = newKeywords + '\n';
                                        else
                                            newKeywords = newKeywords + " ; ";
                                    }
                                    newKeywords = newKeywords + interestSelection.getSelectedItem();
                                    interKreis.setText(newKeywords);
                                }	
                                generalActionEnding();
                            }
                        });
                    generalActionEnding();
                }
            });
        if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())	
            append( KeyButton.create(FrInterKreis.class) );
    }



    public void setPredeterminedISBN(String isbn) {
        predeterminedISBN = isbn;
    }



    /**
     * Disables the import button. Callers enable it again afterwards when the ISBN is valid.
     */
    private void reset() {
        importButton.setEnabled(false);
    }



    public void newInputIfVacant() {
        newInputIfVacant(null);
    }



    /**
     * Starts a new entry only when isCancelAllowed holds, then fills it from catalogData if one is
     * given.
     */
    public void newInputIfVacant( CatalogData catalogData ) 
    {
        if ( isCancelAllowed() ) {
            newInput();
            if (catalogData != null) {
                preAllocate(catalogData);
            }
        }
    }



    /**
     * Checks the title count first. Above 2000 it shows a dialog, closes the form and returns
     * without resetting it. A failed query is only printed, and the entry goes ahead. After
     * super.newInput the status labels are cleared, presets are applied and the reservation button
     * is hidden.
     */
    public void newInput() {

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                if (rs.getInt(1) > 2000) {
                    StandardDialog.presentText(
                        getFrame(),
                        new String[] { 
                            R.getString("Die_maximale_Anzahl_von_Buechern_ist_erreicht.")
                            , R.getString("Es_kann_leider_nichts_mehr_hinzugef\u00fcgt_werden.")
                            , R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional")
                            , "", R.getString("(Bestellformular_im_Men\u00fc_Hilfe.)") 
                        } 
                    );
                    closeInstance();
                    return;
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        super.newInput();
        mediaAmount.setText("");
        beschaed2.setText("");
        mediaState.setText("");
        historyHint.setText("");
        lendingInfo.setText("");
        reset();

        // The predetermined ISBN is used once and then cleared.
        if (predeterminedISBN != null)
            iSBN.setTextAsEditBeginValue( predeterminedISBN );
        predeterminedISBN = null;

        if ( iSBN != null ) {
            importButton.setEnabled( Global.getInstance().isIsbnValid(iSBN.getText()) );
        }

        if (mandant != null) {
            int partnerMandant = GlobalInWui.getInstance().getCurrentUser().getMandator();
            // The current user's mandator is preset only when it is greater than 0.
            if (partnerMandant > 0) {
                mandant.setEditBeginValue(new Identifier(partnerMandant));
            }
        }

        buttonReservation.setVisible(false);
        controlKurse();
    }



    /**
     * After the superclass loads the title, it refreshes the copy labels, keeps a message listing
     * any reservations, re-enables import for a valid ISBN and shows the reservation button only
     * if the title is reserved.
     */
    public void loadValues(Identifier id) {
        super.loadValues(id);

        refreshMediaAmount();
        refreshBeschaed2();
        mediaState.loadValue();
        historyHint.loadValue();
        lendingInfo.loadValue();

        String allReservations = doKata1.getReservations();
        if (allReservations.length() > 0) {
            setMessageToKeep(R.getString("Vormerkung") + ":  " + allReservations);
        }

        reset();
        if ( iSBN != null ) {
            importButton.setEnabled( Global.getInstance().isIsbnValid(iSBN.getText()) );
        }

        buttonReservation.setVisible( lendTransaction.isReserved( id.getIntIdentifier() ) );
        controlKurse();
    }



    /**
     * Selects the copy tab, shifted by any inserted panels, then selects and scrolls to the first
     * list entry equal to mediumLabel. With no match the selection stays as it was.
     */
    protected void showMedium(String mediumLabel) {
        mustTabbedPane.setSelectedIndex( getExemplarTabIndex() + additionalTabsBeforeExemplarangaben );
        for (int i=0; i < medienList.getItemCount(); i ++) {
            if ( mediumLabel.equals(medienList.getModel().getElementAt(i)) ) {
                medienList.setSelectedIndex(i);
                medienList.ensureIndexIsVisible(i);
                break;
            }
        }
    }



    private void refreshMediaAmount() {
        // One entry is subtracted from the list count, so 4 entries read as 3. The tab listener
        // and the barcode dialog also treat the last entry specially.
        mediaAmount.setText((medienList.getItemCount() - 1) + " " +  R.getString("Exemplar(e)_bislang"));
    }



    /**
     * Builds one line from the damage records of the selected copy: the first entry is prefixed "+
     * ", and later entries follow after ", ". Two records give "+ Riss (d1), Fleck (d2)". With no
     * records the label is emptied.
     */
    private void refreshBeschaed2() {
        Logger.getInstance().debug(getClass(), "refreshing beschaed");
        String li = "";
        doBeschaed.select("*", "MedienNi = " + doMedien1.getIdentifyValueInt());
        while ( doBeschaed.nextRow() ) {
            StringBuffer buffer = new StringBuffer();
            if (li.length() == 0) {
                buffer.append("+ ");
            }
            else {
                buffer.append(li);
                buffer.append( ", " );
            }
            // Without a recognition date, the capture date is used.
            Date recognitionDate = doBeschaed.getDate("ErkennDat");
            if ( recognitionDate == null ) {
                recognitionDate = doBeschaed.getDate("ErfassDat");
            }
            buffer.append( doBeschaed.getText("BeschaedBz") );
            buffer.append( " (" );
            buffer.append( new DateString(recognitionDate).getEditableDateStringShort() );
            buffer.append( ")" );
            li = buffer.toString();
        }
        doBeschaed.closeQuery();
        beschaed2.setText(li);
    }



    protected abstract int getExemplarTabIndex();   



    protected String getEntryDescription() {
        // The short RAK text followed by the title hint.
        return doKata1.getText("RAKkurz") + getTitleHint();
    }



    protected void dialogPrepared() { 
        super.dialogPrepared();

        // In MODE_COPY, when the classmark add-on is a counter, the copied add-on is cleared so the
        // counter is set anew on save.
        if (    getAdministrationMode() == MODE_COPY 
                &&  Parameter.getInstance().getValueAsBoolean(Parameter.CLASSMARK_ADD_ON_IS_COUNTER) && signFort != null ) {
            signFort.setText(""); 
        }

    }



    public void setCatalogDataFetchThread(CatalogDataFetchThread catalogDataFetchThread) {
        this.catalogDataFetchThread = catalogDataFetchThread;
    }



    /**
     * In final state 0, fetched data fills empty fields and a message confirms it. If no data
     * arrived it returns silently. State 9 shows the event message, or a generic import error if
     * there is none. Other states are ignored.
     */
    public void threadDone(ThreadDoneEvent evt) {
        switch(evt.getFinalState()) {
        case 0: {
            CatalogData catalogData = catalogDataFetchThread.getCatalogData();
            if (catalogData == null) {
                return;
            }
            preAllocate(catalogData);
            setMessage(R.getString("Daten_ergaenzt"));
            break;
        }
        case 9:
            if (evt.getEventMessage() != null) { 
                setMessage( evt.getEventMessage() );
            }
            else {
                setMessage(R.getString("Fehler_beim_Import"));
            }
            break;
        }		
    }



    /**
     * Compares two ISBNs on the 9 digits before the check digit. "3-16-148410-0" gives
     * "3161484100", cut to "316148410". "978-3-16-148410-0" loses "978" and gives the same 9
     * digits, so they are equal.
     */
    private static boolean areIsbnEqual(String isbnString1, String isbnString2) {
        isbnString1 = getDigits( isbnString1 );
        isbnString2 = getDigits( isbnString2 );
        // nice tuned behaviour with era of conversion from 10 to 13
        if ( isbnString1.startsWith("978") || isbnString1.startsWith("979") ) 
            isbnString1 = isbnString1.substring(3);
        if ( isbnString2.startsWith("978") || isbnString2.startsWith("979") ) 
            isbnString2 = isbnString2.substring(3);
        if ( isbnString1.length() > 9 ) 
            isbnString1 = isbnString1.substring(0, 9);
        if ( isbnString2.length() > 9 ) 
            isbnString2 = isbnString2.substring(0, 9);
        return isbnString1.equals(isbnString2);
    }

    /**
     * only numbers.
     * @param maybeCombined perhaps with dashes and/or other stuff (e.g. EAN)
     */
    private static String getDigits(String maybeCombined) {
        // Keeps only digits, so "ISBN 3-16-148410-X" becomes "316148410", dropping the X.
        char[] chars = maybeCombined.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i< chars.length; i ++) {
            if ( Character.isDigit(chars[i]) ) {
                stringBuffer.append( chars[i] );
            }
        }
        return stringBuffer.toString();
    }



    /**
     * Copies fetched catalog data into fields that are empty (or 0 for the year) and keeps the
     * user's input otherwise. Values are set as edit-begin values. verfWerk and the media type are
     * always overwritten.
     */
    public void preAllocate(CatalogData catalogData) {

        if (autor != null && autor.getText().equals("") ) autor.setTextAsEditBeginValue(catalogData.autor);
        if (verfWerk != null)         verfWerk.setEditBeginSelected(catalogData.verfasserWerk);
        // The title is also replaced when it starts with "ISBN ".
        if (titel != null && (titel.getText().equals("") || titel.getText().startsWith("ISBN ") ))   
            titel.setTextAsEditBeginValue(catalogData.titel);
        if (koerpers != null && koerpers.getText().equals("") ) koerpers.setTextAsEditBeginValue(catalogData.koerpers);
        if (einhSaTit != null && einhSaTit.getText().equals("") ) einhSaTit.setTextAsEditBeginValue(catalogData.einhSaTit);
        if (untTitel != null && untTitel.getText().equals("") ) untTitel.setTextAsEditBeginValue(catalogData.untTitel);
        if (bandangabe != null && bandangabe.getText().equals("") ) bandangabe.setTextAsEditBeginValue(catalogData.bandangabe);
        if (nebenEintr != null && nebenEintr.getText().equals("") ) nebenEintr.setTextAsEditBeginValue(catalogData.nebenEintr);
        if (herausgeb != null && herausgeb.getText().equals("") ) herausgeb.setTextAsEditBeginValue(catalogData.herausgeb);

        if (uebersetzt != null && uebersetzt.getText().equals("") ) uebersetzt.setTextAsEditBeginValue(catalogData.uebersetzt);
        if (verlag != null && verlag.getText().equals("") ) verlag.setTextAsEditBeginValue(catalogData.verlag);
        if (verlagsort != null && verlagsort.getText().equals("") ) verlagsort.setTextAsEditBeginValue(catalogData.verlagsort);
        if (erschJahr != null && erschJahr.getIntValue() == 0 ) erschJahr.setIntAsEditBeginValue(catalogData.erschJahr);
        if (reihe != null && reihe.getText().equals("") ) reihe.setTextAsEditBeginValue(catalogData.reihe);
        if (systemId != null && systemId.getText().equals("") ) systemId.setTextAsEditBeginValue(catalogData.systemId);
        if (signFort != null && signFort.getText().equals("") ) signFort.setTextAsEditBeginValue(catalogData.signFort);
        if (signTeil3 != null && signTeil3.getText().equals("") ) signTeil3.setTextAsEditBeginValue(catalogData.signTeil3);
        if (auflage != null && auflage.getText().equals("") ) auflage.setTextAsEditBeginValue(catalogData.auflage);
        if (erschBem != null && erschBem.getText().equals("") ) erschBem.setTextAsEditBeginValue(catalogData.erschBem);
        if (umfang != null && umfang.getText().equals("") ) umfang.setTextAsEditBeginValue(catalogData.umfang);
        if (iSBN != null && catalogData.ISBN.length() > 0 ) { // in case of the same ISBN in 10 and 13 digits, take the longer one
            // The fetched ISBN replaces the field only if the field is empty, or if both denote
            // the same book and the fetched one is longer. A 10-digit entry thus gives way to its
            // 13-digit form.
            if ( ( areIsbnEqual( iSBN.getText(), catalogData.ISBN) && catalogData.ISBN.length() > iSBN.getText().length() )
                    || iSBN.getText().length() == 0 )
                iSBN.setTextAsEditBeginValue(catalogData.ISBN);
        }
        if (illust != null && illust.getText().equals("") ) illust.setTextAsEditBeginValue(catalogData.illust);
        if (beilagen != null && beilagen.getText().equals("") ) beilagen.setTextAsEditBeginValue(catalogData.beilagen);
        if (fussnote != null && fussnote.getText().equals("") ) fussnote.setTextAsEditBeginValue(catalogData.fussnote);
        if (catchwordTextComponent != null && catchwordTextComponent.getText().equals("") ) {
            // The keyword component is a text field or a text area depending on
            // isCatchwordNewLine, so the edit-begin setter is chosen by type. Any other type gets
            // plain setText.
            if (catchwordTextComponent instanceof MustTextField) {
                ((MustTextField)catchwordTextComponent).setTextAsEditBeginValue(catalogData.schlagwort);
            }
            else if (catchwordTextComponent instanceof MustTextArea) {
                ((MustTextArea)catchwordTextComponent).setTextAsEditBeginValue(catalogData.schlagwort);
            }
            else {
                catchwordTextComponent.setText(catalogData.schlagwort);
            }
        }
        if (bestNr != null && bestNr.getText().equals("") ) bestNr.setTextAsEditBeginValue(catalogData.bestNr);
        if (annotation != null && annotation.getText().equals("") ) annotation.setTextAsEditBeginValue(catalogData.annotation);
        if (infoLink != null && infoLink.getText().equals("") ) infoLink.setTextAsEditBeginValue(catalogData.infoLink);
        if (medArtKb != null) {
            medArtKb.setSelectedIdentifierAsBeginValue( new Identifier(catalogData.medArtKb) );
        }

    }



    /**
     * Around the superclass handling, it remembers purchase data on the copy save, optionally
     * writes the barcode to an RFID tag, and strips leftover presets on the main OK. Afterwards it
     * restores the presets for the next copy.
     */
    public void actionPerformed(ActionEvent ae) {
        boolean doAction = true;
        if (ae.getSource() == medienDataListWithButtons.btnSubOk) {
            lastKaufDat = kaufDat.getText();

            // An unparsable price leaves the previous lastPreis unchanged.
            try {
                lastPreis = preis.getDoubleValue();
            } 
            catch (ParseException parseX) {
            }
            lastLieferant = lieferant.getText();
            lastRaum = raum.getText();
        }

        // && binds before ||: the main OK counts only while btnSubOk is enabled. The whole test
        // applies only when RFID is present.
        if ( ( ae.getSource() == medienDataListWithButtons.btnSubOk 
                     ||    ae.getSource().equals(buttonOk) && medienDataListWithButtons.btnSubOk.isEnabled() )
                && GlobalInWui.getInstance().gotRFID() ) {
            if ( GlobalInWui.getInstance().getRFIDController().isOpen()
                    && "P".equals( Parameter.getInstance().getValue(Parameter.RFID_WRITE)) )
                if ( GlobalInWui.getInstance().getRFIDController().writeItemId
                        ( medienEtik.getText(), medArtKb.getSelectedIdentifier().getStringIdentifier() ) == false) {
                    // A failed tag write skips the superclass action. The remembered presets are
                    // still updated and re-offered below.
                    doAction = false;
                }
        }

        // With no barcode, fields still equal to the last presets are cleared so that a preset
        // alone is not saved. An unparsable price is set to 0.
        if (ae.getSource() == buttonOk && medienEtik.getText().length() == 0) {
            //getting rid of presets of list

            if ( kaufDat.isToSave() && kaufDat.getText().equals(lastKaufDat) ) kaufDat.setText("");
            try {
                if ( preis.isToSave() && preis.getDoubleValue() == lastPreis ) preis.setDoubleValue(0);
            } 
            catch (ParseException parseX) {
                preis.setDoubleValue(0);
            }
            if ( lieferant.isToSave() && lieferant.getText().equals(lastLieferant) ) lieferant.setText("");
            if ( raum.isToSave() && raum.getText().equals(lastRaum) ) raum.setText("");
        }

        if (doAction) {
            super.actionPerformed(ae);
        }

        if (ae.getSource() == medienDataListWithButtons.btnSubOk) {
            // Queued so the presets are set again after the copy save has finished its own
            // updates.
            EventQueue.invokeLater( new Runnable() {
                    public void run() {
                        kaufDat.setEditBeginValue(lastKaufDat);
                        preis.setDoubleAsEditBeginValue(lastPreis);
                        lieferant.setTextAsEditBeginValue(lastLieferant);
                        raum.setTextAsEditBeginValue(lastRaum);
                    }
                });
        }
    }



    /**
     Checks whether the input may be saved.
     */
    public boolean isInputAccepted() {

        // Rejects the input when no media type is chosen.
        if ( ! medArtKb.isSpecialChoice() ) {
            setMessageToKeep( R.getString("Medienart_muss_angegeben_werden"), medArtKb );
            medArtKb.requestFocus();
            return false;
        }

        // A purchase code already used by another title is rejected.
        if ( kaufCode != null && ! kaufCode.getText().equals("") ) {
            if (doKata2 == null) {
                doKata2 = new DoKata(GlobalInWui.getInstance());
            }
            if ( doKata2.loadByKaufcode( kaufCode.getText() ) ) {
                if ( doKata2.getIdentifyValueInt() != doKata1.getIdentifyValueInt() ) {
                    setMessageToKeep( R.getString("Kauf-Code_bereits_vorhanden"), kaufCode );
                    return false;
                }
            }
        }

        // In edit mode, changing a purchase code that was not empty asks for confirmation.
        if (getAdministrationMode() == MODE_EDIT &&
                kaufCode != null && kaufCode.isModified() && kaufCode.getEditBeginValue().length() > 0 ) {
            if ( ! StandardDialog.generalConfirme(getFrame()
                                                  , R.getString("Sind_Sie_sicher?") 
                                                  , new String[] { R.getString("Soll_das_bestehende_Etikett_ersetzt_werden?") } ) )
                return false;  
        }

        if ( ! medienEtik.getText().equals("") ) {

            // A barcode that looks typed with caps lock is rejected with a sound.
            if ( StringFunctions.seemsToBeCapsLock( medienEtik.getText() ) ) {
                setMessageToKeep( R.getString("Bitte_deaktivieren_Sie_die_Umschalttaste"), medienEtik);
                Global.getInstance().playOther();
                return false;
            }

            // The barcode is quoted with doubled quotes. A match on a different copy id is
            // rejected. The query is closed on both paths.
            doMedien2.select("MedienNi, MedienEtik", "MedienEtik = " + "'" + medienEtik.getText().replace("'", "''") + "'");
            if (doMedien2.nextRow()) {
                if ( doMedien2.getIdentifyValueInt() != doMedien1.getIdentifyValueInt() ) {
                    setMessageToKeep( R.getString("Mediennummer_bereits_vorhanden"), medienEtik );
                    doMedien2.closeQuery();
                    return false;
                }
            }
            doMedien2.closeQuery();
        }

        // Replacing a barcode that was not empty asks for confirmation.
        if (    medienEtik.isModified() && medienEtik.getEditBeginValue().length() > 0 ) {  
            if ( ! StandardDialog.generalConfirme( getFrame()
                                                   , R.getString("Sind_Sie_sicher?") 
                                                   , new String[] { R.getString("Soll_das_bestehende_Etikett_ersetzt_werden?") } ) )
                return false;
        }


        return true;

    } // isInputAccepted



    /**
     * After a successful save in MODE_NEW or MODE_COPY, the title is reloaded so the label shows the stored
     * values. No label is produced while the signature is empty. Labels are either buffered for a
     * later batch or printed at once.
     */
    protected boolean checkAndUpdateAll() {
        // Labels are handled only if the superclass reports a successful save. The result is
        // returned unchanged.
        boolean toReturn = super.checkAndUpdateAll();
        if (    toReturn 
                && (getAdministrationMode() == MODE_NEW || getAdministrationMode() == MODE_COPY)
                && Parameter.getInstance().isAutomaticLabelPrint() ) {
            doKata1.load( doKata1.getIdentifier() ); // for data output
            if ( doKata1.getSignature().length() > 0 ) {
                if ( Parameter.getInstance().isBufferedLabelPrint() ) {
                    Global.getInstance().addLabel(doKata1);
                }
                else {
                    new LabelPrintAction(doKata1, doKata1.getIdentifier()).run();
                }
            }
        }
        return toReturn;
    }



    private boolean isImportByISSN() {
        // Exact class comparison, so subclasses of these two forms import by ISBN.
        return getClass().equals(FrKataPrNp.class) || getClass().equals(FrKataPrEs.class);
    }



    protected void saveValues() {
        super.saveValues();

        // After saving, the counter is set only when CLASSMARK_ADD_ON_IS_COUNTER is on. This
        // matches dialogPrepared clearing the copied add-on.
        if ( Parameter.getInstance().getValueAsBoolean(Parameter.CLASSMARK_ADD_ON_IS_COUNTER) ) {
            doKata1.setClassMarkCounterIfApplicable();
        }

    }



    /**
     * Closes the two shared choosers and removes the RFID suspender registered during
     * initialisation, then lets the superclass finish.
     */
    public void destroy() {
        if (catchwordSelection != null) {
            catchwordSelection.closeInstance();
        }
        if (interestSelection != null) {
            interestSelection.closeInstance();
        }
        if (GlobalInWui.getInstance().gotRFID()) {
            GlobalInWui.getInstance().getRFIDController().removeSuspender( getFrame() );
        }
        super.destroy();
    }



}
