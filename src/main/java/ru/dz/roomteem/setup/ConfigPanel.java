package ru.dz.roomteem.setup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * One tab of the settings frame.
 */
public abstract class ConfigPanel extends JPanel {

	/** Constraints the tabs place their parts with */
	protected final GridBagConstraints cons = new GridBagConstraints();

	public ConfigPanel() {
		super(new GridBagLayout());
	}

	/**
	 * @return tab tool tip
	 */
	public abstract String getTip();

	/**
	 * @return tab icon, null for none
	 */
	public Icon getIcon() {
		return null;
	}
}
