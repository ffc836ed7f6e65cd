/*
 * Settings tab for the node's network name. The constructor copies the bean's name into a
 * 20-column text field and then places the field beside a label. applyChanges writes the text back
 * to the shared bean.
 */
package ru.dz.roomteem.setup.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.dz.roomteem.setup.ConfigPanel;
import ru.dz.roomteem.setup.beans.GeneralConfigBean;

public class ConfigPanelPersonal extends ConfigPanel {

    @Override
    public String getName() {
        return Messages.getString("ConfigPanelPersonal.PersonalTab"); //$NON-NLS-1$
    }

    @Override
    public String getTip() {
        return Messages.getString("ConfigPanelPersonal.PersonalTabTooltip"); //$NON-NLS-1$
    }

    private final GeneralConfigBean bean;

    private JTextField networkHostNameField = new JTextField(20);


    public ConfigPanelPersonal(GeneralConfigBean bean) {
        super();
        this.bean = bean;

        // Fills the field before layout, so it shows the current name when first displayed.
        discardChanges();

        cons.gridx = 0;
        cons.gridy = 0;

        JPanel rightPanel = new JPanel(new GridBagLayout());
        add(rightPanel, cons);
        createRightPanel(rightPanel);

    }

    /**
     * Same two-column layout as the other tabs: a right-aligned label in column 0 and a
     * left-aligned field in column 1, with RELATIVE rows.
     */
    private void createRightPanel(JPanel panel) {

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.ipadx = 4;
        c.ipady = 2;
        c.insets = new Insets(2, 2, 2, 2);

        final GridBagConstraints consL = c;

        c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 1;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 4;
        c.ipady = 2;
        c.insets = new Insets(2, 2, 2, 2);

        final GridBagConstraints consR = c;

        panel.add(new JLabel(Messages.getString("ConfigPanelPersonal.HostName")), consL); //$NON-NLS-1$ 
        panel.add(networkHostNameField, consR);
        networkHostNameField.setToolTipText(Messages.getString("ConfigPanelPersonal.HostNameTooltip")); //$NON-NLS-1$

    }

    

    /**
     * Fill configuration dialog controls with values from Bean class.
     */
    public void discardChanges() {
        networkHostNameField.setText(bean.getNetNodeName());
    }

    
    public void applyChanges() {
        // Stores the text as typed, with no trimming or checks; an empty field stores an empty
        // string.
        bean.setNetNodeName(networkHostNameField.getText());
    }

}
