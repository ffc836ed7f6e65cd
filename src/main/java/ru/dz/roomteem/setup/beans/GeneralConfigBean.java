/*
 * Holds the application-wide on/off switches and a network node name, with defaults set in the
 * field initializers and the constructor. save() writes every value into the user preferences node
 * for this class's package. load() reads the values back and falls back to the same defaults for
 * any key that is absent. Callers change values through the setters and call save() to persist
 * them.
 */
package ru.dz.roomteem.setup.beans;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * RoomTeem general (really global) configuration.
 * Now simply a bunch of global settings.
 * Can load and save itself from/to java preferences.
 */
public class GeneralConfigBean {

    private static final Logger log = Logger.getLogger(GeneralConfigBean.class.getName());

    /**
     * These initial values are repeated as defaults in load(), so a missing key yields the same
     * value as a fresh bean. Change both places together.
     */
    private boolean informAboutClipboardReception = true;
    private boolean separateSendTrayIconField = true;
    private boolean informAboutClipboardSent = false;
    private boolean annotationLabelStyle = true;
    private boolean splashScreenShown = true;
    /**
     * Starts as the local host name, and stays null if the host cannot be resolved.
     */
    private String netNodeName;

    /**
     * The node is chosen by package, not by class, so every class in this package that asks for
     * its package node gets the same one.
     */
    private Preferences userNodeForPackage;

    public GeneralConfigBean() {
        // A failed host name lookup throws UnknownHostException, which is swallowed here without a
        // log entry.
        try {
            InetAddress me = InetAddress.getLocalHost();
            netNodeName = me.getHostName();
            log.fine("Default node name is " + netNodeName);
        } catch (UnknownHostException e) {
        }

        userNodeForPackage = Preferences.userNodeForPackage(GeneralConfigBean.class);

    }

    public boolean isInformAboutClipboardReceptionField() {
        return informAboutClipboardReception;
    }

    public void setInformAboutClipboardReceptionField(boolean informAboutClipboardReception) {
        this.informAboutClipboardReception = informAboutClipboardReception;
    }

    public boolean isInformAboutClipboardSent() {
        return informAboutClipboardSent;
    }

    public void setInformAboutClipboardSent(boolean informAboutClipboardSent) {
        this.informAboutClipboardSent = informAboutClipboardSent;
    }

    public boolean isSeparateSendTrayIconField() {
        return separateSendTrayIconField;
    }

    public void setSeparateSendTrayIconField(boolean separateSendTrayIconField) {
        this.separateSendTrayIconField = separateSendTrayIconField;
    }

    public boolean isSplashScreenShown() {
        return splashScreenShown;
    }

    public void setSplashScreenShown(boolean splashScreenShown) {
        this.splashScreenShown = splashScreenShown;
    }

    public boolean isAnnotationLabelStyle() {
        return annotationLabelStyle;
    }

    public void setAnnotationLabelStyle(boolean annotationLabelStyle) {
        this.annotationLabelStyle = annotationLabelStyle;
    }

    public String getNetNodeName() {
        return netNodeName;
    }

    public void setNetNodeName(String netNodeName) {
        this.netNodeName = netNodeName;
    }

    public void save() {
        // The preference keys are the stored format. Renaming a key makes a previously saved value
        // unreadable, and the next load() returns the default instead. Two keys carry a Field
        // suffix that their field names lack.
        userNodeForPackage.putBoolean("InformAboutClipboardReceptionField",
                informAboutClipboardReception);
        userNodeForPackage.putBoolean("InformAboutClipboardSentField",
                informAboutClipboardSent);
        userNodeForPackage.putBoolean("SeparateSendTrayIconField",
                separateSendTrayIconField);

        userNodeForPackage.putBoolean("AnnotationLabelStyle",
                annotationLabelStyle);
        userNodeForPackage.putBoolean("SplashScreenShown",
                splashScreenShown);

        userNodeForPackage.put("NetNodeName", netNodeName);

    }

    public void load() {
        informAboutClipboardReception = userNodeForPackage.getBoolean(
                "InformAboutClipboardReceptionField", true);
        informAboutClipboardSent = userNodeForPackage.getBoolean(
                "InformAboutClipboardSentField", false);
        separateSendTrayIconField = userNodeForPackage.getBoolean(
                "SeparateSendTrayIconField", true);

        annotationLabelStyle = userNodeForPackage.getBoolean(
                "AnnotationLabelStyle", true);
        splashScreenShown = userNodeForPackage.getBoolean(
                "SplashScreenShown", true);

        // A stored name wins. Otherwise the current value is kept, which is normally the host name
        // set in the constructor.
        netNodeName = userNodeForPackage.get("NetNodeName", netNodeName);
    }

}
