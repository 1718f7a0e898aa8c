/*
 * Carries one typed value to or from KJSON; type decides which v_ field holds it.
 */
package com.alsarel.kmp;

public class JValue
{
	public int		type     = JSONConst.json_type_undefined;

	public int		v_int    = 0;
	public boolean	v_bool   = false;
	public double	v_double = 0;
	public String	v_string = null;
	public byte[]	v_bin    = null;
	public int		v_bin_len = 0;
}
