/*
 * Empty AWT menu component subclass whose constructor does no setup.
 */
package ru.dz.roomteem.menu;

import java.awt.HeadlessException;
import java.awt.MenuComponent;

public class ClipboardMenuItem extends MenuComponent {

	public ClipboardMenuItem() throws HeadlessException {
		
	}
	
}
