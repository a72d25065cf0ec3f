package com.draratro.telepathy.anytime.core;

import com.draratro.telepathy.common.core.TpKeyValueContainer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.remoteaccess.RemoteAccessStandIn;
import standin.remoteaccess.RemoteAccessStandIn.Container;

/**
 * The native remote access engine (libTpAnyTimeJNI, which cannot load on the JVM) behind the app's
 * TpAnyTimeService: Robolectric shadows of the native methods of TpAnyTime, TpAnyTimeListenerJNI
 * and TpKeyValueContainer that hand each call to the process-wide stand-in
 * {@link RemoteAccessStandIn} (the engine and its relay server). Tests that use it also instrument
 * {@code com.draratro.telepathy}, so that the service's System.loadLibrary does nothing.
 */
public final class ShadowRemoteAccessEngine {

    private ShadowRemoteAccessEngine() {
    }

    private static RemoteAccessStandIn engine() {
        return RemoteAccessStandIn.get();
    }

    @Implements(TpAnyTime.class)
    public static class Core {
        @Implementation
        protected static int jniCreate(long[] nativePtr) {
            nativePtr[0] = 1;
            return 0;
        }

        @Implementation
        protected static void jniClose(long nativePtr) {
        }

        @Implementation
        protected static void jniRequestClose(long nativePtr) {
            engine().close();
        }

        @Implementation
        protected static long jniGetState() {
            return engine().state();
        }

        @Implementation
        protected static long jniGetApp(long anyTimeHandle) {
            return engine().app(anyTimeHandle);
        }

        @Implementation
        protected static int jniInitialize(String anyTimeName, long paramNative, long[] hAnyTime) {
            hAnyTime[0] = engine().initialize(anyTimeName);
            return 0;
        }

        @Implementation
        protected static int jniFinalize(long anyTimeHandle) {
            return engine().finalizeApp(anyTimeHandle);
        }

        @Implementation
        protected static int jniForcedFinalize() {
            return 0;
        }

        @Implementation
        protected static int jniAddListener(long nativePtr, long anyTimeHandle, String serviceName, long arrayIndex) {
            return engine().addListener(anyTimeHandle, serviceName, arrayIndex);
        }

        @Implementation
        protected static int jniDeleteListener(long anyTimeHandle, String serviceName, long arrayIndex) {
            return engine().deleteListener(serviceName);
        }

        @Implementation
        protected static int jniRPCCall(long anyTimeHandle, long timeoutMillisecond, String destNode, long parameters,
                long retParameters, String destAppName, int option, long commandId, long[] ret) {
            return engine().rpc(anyTimeHandle, destNode, parameters, retParameters, destAppName, ret);
        }

        @Implementation
        protected static int jniGetPermission(long anyTimeHandle, String regServiceName, long parameters) {
            return engine().app(anyTimeHandle) == 0 ? 2 : 0;
        }

        @Implementation
        protected static int jniReleasePermission(long anyTimeHandle, String regServiceName, long parameters) {
            return engine().app(anyTimeHandle) == 0 ? 2 : 0;
        }

        @Implementation
        protected static boolean jniGetCallbackInfo(long nativePtr, Object[] listener, int[] callbackType,
                String[] serviceHandle, String[] appName, long[] cmdId, long[] parameters) {
            // Takes the next queued callback; false tells the caller none is pending. cmdId is
            // never written.
            RemoteAccessStandIn.Callback cb = engine().nextCallback();
            if (cb == null) {
                return false;
            }
            listener[0] = cb.listener;
            callbackType[0] = cb.type;
            serviceHandle[0] = cb.serviceHandle;
            appName[0] = cb.appName;
            // The callback's container pointer is handed out as its parameters, to be read through
            // the Containers shadow.
            parameters[0] = cb.container;
            return true;
        }

        @Implementation
        protected static void jniSetRetCode(long nativePtr, int result) {
        }
    }

    @Implements(TpAnyTimeListenerJNI.class)
    public static class Listener {
        @Implementation
        protected static long jniConstruct(TpAnyTimeListenerJNI o) {
            return engine().newListenerPeer(o);
        }

        @Implementation
        protected static void jniDelete(long nativePtr) {
            engine().deleteListenerPeer(nativePtr);
        }
    }

    /** The engine's key-value containers (values by key, in order, with their type codes). */
    @Implements(TpKeyValueContainer.class)
    public static class Containers {
        private static Container c(long ptr) {
            return engine().container(ptr);
        }

        /**
         * Shared by every typed setter. A null container, key or value returns 2, and an existing
         * container is also flagged err so jniIsErr reports it. Otherwise the value is stored
         * under the key with its type code, and 0 is returned.
         */
        private static int put(long ptr, String key, int type, Object value) {
            Container c = c(ptr);
            if (c == null || key == null || value == null) {
                if (c != null) {
                    c.err = true;
                }
                return 2;
            }
            c.put(key, type, value);
            return 0;
        }

        @Implementation
        protected static long jniConstructor() {
            return engine().newContainer();
        }

        @Implementation
        protected static void jniDelete(long ptr) {
            engine().deleteContainer(ptr);
        }

        @Implementation
        protected static boolean jniIsErr(long ptr) {
            // A pointer with no container counts as in error too.
            return c(ptr) == null || c(ptr).err;
        }

        @Implementation
        protected static int jniGetItemCount(long ptr) {
            return c(ptr).items.size();
        }

        @Implementation
        protected static int jniGetItem(long ptr, long index, String[] keyOut, int[] typeOut, byte[][] valueOut,
                long[] size) {
            Container c = c(ptr);
            if (index >= c.items.size()) {
                return 2;
            }
            // The index picks the key at that position in the key set's iteration order. An index
            // at or past the item count has already returned 2.
            String key = c.items.keySet().toArray(new String[0])[(int) index];
            keyOut[0] = key;
            typeOut[0] = c.type(key);
            Object v = c.get(key);
            // Only byte[] values come out as bytes. Numbers, strings and nested containers come
            // back as an empty array with size 0.
            valueOut[0] = v instanceof byte[] ? (byte[]) v : new byte[0];
            size[0] = valueOut[0].length;
            return 0;
        }

        @Implementation
        protected static int jniSetValue_Int32(long ptr, String key, int val) {
            return put(ptr, key, RemoteAccessStandIn.INT32, val);
        }

        @Implementation
        protected static int jniSetValue_UInt32(long ptr, String key, long val) {
            // Both unsigned setters take wider Java types, so UInt32 and UInt64 values are boxed
            // as Long under their own type codes.
            return put(ptr, key, RemoteAccessStandIn.UINT32, val);
        }

        @Implementation
        protected static int jniSetValue_Int64(long ptr, String key, long val) {
            return put(ptr, key, RemoteAccessStandIn.INT64, val);
        }

        @Implementation
        protected static int jniSetValue_UInt64(long ptr, String key, long val) {
            return put(ptr, key, RemoteAccessStandIn.UINT64, val);
        }

        @Implementation
        protected static int jniSetValue_String(long ptr, String key, String val) {
            return put(ptr, key, RemoteAccessStandIn.STRING, val);
        }

        @Implementation
        protected static int jniSetValue_Data(long ptr, String key, byte[] data, long length) {
            // Copies the first length bytes, so later changes to the caller's array do not reach
            // the stored value. A length above data.length pads with zeros, as Arrays.copyOf does.
            // Null data stores nothing and returns 2.
            return put(ptr, key, RemoteAccessStandIn.DATA, data == null ? null : java.util.Arrays.copyOf(data, (int) length));
        }

        @Implementation
        protected static int jniSetValue_Container(long ptr, String key, int type, byte[] data, long length) {
            // The given type is ORed into the CONTAINER code, so the stored code carries both.
            return put(ptr, key, RemoteAccessStandIn.CONTAINER | type,
                    data == null ? null : java.util.Arrays.copyOf(data, (int) length));
        }

        @Implementation
        protected static int jniSetValue_TpContainer(long ptr, String key, long val) {
            // Stores what copy returns for the referenced container, not the pointer itself. An
            // unknown val gives null, so put returns 2.
            Container value = c(val);
            return put(ptr, key, RemoteAccessStandIn.TP_CONTAINER, value == null ? null : value.copy());
        }

        @Implementation
        protected static int jniGetValue_Int32(long ptr, String key) {
            // The numeric getters cast and unbox the stored value. A missing key yields null and
            // throws NullPointerException, and a non-numeric value throws ClassCastException.
            return ((Number) c(ptr).get(key)).intValue();
        }

        @Implementation
        protected static long jniGetValue_UInt32(long ptr, String key) {
            return ((Number) c(ptr).get(key)).longValue();
        }

        @Implementation
        protected static long jniGetValue_Int64(long ptr, String key) {
            return ((Number) c(ptr).get(key)).longValue();
        }

        @Implementation
        protected static long jniGetValue_UInt64(long ptr, String key) {
            return ((Number) c(ptr).get(key)).longValue();
        }

        @Implementation
        protected static String jniGetValue_String(long ptr, String key) {
            return (String) c(ptr).get(key);
        }

        @Implementation
        protected static int jniGetValue_Container(long ptr, String key, int[] typeOut, byte[][] valueOut,
                long[] size) {
            Container c = c(ptr);
            Object v = c.get(key);
            // The stored type is masked with 0xFF0F, clearing bits 4 to 7, before it goes out.
            typeOut[0] = c.type(key) & 0xFF0F;
            // A nested container returns 0 with only the type written; valueOut and size keep
            // whatever the caller put there.
            if (v instanceof Container) {
                return 0;
            }
            if (!(v instanceof byte[])) {
                // Any value that is neither a container nor bytes returns 6.
                return 6;
            }
            valueOut[0] = (byte[]) v;
            size[0] = valueOut[0].length;
            return 0;
        }

        @Implementation
        protected static int jniGetValue_TpContainer(long ptr, String key, long valueOut) {
            // Merges a copy of the nested container's items into the existing container at
            // valueOut. Returns 6 if the key holds no container or valueOut is unknown. putAll
            // keeps items already in out and replaces those with the same keys.
            Object v = c(ptr).get(key);
            Container out = c(valueOut);
            if (!(v instanceof Container) || out == null) {
                return 6;
            }
            out.items.putAll(((Container) v).copy().items);
            return 0;
        }
    }
}
