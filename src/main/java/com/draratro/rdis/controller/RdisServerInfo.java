/*
 * Holds a server's host name, address, port and a three-part version that stays 0.0.0 until
 * setVersion replaces it.
 */
package com.draratro.rdis.controller;

import java.net.InetAddress;

public class RdisServerInfo {

	public RdisServerInfo(String hostName, InetAddress address, int portNumber){
		this.hostName = hostName;
		this.address = address;
		this.portNumber = portNumber;
	}
	
	public InetAddress getAddress() {
		return address;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public int[] getVersion(){
		return mVersion;
	}

	/**
	 * True when the stored version is at or above compareVersion, checking major, then sub, then
	 * revision; so 1.1.0 against 1.1.0 passes, and a null or non-3-element argument gives false.
	 */
	public boolean isNewerThan(int[] compareVersion){
		if(!(compareVersion != null && compareVersion.length == 3)){
			return false;
		}

		int major = mVersion[0];
		int sub = mVersion[1];
		int revision = mVersion[2];
		int majorToComp = compareVersion[0];

		if(major > majorToComp){
			return true;
		}

		if(major == majorToComp && sub > compareVersion[1] ){
			return true;
		}

		if(major == majorToComp && sub == compareVersion[1] && revision >= compareVersion[2]){
			return true;
		}
		return false;
	}

	public void setVersion(int[] version){
		this.mVersion = version;
	}

	private String hostName;
	private InetAddress address;
	private int portNumber;

	private int[] mVersion = new int[3];
}
