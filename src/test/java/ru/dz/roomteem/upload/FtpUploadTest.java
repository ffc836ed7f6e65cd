/*
 * The test runs an Apache FtpServer on a free loopback port with one user who writes into
 * target/ftp-home. It drives UploadDialog as a user would. Each upload first sets the system
 * clipboard, then builds a dialog and finds its FtpUploadPanel, then clicks start. awaitFile polls
 * until the server's file matches. The second upload fills no fields and so depends on what the
 * first one left in the history. find and awaitFile are also used by PicasaUploadTest.
 */
package ru.dz.roomteem.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class FtpUploadTest {

    @Test
    public void uploadsClipboardTextAndFileAndKeepsHistory() throws Exception {
        File home = new File("target/ftp-home").getAbsoluteFile();
        home.mkdirs();
        // Files left by an earlier run are removed, or awaitFile could pass at once on them.
        new File(home, "note.txt").delete();
        new File(home, "photo.bin").delete();
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed so the FTP server can bind
        // that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission is the only authority, which lets the user store files in the home
        // folder.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        try {
            // Text, typed in fields as a new user does
            byte[] text = "Привет, FTP\n".getBytes(StandardCharsets.UTF_8);
            FtpUploadPanel panel = openWith(new StringSelection(new String(text, StandardCharsets.UTF_8)));
            // Host and port go into the one field as host:port.
            panel.hostNameField.setText("127.0.0.1:" + port);
            panel.userNameField.setText("tester");
            panel.passwordField.setText("secret");
            panel.fileNameField.setSelectedItem("note.txt");
            panel.pathNameField.setSelectedItem("/");
            panel.startButton.doClick();
            awaitFile(new File(home, "note.txt"), text);

            // A file, in a new window: its name comes from the clipboard, the rest from the history
            final File src = new File("target/ftp-src/photo.bin");
            src.getParentFile().mkdirs();
            byte[] data = new byte[100000];
            new Random(1).nextBytes(data);
            Files.write(src.toPath(), data);
            // This clipboard offers only a Java file list holding src, and it ignores the flavor
            // asked for.
            panel = openWith(new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                }
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }
                public Object getTransferData(DataFlavor flavor) {
                    return Arrays.asList(src);
                }
            });
            panel.startButton.doClick();
            awaitFile(new File(home, "photo.bin"), data);
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesEmptyFileNameAndForbiddenCharacters() {
        // Both an empty name and one holding a slash must make the constructor throw.
        for (String fileName : new String[] { "", "a/b" }) {
            try {
                new FtpUploader("tester", "secret", "127.0.0.1", "/", fileName, true);
                throw new AssertionError("accepted file name '" + fileName + "'");
            } catch (MalformedURLException e) {
                // The message must contain the localized file name text, not just any
                // MalformedURLException text.
                assertTrue(e.getMessage(), e.getMessage().contains(Messages.getString("FtpUploader.FileNameMsg")));
            }
        }
    }

    static FtpUploadPanel openWith(Transferable clip) {
        // The clipboard is set before the dialog is built.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clip, null);
        return find(new UploadDialog(), FtpUploadPanel.class);
    }

    /**
     * Unlike the search in StartTest, this checks c itself first, then its children depth-first,
     * and returns null when nothing matches.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    static void awaitFile(File file, byte[] expected) throws Exception {
        // Waits up to 300 × 100 ms = 30 s. The length check keeps a file still being written from
        // being read early.
        for (int i = 0; i < 300 && !(file.exists() && file.length() == expected.length); i++)
            Thread.sleep(100);
        // The bytes are compared even if the wait ran out. A file that never appeared makes
        // readAllBytes throw.
        assertArrayEquals(file.getPath(), expected, Files.readAllBytes(file.toPath()));
    }
}
