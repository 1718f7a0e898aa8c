/*
 * Record pairing a tokener parse state and a saved state with one KJSON node.
 */
package com.alsarel.kmp;

class json_tokener_srec {
	public int state;
	public int saved_state;
	public KJSON obj; 
}
