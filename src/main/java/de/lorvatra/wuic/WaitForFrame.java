/*
 * Shows a dialog that lists every running InterruptibleBatchThread and waits for them to end. The
 * constructor builds a fixed layout: a scrolling centre panel for the thread rows, and a bottom
 * area with a button row above a status label. waitFor then adds one row per thread and starts a
 * background poller that checks every 100 ms. The poller marks finished threads as ended and hides
 * their cancel buttons, then closes the dialog when no thread is left or a time limit has passed.
 */
package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WaitForFrame 
extends MustDialog
{
    
    /* Panels */
    protected JScrollPane centerScrollPane = new JScrollPane();
    protected JPanel centerPanel = new JPanel();
    protected AttributeList currentAttributeList;
    private JPanel panelBottom = new JPanel();
    protected JPanel panelButtons = new JPanel();
    
    /* Misc */
    private MustStatusLabel statusLabel = new MustStatusLabel();

    private Hashtable<String, JLabel>       infos   = new Hashtable<String, JLabel>();
    private Hashtable<String, MustButton>   buttons = new Hashtable<String, MustButton>();

    /**
     *  Standard-Konstruktor.
     */
    public WaitForFrame()
    {
        // The window's close button is ignored, so in the shown code the dialog goes away only
        // through the poller's closeInstance call.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        setTitle( getTranslation( "TEXT_WAITING_FOR_PROCESSES_TO_END" ) );
        
        getContentPane().setLayout( new BorderLayout() );
        panelBottom.setLayout( new BorderLayout() );
        
        panelBottom.add( panelButtons, BorderLayout.NORTH );
        panelBottom.add( statusLabel, BorderLayout.SOUTH );
        
        centerPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        centerScrollPane.getViewport().add( centerPanel );
        
        getContentPane().add( centerScrollPane, BorderLayout.CENTER );
        getContentPane().add( panelBottom, BorderLayout.SOUTH );
        
        // The fixed start position is used only when isLaidOut reports false, and the dialog is
        // packed under the same condition.
        if ( !isLaidOut() )
        {
            setLocation( 250, 110 );
        }
        
        packIfNotLaidOut();
        
    }
    
    public void waitFor()
    {

        // Each call adds a new AttributeList to centerPanel, but the infos and buttons maps are
        // never cleared, so names from earlier calls stay tracked.
        currentAttributeList = new AttributeList();
        centerPanel.add( currentAttributeList );
    
        for ( final InterruptibleBatchThread ibt : InterruptibleBatchThread.getThreads() )
        {
            JLabel jl = new JLabel( getTranslation( "TEXT_RUNNING" ) );
            // Rows are keyed by thread name, so two threads with the same name share one map
            // entry, and only the last label is updated.
            infos.put( ibt.getName(), jl );
            currentAttributeList.append( ibt.getName(), jl );
            
            // Only threads that require user confirmation to terminate get a cancel button. Other
            // threads are shown with a status label only.
            if ( ibt instanceof InterruptibleBatchThread
                && ibt.requiresUserConfirmationToTerminate() )
            {
                final MustButton cancelButton = new MustButton( getTranslation( "TEXT_CANCEL_BUTTON" ) );
                buttons.put( ibt.getName(), cancelButton );
                cancelButton.addActionListener(
                    new ActionListener()
                    {
                        
                        public void actionPerformed( ActionEvent ac )
                        {
                            // Disabling the button after terminate stops repeated requests. The
                            // poller hides the button once the thread no longer appears in
                            // getThreads.
                            ibt.terminate();
                            cancelButton.setEnabled( false );
                        }

                    }
                );
                currentAttributeList.append( cancelButton );
            }
            
        }
        pack();
        
        // The poller starts before setVisible, so it is already counting down while the dialog is
        // being shown.
        new Thread(
            new Runnable()
            {
                // The limit is 1 second when a shutdown has been requested and 60 seconds
                // otherwise.
                long maxWaitTimeInCaseOfShutdown = 1 * 1000;
                long maxWaitTimeOther            = 60 * 1000;

                // Set when the Runnable is constructed, just before start, so both limits count
                // from that moment.
                long waitBegin = System.currentTimeMillis();
                
                public void run()
                {
                    
                    do
                    {
                        try
                        {
                            // When interrupted, the error is logged and the loop is left, and the
                            // dialog is still closed by closeInstance below.
                            Thread.sleep( 100 );
                        } 
                        catch ( InterruptedException e )
                        {
                            Logger.getInstance().error( getClass(), e );
                            break;
                        }
                        
                        // For each tracked name, the current thread list is scanned. If the name
                        // is no longer present, its label switches to the ended text.
                        for ( Enumeration e = infos.keys(); e.hasMoreElements(); )
                        {
                            String name = ((String)e.nextElement());
                            boolean stillRunning = false;
                            for ( InterruptibleBatchThread t : InterruptibleBatchThread.getThreads() )
                            {
                                if ( t.getName().equals( name ) )
                                {
                                    stillRunning = true;
                                }
                            }
                            if ( !stillRunning )
                            {
                                infos.get( name ).setText( getTranslation( "TEXT_ENDED" ) );
                            }
                        }

                        // Uses the same name check as above, but hides the cancel button of a
                        // thread that has finished.
                        for ( Enumeration e = buttons.keys(); e.hasMoreElements(); )
                        {
                            String name = ((String)e.nextElement());
                            boolean stillRunning = false;
                            for ( InterruptibleBatchThread t : InterruptibleBatchThread.getThreads() )
                            {
                                if ( t.getName().equals( name ) )
                                {
                                    stillRunning = true;
                                }
                            }
                            if ( !stillRunning )
                            {
                                buttons.get( name ).setVisible( false );
                            }
                        }
                        
                    } while ( InterruptibleBatchThread.areAnyThreadsRunning() 
                            && ( ( GlobalStd.isShutdownRequested() && 
                                   System.currentTimeMillis() - waitBegin < maxWaitTimeInCaseOfShutdown )
                                 || ( ! GlobalStd.isShutdownRequested() &&  
                                      System.currentTimeMillis() - waitBegin < maxWaitTimeOther ) ) );

                    
                    // The shutdown flag is re-read on every pass. If a shutdown is requested 5
                    // seconds into a normal wait, the elapsed 5000 ms already exceeds the 1000 ms
                    // limit, so the loop stops at that check even if threads are still running.
                    closeInstance();
                }
            }
        ).start();
        setVisible( true );
    }

    /**
     * Always answers false, so this dialog reports that it does not accept being closed for
     * inactivity.
     */
    public boolean acceptsClosingDueToInactivity()
    {
        return false;
    }
}
