/*
 * Seek request holding a unit and a target string, both required to be non-null.
 */
package jp.co.prirolix.upnp.avt;

public class SeekRequest extends AvtActionRequest {

	private String unit;
	private String target;

	public SeekRequest(String actionName, String unit, String target) {
		super(actionName);
		// The constructor goes through the setters, so a null unit or target already fails here
		// with IllegalArgumentException and a half-built request is never returned.
		this.setUnit(unit);
		this.setTarget(target);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		if (unit == null)
			throw new IllegalArgumentException("unit == null");
		this.unit = unit;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		if (target == null)
			throw new IllegalArgumentException("target == null");
		this.target = target;
	}
}
