// Stand-in for the protobuf runtime's message base class (no registry serves it under the names the
// messages use): see README.md, "Stand-ins". Encodes the standard protobuf wire format from the
// fields annotated with h.
package com.squareup.wire;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

public abstract class Message {

	public enum Datatype {
		INT32(0), INT64(0), UINT32(0), UINT64(0), SINT32(0), SINT64(0), BOOL(0), ENUM(0),
		STRING(2), BYTES(2), MESSAGE(2), FIXED32(5), SFIXED32(5), FIXED64(1), SFIXED64(1), FLOAT(5), DOUBLE(1);

		final int wireType;

		Datatype(int wireType) {
			this.wireType = wireType;
		}
	}

	public enum Label {
		REQUIRED, OPTIONAL, REPEATED
	}

	/** Cached hash; 0 means not yet computed. */
	protected transient int hashCode = 0;

	protected void setBuilder(Builder builder) {
	}

	protected static <T> List<T> copyOf(List<T> source) {
		return source == null ? null : new ArrayList<T>(source);
	}

	protected static <T> List<T> immutableCopyOf(List<T> source) {
		if (source == null)
			return Collections.emptyList();
		return Collections.unmodifiableList(new ArrayList<T>(source));
	}

	protected boolean equals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	/** A null list and an empty one are equal. */
	protected boolean equals(List<?> a, List<?> b) {
		if (a != null && a.isEmpty())
			a = null;
		if (b != null && b.isEmpty())
			b = null;
		return a == b || (a != null && a.equals(b));
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Field field : Wire.fieldsOf(getClass())) {
			h meta = field.getAnnotation(h.class);
			Object value;
			try {
				value = field.get(this);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (value == null)
				continue;
			if (meta.c() == Label.REPEATED) {
				for (Object element : (List<?>) value)
					writeField(out, meta.a(), meta.b(), element);
			} else {
				writeField(out, meta.a(), meta.b(), value);
			}
		}
		return out.toByteArray();
	}

	private static void writeField(ByteArrayOutputStream out, int tag, Datatype type, Object value) {
		writeVarint(out, ((long) tag << 3) | type.wireType);
		switch (type) {
		case INT32:
		case INT64:
		case UINT32:
		case UINT64:
			writeVarint(out, ((Number) value).longValue());
			break;
		case SINT32:
			int i = (Integer) value;
			writeVarint(out, ((i << 1) ^ (i >> 31)) & 0xffffffffL);
			break;
		case SINT64:
			long l = (Long) value;
			writeVarint(out, (l << 1) ^ (l >> 63));
			break;
		case BOOL:
			writeVarint(out, (Boolean) value ? 1 : 0);
			break;
		case ENUM:
			writeVarint(out, ((g) value).getValue());
			break;
		case STRING:
			writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
			break;
		case BYTES:
			writeBytes(out, ((ByteString) value).toByteArray());
			break;
		case MESSAGE:
			writeBytes(out, ((Message) value).toByteArray());
			break;
		case FIXED32:
		case SFIXED32:
			writeFixed(out, ((Integer) value) & 0xffffffffL, 4);
			break;
		case FLOAT:
			writeFixed(out, Float.floatToIntBits((Float) value) & 0xffffffffL, 4);
			break;
		case FIXED64:
		case SFIXED64:
			writeFixed(out, (Long) value, 8);
			break;
		case DOUBLE:
			writeFixed(out, Double.doubleToLongBits((Double) value), 8);
			break;
		}
	}

	private static void writeVarint(ByteArrayOutputStream out, long value) {
		while ((value & ~0x7fL) != 0) {
			out.write((int) ((value & 0x7f) | 0x80));
			value >>>= 7;
		}
		out.write((int) value);
	}

	private static void writeFixed(ByteArrayOutputStream out, long value, int size) {
		for (int i = 0; i < size; i++)
			out.write((int) (value >>> (8 * i)) & 0xff);
	}

	private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
		writeVarint(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append('{');
		String separator = "";
		for (Field field : Wire.fieldsOf(getClass())) {
			try {
				Object value = field.get(this);
				if (value != null) {
					text.append(separator).append(field.getName()).append('=').append(value);
					separator = ", ";
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return text.append('}').toString();
	}

	public abstract static class Builder<T extends Message> {

		public Builder() {
		}

		public Builder(Message message) {
		}

		/** Throws NullPointerException if an element is null; a null list passes. */
		protected static <T> List<T> checkForNulls(List<T> elements) {
			if (elements != null)
				for (T element : elements)
					if (element == null)
						throw new NullPointerException("Element is null");
			return elements;
		}

		public abstract T build();
	}
}
