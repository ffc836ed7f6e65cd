/*
 * Signs in to Picasa Web Albums and lists the user's albums. The credentials are set on the
 * service object the caller passes in, so that same object stays signed in for later calls.
 */
package ru.dz.roomteem.upload;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

/**
 * Signs in to Picasa Web Albums and reads the user's album list.
 */
public class PicasawebClient {

    private static final Logger log = Logger.getLogger(PicasawebClient.class.getName());

    /**
     * Package-private so that PicasaUploader builds its upload URLs from the same base.
     */
    static final String API_PREFIX = "https://picasaweb.google.com/data/feed/api/user/"; //$NON-NLS-1$

    private final PicasawebService service;
    private final String user;

    public PicasawebClient(PicasawebService service, String user, String password) throws AuthenticationException {
        this.service = service;
        this.user = user;
        // This changes the caller's service. A rejected login throws AuthenticationException
        // before the object exists.
        service.setUserCredentials(user, password);
    }

    public List<AlbumEntry> getAlbums() throws IOException, ServiceException {
        // For user "ann" this gives API_PREFIX + "ann?kind=album", a feed that lists only albums.
        URL feedUrl = new URL(API_PREFIX + user + "?kind=album"); //$NON-NLS-1$
        log.fine("Reading albums from "+feedUrl); //$NON-NLS-1$

        UserFeed feed = service.getFeed(feedUrl, UserFeed.class);

        // The feed entries are not adapted to AlbumEntry by kind, wrap them here
        List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
        // A feed with no entries gives an empty list.
        for( GphotoEntry<?> entry : feed.getEntries() )
        {
            albums.add(new AlbumEntry(entry));
        }
        return albums;
    }

}
