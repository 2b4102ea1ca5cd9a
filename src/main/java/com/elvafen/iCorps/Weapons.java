package com.elvafen.iCorps;

/** The Vehicles screen on the server's Weapons list, titled "Weapons", with its own pictures. */
public class Weapons extends Vehicles {

	public Weapons() {
		kind = "Weapons";
		picture = "w";
	}
}
