/*
 * SSLSocketFactory wrapper that creates each socket through a default TLS context and then sets
 * the socket's enabled protocol list before returning it. Each createSocket overload forwards its
 * arguments to the delegate and passes the result through enableTls. enableTls also registers a
 * listener that logs the negotiated protocol after the handshake, and it logs each enabled
 * protocol. Cipher suite queries go straight to the delegate, and HttpClient.postJsonSecure
 * installs this factory on its HTTPS connection.
 */
package com.dalronia.openpass.interfacelib.internal.fido.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private final String logTag = "[MyPass]TLSSocketFactory";

    private SSLSocketFactory delegate;

    /**
     * Passing three nulls to init makes the context use the platform's default key managers, trust
     * managers and random source.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // A null or non-SSL socket is returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).addHandshakeCompletedListener(
                new HandshakeCompletedListener() {
                    // Runs once the handshake completes and logs the negotiated protocol; errors
                    // inside it are printed rather than thrown.
                    public void handshakeCompleted(HandshakeCompletedEvent event) {
                        try {
                            Log.d(logTag, "Selected: " + event.getSession().getProtocol());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1", "TLSv1.1", "TLSv1.2" });

            // Reads the list back for logging, so the log shows what the socket actually accepted.
            String[] protocols = ((SSLSocket) socket).getEnabledProtocols();
            for (String protocol : protocols) {

                Log.d(logTag, "Enabled: " + protocol);

            }
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Layers TLS over an existing connected socket; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() { return delegate.getDefaultCipherSuites(); }

    @Override
    public String[] getSupportedCipherSuites() { return delegate.getSupportedCipherSuites(); }
}
