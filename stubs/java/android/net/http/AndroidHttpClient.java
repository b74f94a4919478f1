// Stand-in for android.net.http.AndroidHttpClient (gone from the SDK), written from the app's
// callers (ServiceConnector, AssetUpdater, SurveySubmissionService): a thin wrapper over
// httpclient 4.5's HttpClientBuilder with the old client's settings (the given User-Agent,
// 60 s connect and socket timeouts, redirects not followed).
// HTTPS goes through TlsSocketFactory, not httpclient's SSLConnectionSocketFactory: that one needs
// org.apache.http.conn.ssl classes that the platform (and Robolectric's android-all) replace with
// older ones lacking its members.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient
{
    private static final int TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client)
    {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        RequestConfig config = RequestConfig.custom()
            .setConnectTimeout(TIMEOUT_MS)
            .setSocketTimeout(TIMEOUT_MS)
            .build();
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
            RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory())
                .build());
        return new AndroidHttpClient(HttpClientBuilder.create()
            .setUserAgent(userAgent)
            .setDefaultRequestConfig(config)
            .disableRedirectHandling()
            .setConnectionManager(connections)
            .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return client.execute(request);
    }

    /** Shuts the connections down. */
    public void close()
    {
        try
        {
            client.close();
        }
        catch (IOException e)
        {
            // Nothing left to release.
        }
    }

    /** TLS over a plain connection, with the platform's trust store and host name check. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory
    {
        public Socket createSocket(HttpContext context)
        {
            return new Socket();
        }

        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
            InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
            throws IOException
        {
            Socket plain = (socket != null) ? socket : createSocket(context);
            if (localAddress != null)
                plain.bind(localAddress);
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
            throws IOException
        {
            SSLSocket tls = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault())
                .createSocket(socket, target, port, true);
            SSLParameters params = tls.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(params);
            tls.startHandshake();
            return tls;
        }
    }
}
