/*
 * Selects the symmetric key by sending 0 or 1 to native SymEncrypt and SymDecrypt.
 */
package com.dormelin.deviceapi.hardware;

public enum SymKeyType {
	FILE_KEY(0),
	ENVELOP_KEY(1);
	
	
	private int type;
	private SymKeyType(int type){
		this.type= type;
	}
	
	public int getType(){
		return type;
	}

}
