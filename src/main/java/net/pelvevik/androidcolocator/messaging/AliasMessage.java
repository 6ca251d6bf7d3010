/*
 * A Wire protobuf message with two string fields, tags 1 and 2, held as public final fields that
 * are set once in the constructor. Instances come either from the public constructor or from
 * Builder.build(), which goes through the private constructor. equals and hashCode both use only
 * these two fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AliasMessage extends Message {

	public static final String DEFAULT_KEY = "";
	public static final String DEFAULT_VALUE = "";

	@ProtoField(tag = 1, type = Datatype.STRING)
	public final String key;
	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String value;

	public AliasMessage(String key, String value) {
		this.key = key;
		this.value = value;
	}

	private AliasMessage(Builder builder) {
		this(builder.key, builder.value);
		// This must follow the delegated this(...) call, because Java requires that call to come
		// first; it passes the builder on to the Wire base class.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AliasMessage))
			return false;
		AliasMessage o = (AliasMessage) other;
		return equals(key, o.key) && equals(value, o.value);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// The hash is cached in the inherited hashCode field, where 0 means "not yet computed".
		// For key "a" (hash 97) and a null value the result is 97*37+0 = 3589.
		if (result == 0) {
			result = key != null ? key.hashCode() : 0;
			result = result * 37 + (value != null ? value.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AliasMessage> {

		public String key;
		public String value;

		public Builder() {
		}

		public Builder(AliasMessage message) {
			super(message);
			if (message == null)
				return;
			this.key = message.key;
			this.value = message.value;
		}

		public Builder key(String key) {
			this.key = key;
			return this;
		}

		public Builder value(String value) {
			this.value = value;
			return this;
		}

		@Override
		public AliasMessage build() {
			return new AliasMessage(this);
		}
	}

}
