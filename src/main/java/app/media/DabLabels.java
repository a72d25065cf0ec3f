/*
 * Holds four text labels (ensemble, service, component and dynamic) and converts them to and from
 * JSON under keys equal to the field names. Each label is read with a null default, and both
 * mapper methods return null when given null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class DabLabels {
	public String ensembleLabel;
	public String serviceLabel;
	public String componentLabel;
	public String dynamicLabel;

	public static class DabLabelsJsonMapper implements JsonSerializer2<DabLabels> {
		public static final DabLabelsJsonMapper INSTANCE = new DabLabelsJsonMapper();
		@Override
		public DabLabels fromJson(JSONObject j) {
			if (j == null) return null;
			DabLabels v = new DabLabels();
			v.ensembleLabel = JsonUtils.getString(j, "ensembleLabel", null);
			v.serviceLabel = JsonUtils.getString(j, "serviceLabel", null);
			v.componentLabel = JsonUtils.getString(j, "componentLabel", null);
			v.dynamicLabel = JsonUtils.getString(j, "dynamicLabel", null);
			return v;
		}
		@Override
		public JSONObject toJson(DabLabels v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			// These keys must match those read in fromJson one for one. A label left null is
			// passed to putString as it stands.
			JsonUtils.putString(j, "ensembleLabel", v.ensembleLabel);
			JsonUtils.putString(j, "serviceLabel", v.serviceLabel);
			JsonUtils.putString(j, "componentLabel", v.componentLabel);
			JsonUtils.putString(j, "dynamicLabel", v.dynamicLabel);
			return j;
		}
	}
}
