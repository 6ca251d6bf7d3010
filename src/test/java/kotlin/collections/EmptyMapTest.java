/*
 * Checks that MapsKt.emptyMap() gives an EmptyMap that equals an empty HashMap in both directions,
 * hashes to 0 and prints as {}, and that Java serialization brings back the very same instance, so
 * identity checks on it still hold after a round trip.
 */
package kotlin.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EmptyMapTest {

	@Test
	public void emptyMapIsTheProjectsSingleton() throws Exception {
		Map<Object, Object> empty = MapsKt.emptyMap();
		assertEquals(EmptyMap.class, empty.getClass());
		assertEquals(new HashMap<>(), empty);
		assertEquals(empty, new HashMap<>());
		assertEquals(0, empty.hashCode());
		assertEquals("{}", empty.toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(empty);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertSame(empty, in.readObject());
		}
	}
}
