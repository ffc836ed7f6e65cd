/*
 * Builds and shows the settings window: a tab pane of configuration panels above a row of four
 * icon buttons. Every panel is built from the same general settings object, which is taken from
 * the configuration factory when the frame is created. Save pushes panel edits into that object
 * and then persists it. Load reads the stored settings and then resets the panels. Apply and
 * Discard run the same panel steps without touching storage, and enableConfigTabs can lock every
 * tab except the general one.
 */
package ru.dz.roomteem.setup;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import ru.dz.roomteem.misc.VisualHelpers;
import ru.dz.roomteem.setup.panel.ConfigPanelAbout;
import ru.dz.roomteem.setup.panel.ConfigPanelGeneral;
import ru.dz.roomteem.setup.panel.ConfigPanelPersonal;

public class ConfigFrame extends JFrame {

    private static final Logger log = Logger.getLogger(ConfigFrame.class
            .getName());

    /**
     * This field must stay declared above the panel fields. Field initializers run in textual
     * order, and each panel is built from c.getGeneral().
     */
    private Configuration c = ConfigurationFactory.getConfiguration();

    private ConfigPanelGeneral configPanelGeneral = new ConfigPanelGeneral(c
            .getGeneral());

    private ConfigPanelPersonal configPanelPersonal = new ConfigPanelPersonal(
            c.getGeneral());

    private ConfigPanelAbout configPanelAbout = new ConfigPanelAbout(c
            .getGeneral());

    private JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP,
            JTabbedPane.WRAP_TAB_LAYOUT);

    private JPanel saveLoad = new JPanel();

    /**
     * The field initializers have already run when this body starts, so the panels exist before
     * initialize() lays them out. Constructing the frame also makes it visible.
     */
    public ConfigFrame() {
        initialize();
    }

    /**
     * Инициализация компонентов формы. Метод вызывается конструктором.
     * 
     * @noinspection ALL
     */
    private void initialize() {
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setMinimumSize(new Dimension(350, 250));
        this.setTitle("RoomTeem: " + Messages.getString("ConfigFrame.SettingsTitle")); //$NON-NLS-1$ //$NON-NLS-2$

        this.setIconImage(VisualHelpers.getApplicationIconImage());

        this.setLocationByPlatform(true);

        // ТАБ группы
        GridBagConstraints c = new GridBagConstraints();
        // The local c shadows the Configuration field for the rest of this method. Weights of 1
        // with BOTH fill let the tab pane take all the extra space when the window grows.
        c.weighty = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.gridx = 0;
        this.getContentPane().setLayout(new GridBagLayout());
        this.getContentPane().add(tabbedPane, c);

        // The same constraints object is reused, so every value that differs for the button row is
        // reset. Zero weights keep that row at its preferred height in row 1, stretched only
        // sideways.
        c.weighty = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        this.getContentPane().add(saveLoad, c);
        populateSaveLoadPanel();

        addTab(configPanelGeneral);
        addTab(configPanelPersonal);
        addTab(configPanelAbout);

        // Packing after all tabs are added sizes the window to fit its content, but never below
        // the 350 by 250 minimum set above.
        pack();

        this.setVisible(true);
    }

    private void populateSaveLoadPanel() {

        // Save current entries to bean
        JButton save = new JButton();
        saveLoad.add(save);
        // setAction copies the text, tooltip and icon from the action, which has none of them. The
        // tooltip and icon must therefore be set after this call, or they would be cleared.
        save.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // apply() comes first so edits still in the panels reach the settings object
                    // before it is written out. Only FileNotFoundException is caught here; any
                    // other exception escapes to the event thread.
                    apply();
                    ConfigurationFactory.save();
                } catch (FileNotFoundException ex) {
                    log
                            .log(Level.SEVERE,
                                    Messages
                                            .getString("ConfigFrame.CantSaveConfError"), ex); //$NON-NLS-1$
                }
            }
        });
        save.setToolTipText(Messages.getString("ConfigFrame.SaveButton")); //$NON-NLS-1$
        save.setIcon(VisualHelpers.loadIcon("icons_001_settings_save.png")); //$NON-NLS-1$

        JButton load = new JButton();
        saveLoad.add(load);
        load.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigurationFactory.load();
                    // The panels are reset only after a successful load. If loading throws,
                    // discard() is skipped and the panels keep their edits.
                    discard();
                } catch (FileNotFoundException ex) {
                    log
                            .log(Level.SEVERE,
                                    Messages
                                            .getString("ConfigFrame.CantLoadConfError"), ex); //$NON-NLS-1$
                }
            }
        });
        load.setToolTipText(Messages.getString("ConfigFrame.LoadButton")); //$NON-NLS-1$
        load.setIcon(VisualHelpers.loadIcon("icons_001_settings_load.png")); //$NON-NLS-1$

        // 
        // Buttons that affect panel immediately
        // 
        JButton applyButton = new JButton();
        saveLoad.add(applyButton);
        applyButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Unlike Save and Load, Apply and Discard catch every Throwable, so any
                    // failure inside a panel is logged and the window keeps running.
                    apply();
                } catch (Throwable ex) {
                    log
                            .log(
                                    Level.SEVERE,
                                    Messages
                                            .getString("ConfigFrame.CantApplyConfError"), ex); //$NON-NLS-1$
                }
            }
        });
        applyButton.setToolTipText(Messages.getString("ConfigFrame.ApplyButton")); //$NON-NLS-1$
        applyButton
                .setIcon(VisualHelpers.loadIcon("icons_001_settings_apply.png")); //$NON-NLS-1$

        JButton discardButton = new JButton();
        saveLoad.add(discardButton);
        discardButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    discard();
                } catch (Throwable ex) {
                    log
                            .log(
                                    Level.SEVERE,
                                    Messages
                                            .getString("ConfigFrame.CantDiscardConfError"), ex); //$NON-NLS-1$
                }
            }
        });
        discardButton.setToolTipText(Messages.getString("ConfigFrame.DiscardButton")); //$NON-NLS-1$
        discardButton
                .setIcon(VisualHelpers.loadIcon("icons_001_settings_discard.png")); //$NON-NLS-1$
    }

    /**
     * Passes changes from the general panel and then the personal panel. The about panel is shown
     * as a tab but takes no part here or in discard().
     */
    protected void apply() {
        configPanelGeneral.applyChanges();
        configPanelPersonal.applyChanges();
    }

    protected void discard() {
        configPanelGeneral.discardChanges();
        configPanelPersonal.discardChanges();
    }

    /**
     * The tab's title, icon and tooltip all come from the panel itself, and tabs appear in the
     * order of the calls.
     */
    private void addTab(ConfigPanel p) {
        tabbedPane.addTab(p.getName(), p.getIcon(), p, p.getTip());
    }

    public void enableConfigTabs(boolean enabled) {
        // Selecting the general tab first keeps the current selection off a tab that is about to
        // be disabled.
        if (!enabled) {
            // ensure general is visible
            tabbedPane.setSelectedComponent(configPanelGeneral);
        }
        // The general tab stays enabled in both cases, so one tab is always usable; every other
        // tab follows the flag.
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            if (tabbedPane.getComponentAt(i) == configPanelGeneral) {
                tabbedPane.setEnabledAt(i, true);
            } else {
                tabbedPane.setEnabledAt(i, enabled);
            }
        }

    }
}
