package de.evmevel.skin.client.comm;

import de.evmevel.skin.client.controller.ControllerModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Base class of a connection to a server via http.<p>
 * 
 */
abstract public class AbstractWebComm implements ICommunicationHandle {
    
    /** Logging.<p> */
    static Logger logger = Logger.getLogger(WebComm.class.getName());

    /** Language specific texts.<p> */
    static ResourceBundle resources = ResourceBundle.getBundle("de.evmevel.skin.client.messages");
    
   /** Size of a session id.<p> */
   protected static final int SID_SIZE = 32;

   /**
    *  Status chars.<p>
    */
   protected interface Status {
      /**
       * Single-character status codes; the values must match the other side of the connection.
       */
      final char INIT      = 'I';
      final char ERROR     = 'E';

      final char QUERY     = 'Q';
      final char RESULT    = 'R';

      final char TIMEOUT   = 'T';
      final char EXIT      = 'X';

      final char QUERY_A   = 'A';
      final char QUERY_B   = 'B';
      final char REPEATED_QUERY_A = 'C';
      final char REPEATED_QUERY_B = 'D';
   }

   /** Model for this connection handle.<p> */
   protected ControllerModel cntrModel;

   /** URL of the webapp. Used to build the error url in showError().<p> */
   protected URL webappUrl;

   /** URL of the servlet.<p> */
   protected URL servletUrl;

   /** URL of an error response.<p> */
   protected URL errorUrl = null;

   /** Request encoding.<p> */
   protected String encoding;

   /** Session id.<p> */
   protected String sessionID;
      
   /**
    * Constructor of a http connection handle.<p>
    *
    * @param cntrModel Controller model
    * @param webappUrl Url of the context the servlet runs in; e.g. "http://localhost:54546/skin-client".
    *                  Used to build the error url in showError()
    * @param servletUrl Url of the servlet. e.g. "http://localhost:54546/skin-client/control".
    */
   public AbstractWebComm(ControllerModel cntrModel, URL webappUrl, URL servletUrl) {
      this.cntrModel = cntrModel;
      this.webappUrl = webappUrl;
      this.servletUrl = servletUrl;
   }

   /**
    * Returns a connection string.<p>
    * @return URL of the servlet
    */
   public String getConnectionString() {
      return servletUrl.toString();
   }

   /**
    * Returns the error url or null.<p>
    *
    * @return ErrorUrl or null
    */
   public URL getErrorURL() {
      return errorUrl;
   }

   /**
    * Building the error url.<p>
    * Writes http://<host>:<port>/<webapp>/info.msg?ticket=sessionID into
    * instance variable errorUrl.<p>
    */
   protected void showError() {
      try {
          // Concatenation turns a null webappUrl into the text "null" instead of throwing.
          String urlName = ""+webappUrl;
          if (!urlName.endsWith("/")) urlName += "/";
          // A null sessionID is appended as the text "null".
          String urlName2 = urlName + "info.msg?ticket=" + sessionID;
          
          // On a malformed URL errorUrl keeps its previous value, which is null if it was never
          // set.
          errorUrl = new URL(urlName2);
      } catch (MalformedURLException e) {
      }
   }

   /**
    * @return Millisecond value for comm.quitTimeout (default 100).
    */
   protected long getQuitTimeout() {
      // A missing key throws MissingResourceException, which is not caught; only an unparsable
      // number falls back to 100 ms.
      ResourceBundle resources = ResourceBundle.getBundle("de.evmevel.skin.client.defaults");
      long timeout = 100L;
      try {
         timeout = Long.parseLong(resources.getString("comm.quitTimeout"));
      } catch (NumberFormatException nfe) {
      }
      return timeout;
   }

}
