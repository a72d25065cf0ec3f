/*
 * Describes a discovered device, its discovery protocol and the address fields that protocol uses.
 * It can be sent in an Android Parcel. UDeviceInfoBuilder is the checked way to make one. TP needs
 * a non-empty IP address and a port other than -1. DLNA needs a device type and a location, both
 * non-empty. The fields a protocol does not use are set to null or -1. writeToParcel and the
 * Parcel constructor handle the six fields in the same order, with protocol sent as its string
 * value.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UDeviceInfo implements Parcelable {

	public static class UDeviceInfoBuilder {
		public final String id;
		public final Protocol protocol;

		public String deviceType;

		public String location;

		public String ipAddress;

		/**
		 * -1 means the port has not been set; build refuses it for TP.
		 */
		public long port = -1L;

		public UDeviceInfoBuilder(String id, Protocol protocol) {
			this.id = id;
			this.protocol = protocol;
		}

		public UDeviceInfo build() {
			// A protocol that matches neither case makes build return null rather than throw.
			switch (protocol) {
				case TP:
					if (TextUtils.isEmpty(ipAddress) || port == -1L) {
						throw new IllegalArgumentException("Required parameter is not set yet.");
					}
					// For TP, deviceType and location are always null, whatever the setters
					// stored.
					return new UDeviceInfo(id, protocol, ipAddress, port, null, null);

				case DLNA:
					if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(location)) {
						throw new IllegalArgumentException("Required parameter is not set yet.");
					}
					// For DLNA, the IP address is null and the port is -1, even if
					// setIpAddressAndPort was called.
					return new UDeviceInfo(id, protocol, null, -1L, deviceType, location);

				default:
					return null;
			}
		}

		public UDeviceInfoBuilder setDeviceTypeAndLocation(String deviceType, String location) {
			this.deviceType = deviceType;
			this.location = location;
			return this;
		}

		public UDeviceInfoBuilder setIpAddressAndPort(String ipAddress, long port) {
			this.ipAddress = ipAddress;
			this.port = port;
			return this;
		}

	}

	/**
	 * 対象デバイスID
	 */
	public final String id;

	/**
	 * 対象デバイス検出プロトコル
	 */
	public final Protocol protocol;

	/**
	 * IPアドレス (protocol=="TP"の場合有り)
	 */
	public final String ipAddress;

	/**
	 * ポート番号 (protocol=="TP"の場合有り)
	 */
	public final long port;

	/**
	 * デバイスタイプ (protocol=="DLNA"の場合有り)
	 */
	public final String deviceType;

	/**
	 * ロケーション (protocol=="DLNA"の場合有り)
	 */
	public final String location;

	public UDeviceInfo(String id, Protocol protocol, String ipAddress, long port, String deviceType, String location) {
		this.id = id;
		this.protocol = protocol;
		this.ipAddress = ipAddress;
		this.port = port;
		this.deviceType = deviceType;
		this.location = location;
	}

	public UDeviceInfo(Parcel in) {
		id = in.readString();

		Protocol pr = null;
		try {
			// An unknown protocol string becomes a null protocol. Reading still goes on, so the
			// later fields stay aligned.
			pr = Protocol.getProtocol(in.readString());
		} catch (UndefinedEnumException e) {
		}
		protocol = pr;

		ipAddress = in.readString();

		port = in.readLong();

		deviceType = in.readString();

		location = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in the Parcel constructor; changing one
		// without the other shifts every later field.
		dest.writeString(id);
		dest.writeString(protocol.val);
		dest.writeString(ipAddress);
		dest.writeLong(port);
		dest.writeString(deviceType);
		dest.writeString(location);
	}

	public static final Creator<UDeviceInfo> CREATOR = new Creator<UDeviceInfo>() {
		@Override
		public UDeviceInfo[] newArray(int size) {
			return new UDeviceInfo[size];
		}

		@Override
		public UDeviceInfo createFromParcel(Parcel source) {
			return new UDeviceInfo(source);
		}
	};

	@Override
	public String toString() {
		return "ID: " + id + ", Protocol: " + protocol.name()
				+ ", IP Address: " + ipAddress
				+ ", Port: " + port
				+ ", DeviceType: " + deviceType
				+ ", Location: " + location;
	}

}
