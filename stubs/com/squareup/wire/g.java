// Stand-in for the protobuf runtime's enum interface, under the short name that the messages import.
// No registry serves the runtime under these names: see README.md, "Stand-ins".
package com.squareup.wire;

/** An enum constant with its protobuf number. */
public interface g {
	int getValue();
}
