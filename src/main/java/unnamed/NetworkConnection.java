/*
 * Sends the program's HTTP POST requests in two forms: form fields from RequestParams with
 * identity entries added, or raw bytes from postBody. sendPost and sendBinary split a URL into
 * host and path and pass them, with a routing flag, to the private senders. Each sender makes up
 * to retryLimit attempts, calls close() before each one, and stops at the first 200 reply once
 * inputStream is open. Any Throwable escapes unchanged through rethrow, so I/O errors reach the
 * caller without being declared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Holds one HTTP POST at a time: the connection and its streams stay open after a send so the
 * caller can read inputStream, and the next send or close releases them. The methods are
 * synchronized, so sends on one instance never overlap.
 */
public final class NetworkConnection {
    private HttpConnection connection = null;
    public DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    /**
     * Created on the first postRequest if setParams supplied none. It is kept for later sends, and
     * each postRequest adds its identity entries to it.
     */
    private RequestParams params = null;

    public int contentLength = 0;
    public byte[] postBody = null;

    /**
     * Allows at most two attempts per send. The status of the last attempt is returned.
     */
    private static int retryLimit = 2;
    private static String gatewayUrl = "http://10.0.0.172:80/";

    private synchronized int postRequest(String path, String host, int flag) {
        int status = 0;
        try {
            if (params == null) {
                params = new RequestParams();
            }
            // The "uid" entry is sent when userId is non-empty; otherwise the "iemi" entry
            // is sent in its place.
            if (GameConfigLoader.userId.equals("")) {
                params.add("iemi", GameConfigLoader.imei);
            } else {
                params.add("uid", GameConfigLoader.userId);
            }
            params.add("cpid", GameConfigLoader.channelId);
            params.add("cid", GameConfigLoader.clientId);
            // The group id is only sent when no "gid" entry can be found
            boolean hasGroupId = false;
            // The code splits params.toString() on ':' into key=value pairs and takes the first
            // pair with exactly two parts whose key is "gid". For "cid=5:gid=7" it finds "7", and
            // no group entries are added.
            String key = "gid";
            String[] pairs;
            String groupId;
            if ((pairs = UiRenderer.splitString(params.toString(), ":")) != null && pairs.length != 0) {
                int index = 0;
                while (true) {
                    if (index >= pairs.length) {
                        groupId = null;
                        break;
                    }
                    String[] pair;
                    if ((pair = UiRenderer.splitString(pairs[index], "=")) != null && pair.length == 2 && pair[0].equals(key)) {
                        groupId = pair[1];
                        break;
                    }
                    index++;
                }
            } else {
                groupId = null;
            }
            if (groupId != null) {
                hasGroupId = true;
            }
            if (!hasGroupId) {
                // When no "gid" entry is found, both gid and localgid carry
                // GameConfigLoader.groupId.
                params.add("gid", GameConfigLoader.groupId);
                params.add("localgid", GameConfigLoader.groupId);
            }
            // The body is encoded once before the loop, so every retry sends the same bytes.
            byte[] body = params.toBytes();
            int attempt = 0;
            while (attempt < retryLimit) {
                attempt++;
                // Releases the streams and connection left by the previous send or by a failed
                // attempt before opening a new one.
                close();
                // With flag 0 the host is contacted directly. Any other flag routes through
                // gatewayUrl and names the real host in the X-Online-Host header.
                if (flag == 0) {
                    // The third Connector.open argument asks for timeout exceptions. The direct
                    // binary path passes false instead.
                    connection = (HttpConnection) Connector.open(
                            "http://" + host + "/" + path,
                            Connector.READ_WRITE, true);
                } else {
                    connection = (HttpConnection) Connector.open(
                            gatewayUrl + path,
                            Connector.READ_WRITE, true);
                    connection.setRequestProperty("X-Online-Host", host);
                }
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type",
                        "text/html; charset=utf-8");
                connection.setRequestProperty("Content-Length",
                        String.valueOf(body.length));
                outputStream = connection.openDataOutputStream();
                outputStream.write(body);
                outputStream.flush();
                // getResponseCode completes the exchange. A status other than 200 leads to another
                // attempt, and after the last attempt the connection stays open until the next
                // close().
                status = connection.getResponseCode();
                if (status == HttpConnection.HTTP_OK) {
                    // getLength gives -1 when the server sends no length, and that value is stored
                    // as is.
                    contentLength = (int) connection.getLength();
                    inputStream = connection.openDataInputStream();
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return status;
    }

    private synchronized int postBinaryRequest(String path, String host, int flag) {
        int status = 0;
        try {
            int attempt = 0;
            while (attempt < retryLimit) {
                attempt++;
                close();
                if (flag == 0) {
                    connection = (HttpConnection) Connector.open(
                            "http://" + host + "/" + path,
                            Connector.READ_WRITE,
                            false);
                } else {
                    connection = (HttpConnection) Connector.open(
                            gatewayUrl + path,
                            Connector.READ_WRITE,
                            true);
                    connection.setRequestProperty("X-Online-Host", host);
                }
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type",
                        "application/octet-stream");
                // With a null postBody, neither a body nor a Content-Length header is sent.
                if (postBody != null) {
                    connection.setRequestProperty("Content-Length",
                            String.valueOf(postBody.length));
                    outputStream = connection.openDataOutputStream();
                    outputStream.write(postBody);
                    outputStream.flush();
                }
                status = connection.getResponseCode();
                if (status == HttpConnection.HTTP_OK) {
                    @SuppressWarnings("unused")
					String callingLineId = connection
                            .getHeaderField("X-Up-Calling-Line-Id");
                    inputStream = connection.openDataInputStream();
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return status;
    }

    final synchronized int sendPost(String urlSpec, int flag) {
        int schemeEnd = urlSpec.indexOf("//");
        int slashIndex = urlSpec.indexOf("/", schemeEnd + 2);
        String host = urlSpec.substring(schemeEnd + 2, slashIndex);
        String path = urlSpec.substring(slashIndex + 1);
        return postRequest(path, host, flag);
    }

    public final synchronized int sendBinary(String urlSpec, int flag) {
        int schemeEnd = urlSpec.indexOf("//");
        int slashIndex = urlSpec.indexOf("/", schemeEnd + 2);
        String host = urlSpec.substring(schemeEnd + 2, slashIndex);
        String path = urlSpec.substring(slashIndex + 1);
        return postBinaryRequest(path, host, flag);
    }

    /**
     * Releases the input stream, then the output stream, then the connection, ignoring errors on
     * close. Only connection is reset to null.
     */
    public final synchronized void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            } finally {
                connection = null;
            }
        }
    }

    /**
     * The entries supplied here are used, and added to, by the next postRequest.
     */
    public final void setParams(RequestParams params) {
        this.params = params;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * method end there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
