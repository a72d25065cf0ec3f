/*
 * Wraps a native enclave object, held as a raw pointer, and forwards each call to
 * EnclaveClientLibraryModuleJNI together with that pointer. getApi turns a requested interface
 * class into an ApiType id, asks the native side for the matching sub-API pointer, and wraps that
 * pointer in the concrete Java class for the interface. exchangeWrapperNg hands out a single
 * RestrictedEnclaveWrapperNg and swaps the Ng object inside it on each call, and exit empties it
 * before the native exit. delete frees the native object only when this wrapper owns it, and
 * finalize calls delete.
 */
package com.draratro.csx.enclave.client;

import com.draratro.csx.enclave.client.account.information.AccountInformation;
import com.draratro.csx.enclave.client.account.information.IAccountInformation;
import com.draratro.csx.enclave.client.actionlog.ActionLog;
import com.draratro.csx.enclave.client.actionlog.IActionLog;
import com.draratro.csx.enclave.client.actionlog2.ActionLog2;
import com.draratro.csx.enclave.client.actionlog2.IActionLog2;
import com.draratro.csx.enclave.client.distributionloader.DistributionLoader;
import com.draratro.csx.enclave.client.distributionloader.IDistributionLoader;
import com.draratro.csx.enclave.client.entity.interaction.EntityInteraction;
import com.draratro.csx.enclave.client.entity.interaction.IEntityInteraction;
import com.draratro.csx.enclave.client.entity.list.EntityList;
import com.draratro.csx.enclave.client.entity.list.IEntityList;
import com.draratro.csx.enclave.client.entity.matching.EntityMatching;
import com.draratro.csx.enclave.client.entity.matching.IEntityMatching;
import com.draratro.csx.enclave.client.dradatec.IDradaTec;
import com.draratro.csx.enclave.client.dradatec.DradaTec;
import com.draratro.csx.enclave.client.noticemessage.INoticeMessage;
import com.draratro.csx.enclave.client.noticemessage.NoticeMessage;
import com.draratro.csx.enclave.client.notification.INotification;
import com.draratro.csx.enclave.client.notification.INotificationCsx;
import com.draratro.csx.enclave.client.notification.INotificationGcm;
import com.draratro.csx.enclave.client.notification.Notification;
import com.draratro.csx.enclave.client.notification.NotificationCsx;
import com.draratro.csx.enclave.client.notification.NotificationGcm;
import com.draratro.csx.enclave.client.persona.IPersona;
import com.draratro.csx.enclave.client.persona.Persona;
import com.draratro.csx.enclave.client.resource.saving.IResourceSaving;
import com.draratro.csx.enclave.client.resource.saving.ResourceSaving;
import com.draratro.csx.enclave.client.service.information.IServiceInformation;
import com.draratro.csx.enclave.client.service.information.ServiceInformation;
import com.draratro.csx.enclave.client.user.authentification.IUserAuthentification;
import com.draratro.csx.enclave.client.user.authentification.UserAuthentification;

import org.json.JSONException;
import org.json.JSONObject;

public class EnclaveWrapper implements IEnclaveWrapper {
  /**
   * cMemoryOwn decides whether delete frees the native object; the restricted Ng wrapper starts
   * absent and is made by the first exchangeWrapperNg call that gets a non-zero pointer.
   */
  public EnclaveWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    mRestrictedEnclaveWrapperNg = null;
  }

  /**
   * Wraps a native sub-API pointer in the concrete class for the requested interface. A zero
   * pointer or an interface with no branch gives null. Each wrapper gets false as its ownership
   * flag, the same flag that decides in this class whether delete frees native memory. The
   * unchecked cast holds because each branch pairs an interface with its own implementation.
   */
  @SuppressWarnings("unchecked")
  private <T extends IClientApi> T createInstance(Class<T> type, long pApi) {
    if (pApi == 0) {
      return null;
    }
    if (IEntityMatching.class == type) {
      return (T) new EntityMatching(pApi, false);
    }else if (IEntityList.class == type) {
      return (T) new EntityList(pApi, false);
    }else if (IEntityInteraction.class == type) {
      return (T) new EntityInteraction(pApi, false);
    }else if (IResourceSaving.class == type) {
      return (T) new ResourceSaving(pApi, false);
    }else if (IUserAuthentification.class == type) {
      return (T) new UserAuthentification(pApi, false);
    }else if (IAccountInformation.class == type) {
      return (T) new AccountInformation(pApi, false);
    }else if (IServiceInformation.class == type) {
      return (T) new ServiceInformation(pApi, false);
    } else if (IActionLog.class == type) {
      return (T) new ActionLog(pApi, false);
    } else if (IPersona.class == type) {
      return (T) new Persona(pApi, false);
    } else if (IDistributionLoader.class == type) {
      return (T) new DistributionLoader(pApi, false);
    } else if (INoticeMessage.class == type) {
      return (T) new NoticeMessage(pApi, false);
    } else if (IActionLog2.class == type) {
      return (T) new ActionLog2(pApi, false);
    } else if (INotification.class == type) {
      return (T) new Notification(pApi, false);
    } else if (INotificationCsx.class == type) {
      return (T) new NotificationCsx(pApi, false);
    } else if (INotificationGcm.class == type) {
      return (T) new NotificationGcm(pApi, false);
    } else if (IDradaTec.class == type) {
      return (T) new DradaTec(pApi, false);
    }

    return null;
  }

  /**
   * Maps an interface class to the id sent to native getApi. A class with no branch yields null,
   * which makes getApi return null without calling native code. VOYAGENT and NOTIFICATION_APNS
   * have no class here, so getApi cannot request them.
   */
  private ApiType getApiType(Class type) {
    if (IEntityMatching.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ENTITY_MATCHING;
    } else if (IEntityList.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ENTITY_LIST;
    } else if (IEntityInteraction.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ENTITY_INTERACTION;
    } else if (IResourceSaving.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_RESOURCE_SAVING;
    } else if (IUserAuthentification.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_USER_AUTHENTIFICATION;
    } else if (IAccountInformation.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ACCOUNT_INFORMATION;
    } else if (IServiceInformation.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_SERVICE_INFORMATION;
    } else if (IActionLog.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ACTION_LOG;
    } else if (IPersona.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_PERSONA;
    } else if (IDistributionLoader.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_DISTRIBUTION_LOADER;
    } else if (INoticeMessage.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_NOTICE_MESSAGE;
    } else if (IActionLog2.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_ACTION_LOG2;
    } else if (INoticeMessage.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_NOTICE_MESSAGE;
    } else if (INotification.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_NOTIFICATION;
    } else if (INotificationCsx.class == type) {
      // INotificationCsx is requested under the NOTIFICATION_CAL id, number 14.
      return ApiType.ENCLAVE_WRAPPER_IID_NOTIFICATION_CAL;
    } else if (INotificationGcm.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_NOTIFICATION_GCM;
    } else if (IDradaTec.class == type) {
      return ApiType.ENCLAVE_WRAPPER_IID_DRADATEC;
    }

    return null;
  }

  /**
   * Returns 0 for null, so a native call can receive a missing wrapper as a zero pointer.
   */
  public static long getCPtr(EnclaveWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the garbage collector finalizes the wrapper, so an owned native object is
   * released even if delete was never called.
   */
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so that a finalizer thread and an explicit call cannot both pass the pointer
   * check and free the object twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
      EnclaveClientLibraryModuleJNI.delete_IEnclaveWrapper(swigCPtr);
      }
      // The pointer is zeroed even when it was not owned, so a second delete does nothing and
      // every later forwarding method passes 0 to native code.
      swigCPtr = 0;
    }
  }

  @Override
  public IEnclaveWrapperNg exchangeWrapperNg() {
    // The Ng pointer is fetched from native code on every call rather than cached.
    long ngcptr = EnclaveClientLibraryModuleJNI.EnclaveWrapper_getEnclaveWrapperNg(swigCPtr, this);
    if (ngcptr == 0) {
      return null;
    } else {
      // The Ng wrapper is built with false as its ownership flag, like the sub-API wrappers from
      // createInstance.
      EnclaveWrapperNg wrapperNg = new EnclaveWrapperNg(ngcptr, false);
      // One restricted wrapper is shared across calls, and later calls only swap its inner object,
      // so a caller holding an earlier result sees the newest Ng object. When native returns 0,
      // the restricted wrapper keeps its previous inner object.
      if (mRestrictedEnclaveWrapperNg == null) {
        mRestrictedEnclaveWrapperNg = new RestrictedEnclaveWrapperNg(wrapperNg);
      } else {
        mRestrictedEnclaveWrapperNg.setEnclaveWrapperNg(wrapperNg);
      }
      return mRestrictedEnclaveWrapperNg;
    }
  }

  @Override
  public int execComponent(String componentName, JSONObject params,
      JSONObject[] result) {
    String[] ret = new String[1];
    // Null params are sent as the JSON text "{}". The native result string comes back through the
    // one-element ret array.
    int r = execComponentByJsonString(componentName, params != null ? params.toString() : "{}", ret);
    // result[0] is written only when the caller passed an array and native code filled ret[0];
    // otherwise it keeps its old value. Text that is not valid JSON sets result[0] to null, and
    // the native return code is passed back in every case.
    if (result != null && ret[0] != null) {
      try {
        JSONObject json = new JSONObject(ret[0]);
        result[0] = json;
      } catch (JSONException e) {
        result[0] = null;
      }
    }
    return r;
  }

  @Override
  public int execComponentByJsonString(String componentName,
      String paramsString, String[] result) {
    // result is the caller's out array; execComponent reads the native answer from its first
    // element.
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_execComponentByJsonString(swigCPtr, this, componentName,
        paramsString, result);
  }

  @Override
  public int exit() {
    // The shared restricted wrapper is emptied before the native exit, so it no longer holds the
    // Ng wrapper taken from this enclave.
    if (mRestrictedEnclaveWrapperNg != null) {
      mRestrictedEnclaveWrapperNg.setEnclaveWrapperNg(null);
    }
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_exit(swigCPtr, this);
  }

  @Override
  public <T extends IClientApi> T getApi(Class<T> type) {
    // Example: IPersona maps to PERSONA, whose swigValue 10 is the id passed to native getApi. The
    // returned pointer is then wrapped as a Persona, or gives null if it is 0.
    ApiType apiType = getApiType(type);
    if (apiType == null) {
      return null;
    }
    long pApi = EnclaveClientLibraryModuleJNI.IEnclaveWrapper_getApi(swigCPtr, this, apiType.swigValue());
    return createInstance(type, pApi);
  }

  @Override
  public String getEnclaveName() {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_getEnclaveName(swigCPtr, this);
  }

  @Override
  public String getEnclaveVersion() {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_getEnclaveVersion(swigCPtr, this);
  }

  @Override
  public int init(Object context) {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_init(swigCPtr, this, context);
  }

  @Override
  public boolean isInit() {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_isInit(swigCPtr, this);
  }

  @Override
  public int registerApplication() {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_registerApplication(swigCPtr, this);
  }

  @Override
  public int setApiKey(String key) {
    return EnclaveClientLibraryModuleJNI.IEnclaveWrapper_setApiKey(swigCPtr, this, key);
  }

  /**
   * Shared restricted view handed out by exchangeWrapperNg; null until the first non-zero
   * exchange.
   */
  private RestrictedEnclaveWrapperNg mRestrictedEnclaveWrapperNg;
  /**
   * True while this wrapper must free the native object in delete; cleared once it is freed.
   */
  protected boolean swigCMemOwn;
  /**
   * Address of the native object; 0 after delete.
   */
  private long swigCPtr;

  /**
   * Interface ids for native getApi. Each constant's number is its swigValue, not its ordinal,
   * though here the two happen to match.
   */
  public enum ApiType {
    ENCLAVE_WRAPPER_IID_ENTITY_MATCHING(0),
    ENCLAVE_WRAPPER_IID_ENTITY_LIST,
    ENCLAVE_WRAPPER_IID_ENTITY_INTERACTION,
    ENCLAVE_WRAPPER_IID_RESOURCE_SAVING,
    ENCLAVE_WRAPPER_IID_NOTIFICATION,
    ENCLAVE_WRAPPER_IID_USER_AUTHENTIFICATION,
    ENCLAVE_WRAPPER_IID_ACTION_LOG,
    ENCLAVE_WRAPPER_IID_VOYAGENT,
    ENCLAVE_WRAPPER_IID_ACCOUNT_INFORMATION,
    ENCLAVE_WRAPPER_IID_SERVICE_INFORMATION,
    ENCLAVE_WRAPPER_IID_PERSONA(10),
    ENCLAVE_WRAPPER_IID_DISTRIBUTION_LOADER,
    ENCLAVE_WRAPPER_IID_NOTICE_MESSAGE,
    ENCLAVE_WRAPPER_IID_ACTION_LOG2,
    ENCLAVE_WRAPPER_IID_NOTIFICATION_CAL,
    ENCLAVE_WRAPPER_IID_NOTIFICATION_GCM,
    ENCLAVE_WRAPPER_IID_NOTIFICATION_APNS,
    ENCLAVE_WRAPPER_IID_DRADATEC;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Converts a native number back to a constant. It first tries the array slot at that index,
     * which matches here because every id equals its position: 10 returns PERSONA directly.
     * Otherwise it scans all constants, and a number none of them carries, such as 18, throws
     * IllegalArgumentException.
     */
    public static ApiType swigToEnum(int swigValue) {
      ApiType[] constants = ApiType.class.getEnumConstants();
      if (swigValue < constants.length && swigValue >= 0 && constants[swigValue].swigValue == swigValue)
        return constants[swigValue];
      for (int i = 0; i < constants.length; i++)
        if (constants[i].swigValue == swigValue)
          return constants[i];
      throw new IllegalArgumentException("No enum " + ApiType.class + " with value " + swigValue);
    }

    ApiType() {
      // Each constant without an explicit value takes the running counter and then increments it.
      // PERSONA(10) resets the counter to 11, so the constants after it get 11 to 17, ending with
      // DRADATEC at 17. The native side uses these numbers as interface ids, so reordering or
      // inserting constants changes what getApi requests.
      this.swigValue = SwigNext.next++;
    }

    /**
     * An explicit value also sets the counter to one past itself, so the implicit constants that
     * follow continue from it.
     */
    ApiType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    /**
     * Copies another constant's number and continues counting after it, as the int constructor
     * does.
     */
    ApiType(ApiType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private static ApiType[] swigValues = { ENCLAVE_WRAPPER_IID_ENTITY_MATCHING, ENCLAVE_WRAPPER_IID_ENTITY_LIST, ENCLAVE_WRAPPER_IID_ACCOUNT_INFORMATION, ENCLAVE_WRAPPER_IID_SERVICE_INFORMATION, ENCLAVE_WRAPPER_IID_DISTRIBUTION_LOADER, ENCLAVE_WRAPPER_IID_NOTICE_MESSAGE, ENCLAVE_WRAPPER_IID_NOTIFICATION_CAL, ENCLAVE_WRAPPER_IID_NOTIFICATION_GCM, ENCLAVE_WRAPPER_IID_NOTIFICATION_APNS, ENCLAVE_WRAPPER_IID_DRADATEC };
    private static int swigNext = 0;
    private final int swigValue;

    // Holds the running value, since enum constructors cannot use the enum's own static fields.
    public static class SwigNext {
      /**
       * Starts at 0 and is read or set by each constructor while the constants are created.
       */
      private static int next;

      private SwigNext() {}
    }
  }

}
