package ru.dz.roomteem.update;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the external updater in silent mode from a background thread,
 * and on request from the GUI.
 */
public class UpdaterRunner {

    private static final Logger log = Logger.getLogger(UpdaterRunner.class.getName());

    /**
     * One permit shared by the background loop and runCheckNow, so a GUI check is refused while a
     * silent check is running.
     */
    private Semaphore runSema = new Semaphore(1);
    
    // Silent update check in background
    
    private Runnable updaterLoop = new Runnable()
    {
        @Override
        public void run() {

            while (true) {
                // Waits for any GUI launch to finish. The release in finally frees the permit even
                // when the updater fails to start.
                runSema.acquireUninterruptibly();

                try {
                    Process updater = startUpdater("/silent");
                    if( updater != null )
                        updater.waitFor(); // no check from the GUI while this one runs
                } catch (InterruptedException e) {
                    // we never interrupt
                }
                finally {
                    runSema.release();
                }

                // Check in 50 minutes
                try {
                    // 50 * 60 * 1000 = 3,000,000 ms, which is 50 minutes. The first check runs as
                    // soon as start() is called.
                    java.lang.Thread.sleep(50 * 60 * 1000);
                } catch (InterruptedException e) {
                    // we never interrupt
                }
            }
        }                
    };
    
    private final Thread checkSilent  = new Thread(updaterLoop);

    public UpdaterRunner()
    {
        // Daemon, so this endless loop never keeps the JVM alive on exit.
        checkSilent.setDaemon(true);
        checkSilent.setName("Updater runner");
    }
        
    public void start()
    {
        // Call only once, since a second Thread.start() throws IllegalThreadStateException.
        checkSilent.start();
    }    

    // Force update check now, from GUI
    
    public void runCheckNow() throws Exception
    {
        if( !runSema.tryAcquire() )
            throw new Exception(Messages.getString("UpdaterRunner.AlreadyRunning")); //$NON-NLS-1$

        // The permit is held only while the process is launched. The check started here is not
        // waited for.
        try {
            if( startUpdater("/checknow") == null ) //$NON-NLS-1$
                throw new Exception(Messages.getString("UpdaterRunner.CantStart")); //$NON-NLS-1$
        }
        finally {
            runSema.release();
        }
    }    
    
    
    public void runConfigure()
    {
        startUpdater("/configure");
    }
    

    
    
    /**
     * Synchronized, so launches never overlap. Returns null on IOException: callers treat null as
     * failure, and runConfigure ignores it.
     */
    protected synchronized Process startUpdater(String cmd)
    {
        try {
            return Runtime.getRuntime().exec("RoomTeemUpdater.exe "+ cmd);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Updater failed", ex);
            return null;
        }
    }
    
}
