package ru.dz.roomteem;

/**
 * Simple holder for version of the application.
 * 
 */
public class Version {

	/**
	 * Program version number.
	 */
	public static final String VERSION = "1.0";

	/**
	 * Program name.
	 */
	public static final String NAME = "RoomTeem";

	/**
	 * Program manufacturer's or company name.
	 */
	public static final String COMPANY = "Example Labs";

	/** Subversion file revision number of this file. */
	public static final String SVN_REVISION = "$Revision: 171 $";

}
