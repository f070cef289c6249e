/*
 * Background thread that posts its name-value pairs, URL-encoded as UTF-8, to one URL through
 * Apache HttpClient. Each attempt is classified into a FileUtils result whose code matches the
 * FileUtils constants, and only socket or connect timeouts trigger another attempt. run starts the
 * chain with the configured retry count. The connection manager is shut down once a final result
 * is reached, or when interrupt is called.
 */
package cn.org.bjca.anysign.android.R3.api.net;

import cn.org.bjca.anysign.android.R3.api.canvas.CrashReporter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public final class FormPostThread extends Thread
{
    private static int STATUS_99 = 99;

    private static int STATUS_98 = 98;

    private static int STATUS_100 = 100;

    private static int STATUS_97 = 97;

    private static int STATUS_96 = 96;

    private static int STATUS_95 = 95;

    private static int STATUS_101 = 101;

    private CrashReporter listener = null;

    private String url = null;

    private BasicNameValuePair[] params = null;

    private HttpClient client = null;

    /**
     * Milliseconds allowed to establish a connection, applied to each attempt as
     * CONNECTION_TIMEOUT.
     */
    private int connectTimeout = 3000;

    /**
     * Milliseconds allowed to wait for data on an open connection, applied as SO_TIMEOUT.
     * Exceeding it throws SocketTimeoutException, which is retried.
     */
    private int socketTimeout = 6000;

    /**
     * Extra attempts after the first, so the default of 1 allows up to two posts.
     */
    private short retries = 1;

    private FormPostThread(final String url,
                           final BasicNameValuePair... params)
    {
        super();
        this.client = new DefaultHttpClient();
        this.url = url;
        this.params = params;
    }

    /**
     * Builds a fresh HttpPost on each attempt and recurses with retries - 1 after a timeout.
     * Example with retries 1: the first attempt times out reading, giving code 3. The client is
     * kept open and the method recurses with 0. If that attempt also times out, code 3 is returned
     * and the client is shut down.
     */
    private FileUtils postWithRetry(final String url,
                                    final int retries)
    {
        FileUtils response = null;
        boolean bException = false;
        try
        {
            final HttpPost post = new HttpPost(url);
            final List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            for (int i = 0; i < this.params.length; ++i)
                formParams.add(this.params[i]);
            final UrlEncodedFormEntity ent = new UrlEncodedFormEntity(formParams, HTTP.UTF_8);
            post.setEntity(ent);
            post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, this.connectTimeout);
            post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, this.socketTimeout);
            final HttpResponse res = this.client.execute(post);

            // Only status 200 counts as success. Any other status, including other 2xx codes,
            // gives code 2 with the number appended, for example 404.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int readed = 0;

                final InputStream istream = res.getEntity().getContent();
                while ((readed = istream.read(buffer)) != -1)
                    baos.write(buffer, 0, readed);
                baos.flush();
                final byte[] result = baos.toByteArray();
                baos.close();

                // Aborting after the body is fully read releases the connection for the shared
                // client.
                post.abort();
                // toByteArray does not return null here, so an empty body still yields code 0 with
                // a zero-length array.
                if (result != null)
                    return new FileUtils(0, result);
                return new FileUtils(1, "没有收到返回数据");
            } else
            {
                final StringBuilder sb = new StringBuilder("服务端返回错误代码:");
                sb.append(res.getStatusLine().getStatusCode());
                response = new FileUtils(2, sb.toString());
                return response;
            }
        } catch (final Exception e)
        {
            // only timeouts are retried
            if (e instanceof SocketTimeoutException)
            {
                response = new FileUtils(3, "网络不佳，获取数据超时。");
                bException = true;

            } else if (e instanceof ConnectTimeoutException)
            {
                response = new FileUtils(4, "网络不佳，连接网络超时。");
                bException = true;
            } else if (e instanceof HttpHostConnectException)
            {
                // A refused connection maps to code 7 and an unreachable network to code 6. A
                // ConnectException whose message matches neither phrase leaves response null, and
                // that null is returned.
                if (e.getCause() instanceof ConnectException)
                {
                    if (e.getCause().getMessage().contains("Connection refused"))
                        response = new FileUtils(7, "无法连接，服务端服务异常。");
                    else if (e.getCause().getMessage().contains("Network is unreachable"))
                        response = new FileUtils(6, "无法连接，请检查本地网络设置。");
                } else
                    response = new FileUtils(5, e.getMessage());
            } else
                response = new FileUtils(5, e.getMessage());

            e.printStackTrace();
            // Returns at once when the retries are used up or the error was not a timeout.
            if (retries == 0 || !bException)
                return response;
        } finally
        {
            // the client stays open for a retry or when no response object was built
            if ((retries == 0 || !bException) && response != null)
                this.client.getConnectionManager().shutdown();
        }

        // Reached only after a timeout while retries remain.
        return this.postWithRetry(url, retries - 1);
    }

    private void finalizeSuper()
    {
        try
        {
            super.finalize();
        } catch (final Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Non-positive values keep the current setting. For example, (0, 10000) keeps the 3000 ms
     * connect timeout and sets the socket timeout to 10000 ms.
     */
    private void setTimeouts(final int connectTimeout,
                             final int socketTimeout)
    {
        if (connectTimeout > 0)
            this.connectTimeout = connectTimeout;
        if (socketTimeout > 0)
            this.socketTimeout = socketTimeout;
    }

    private void setListener(final CrashReporter listener)
    {
        this.listener = listener;
    }

    /**
     * Values of 0 or below are ignored, so this setter cannot lower the count below its current
     * value to 0.
     */
    private void setRetries(final short retries)
    {
        if (retries > 0)
            this.retries = retries;
    }

    /**
     * Shutting down the connection manager closes its connections, so a post blocked in I/O fails
     * with an exception instead of waiting out its timeouts.
     */
    @Override
    public final void interrupt()
    {
        super.interrupt();
        this.client.getConnectionManager().shutdown();
    }

    /**
     * Holds the thread's monitor for the whole retry chain.
     */
    @Override
    public final synchronized void run()
    {
        this.postWithRetry(this.url, this.retries);
    }

}
