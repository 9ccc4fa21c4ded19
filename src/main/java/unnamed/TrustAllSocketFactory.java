/*
 * Extends the Apache HttpClient SSLSocketFactory but creates its sockets from its own TLS
 * SSLContext, whose trust managers come from a TrustManagerFactory initialised with the given
 * trust store.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Checks server certificates against the given trust store
 * (the system default one when it is null).
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * Field initialisers run after super(truststore) returns, so this context exists before the
	 * constructor body initialises it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory (KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {

		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		// No key managers are given, so no client certificate is offered; a null SecureRandom
		// selects the default source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}


	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket, for example one opened through a proxy;
		// autoClose decides whether closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}


	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context, for the caller to connect later.
		return sslContext.getSocketFactory().createSocket();
	}
}
