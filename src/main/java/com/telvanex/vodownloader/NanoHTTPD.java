package com.telvanex.vodownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Local HTTP server for offline play: listens on 127.0.0.1 at the given port from the constructor
 * on, and serves the files under wwwroot (the download folder) until stop().
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD
{
    private final File wwwroot;

    public NanoHTTPD(int port, File wwwroot) throws IOException
    {
        super("127.0.0.1", port);
        this.wwwroot = wwwroot;
        start(SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        String uri = session.getUri();
        File file = new File(wwwroot, uri);
        if (uri.contains("..") || !file.isFile())
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try
        {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
        }
        catch (IOException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
