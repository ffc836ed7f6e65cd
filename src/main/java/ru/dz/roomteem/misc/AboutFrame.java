/*
 * Builds the About window: a single column showing the program name in large bold type beside the
 * application icon, then the version and the company. The static populateAboutPanel can fill any
 * GridBagLayout panel, and the frame uses it for its own content.
 */
package ru.dz.roomteem.misc;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ru.dz.roomteem.Version;

/**
 * Shows program name, version and company.
 */
public class AboutFrame extends JFrame {

	public AboutFrame() {
		super(Version.NAME);
		setIconImage(VisualHelpers.getApplicationIconImage());
		setLocationByPlatform(true);
		// Closing hides the frame rather than disposing of it, so the same instance can be shown
		// again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new EmptyBorder(10, 20, 10, 20));
		populateAboutPanel(panel);
		getContentPane().add(panel);
		// Pack runs after the labels are added, so the frame is sized to fit them.
		pack();
	}

	/**
	 * Fills a panel with GridBagLayout with the program name, version and company.
	 */
	public static void populateAboutPanel(JPanel panel) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		// Column 0 with a RELATIVE row places each added label below the previous one. One
		// constraints object can serve all three labels because GridBagLayout copies it on add.
		c.gridy = GridBagConstraints.RELATIVE;
		c.insets = new Insets(4, 4, 4, 4);

		JLabel name = new JLabel(Version.NAME, new ImageIcon(VisualHelpers.getApplicationIconImage()), JLabel.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
		panel.add(name, c);
		panel.add(new JLabel(Version.VERSION), c);
		panel.add(new JLabel(Version.COMPANY), c);
	}
}
