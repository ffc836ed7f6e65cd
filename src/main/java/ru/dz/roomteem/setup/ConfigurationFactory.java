/*
 * Gives the process one shared Configuration and one lazily built settings window.
 * getConfiguration creates the Configuration under a lock and loads it once. save() and load()
 * then work on that shared object. startConfig and stopConfig show and hide the ConfigFrame.
 */
package ru.dz.roomteem.setup;

import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationFactory {

    private static final Logger log = Logger.getLogger(ConfigurationFactory.class.getName());

    private static Configuration configuration;

    private static Object sync = new Object();

    /**
     * Only the first call builds and loads; any later call returns the same object. The lock keeps
     * two threads from each building one.
     */
    public static Configuration getConfiguration() {
        synchronized (sync) {
            if (null == configuration) {
                configuration = new Configuration();
                // A failed load is logged inside load() and swallowed here, so callers still get a
                // usable object holding default values.
                try {
                    load();
                } catch (Throwable e) {
                }
            }
            return configuration;
        }
    }

    /**
     * Expects getConfiguration() to have run first, since configuration is still null before that.
     */
    public static void save() throws FileNotFoundException {
        configuration.save();
    }

    public static void load() throws FileNotFoundException {
        try {
            configuration.load();
        } catch (Throwable e) {
            log.log(Level.SEVERE, "Unable to load configuration", e);
        }
    }

    private static final Object startStopMonitor = new Object();
    private static ConfigFrame cf;

    /**
     * Builds the frame on first use; there is no lock here, unlike getConfiguration.
     */
    private static ConfigFrame getConfigFrame() {
        if (null == cf) {
            cf = new ConfigFrame();
        }
        return cf;
    }

    /**
     * Shows the frame and raises it, then restores it in case stopConfig left it iconified.
     */
    public static void startConfig() {
        getConfigFrame().setVisible(true);
        getConfigFrame().toFront();
        getConfigFrame().setExtendedState(ConfigFrame.NORMAL);
    }

    /**
     * Iconifies before hiding so that the next startConfig has a minimised state to restore.
     */
    public static void stopConfig() {
        getConfigFrame().setExtendedState(ConfigFrame.ICONIFIED);
        getConfigFrame().setVisible(false);
    }

}
