/*
 * Holds fourteen public string fields with no behaviour of their own, plus a nested Converter that
 * maps an instance to and from an org.json JSONObject. Each JSON key is spelled exactly like its
 * field. toJson writes every field through the inherited putOptional, and fromJson reads every key
 * back with JsonUtil.getString. Both directions return null when given null, so callers must check
 * for null before using the result.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

public class SystemInformation
{
  public String area;
  public String cid;
  public String deviceID;
  public String duid;
  public String generation;
  public String helpUrl;
  public String language;
  public String macAddr;
  public String model;
  public String name;
  public String product;
  public String region;
  public String serial;
  public String version;

  /**
   * The two methods list the same fourteen keys in the same order, so a field added to the class
   * has to be added to both or it will not survive a round trip.
   */
  public static class Converter extends JsonConverter<SystemInformation>
  {
    @Override
    public JSONObject toJson(SystemInformation obj) {
        JSONObject json = null;

        if (obj == null) {

          return json;
        }
        json = new JSONObject();
        putOptional(json,"product", obj.product);
        putOptional(json,"region", obj.region);
        putOptional(json,"language", obj.language);
        putOptional(json,"model", obj.model);
        putOptional(json,"serial", obj.serial);
        putOptional(json,"macAddr", obj.macAddr);
        putOptional(json,"name", obj.name);
        putOptional(json,"generation", obj.generation);
        putOptional(json,"area", obj.area);
        putOptional(json,"cid", obj.cid);
        putOptional(json,"helpUrl", obj.helpUrl);
        putOptional(json,"deviceID", obj.deviceID);
        putOptional(json,"version", obj.version);
        putOptional(json,"duid", obj.duid);

        return json;
    }

    @Override
    public SystemInformation fromJson(JSONObject json) {

        SystemInformation obj = null;

        if (json == null) {

          return obj;
        }
        obj = new SystemInformation();
        obj.product = JsonUtil.getString(json, "product", "");
        obj.region = JsonUtil.getString(json, "region", "");
        obj.language = JsonUtil.getString(json, "language", "");
        obj.model = JsonUtil.getString(json, "model", "");
        obj.serial = JsonUtil.getString(json, "serial", "");
        obj.macAddr = JsonUtil.getString(json, "macAddr", "");
        obj.name = JsonUtil.getString(json, "name", "");
        obj.generation = JsonUtil.getString(json, "generation", "");
        obj.area = JsonUtil.getString(json, "area", "");
        obj.cid = JsonUtil.getString(json, "cid", "");
        obj.helpUrl = JsonUtil.getString(json, "helpUrl", "");
        obj.deviceID = JsonUtil.getString(json, "deviceID", "");
        obj.version = JsonUtil.getString(json, "version", "");
        obj.duid = JsonUtil.getString(json, "duid", "");

        return obj;
    }
  }
}
