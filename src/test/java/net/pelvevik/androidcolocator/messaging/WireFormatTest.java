/*
 * Checks that Wire-generated messages survive an encode and decode unchanged, nested and repeated
 * fields included. It also checks that single fields encode to the exact bytes the protobuf wire
 * format prescribes.
 */
package net.pelvevik.androidcolocator.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import okio.ByteString;

public class WireFormatTest {

	/**
	 * Takes ints so that bytes above 0x7f, such as 0x96, can be written without casts; each value
	 * keeps its low 8 bits.
	 */
	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = (byte) values[i];
		return out;
	}

	@Test
	public void clientMessageWithNestedAndRepeatedPartsRoundTrips() throws IOException {
		LocationMessage location = new LocationMessage(59.91, 10.75, 12.5, 4.0, null, 90.0, 1.5, 1700000000000L);
		IBeacon first = new IBeacon(ByteString.of(new byte[16]), 1, 2, -60, null, null, 1700000000001L, null, null);
		IBeacon second = new IBeacon(ByteString.encodeUtf8("0123456789abcdef"), 3, 4, -80, null, 1.25, 1700000000002L, null, null);
		Bluetooth bluetooth = new Bluetooth(null, ByteString.encodeUtf8("AA:BB:CC:DD:EE:FF"), -71, null, 5L, null, null,
				Arrays.asList(ByteString.of(bytes(2, 1, 6)), ByteString.EMPTY));
		WifiMessage wifi = new WifiMessage("00:11:22:33:44:55", "event-wifi", -55, 2412, 6L);
		ClientMessage message = new ClientMessage.Builder()
				.locationMessage(Collections.singletonList(location))
				.bluetoothMessage(Collections.singletonList(bluetooth))
				.ibeaconMessage(Arrays.asList(first, second))
				.wifiMessage(Collections.singletonList(wifi))
				.alias(Collections.singletonList(new AliasMessage("user", "42")))
				.battery(new Battery(85))
				.deviceId(ByteString.of(bytes(1, 2, 3)))
				.sentTime(1700000000003L)
				.build();

		ClientMessage parsed = new Wire().parseFrom(message.toByteArray(), ClientMessage.class);

		// Wire messages compare by field values, so this covers every field set above.
		assertEquals(message, parsed);
		assertEquals(-80, (int) parsed.ibeaconMessage.get(1).rssi);
		assertEquals(2, parsed.bluetoothMessage.get(0).scanData.size());
		// A field that was never set decodes as null, not as a default.
		assertNull(parsed.marker);
	}

	@Test
	public void encodesTheStandardProtobufWireFormat() throws IOException {
		// field 1, varint 150
		assertArrayEquals(bytes(0x08, 0x96, 0x01), new Battery(150).toByteArray());
		// SINT32 -60 is zigzag 119; enum LOW_POWER is 2; string "ab"
		assertArrayEquals(bytes(0x10, 0x77), new Bluetooth(null, null, -60, null, null, null, null, null).toByteArray());
		assertArrayEquals(bytes(0x18, 0x02), new AndroidGeoSettings(null, null, AndroidGeoSettings.Priority.LOW_POWER, null).toByteArray());
		assertArrayEquals(bytes(0x0a, 0x02, 'a', 'b'), new AliasMessage("ab", null).toByteArray());
		// a double is fixed64 little-endian
		assertArrayEquals(bytes(0x09, 0, 0, 0, 0, 0, 0, 0xf0, 0x3f),
				new LocationMessage(1.0, null, null, null, null, null, null, null).toByteArray());
	}

}
