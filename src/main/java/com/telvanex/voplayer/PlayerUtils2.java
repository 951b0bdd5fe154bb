/*
 * Empty final class; its only member is a protected no-argument constructor.
 */
package com.telvanex.voplayer;

final class PlayerUtils2 {
	protected PlayerUtils2() {
	}

}
