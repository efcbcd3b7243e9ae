/*
 * Maps user roles to native PIN codes: NORMAL_USER sends 2 and SUPER_USER sends 1.
 */
package com.dormelin.deviceapi.hardware;

import java.io.Serializable;

public enum UserType implements Serializable{
	NORMAL_USER(2),
	SUPER_USER(1);
	
	/**
	 * The initializer value 2 is always replaced by the constructor's argument.
	 */
	private int type = 2;
	private UserType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
}
