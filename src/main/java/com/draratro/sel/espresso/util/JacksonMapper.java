/*
 * Converts JSON to and from objects of one class through a single shared ObjectMapper, and copies
 * flat JSON objects into an Atom. Every path logs Jackson failures and then returns null or does
 * nothing instead of throwing, so callers must check for null. The mapper is built lazily on the
 * first getMapper call and then shared by all JacksonMapper instances.
 */
package com.draratro.sel.espresso.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draratro.model.Atom;
import com.draratro.tvsideview.common.util.DevLog;

import java.io.IOException;
import java.util.Map;

public class JacksonMapper<T>
{
  /**
   * Holds the target class for deserialize; it is needed because T is erased at runtime.
   */
  protected final Class<T> typeParameterClass;

  public JacksonMapper(Class<T> typeParameterClass)
  {
    this.typeParameterClass = typeParameterClass;
  }

  /**
   * Returns null for null input or for any parse or mapping failure; the shared mapper's settings
   * make it ignore unknown JSON fields.
   */
  public T deserialize(String json)
  {
    T result = null;
    if (json != null)
    {
      try
      {
        result = MapperCommon.getInstance().getMapper().readValue(json, this.typeParameterClass);
      }
      catch (JsonParseException e)
      {
        DevLog.stackTrace(e);
      }
      catch (JsonMappingException e)
      {
        DevLog.stackTrace(e);
      }
      catch (IOException e)
      {
        DevLog.stackTrace(e);
      }
    }
    return result;
  }

  public static void load(Atom<?> atom, String json)
  {
    if ((atom == null) || (json == null))
      return;
    ObjectMapper mapper = MapperCommon.getInstance().getMapper();
    Map<String, Object> map;
    try
    {
      // The anonymous TypeReference subclass keeps the Map<String, Object> type, so Jackson builds
      // a map of plain values.
      map = mapper.readValue(json, new TypeReference<Map<String, Object>>()
      {
      });
    }
    catch (JsonParseException e)
    {
      DevLog.stackTrace(e);
      map = null;
    }
    catch (JsonMappingException e)
    {
      DevLog.stackTrace(e);
      map = null;
    }
    catch (IOException e)
    {
      DevLog.stackTrace(e);
      map = null;
    }
    if (map == null)
      return;
    // Copy only values of the types the atom can store; anything else is skipped
    for (String key : map.keySet())
    {
      Object value = map.get(key);
      if (value == null)
        continue;
      if ((value instanceof String))
      {
        atom.putString(key, (String)value);
        continue;
      }
      // Example: {"a":1,"b":2.5,"c":true,"d":[1]} gives putInt a=1, putFloat b=2.5f and putBoolean
      // c=true, while d is dropped; whole numbers too large for an int arrive as Long and are
      // dropped as well.
      if ((value instanceof Integer))
        atom.putInt(key, (Integer)value);
      else if ((value instanceof Double))
        atom.putFloat(key, ((Double)value).floatValue());
      else if ((value instanceof Boolean))
        atom.putBoolean(key, (Boolean)value);
    }
  }

  public String serialize(T value)
  {
    String json = null;
    if (value != null)
    {
      try
      {
        // Fields holding null are left out of the output because of the NON_NULL setting.
        json = MapperCommon.getInstance().getMapper().writeValueAsString(value);
      }
      catch (JsonProcessingException e)
      {
        DevLog.stackTrace(e);
      }
    }
    return json;
  }

  public static class MapperCommon
  {
    private ObjectMapper mapper = null;

    MapperCommon()
    {
    }

    public static MapperCommon getInstance()
    {
      return LazyHolder.sINSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls build and configure exactly one mapper.
     */
    public synchronized ObjectMapper getMapper()
    {
      if (this.mapper == null)
      {
        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      }
      return this.mapper;
    }

    // Holder idiom: the instance is created on first use of getInstance()
    static class LazyHolder
    {
      public static final MapperCommon sINSTANCE = new MapperCommon();

      private LazyHolder()
      {
      }
    }
  }
}
