/*
 * Extends Apache HttpClient's SSLSocketFactory so that its sockets come from a TLS context built
 * on the platform's default trust managers; the keystore given to the constructor goes only to the
 * superclass. Layered sockets are created by that platform factory and then checked with the
 * inherited hostname verifier.
 */
package com.zaltedex.smc.sdk.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory whose sockets trust the certificates that the platform trusts (its default trust managers).
 */
public class SmkSSLSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory platformFactory;

	public SmkSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default certificate store.
		tmf.init((KeyStore) null);
		SSLContext sslContext = SSLContext.getInstance(TLS);
		// No key managers are given, so no client certificate is offered; a null SecureRandom
		// picks the default.
		sslContext.init(null, tmf.getTrustManagers(), null);
		platformFactory = sslContext.getSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return platformFactory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) platformFactory.createSocket(socket,
				host, port, autoClose);
		// The verifier throws an IOException when the certificate does not match the host, so a
		// mismatched socket is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
