/*
 * Immutable record of a server connection: the server ID, a connection type and an optional
 * disconnection reason. It can be sent in an Android Parcel. writeToParcel writes the ID and then
 * two longs, writing NO_VALUE (-1) in place of a null enum. The Parcel constructor reads the
 * values back in the same order. Both -1 and any code the enum lookup rejects become null again.
 * CREATOR lets Parcel rebuild instances through that constructor.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerConnection implements Parcelable {

	/**
	 * 未指定値
	 */
	public static final int NO_VALUE = -1;

	/**
	 * サーバーID string
	 */
	public final String serverId;

	/**
	 * 接続種類 uint32
	 */
	public final ConnectionType connectionType;

	/**
	 * 切断理由 uint32 (option)
	 */
	public final DisconnectionReason disconnectionReason;

	/**
	 * Constructor(Parcel)
	 * 
	 * @param parcel
	 */
	public ServerConnection(Parcel parcel) {
		serverId = parcel.readString();

		ConnectionType ct = null;
		long connectionTypeUint32 = parcel.readLong();
		// An UndefinedEnumException is swallowed, so an unrecognised type code gives null, just as
		// NO_VALUE does.
		if (connectionTypeUint32 != NO_VALUE) {
			try {
				ct = ConnectionType.getType(connectionTypeUint32);
			} catch (UndefinedEnumException e) {
			}
		}
		connectionType = ct;

		DisconnectionReason dr = null;
		long disconnectionReasonUint32 = parcel.readLong();
		if (disconnectionReasonUint32 != NO_VALUE) {
			try {
				// Unlike the connection type, the reason code is cast to int before the lookup, so
				// only its low 32 bits are used.
				dr = DisconnectionReason.getReason((int) disconnectionReasonUint32);
			} catch (UndefinedEnumException e) {
			}
		}
		disconnectionReason = dr;
	}

	/**
	 * Constructor
	 * 
	 * @param serverId
	 *            :サーバーID String
	 * @param connectionType
	 *            :接続タイプ
	 */
	public ServerConnection(String serverId, ConnectionType connectionType, DisconnectionReason disconnectionReason) {
		super();
		this.serverId = serverId;
		this.connectionType = connectionType;
		this.disconnectionReason = disconnectionReason;
	}

	public static final Creator<ServerConnection> CREATOR = new Creator<ServerConnection>() {
		@Override
		public ServerConnection[] newArray(int size) {
			return new ServerConnection[size];
		}

		@Override
		public ServerConnection createFromParcel(Parcel source) {
			return new ServerConnection(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverId);
		// These writes must stay in the same order as the reads in the Parcel constructor: string,
		// then type, then reason.
		if (null == connectionType) {
			dest.writeLong(NO_VALUE);
		} else {
			dest.writeLong(connectionType.val);
		}
		if (null == disconnectionReason) {
			dest.writeLong(NO_VALUE);
		} else {
			dest.writeLong(disconnectionReason.val);
		}

	}
}
