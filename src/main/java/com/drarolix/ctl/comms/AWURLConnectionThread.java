/*
 * Runs one HTTP request on a background thread and keeps its outcome in public fields for the
 * caller to read. The caller builds the object, calls createRequest to parse the URL, open the
 * connection and set the verb and User-Agent, may add headers with addRequestProperty, then calls
 * sendRequest, which starts the thread only while no error is recorded. run sends the optional
 * body, copies a 200 reply into a file or an in-memory buffer, and turns other statuses and
 * exceptions into an ErrorCode plus a message. getError, getErrorString and getReplyData then read
 * the fields that run filled in.
 */
package com.drarolix.ctl.comms;

import android.os.Looper;

import com.drarolix.ctl.util.AWTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import proguard.annotation.Keep;

@Keep
public class AWURLConnectionThread extends Thread {

    /**
     * Codes are not contiguous, so callers should compare the int values that getError returns
     * rather than assume a range.
     */
    public enum ErrorCode
    {
        None(0),
        Cancelled(1),
        BadURL(2),
        AlreadyActive(3),
        FailedRequest(5),
        ConnectionTimeout(6),
        Offline(7),
        ServiceUnavailable(8),
        InternalServerError(10),
        FailedDNS(15),
        WrongContentType(20);

        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }

    }

    @Keep
    public int getError()
    {
        // Exposes only the numeric code, so a DNS failure is seen by the caller as 15.
        return error.code;
    }

    /**
     * Set by createRequest; each later step casts it to HttpURLConnection, so it must come from an
     * http or https URL.
     */
    public URLConnection connection;
    public URL url;
    /**
     * When null, run sends no body and leaves output disabled.
     */
    public byte[] requestBody;
    public String filePath;
    public FileOutputStream fileOutput;
    /**
     * Created fresh by run, and only in memory mode, so it stays null until run reaches that step.
     */
    public ByteArrayOutputStream replyBuffer;

    /**
     * Starts at None; once any step sets another code, sendRequest refuses to start the thread.
     */
    public ErrorCode error = ErrorCode.None;
    public String errorString;

    /**
     * Null and "" both mean memory mode; run and getReplyData both call this, so filePath must not
     * change while a request is running.
     */
    public boolean isWritingToFile()
    {
        if (filePath == null)
            return false;

        if (filePath.equals(""))
            return false;

        return true;
    }

    @Keep
    public boolean addRequestProperty(String field, String newValue)
    {
        // Has to be called after createRequest and before sendRequest, because run connects, and
        // HttpURLConnection rejects new request properties once connected.
        HttpURLConnection urlConnection = (HttpURLConnection) connection;
        urlConnection.setRequestProperty(field, newValue);

        return true;
    }

    @Keep
    public AWURLConnectionThread() {
        errorString = null;
    }

    // Function: createRequest
    // param: to the URL to request
    // param: verb the http request verb
    // param: body the http body
    // param: path set a file path to write to, pass null or an empty string for a memory block
    // param: userAgent the User-Agent header value, or null to leave it unset
    // return: true if successful
    // about: creates a request
    @Keep
    public boolean createRequest(String to, String verb, byte[] body, String path, String userAgent)
    {
        // A malformed URL records BadURL and returns before a connection, body or path is stored.
        try {
            url = new URL(to);
        }
        catch (MalformedURLException ex)
        {
            AWTools.trace(AWTools.AWTRACE_ERROR, "COMMERROR_BADURL " + to);
            error = ErrorCode.BadURL;
            return false;
        }

        try {
            // openConnection only prepares the connection; no network traffic happens until run.
            connection = url.openConnection();
            HttpURLConnection urlConnection = (HttpURLConnection) connection;
            // With a null verb the connection keeps HttpURLConnection's default, GET.
            if (verb != null)
                urlConnection.setRequestMethod(verb);

            if (userAgent != null) {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "Setting user agent to '" + userAgent + "'");
                urlConnection.setRequestProperty("User-Agent", userAgent);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            AWTools.trace(AWTools.AWTRACE_ERROR, "COMMERROR_FAILEDSEND");
            error = ErrorCode.FailedRequest;
            return false;
        }

        // Body and path are stored only once both earlier steps succeed; run reads them later.
        requestBody = body;
        filePath = path;

        return true;
    }

    // Function: getErrorString
    // return: the error message, or null if none was recorded
    @Keep
    public String getErrorString()
    {
        return errorString;
    }

    // Function: getReplyData
    // return: return reply data
    @Keep
    public byte[] getReplyData()
    {
        try {
            // In file mode this returns null because the reply went to disk. In memory mode it
            // returns an empty array when run never created the buffer, for example after the
            // main-thread refusal.
            if (!isWritingToFile()) {
                byte[] data;
                if (replyBuffer != null) {
                    data = replyBuffer.toByteArray();
                } else {
                    data = new byte[0];
                }
                AWTools.trace(AWTools.AWTRACE_DEBUG, "AWURLConnectionThread.getReplyData: returning " + data.length + " bytes");
                return data;
            }
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_WARN, "getReplyData failed");
            e.printStackTrace();
        }
        return null;
    }


    // Function: run
    // about: an override that Starts running the URL connection
    @Keep
    @Override
    public void run()
    {
        // am I running on the main thread?
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // make sure you don't do a network call on the main thread
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWURLConnectionThread.run: COMMERROR Running on Main Thread");
            // This only triggers if run is called directly on the main thread; through sendRequest
            // it runs on its own thread.
            error = ErrorCode.FailedRequest;
            return;
        }

        Thread.currentThread().setName("AWURLConnectionThread");

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) connection;

            if (requestBody != null) {
                // Fixed-length streaming sends the body's exact length as Content-Length without
                // buffering the body again; it must be set before getOutputStream.
                urlConnection.setDoOutput(true);
                urlConnection.setFixedLengthStreamingMode(requestBody.length);
                OutputStream out = urlConnection.getOutputStream();
                out.write(requestBody);
                out.flush();
            }

            // The output target is chosen before connecting, so in file mode a file is created
            // even when the status later turns out not to be 200.
            if (isWritingToFile()) {
                fileOutput = new FileOutputStream(filePath);
            } else {
                replyBuffer = new ByteArrayOutputStream();
            }

            // Has no effect when writing the body has already opened the connection.
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            // Only 200 counts as success. A 503 leaves "Error code 503: Service Unavailable" with
            // ServiceUnavailable (8); a 204 hits the default branch as "Error code 204" with
            // FailedRequest (5).
            if (responseCode != HttpURLConnection.HTTP_OK) {
                AWTools.trace(AWTools.AWTRACE_ERROR, "COMMERROR_FAILEDSEND responseCode: " + responseCode);   // can't send the file, error
                errorString = "Error code " + responseCode;
                switch (responseCode) {
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT: {
                        errorString += ": Request Timeout";
                        error = ErrorCode.ServiceUnavailable;
                        break;
                    }
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        errorString += ": Bad Request";
                        error = ErrorCode.InternalServerError;                    // 400 Bad Request
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND: {
                        errorString += ": Not Found";
                        error = ErrorCode.InternalServerError;
                        break;
                    }
                    case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                        errorString += ": Internal Server Error";
                        error = ErrorCode.InternalServerError;
                        break;
                    }
                    case HttpURLConnection.HTTP_BAD_GATEWAY: {
                        errorString += ": Bad Gateway";
                        error = ErrorCode.ServiceUnavailable;
                        break;
                    }
                    case HttpURLConnection.HTTP_UNAVAILABLE: {
                        errorString += ": Service Unavailable";
                        error = ErrorCode.ServiceUnavailable;
                        break;
                    }
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: {
                        errorString += ": Gateway Timeout";
                        error = ErrorCode.ServiceUnavailable;
                        break;
                    }
                    default:
                        error = ErrorCode.FailedRequest;
                        break;
                }
                // Skips reading the reply; the outer finally still closes the file and
                // disconnects.
                return;
            }

            InputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[1024];
            int bytesRead;
            try {
                // read returns -1 at end of stream; each pass copies up to 1024 bytes into
                // whichever target isWritingToFile selects.
                while ((bytesRead = in.read(buffer)) >= 0) {
                    if (isWritingToFile()) {
                        fileOutput.write(buffer, 0, bytesRead);
                    } else {
                        replyBuffer.write(buffer, 0, bytesRead);
                    }
                }
            } finally {
                // Closing here and again in the outer finally is harmless, since closing an
                // already closed FileOutputStream has no effect.
                in.close();
                urlConnection.disconnect();
                if (isWritingToFile()) {
                    fileOutput.close();
                }
            }
        }
        catch (java.net.SocketException ex) {
            // SocketException and UnknownHostException are subclasses of IOException, so they must
            // be caught before the IOException handler or they would fall into its FailedRequest
            // branch.
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWURLConnectionThread.run: COMMERROR_FAILEDTOOPENSOCKET");   // can't open socket, error
            error = ErrorCode.ServiceUnavailable;
            errorString = ex.getMessage();
            ex.printStackTrace();
        }
        catch (java.net.UnknownHostException ex) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWURLConnectionThread.run: FailedDNS");   // host name could not be resolved
            error = ErrorCode.FailedDNS;
            errorString = ex.getMessage();
            ex.printStackTrace();
        }
        catch (IOException ex) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWURLConnectionThread.run: COMMERROR_FAILEDREAD");
            error = ErrorCode.FailedRequest;
            errorString = ex.getMessage();
            ex.printStackTrace();
        }
        catch (Exception ex) {
            // Catches runtime failures as well, such as a null connection when createRequest was
            // never called or failed.
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWURLConnectionThread.run: COMMERROR_FAILEDREAD");
            error = ErrorCode.FailedRequest;
            errorString = ex.getMessage();
            ex.printStackTrace();
        }
        finally {
            // Also after a non-OK status and after each error above: the file and the connection
            // are released on every path.
            try {
                // The NullPointerException catch covers a null connection; any close failure at
                // this point is ignored.
                if (fileOutput != null) {
                    fileOutput.close();
                }
                ((HttpURLConnection) connection).disconnect();
            } catch (IOException | NullPointerException ex) {
            }
        }
    }

    @Keep
    public boolean sendRequest()
    {
        // true means only that the thread started, not that the request succeeded. A second call
        // makes start throw IllegalThreadStateException, which is returned as false with
        // errorString set.
        if (error == ErrorCode.None) {
            try {
                start();
            } catch (Exception e) {
                e.printStackTrace();
                errorString = e.getMessage();
                return false;
            }
        } else {
            return false;
        }

        return true;
    }


}
