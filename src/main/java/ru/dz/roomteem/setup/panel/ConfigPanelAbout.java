/*
 * Settings tab that only shows the About content; it has no editable values, so applying or
 * discarding changes does nothing.
 */
package ru.dz.roomteem.setup.panel;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import ru.dz.roomteem.misc.AboutFrame;
import ru.dz.roomteem.setup.ConfigPanel;
import ru.dz.roomteem.setup.beans.GeneralConfigBean;

public class ConfigPanelAbout extends ConfigPanel {

	private final GeneralConfigBean bean;

	public String getName() {
		return Messages.getString("ConfigPanelAbout.AboutTab"); //$NON-NLS-1$
	}

	public String getTip() {
		return Messages.getString("ConfigPanelAbout.AboutToolTip"); //$NON-NLS-1$
	}

	public ConfigPanelAbout(GeneralConfigBean bean) {
		super();
		this.bean = bean;

		discardChanges();

		// cons is inherited from ConfigPanel; this panel puts a single cell at its top-left.
		cons.gridx = 0;
		cons.gridy = 0;

		JPanel rightPanel = new JPanel(new GridBagLayout());
		add(rightPanel, cons);
		// AboutFrame fills the inner panel, so this tab shows the same content as the About
		// window.
		AboutFrame.populateAboutPanel(rightPanel);

	}

	public void discardChanges() {
	}

	public void applyChanges() {
	}

}
