package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.comm.exceptions.CommunicationException;
import de.evmevel.skin.client.comm.utils.Expect;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection to the broker.<p>
 * Sends a start string to the broker and reads the server port,
 * which is terminated by ';'.
 */
public class BrokerConnector {

   /** Language specific texts.<p> */
   static ResourceBundle resources = ResourceBundle.getBundle("de.evmevel.skin.client.messages");

   /** Logging.<p> */
   static Logger logger = Logger.getLogger(BrokerConnector.class.getName());
   
   /** Broker connection timeout.<p> */
   private static final int CONNECTION_TIMEOUT = 120000;

   /** Broker protocol.<p> */
   private static final String START_CONNECTION = "scstart:xy";
   
   /**
    * Connects to the broker and returns a port number.<p>
    * @param host name of host
    * @param brokerPort port of broker
    * @return selected server port
    * @throws CommunicationException, if ...
    * <br>- there is a communication error
    * <br>- or no port was received.
    */
   public static String requestPort(String host, int brokerPort)
                             throws CommunicationException {
      Socket socket = null;
      Expect expect = null;
      
      if (logger.isLoggable(Level.INFO)) {
         logger.info("Connect to broker ("+host+":"+String.valueOf(brokerPort)+")...");
      }

      try {
         // Connect to the broker.
         InetSocketAddress brokerAddr = new InetSocketAddress(host,brokerPort);
         socket = new Socket();
         // The same 120000 ms limit applies to connecting and to waiting for the answer.
         socket.connect(brokerAddr,CONNECTION_TIMEOUT);
      } catch (IOException ioe) {
         String msg = MessageFormat.format(resources.getString("broker.cantConnect"),
                                           new String[] { host, String.valueOf(brokerPort) });
         throw new CommunicationException(null,msg);
      }

      // Send start connection telegram
      try {
         OutputStream os = socket.getOutputStream();
         os.write(START_CONNECTION.getBytes());
         expect = new Expect(socket,CONNECTION_TIMEOUT);
         // The port answer is terminated by ';'; without it the broker's partial answer goes into
         // the error message.
         if (!expect.waitFor(".*;")) {
            try { socket.close(); } catch (Exception e) {}
            throw new CommunicationException(null, resources.getString("broker.noPort")+expect.getBuffer());
         }
      } catch (IOException e) {
         // This path does not close the socket.
         throw new CommunicationException(null, resources.getString("broker.commError"));
      }
      try { socket.close(); } catch (IOException e) {}
      
      // Drops the trailing ';' so only the port text is returned, e.g. "4711;" gives "4711". The
      // text is returned as received and is not checked to be a number.
      String portStr = expect.getBuffer().substring(0,expect.getBuffer().length()-1);

      if (logger.isLoggable(Level.INFO)) {
         logger.info("Port received from broker ("+portStr+")...");
      }
      return portStr;
   }
   
}
