/*
 * Play request whose speed starts at "1" and can be replaced through a checked setter.
 */
package jp.co.prirolix.upnp.avt;

public class PlayRequest extends AvtActionRequest {

	private String speed;

	public PlayRequest(String actionName) {
		super(actionName);
		// This default makes a new request usable without calling setSpeed.
		speed = "1";
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		// Rejects null and the exact string "0". Any other text, such as "2" or "-1", is stored
		// unchecked.
		if ((speed == null) || (speed.equals("0"))) {
			throw new IllegalArgumentException("speed == null / speed.equals(\"0\")");
		}

		this.speed = speed;
	}
}
