// Stand-in for the protobuf runtime's field annotation, under the short name that the messages use.
// No registry serves the runtime under these names: see README.md, "Stand-ins".
package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a message field: a = tag, b = type, c = label, d = element type of a repeated message field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface h {
	int a();

	Message.Datatype b() default Message.Datatype.MESSAGE;

	Message.Label c() default Message.Label.OPTIONAL;

	Class<? extends Message> d() default Message.class;
}
