/*
 * Maps a version number to the service id and service type strings used for requests. Versions 2
 * and 5 select the PvrControl service, and every other version selects the ScheduledRecording
 * service.
 */
package app.recording5;

import app.soap.RequestKind;

public class ServiceTypes extends RequestKind {
	public static final String XSRS_SCHEDULED_SERVICE_ID = "urn:xsrs-org:serviceId:X_ScheduledRecording";
	public static final String PVR_CONTROL_SERVICE_ID = "urn:s-bras-org:serviceId:X_PvrControl";
	public static final String SCHEDULED_RECORDING_V1 = "urn:schemas-xsrs-org:service:X_ScheduledRecording:1";
	public static final String SCHEDULED_RECORDING_V2 = "urn:schemas-xsrs-org:service:X_ScheduledRecording:2";
	public static final String PVR_CONTROL_V1 = "urn:schemas-s-bras-org:service:X_PvrControl:1";
	public static final String PVR_CONTROL_V2 = "urn:schemas-s-bras-org:service:X_PvrControl:2";

	public ServiceTypes(int version) {
		super(version);
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public String getServiceId() {
		// Versions 2 and 5 give the PvrControl id; any other version, including 0 and 1, gives the
		// ScheduledRecording id.
		return version != 2 && version != 5 ? "urn:xsrs-org:serviceId:X_ScheduledRecording" : "urn:s-bras-org:serviceId:X_PvrControl";
	}

	@Override
	public String getServiceType() {
		// 0 selects ScheduledRecording:1, 2 selects PvrControl:1 and 5 selects PvrControl:2. Any
		// other value, such as 1 or 3, falls to ScheduledRecording:2.
		switch (version) {
			case 0:
				return "urn:schemas-xsrs-org:service:X_ScheduledRecording:1";
			case 2:
				return "urn:schemas-s-bras-org:service:X_PvrControl:1";
			case 5:
				return "urn:schemas-s-bras-org:service:X_PvrControl:2";
			default:
				return "urn:schemas-xsrs-org:service:X_ScheduledRecording:2";
		}
	}
}
