/*
 * Gathers the tutorial kinds in its nested Type enum.
 */
package com.allevan.android.goevent.goframework.manager;

/**
 * Tutorials shown once; GOUtils keys the flag of each type.
 */
public class GOTutorialManager {

	public enum Type {
	}
}
