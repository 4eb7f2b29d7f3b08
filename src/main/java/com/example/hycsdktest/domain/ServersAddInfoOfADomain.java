/*
 * Serializable record of one domain's id and name together with the list of server address entries
 * under it. getServerAddInfoByType returns the first entry whose type string equals the one asked
 * for. The nested ServerAddInfo holds a type, id, name, IP and four port numbers, but its only
 * public members here are getType and toString.
 */
package com.example.hycsdktest.domain;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 服务 地址 信息;
 * 
 *
 */
@SuppressWarnings("serial")
public class ServersAddInfoOfADomain implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private List<ServerAddInfo> serversInfo;
	


	public ServersAddInfoOfADomain() {
		super();
	}


	/**
	 * Stores the given list itself, not a copy, so later changes to that list show through
	 * getServersInfo.
	 */
	public ServersAddInfoOfADomain(String id, String name,
			List<ServerAddInfo> serversInfo) {
		super();
		this.id = id;
		this.name = name;
		this.serversInfo = serversInfo;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public List<ServerAddInfo> getServersInfo() {
		return serversInfo;
	}


	public void setServersInfo(List<ServerAddInfo> serversInfo) {
		this.serversInfo = serversInfo;
	}


	@Override
	public String toString() {
		return "ServersAddInfoOfADomain [id=" + id + ", name=" + name
				+ ", serversInfo=" + serversInfo + "]";
	}


	/**
	 * Returns null when the list is null or empty, when type is null, or when nothing matches, and
	 * null entries are skipped; with entries typed A, B, A and argument A, the first A is
	 * returned.
	 */
	public ServerAddInfo getServerAddInfoByType(String type){
		if(serversInfo != null && type != null && serversInfo.size() > 0){
			Iterator<ServerAddInfo> iterator = serversInfo.iterator();
			while(iterator.hasNext()){
				ServerAddInfo serverAddInfo = iterator.next();
				if(null != serverAddInfo && type.equals(serverAddInfo.getType())){
					return serverAddInfo;
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Static nested, so entries can be built without an outer instance; its fields have no setters
	 * here.
	 */
	public static class ServerAddInfo implements Serializable{
		
		private String type;
		private String id;
		private String name;
		private String ip;
		private int httpPort;
		private int sipPort;
		
		
		private int tcpPort;
		private int rtspPort;
		
		
		public String getType() {
			return type;
		}
		@Override
		public String toString() {
			return "ServerAddInfo [type=" + type + ", id=" + id + ", name="
					+ name + ", ip=" + ip + ", httpPort=" + httpPort
					+ ", sipPort=" + sipPort + ", tcpPort=" + tcpPort
					+ ", rtspPort=" + rtspPort + "]";
		}
		
		
	}
}
