/*
 * Hands out numeric handles that index a list of KmpClient objects and forwards each call to the
 * client in that slot. Handles are never reused. Destroying a handle nulls its slot, after which
 * the other calls print "invalid handle" and return null or nothing.
 */
package com.alsarel.kmp;

import java.io.IOException;
import java.util.Vector;

public class KMP {

	private 	Vector<KmpClient>		vKmp = new Vector<KmpClient>();

	public		long						CreateHandle()
	{
		// The size is read before the add, so the new client lands at this index; the first call
		// returns 0, the next 1.
		long handle = vKmp.size();

		vKmp.add(new KmpClient());

		return handle;
	}

	public		int							DestroyHandle(long handle)
	{
		KmpClient kClient = vKmp.get((int)handle);

		if(kClient == null)
			return -1;

		vKmp.set((int)handle, null);

		return 0;
	}

	public		String					GetErrorMessage(long handle)
	{
		KmpClient kClient = vKmp.get((int)handle);

		if(kClient == null) {
			System.err.println("invalid handle");

			return null;
		}

		return kClient.GetMessage();
	}
	
	public		String					CallModuleAPI(long handle, String host_addr, String request) throws IOException
	{
		KmpClient kClient = vKmp.get((int)handle);

		if(kClient == null) {
			System.err.println("invalid handle");

			return null;
		}

		return kClient.CallModuleAPI(host_addr, request);
	}
	
	public		void					SetRequestCharset(long handle, String charset) {
		KmpClient kClient = vKmp.get((int)handle);
		
		if (kClient == null) {
			System.err.println("invalid handle");
			
			return;
		}
		
		kClient.SetRequestCharset(charset);
	}
}
