/*
 * Uploads the clipboard bytes to a Picasa Web Albums album. open gives the base class an in-memory
 * buffer to write into. close then wraps that buffer as a PNG photo entry with the given title and
 * description and inserts it at the album's feed URL. The service signs in when the object is
 * built, and setAlbum must be called before send for the album to take effect.
 */
package ru.dz.roomteem.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.media.MediaByteArraySource;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

/**
 * Uploads the clipboard image to a Picasa Web Albums album.
 */
public class PicasaUploader extends Uploader {

    private static final Logger log = Logger.getLogger(PicasaUploader.class.getName());

    private final PicasawebService service;
    private final String user;
    private final String srcFileName;
    private final String title;
    private final String description;

    private String album;

    private ByteArrayOutputStream bytes;

    public PicasaUploader(String user, String password, String srcFileName, String title, String description) throws AuthenticationException
    {
        this.user = user;
        this.srcFileName = srcFileName;
        this.title = title;
        this.description = description;

        service = new PicasawebService("ExampleVendor-RoomTeem-1.0"); //$NON-NLS-1$
        // Signing in happens here, so bad credentials surface as AuthenticationException from the
        // constructor.
        service.setUserCredentials(user, password);
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    protected void open() throws IOException {
        bytes = new ByteArrayOutputStream();
        // The base class's send loop writes every block into this buffer.
        outputStream = bytes;
    }

    @Override
    protected void close() throws IOException {
        PhotoEntry photo = new PhotoEntry();
        photo.setTitle(new PlainTextConstruct(title));
        photo.setDescription(new PlainTextConstruct(description));

        MediaByteArraySource media = new MediaByteArraySource(bytes.toByteArray(), "image/png"); //$NON-NLS-1$
        // A null source file name leaves the media unnamed.
        if( null != srcFileName ) media.setName(srcFileName);
        photo.setMediaSource(media);

        // The inherited stream is cleared once the buffer's bytes have been taken.
        outputStream = null;
        log.severe("Upload to "+getEndpointName()); //$NON-NLS-1$
        try {
            service.insert(new URL(getEndpointName()), photo);
        } catch (ServiceException e) {
            // The ServiceException is wrapped, keeping its message and cause, because close may
            // only throw IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public String getEndpointName() {
        // A null, empty or "default" album gives the default album feed, e.g. user "ann" →
        // API_PREFIX + "ann/albumid/default". Any other value is used as an album name, e.g.
        // "trip" → API_PREFIX + "ann/album/trip".
        if( null == album || album.isEmpty() || album.equals("default") ) //$NON-NLS-1$
            return PicasawebClient.API_PREFIX + user + "/albumid/default"; //$NON-NLS-1$
        return PicasawebClient.API_PREFIX + user + "/album/" + album; //$NON-NLS-1$
    }

}
