package de.evmevel.skin.broker;

import java.io.Serializable;

/**
 * Diese Klasse beschreibt eine Agenteninstanz.
 * Beispiel:
 * Port 6201, Frei, gestartet um 07:48:35 Uhr
 *
 */
public class Agent implements Serializable
{
	/**
	 * Fixed value; changing it makes Agent instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 200811060001L;

	/** Statuswerte des Agenten*/
	public static final int NOT_USED = 0;
	public static final int ACTIVE = 1;
	public static final int UNKNOWN = 2;
	
	/** Anschlussport am Agenten für Kommunikation */
	private int port;

	/**
	 * Status des Agenten.
	 * Moegliche Werte: NOT_USED, ACTIVE
	 */
	private int status;

	/** Eindeutige ID des Agenten */
	private String id;

	/**  Startzeit des Agenten */
	private long startedTime;

	/**   Zeit, zu der der Agent zum ersten Mal bedient wurde */
	private long activatedTime;

	/** Rechnername des Clients, der den Agent belegt */
	private String remoteHost;
	
	/**
	 * Port and ID are copied once in the constructor; heartbeat state and stopping are always
	 * delegated to this connection.
	 */
	private AgentConnection agentConnection;

	/**
	 * Konstruktor.
	 *
	 * @param agentConnection Verbindung zum Agenten, liefert Port und ID
	 */
	public Agent( AgentConnection agentConnection)
	{
		this.agentConnection=agentConnection;
		this.port = agentConnection.getPort();
		this.id = agentConnection.getAgentID();
		// A new agent always starts free, and startedTime is the moment this object is created.
		status=NOT_USED;
		this.startedTime = System.currentTimeMillis();
	}

	/**
	 * Methode zur Ermittlung der Startzeit des Agenten.
	 *
	 * @return Zeit (gemessen in Millisekunden)
	 */
	public long getStartedTime()
	{
		return startedTime;
	}

	/**
	 * Methode zur Ermittlung der Anbbindungszeit.
	 *
	 * @return Zeit (gemessen in Millisekunden)
	 */
	public long getActivatededTime()
	{
		return activatedTime;
	}

	/**
	 * Methode zum Registrieren des Rechners, der den Agent belegt.
	 *
	 * @param remoteHost Rechnername
	 */
	public void setRemoteHost( String remoteHost)
	{
		this.remoteHost = remoteHost;
	}

	/**
	 * Methode zum Ermitteln des Rechners, der den Agent belegt.
	 *
	 * @return Rechnername
	 */
	public String getRemoteHost()
	{
		return remoteHost;
	}

	/**
	 * Methode zum Ermitteln der Anschlussports des Agenten.
	 *
	 * @return Anschlussport
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * Methode zum Ermitteln der ID des Agenten.
	 *
	 * @return ID
	 */
	public String getID()
	{
		return id;
	}

	/**
	 * Methode zum Ermitteln, ob der Agent frei oder belegt ist.
	 *
	 * @return TRUE, wenn Agent frei (nicht anbgebunden)
	 */
	public boolean isFree()
	{
		return status == NOT_USED;
	}


	public int getStatus()
	{
		return status;
	}

	/**
	 * activatedTime is set on every switch to ACTIVE and kept on later status changes; it stays 0
	 * until the first activation.
	 */
	public void setStatus( int status)
	{
		this.status = status;
		if( status == ACTIVE)
			activatedTime = System.currentTimeMillis();
	}
	
	public int getHeartBeatState()
	{
		return agentConnection.getHeartBeatState();
	}

	/**
	 * Two agents are equal when their IDs are equal, whatever their status or port.
	 */
	public boolean equals(Object o)
	{
		if( o instanceof Agent)
			return id.equals(((Agent)o).id);
		return false;
	}
	
	/**
	 * Uses only the ID, matching equals; a null ID gives 59 * 5 = 295.
	 */
	public int hashCode()
	{
		int hash = 5;
		hash = 59 * hash + (this.id != null ? this.id.hashCode() : 0);
		return hash;
	}

	/**
	 * Methode zur Umwandlung des Objektes in einen String.
	 *
	 */
	public String toString()
	{
		if( isFree())
			return "Free agent ["+id+"] at port "+port;
		else
			return "Agent ["+id+"] ("+getStatusString()+") connected from "+remoteHost;
	}

	/**
	 * Any value other than NOT_USED and ACTIVE, UNKNOWN included, prints as "UNKNOWN".
	 */
	public String getStatusString()
	{
		switch( status)
		{
			case NOT_USED: return "FREE";
			case ACTIVE: return "ACTIVE";
			default: return "UNKNOWN";
		}
	}
	
	public void stopGracefully()
	{
		agentConnection.stopGracefully();
	}
}
