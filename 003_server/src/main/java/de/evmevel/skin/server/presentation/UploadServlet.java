/*
 * Stores files from multipart POST requests under the JVM temp directory. Each file item is first
 * written to a fresh temp file. While that happens, the session ID is read from the name attribute
 * of the part's Content-Disposition header. The temp file is then renamed to
 * tmpdir/<sessionID><filename>, but only if that path resolves inside the temp directory.
 * CommServlet later reads files at the same path and inlines them as Base64. No response body is
 * written.
 */
package de.evmevel.skin.server.presentation;

import de.evmevel.skin.server.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Receives uploaded files and stores them in the temp directory,
 * prefixed with the session ID.
 */
public class UploadServlet extends HttpServlet
{
    /**
     * Fields sessionID and filename are set by processUploadedFile for each item and read right
     * after in handleRequest. This is why a new handler is created for every request.
     */
    private class RequestHandler
    {
        private static final int MAX_DELETE_TRIES = 50;
        /**
         * In commons-fileupload, -1 means no per-file size limit.
         */
        private static final int MAX_FILE_SIZE = -1;
        private String sessionID;
        private String filename;
        private HttpServletRequest req;

        public RequestHandler(HttpServletRequest req)
        {
            this.req = req;
        }

        public void handleRequest() throws IOException
        {

            // Non-multipart requests are ignored and get an empty response.
            boolean isMultipart = ServletFileUpload.isMultipartContent(req);
            if (isMultipart)
            {
                try
                {

                    DiskFileItemFactory factory = new DiskFileItemFactory();

                    ServletFileUpload upload = new ServletFileUpload(factory);
                    upload.setFileSizeMax(MAX_FILE_SIZE);

                    // Header encoding is set so that non-ASCII file names decode as UTF-8.
                    upload.setHeaderEncoding(ServerConfig.ENCODING);
                    List<FileItem> items = upload.parseRequest(req);
                    Iterator<FileItem> iter = items.iterator();

                    while (iter.hasNext())
                    {
                        FileItem item = iter.next();
                        if (item.isFormField())
                        {
                            // We are only interested in uploads
                        } else
                        {
                            // The suffix has no dot, so names look like upload12345dat.
                            File ftmp = File.createTempFile("upload", "dat");
                            // This must run before the path is built, because it fills sessionID
                            // and filename.
                            processUploadedFile(item, ftmp);

                            // For example, tmpdir /tmp, sessionID upload2424 and filename PIE.bmp
                            // give /tmp/upload2424PIE.bmp. Without a Content-Disposition header,
                            // sessionID keeps the previous item's value, or null, which formats as
                            // "null".
                            String fullfilename = String.format("%s/%s%s", System.getProperty("java.io.tmpdir"), sessionID, filename);

                            Logger.getLogger(UploadServlet.class.getName()).severe(String.format("TEMPFILE: %s - %s", ftmp.getCanonicalPath(), ftmp.getName()));
                            Logger.getLogger(UploadServlet.class.getName()).severe(String.format("FULLFNAME %s", fullfilename));

                            File outfile = new File(fullfilename);
                            // A name such as "../x" that resolves outside the temp directory is
                            // rejected, and its temp file is removed.
                            if (!isInsideDirectory(new File(System.getProperty("java.io.tmpdir")), outfile))
                            {
                                Logger.getLogger(UploadServlet.class.getName()).severe(String.format("Upload target outside temp directory: %s", fullfilename));
                                ftmp.delete();
                                continue;
                            }
                            // Delete output file

                            int tries = 0;
                            // Deletion is retried up to 50 times while the target still exists.
                            // After that, the rename is attempted anyway.
                            while (tries < MAX_DELETE_TRIES && outfile.exists())
                            {
                                outfile.delete();
                                tries++;
                            }

                            ftmp.renameTo(outfile);
                        }
                    }

                } catch (FileUploadException ex)
                {
                    Logger.getLogger(UploadServlet.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }

        /*
        Content-Disposition: form-data; name="upload2424"; filename="PIE.bmp"
        Content-Type: application/octet-stream
        Content-Length: 297
         */
        private void processUploadedFile(FileItem item, File tmpfile)
        {
            try
            {
                // The client-supplied file name becomes the suffix of the target path.
                filename = item.getName();
                // get sessionID
                FileItemHeaders headers = item.getHeaders();
                String contentDisposition = headers.getHeader("content-disposition");
                if (contentDisposition != null)
                {
                    // upload2424
                    Pattern p = Pattern.compile(".*; name=\"([^\"]*).*");
                    // For form-data; name="upload2424"; filename="PIE.bmp", group 1 is upload2424.
                    Matcher m = p.matcher(contentDisposition);
                    // If the header does not match, group(1) throws IllegalStateException. The
                    // catch then logs it, and item.write is skipped, so the temp file stays empty.
                    m.matches();
                    sessionID = m.group(1);
                    Logger.getLogger(UploadServlet.class.getName()).severe(String.format("SESSION: %s - %s", sessionID, contentDisposition));
                }

                item.write(tmpfile);
            } catch (Exception ex)
            {
                // Failures are only logged, so handleRequest still goes on to rename the temp
                // file.
                Logger.getLogger(UploadServlet.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        new RequestHandler(req).handleRequest();
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as /tmpx
     * from counting as inside /tmp.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
