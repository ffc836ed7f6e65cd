package ru.dz.roomteem.inbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Stores received files in the filesystem tree
 * under the root Incoming folder
 */
public class FileStorage {
	private File rootFolder;
	private static final Logger log = 
				Logger.getLogger(FileStorage.class.getName());

	public FileStorage() {
		rootFolder = new File( System.getProperty("user.home"), "RoomTeem_Incoming" );
		
	}
	
	public FileStorage( File rootFolder ) {
		this.rootFolder = rootFolder;
	}
	
	public File getStoreFileName( String shortName, String sourceHostName ) throws IOException {
		String hostNameDir = sourceHostName.replaceAll("[!/\\\\]", "_"); // Cleanup for valiid file name
		File dir = new File( rootFolder, hostNameDir );
		
		File baseCanonical = rootFolder.getCanonicalFile();
		File dirCanonical = dir.getCanonicalFile();
		// The host directory must resolve directly under the root, so names like "." or ".." are
		// rejected.
		if( !baseCanonical.equals( dirCanonical.getParentFile() ) )
			throw new IOException( "Invalid source host name: "+sourceHostName );
		
		// Keep only the last path component so the file stays inside dir
		File fn = new File( dir, new File( shortName ).getName() );
		
		// getName keeps ".." as is, so check again that the file resolves directly inside dir.
		if( !dirCanonical.equals( fn.getCanonicalFile().getParentFile() ) )
			throw new IOException( "Invalid file name: "+shortName );
		
		// mkdir creates one level only, so the root must exist before dir.
		rootFolder.mkdir(); // create if needed
		dir.mkdir(); // create if needed
		
		log.severe("Storing file: "+fn);
		
		return fn;
	}
	
	public File storeFile( byte[] data, String shortName, String sourceHostName ) throws IOException {
		
		File fn = getStoreFileName( shortName, sourceHostName );
		
		FileOutputStream os = new FileOutputStream( fn );
		try {
			os.write( data );
		} finally {
			// Closed in finally so the file is released even if write throws.
			os.close();
		}
		
		return fn;
	}
	
}
