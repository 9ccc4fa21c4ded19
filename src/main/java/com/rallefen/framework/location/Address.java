/*
 * Location copy that carries an address string. The sentinel "NO_ADDRESS" means none is set, so
 * hasAddress stays false until setAddress stores another value, and after that toString puts the
 * address first.
 */
package com.rallefen.framework.location;

import android.location.Location;

public class Address extends Location {

	private String address = "NO_ADDRESS";
	
	public Address(Location l){
		super(l);
	}
	
	public String getAddress(){
		return address;
	}
	
	public void setAddress(String a){
		address = a;
	}

	public boolean hasAddress(){
		return !"NO_ADDRESS".equals(address);
	}

	@Override
	public String toString(){
		return hasAddress() && address != null? "address: " + address + ", " + super.toString(): super.toString();
	}

}
