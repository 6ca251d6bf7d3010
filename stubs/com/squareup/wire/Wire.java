// Stand-in for the protobuf runtime's decoder (no registry serves it under the names the messages
// use): see README.md, "Stand-ins". Reads the standard protobuf wire format into a message's
// Builder, by the tags of the fields annotated with h; unknown fields are skipped.
package com.squareup.wire;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okio.ByteString;

public final class Wire {

	public Wire() {
	}

	public <M extends Message> M parseFrom(byte[] bytes, Class<M> messageClass) throws IOException {
		return parse(new Reader(bytes, 0, bytes.length), messageClass);
	}

	/** The annotated fields of a message class, in tag order. */
	static List<Field> fieldsOf(Class<?> messageClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : messageClass.getDeclaredFields())
			if (field.isAnnotationPresent(h.class) && !Modifier.isStatic(field.getModifiers()))
				fields.add(field);
		fields.sort(new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(a.getAnnotation(h.class).a(), b.getAnnotation(h.class).a());
			}
		});
		return fields;
	}

	@SuppressWarnings("unchecked")
	private <M extends Message> M parse(Reader reader, Class<M> messageClass) throws IOException {
		Message.Builder<M> builder;
		try {
			builder = (Message.Builder<M>) Class.forName(messageClass.getName() + "$Builder").getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("No builder for " + messageClass.getName(), e);
		}
		List<Field> fields = fieldsOf(messageClass);
		List<Object>[] repeated = new List[fields.size()];
		while (reader.hasMore()) {
			long key = reader.varint();
			int tag = (int) (key >>> 3);
			int wireType = (int) (key & 7);
			int index = indexOf(fields, tag);
			if (index < 0) {
				reader.skip(wireType);
				continue;
			}
			Field field = fields.get(index);
			h meta = field.getAnnotation(h.class);
			if (wireType != meta.b().wireType)
				throw new IOException("Wire type " + wireType + " for field " + field.getName());
			boolean isList = meta.c() == Message.Label.REPEATED;
			Class<?> nested = isList ? meta.d() : field.getType();
			Object value = read(reader, meta.b(), nested);
			if (value == null)
				continue; // unknown enum number
			if (isList) {
				if (repeated[index] == null)
					repeated[index] = new ArrayList<Object>();
				repeated[index].add(value);
			} else {
				set(builder, field.getName(), value);
			}
		}
		for (int i = 0; i < fields.size(); i++)
			if (repeated[i] != null)
				set(builder, fields.get(i).getName(), repeated[i]);
		return builder.build();
	}

	private static int indexOf(List<Field> fields, int tag) {
		for (int i = 0; i < fields.size(); i++)
			if (fields.get(i).getAnnotation(h.class).a() == tag)
				return i;
		return -1;
	}

	@SuppressWarnings("unchecked")
	private Object read(Reader reader, Message.Datatype type, Class<?> nested) throws IOException {
		switch (type) {
		case INT32:
		case UINT32:
			return (int) reader.varint();
		case INT64:
		case UINT64:
			return reader.varint();
		case SINT32:
			int i = (int) reader.varint();
			return (i >>> 1) ^ -(i & 1);
		case SINT64:
			long l = reader.varint();
			return (l >>> 1) ^ -(l & 1);
		case BOOL:
			return reader.varint() != 0;
		case ENUM:
			int number = (int) reader.varint();
			for (Object constant : nested.getEnumConstants())
				if (((g) constant).getValue() == number)
					return constant;
			return null;
		case STRING:
			return new String(reader.bytes(), StandardCharsets.UTF_8);
		case BYTES:
			return ByteString.of(reader.bytes());
		case MESSAGE:
			int length = reader.length();
			Reader inner = new Reader(reader.data, reader.position, reader.position + length);
			reader.position += length;
			return parse(inner, (Class<? extends Message>) nested);
		case FIXED32:
		case SFIXED32:
			return (int) reader.fixed(4);
		case FLOAT:
			return Float.intBitsToFloat((int) reader.fixed(4));
		case FIXED64:
		case SFIXED64:
			return reader.fixed(8);
		default:
			return Double.longBitsToDouble(reader.fixed(8));
		}
	}

	private static void set(Object builder, String name, Object value) throws IOException {
		try {
			builder.getClass().getField(name).set(builder, value);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot set " + name, e);
		}
	}

	private static final class Reader {
		final byte[] data;
		int position;
		final int limit;

		Reader(byte[] data, int position, int limit) {
			this.data = data;
			this.position = position;
			this.limit = limit;
		}

		boolean hasMore() {
			return position < limit;
		}

		private int next() throws IOException {
			if (position >= limit)
				throw new IOException("Truncated message");
			return data[position++] & 0xff;
		}

		long varint() throws IOException {
			long result = 0;
			for (int shift = 0; shift < 64; shift += 7) {
				int b = next();
				result |= (long) (b & 0x7f) << shift;
				if ((b & 0x80) == 0)
					return result;
			}
			throw new IOException("Malformed varint");
		}

		long fixed(int size) throws IOException {
			long result = 0;
			for (int i = 0; i < size; i++)
				result |= (long) next() << (8 * i);
			return result;
		}

		int length() throws IOException {
			long length = varint();
			if (length < 0 || length > limit - position)
				throw new IOException("Truncated message");
			return (int) length;
		}

		byte[] bytes() throws IOException {
			int length = length();
			byte[] bytes = Arrays.copyOfRange(data, position, position + length);
			position += length;
			return bytes;
		}

		void skip(int wireType) throws IOException {
			switch (wireType) {
			case 0:
				varint();
				break;
			case 1:
				fixed(8);
				break;
			case 2:
				int length = length();
				position += length;
				break;
			case 5:
				fixed(4);
				break;
			default:
				throw new IOException("Unknown wire type " + wireType);
			}
		}
	}
}
