/*
 * Settings tab that shows the general boolean options of GeneralConfigBean as checkboxes.
 * discardChanges copies the bean values into the boxes, and applyChanges copies the box states
 * back into the bean. The constructor loads the values first and then lays out a two-column
 * label/checkbox grid. The bean is shared with the caller, so applyChanges changes the settings
 * everyone sees.
 */
package ru.dz.roomteem.setup.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.dz.roomteem.setup.ConfigPanel;
import ru.dz.roomteem.setup.beans.GeneralConfigBean;

public class ConfigPanelGeneral extends ConfigPanel {

	@Override
	public String getName() {
		return Messages.getString("ConfigPanelGeneral.GeneralTab"); //$NON-NLS-1$
	}
	
	@Override
	public String getTip() {
		return Messages.getString("ConfigPanelGeneral.GeneralTabTooltip"); //$NON-NLS-1$
	}

	private final GeneralConfigBean bean;

	private JCheckBox informAboutClipboardReceptionField = new JCheckBox(""); //$NON-NLS-1$
	private JCheckBox sendTrayIconField = new JCheckBox(""); //$NON-NLS-1$
	/**
	 * This box is never added to the layout, but it is still loaded and saved, so the bean's
	 * splash value passes through unchanged.
	 */
	private JCheckBox splashScreenEnabledField = new JCheckBox(""); //$NON-NLS-1$

	private JCheckBox informAboutClipboardSentField = new JCheckBox(""); //$NON-NLS-1$

	private JCheckBox annotationLabelStyleField = new JCheckBox();

	public ConfigPanelGeneral(GeneralConfigBean bean) {
		super();
		this.bean = bean;

		// Runs before the layout is built, so every box already shows its bean value when it
		// appears.
		discardChanges();

		cons.gridx = 0;
		cons.gridy = 0;

		JPanel rightPanel = new JPanel(new GridBagLayout());
		add(rightPanel, cons);
		createRightPanel(rightPanel);

	}

	/**
	 * Builds two reusable constraint sets: labels go in column 0, aligned north-east, and controls
	 * go in column 1, aligned north-west. gridy RELATIVE puts each component just below the last
	 * one added to the same column. Adding label and control in turn therefore makes rows: first
	 * pair in row 0, second pair in row 1. GridBagLayout copies the constraints on each add, so
	 * one object can be reused for every row.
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

		// 
		// Hints
		// 
		panel.add(new JLabel(
				Messages.getString("ConfigPanelGeneral.RecvInformCheck")), consL); //$NON-NLS-1$
		panel.add(informAboutClipboardReceptionField, consR);

		panel.add(new JLabel(
				Messages.getString("ConfigPanelGeneral.SendInformCheck")), consL); //$NON-NLS-1$
		panel.add(informAboutClipboardSentField, consR);

		// 
		// Icons
		// 
		panel.add(new JLabel("Separate tray icon for send action: "), consL); //$NON-NLS-1$
		panel.add(sendTrayIconField, consR);
		// Disabled, so the user cannot change it; applyChanges writes back the value that
		// discardChanges loaded.
		sendTrayIconField.setEnabled(false);

		// 
		// Layout
		// 
		panel.add(new JLabel(
				Messages.getString("ConfigPanelGeneral.AnnotationsAsLabelsCheck")), consL);//$NON-NLS-1$
		panel.add(annotationLabelStyleField, consR);

	}
	

	/**
	 * Pulls every field from the bean, including the hidden splash box, so that later edits can be
	 * undone by calling this again.
	 */
	public void discardChanges() {
		informAboutClipboardReceptionField.setSelected(bean
				.isInformAboutClipboardReceptionField());
		informAboutClipboardSentField.setSelected(bean
				.isInformAboutClipboardSent());
		sendTrayIconField.setSelected(bean.isSeparateSendTrayIconField());
		annotationLabelStyleField.setSelected(bean.isAnnotationLabelStyle());
		splashScreenEnabledField.setSelected(bean.isSplashScreenShown());

		setButtonTexts();
		
		applyCurrentSettings();
	}


	/**
	 * Writes all five boxes back, even the disabled and hidden ones, which keep the values loaded
	 * from the bean.
	 */
	public void applyChanges() {
		bean.setInformAboutClipboardReceptionField(informAboutClipboardReceptionField.isSelected());
		bean.setInformAboutClipboardSent(informAboutClipboardSentField.isSelected());
		bean.setSeparateSendTrayIconField(sendTrayIconField.isSelected());
		bean.setAnnotationLabelStyle(annotationLabelStyleField.isSelected());
		bean.setSplashScreenShown(splashScreenEnabledField.isSelected());

		applyCurrentSettings();
	}


	private void applyCurrentSettings() {
	}

	private void setButtonTexts() {
	}
}
