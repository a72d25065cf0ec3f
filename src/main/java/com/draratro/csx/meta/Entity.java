/*
 * Serializes plain data objects field by field through reflection. getSortedFields collects the
 * public, non-static, non-final fields of the runtime class and its superclasses, orders them by
 * name and caches the array per class. writeExternal and readExternal walk that one list, so both
 * ends of a stream must see the same field set. serialize, deserialize and deepCopy run object
 * streams over byte arrays and rethrow failures as RuntimeException, and createMap indexes a list
 * by a size field that searchMapKey finds.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Entity implements Externalizable {
	private static final long serialVersionUID = -5977322928755422455L;
	/**
	 * getSortedFields fills this lazily, keyed by class name, so every instance of a class shares
	 * one array.
	 */
	private static Map<String, Field[]> classFields = new ConcurrentHashMap<String, Field[]>();
	private static Map<Class<?>, Field> mapKeys = new ConcurrentHashMap<Class<?>, Field>();

	@JsonIgnore
	public synchronized Field[] getSortedFields() {
		final Class<? extends Entity> myClass = getClass();
		final String cName = myClass.getName();
		Field[] retval = classFields.get(cName);
		if (retval == null) {
			retval = getSortedFields(myClass, myClass, new TreeMap<String, Field>());
			classFields.put(cName, retval);
		}
		return retval;
	}

	@JsonIgnore
	private Field[] getSortedFields(final Class<?> pClass, final Class<?> cClass, final TreeMap<String, Field> sorted) {
		final Field[] fields = cClass.getDeclaredFields();
		for (Field field : fields) {
			final int modifiers = field.getModifiers();
			if (!(Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))) {
				final String keyName = field.getName();
				try {
					// getField finds only public fields, searching superclasses too, so a private
					// or protected field throws here and is skipped.
					field = pClass.getField(field.getName());
				} catch (Exception e) {
					continue;
				}
				sorted.put(keyName, field);
			}
		}

		final Class<?> superObjecter = cClass.getSuperclass();
		// Recursion ends at Object, and Entity itself declares only static fields, so it adds
		// nothing.
		return (Object.class == superObjecter) ? sorted.values().toArray(new Field[0]) : getSortedFields(pClass, superObjecter, sorted);
	}

	@JsonIgnore
	private static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ioe) {
			// ignore
		}
	}

	@JsonIgnore
	public static <T extends Entity> T deepCopy(final T orig) {
		if (orig == null) {
			return null;
		}

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;

		try {
			oos = new ObjectOutputStream(bos);
			// serialize and pass the object
			oos.writeObject(orig);
			bais = new ByteArrayInputStream(bos.toByteArray());
			ois = new ObjectInputStream(bais);
			@SuppressWarnings("unchecked")
			final T ret = (T) ois.readObject();
			return ret;
		} catch (final IOException e) {
			throw new RuntimeException(e);
		} catch (final ClassNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(oos);
			closeQuietly(ois);
			closeQuietly(bos);
			closeQuietly(bais);
		}

	}

	@JsonIgnore
	public static <T> T deserialize(final Class<T> cls, final byte[] bytes) {
		ObjectInputStream os = null;
		try {
			os = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes)));
			@SuppressWarnings("unchecked")
			final T result = (T) os.readObject();
			return result;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Null or empty input gives null, not an empty map. The key field comes from the first
	 * element's class, so an element of an unrelated class makes key.get fail. Elements with a
	 * null key are skipped, and a repeated key replaces the value but keeps its first position:
	 * sizes 100, 200, 100 give keys "100" and "200", with "100" mapped to the third element.
	 */
	public <T> Map<String, T> createMap(final List<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		final Field key = searchMapKey(list.iterator().next().getClass());
		final Map<String, T> r = new LinkedHashMap<String, T>();
		for (final T e : list) {
			Object v;
			try {
				v = key.get(e);
			} catch (final Exception e2) {
				throw new RuntimeException(e2.getMessage(), e2);
			}
			if (v == null) {
				continue;
			}
			r.put(v.toString(), e);
		}
		return r;
	}

	@Override
	@JsonIgnore
	public void readExternal(final ObjectInput input) throws IOException, ClassNotFoundException {
		for (final Field field : getSortedFields()) {
			try {
				field.set(this, input.readObject());
			} catch (final Exception cnfe) {
				throw new IOException(cnfe);
			}
		}

	}

	/**
	 * The lookup includes inherited public fields, and a class without one throws RuntimeException
	 * and is not cached.
	 */
	public Field searchMapKey(final Class<?> o) {
		Field result = mapKeys.get(o);
		if (result == null) {
			// Image lists are keyed by their size, as the setters that rebuild them expect.
			try {
				result = o.getField("size");
			} catch (final NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
			mapKeys.put(o, result);
		}
		return result;
	}

	@JsonIgnore
	public byte[] serialize() {
		ObjectOutputStream os = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			os = new ObjectOutputStream(new BufferedOutputStream(baos));
			os.writeObject(this);
			// The flush moves the buffered bytes into baos, and without it toByteArray could
			// return a truncated stream.
			os.flush();
			return baos.toByteArray();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	@JsonIgnore
	public void writeExternal(final ObjectOutput output) throws IOException {
		for (final Field field : getSortedFields()) {
			try {
				output.writeObject(field.get(this));
			} catch (final Exception cnfe) {
			}
		}
	}

}
