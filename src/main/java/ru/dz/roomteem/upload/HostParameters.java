/*
 * Keeps connection settings for an upload host, plus recent-value lists for paths and file names.
 * It stores them in this package's user preferences, under a child node for each numbered slot.
 * The add methods keep each list free of duplicates and at most MAX_HISTORY long.
 */
package ru.dz.roomteem.upload;

import java.util.Vector;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Upload to a host, save saveable parameters.
 */
public class HostParameters {
    private static final Logger log = Logger.getLogger(HostParameters.class.getName());

    /**
     * Cap for each history list; load also reads at most this many keys.
     */
    private static final int MAX_HISTORY = 10;

    private String hostName;
    private String userName;
    private String password;
    private Vector<String> pathHistory = new Vector<String>();
    private Vector<String> fileNameHistory = new Vector<String>();

    private Preferences userNodeForPackage;

    public HostParameters() {
        userNodeForPackage = Preferences.userNodeForPackage(HostParameters.class);        
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A repeated path is ignored and keeps its position; when an eleventh distinct path arrives,
     * index 0 is dropped, so the 10 newest remain.
     */
    public void addPath(String path) {
        if( pathHistory.contains(path) ) return;
        pathHistory.add(path);
        if( pathHistory.size() > MAX_HISTORY )
            pathHistory.remove(0);
    }

    public void addFileName(String fileName) {
        if( fileNameHistory.contains(fileName) ) return;
        fileNameHistory.add(fileName);
        if( fileNameHistory.size() > MAX_HISTORY )
            fileNameHistory.remove(0);
    }

    /**
     * Returns the live list, so a caller's changes are what save writes.
     */
    public Vector<String> getPathHistory() {
        return pathHistory;
    }


    public Vector<String> getFileNameHistory() {
        return fileNameHistory;
    }

    // Commit
    public void save(int slot) {
        // Slot 2, for example, uses child node "2", with paths under its child "paths" at keys
        // "0", "1" and so on.
        Preferences node = userNodeForPackage.node(Integer.toString(slot));

        // Null fields are skipped, so any value already stored in the slot stays.
        if(hostName != null) node.put("host", hostName); //$NON-NLS-1$
        if(userName != null) node.put("user", userName); //$NON-NLS-1$
        if(password != null) node.put("password", password); //$NON-NLS-1$

        Preferences paths = node.node("paths"); //$NON-NLS-1$
        Preferences files = node.node("files");         //$NON-NLS-1$

        int no = 0;
        for(String s : pathHistory) {
            // The counter advances only on non-null entries, so the keys stay consecutive from
            // "0".
            if(s != null) paths.put(Integer.toString(no++), s);
        }
        no = 0;
        for(String s : fileNameHistory) {
            if(s != null) files.put(Integer.toString(no++), s);
        }    
    }

    public void load(int slot) throws BackingStoreException {
        Preferences node = userNodeForPackage.node(Integer.toString(slot));

        // Missing keys read as empty strings, not null.
        hostName = node.get("host",""); //$NON-NLS-1$
        userName = node.get("user",""); //$NON-NLS-1$
        password = node.get("password", ""); //$NON-NLS-1$

        Preferences paths = node.node("paths"); //$NON-NLS-1$
        Preferences files = node.node("files");         //$NON-NLS-1$

        // Reads keys "0" to "9", skips absent ones and appends the rest to the entries the lists
        // already hold.
        for(int no = 0; no < MAX_HISTORY; ) {
            String data = paths.get(Integer.toString(no++), null);
            if(data != null) pathHistory.add(data);
        }
        for(int no = 0; no < MAX_HISTORY; ) {
            String data = files.get(Integer.toString(no++), null);
            if(data != null) fileNameHistory.add(data);
        }    
    }

}
