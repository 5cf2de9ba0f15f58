/*
 * Returns a greeting made by putting Hello and a space before the given name.
 */
package com.soltevan.service;

public class MytagService {
	
	public String sayHello(String name){
		return "Hello " + name;
	}

}
