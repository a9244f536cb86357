/*
 * Frame that runs a batch of client commands shortly after being told to. runExecute stores the
 * commands and starts a one-shot timer; the timer task takes the commands, runs each through
 * ClientExecuteProtocolHandler in order, and then disposes the frame. The static instanceCounter
 * rises while a task runs and falls when it ends, and executeProgram resets it when it replaces a
 * frame.
 */
package valdator.clientexecute.client.common;

import valdator.clientexecute.client.beans.ClientExecuteCommands;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class FocusJFrame extends JFrame {
    
    /**
     * Handed from runExecute to the timer task and cleared there, so a batch is taken only once.
     */
    protected ClientExecuteCommands[] commands = null;
    /**
     * Created anew by each runExecute call.
     */
    protected Timer timer = null;
    
    public static long instanceCounter = 0;
    
    /** Creates new form FocusJFrame */
    public FocusJFrame() {
        initComponents ();
    }
    
    /**
     * Listeners for focus, activation and opening are hooked up but do nothing; closing the window
     * only hides it.
     */
    private void initComponents () {
        addFocusListener (new java.awt.event.FocusAdapter () {
            public void focusGained (java.awt.event.FocusEvent evt) {
                formFocusGained (evt);
            }
        }
        );
        // Add a window listner for below actions.
        addWindowListener (new java.awt.event.WindowAdapter () {
            public void windowActivated (java.awt.event.WindowEvent evt) {
                formWindowActivated (evt);
            }
            
            public void windowClosing (java.awt.event.WindowEvent evt) {
                exitForm (evt);
            }
            
            public void windowOpened (java.awt.event.WindowEvent evt) {
                formWindowOpened (evt);
            }
        }
        );
        addWindowFocusListener (new java.awt.event.WindowFocusListener () {
            public void windowGainedFocus (java.awt.event.WindowEvent evt) {
                formWindowGainedFocus (evt);
            }
            
            public void windowLostFocus (java.awt.event.WindowEvent evt) {
            }
        }
        );
        
        pack ();
    }
    
    private void formWindowActivated (java.awt.event.WindowEvent evt) {
    }
    
    private void formWindowGainedFocus (java.awt.event.WindowEvent evt) {
    }
    
    private void formFocusGained (java.awt.event.FocusEvent evt) {
    }
    
    private void formWindowOpened (java.awt.event.WindowEvent evt) {
    }
    
    /** Hides the frame instead of exiting */
    private void exitForm (java.awt.event.WindowEvent evt) {
        hide();
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main (String args[]) {
        new FocusJFrame().show();
    }
    
    /**
     * Overwrites any batch not yet taken; the task starts about 200 ms later on the timer's own
     * thread, not the Swing event thread.
     */
    public void runExecute( ClientExecuteCommands[] execCommands ) {
        commands = execCommands;
        ExecuteTask execTask = new ExecuteTask();
        timer = new Timer();
        timer.schedule( execTask, 200 );
    }
    
    private class ExecuteTask extends TimerTask {
        public ExecuteTask() {
        }

        public void run() {
            try {
                // Cancelling lets the timer's thread end after this single run.
                timer.cancel();
                instanceCounter = instanceCounter + 1;
                ClientExecuteCommands[] execCommands = commands;
                commands = null;
                if( execCommands != null ) {
                    int len = execCommands.length;
                    for( int i=0; i<len; i++ ) {
                        ClientExecuteLog.log( "Starting: " + execCommands[i].getExecuteCommand() );
                        if( execCommands[i].getExecuteParameters() != null ) {
                            int len1 = execCommands[i].getExecuteParameters().length;
                            for( int i1=0; i1<len1; i1++ ) {
                                ClientExecuteLog.log( "P" + i1 + ": " + execCommands[i].getExecuteParameters()[i1] );
                            }
                        }
                        // Commands run one after another; an exception from one stops the rest,
                        // since the catch lies outside the loop.
                        ClientExecuteProtocolHandler.runClientProgram( execCommands[i].getExecuteCommand(), execCommands[i].getExecuteParameters() );
                    }
                } else {
                    ClientExecuteLog.log( "No execute Commands" );
                }
            } catch( Throwable t ) {
                t.printStackTrace( System.err );
            }
            // Reached on success and failure alike, so the counter update and the disposal do not
            // depend on the commands succeeding.
            instanceCounter = instanceCounter - 1;
            dispose();
        }
    }
    
}
