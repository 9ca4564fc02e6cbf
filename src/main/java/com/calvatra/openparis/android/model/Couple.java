/*
 * Two public mutable fields of any two types; equals and hashCode are Object's.
 */
package com.calvatra.openparis.android.model;

/**
 * A mutable pair.
 */
public class Couple<F, S> {

	public F first;
	public S second;

	public Couple(F first, S second) {
		this.first = first;
		this.second = second;
	}

}
