/*
 * Holds string constants: the "recordDestinationID" key used in title list filters and the device
 * codes paired with it as destination values.
 */
package app.recording5;

public class RecordingDestinations {
	public static final String DESTINATION_ID_KEY = "recordDestinationID";
	public static final String HDD_DEVICE = "HDD";
	public static final String USB_HDD_DEVICE = "USBHDD";
	public static final String BLU_RAY_DEVICE = "BD";
	public static final String TRD_DEVICE = "TRD";
	public static final String BS_DIGITAL_DEVICE = "BSD";
	public static final String CS_DIGITAL_DEVICE = "CSD";
	public static final String AD_BS_DIGITAL_DEVICE = "ADBSD";
	public static final String AD_CS_DIGITAL_DEVICE = "ADCSD";
}
