/*
 * Request to set the volume; setDesiredVolume, which the constructor also calls, confines the
 * value to 0 through 65535.
 */
package jp.co.prirolix.upnp.rcs;

public class SetVolumeRequest extends RcsActionRequest{
	private int desiredVolume;
	private static int VOLUME_MAX = 65535; 
	
	public SetVolumeRequest(String actionName, int desiredVolume) {
		super(actionName);
		setDesiredVolume(desiredVolume);
	}

	public void setDesiredVolume(int desiredVolume){
		// Both bounds are inclusive: 0 and 65535 pass, while -1 or 65536 throw
		// IllegalArgumentException and leave the stored volume unchanged.
		if(desiredVolume < 0 || VOLUME_MAX < desiredVolume){
			throw new IllegalArgumentException("volume: " + desiredVolume + "is invalid.");
		}
		this.desiredVolume = desiredVolume;		
	}
	
	public int getDesiredVolume(){
		return desiredVolume;
	}
}
