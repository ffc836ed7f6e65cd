package ru.dz.roomteem.upload;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class FtpUploader extends Uploader {

    private static final Logger log = Logger.getLogger(FtpUploader.class.getName());
    
    private final URL url;

    private URLConnection connection = null;
         
    public FtpUploader( String user, String pass, String host, String path, String fileName, boolean binary ) throws MalformedURLException
    {
        // The ";type=i" suffix in an FTP URL asks for image, that is binary, transfer.
        String imageSuffix = binary ? ";type=i" : "";        
        
        // TODO encode URL -or- construct some other way with proper encoding and escaping, dig some API
        
        checkChars(user, Messages.getString("FtpUploader.UserNameMsg"), true, ":@/"); //$NON-NLS-1$
        checkChars(pass, Messages.getString("FtpUploader.PasswordMsg"), false, ":@/"); //$NON-NLS-1$
        checkChars(host, Messages.getString("FtpUploader.HostNameMsg"), true, "/"); //$NON-NLS-1$
        checkChars(path, Messages.getString("FtpUploader.PathMsg"), false, ";"); //$NON-NLS-1$
        checkChars(fileName, Messages.getString("FtpUploader.FileNameMsg"), true, ";/"); //$NON-NLS-1$
        
        if( null == path || path.isEmpty() )
            path = "/";                         //$NON-NLS-1$
        
        if( path.charAt(0) != '/' )
            path = "/"+path;                    //$NON-NLS-1$
        
        url = new URL( String.format("ftp://%s:%s@%s%s/%s%s", user, pass, host, path, fileName, imageSuffix));  //$NON-NLS-1$
        // Password is left out of the log
        log.severe("Upload to ftp://"+host+path+"/"+fileName); //$NON-NLS-1$
    }

    @Override
    protected void open() throws IOException {
        if( null == url ) throw new IOException("Connect with empty URL"); //$NON-NLS-1$

        connection = url.openConnection();
        // The transfer starts only here, when the connection is asked for an output stream.
        outputStream = connection.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        // The null check and the resets let close run before open or more than once without
        // failing.
        if( null != outputStream ) outputStream.close();
        connection = null;
        outputStream = null;
    }

    @Override
    public String getEndpointName() {
        return url.toString();
    }

    
}
