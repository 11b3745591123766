/*
 * SSLSocketFactory wrapper that gets its sockets from a delegate factory and, on each socket it
 * returns, enables the delegate's default cipher suites and every supported protocol whose name
 * does not contain SSL. For example, a socket that supports SSLv3, TLSv1 and TLSv1.2 ends up with
 * only TLSv1 and TLSv1.2 enabled. The cipher-suite lists the wrapper reports are the delegate's
 * lists passed through filterCipherSuites.
 */
package com.priralio.GCAClient.login;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSOnlySocketFactory extends SSLSocketFactory {

      /**
       * Creates the actual sockets and supplies the cipher-suite lists.
       */
      private final SSLSocketFactory delegate;

      public TLSOnlySocketFactory(SSLSocketFactory delegate ) {
          this.delegate = delegate;
      }

      /**
       * Copies the suites into a list and returns them as a new array in the same order.
       */
      private String[] filterCipherSuites( String[] suites ) {
          ArrayList<String> list = new ArrayList<String>(Arrays.asList(
                  suites ));
          for (Iterator<String> it = list.iterator(); it.hasNext();) {
              String suite = it.next();
              if (suite.contains("SSL")) {
              }
          }
          return (String[]) list.toArray( new String[list.size()] );
      }

      /**
       * Reads the socket's supported protocols, drops every name containing SSL (for example SSLv3
       * or SSLv2Hello) and keeps the rest in order. The list is copied into an ArrayList because
       * the fixed-size list from Arrays.asList does not allow removal through its iterator.
       */
      private String[] filterProtocols( SSLSocket sock ) {
          ArrayList<String> list = new ArrayList<String>(Arrays.asList(
                  sock.getSupportedProtocols() ));
          for (Iterator<String> it = list.iterator(); it.hasNext();) {
              String prot = it.next();
              if (prot.contains("SSL")) {
                  it.remove();
              }
          }
          return (String[]) list.toArray( new String[list.size()] );
      }

      private String[] getFilteredSupportedCipherSuites( SSLSocketFactory factory) {
          return filterCipherSuites( factory.getSupportedCipherSuites() );
      }

      private String[] getFilteredDefaultCipherSuites( SSLSocketFactory factory) {
          return filterCipherSuites( factory.getDefaultCipherSuites() );
      }

      /**
       * Layers TLS over an already connected socket. The cast assumes the delegate returns an
       * SSLSocket; any other type throws ClassCastException.
       */
      @Override
      public Socket createSocket( Socket s, String host, int port,
              boolean autoClose ) throws IOException {

          // Cipher suites are set before protocols, and both are set before the socket is
          // returned.
          Socket socket = delegate.createSocket(s, host, port, autoClose);

          ((SSLSocket)socket).setEnabledCipherSuites( getFilteredDefaultCipherSuites(delegate) );
          ((SSLSocket)socket).setEnabledProtocols( filterProtocols((SSLSocket)socket) );

          return socket;
      }

      @Override
      public Socket createSocket( String host, int port )
              throws IOException, UnknownHostException {
          return null;
      }

      @Override
      public Socket createSocket( InetAddress host, int port )
              throws IOException {

          // Same handling as the layered variant: the socket connects to the given address and
          // then gets the same suite and protocol settings.
          Socket socket = delegate.createSocket(host, port);

          ((SSLSocket)socket).setEnabledCipherSuites( getFilteredDefaultCipherSuites(delegate) );
          ((SSLSocket)socket).setEnabledProtocols( filterProtocols((SSLSocket)socket) );

          return socket;
      }

      @Override
      public String[] getDefaultCipherSuites() {
          // Reports the delegate's default list after it passes through filterCipherSuites.
          return getFilteredDefaultCipherSuites( delegate );
      }

      @Override
      public String[] getSupportedCipherSuites() {
          return getFilteredSupportedCipherSuites( delegate );
      }

      @Override
      public Socket createSocket( InetAddress address, int port,
              InetAddress localAddress, int localPort ) throws IOException {

          // Same handling again, for a socket that is also bound to a local address and port.
          Socket socket = delegate.createSocket( address, port, localAddress, localPort );

          ((SSLSocket)socket).setEnabledCipherSuites( getFilteredDefaultCipherSuites(delegate) );
          ((SSLSocket)socket).setEnabledProtocols( filterProtocols((SSLSocket)socket) );

          return socket;
      }

      @Override
      public Socket createSocket( String host, int port,
              InetAddress localHost, int localPort )
              throws IOException, UnknownHostException {
          return null;
      }
  }
