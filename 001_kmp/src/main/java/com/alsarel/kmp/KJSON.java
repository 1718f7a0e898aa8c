/*
 * A tree node for JSON-like data: each node has a name, a type code from JSONConst, and either one
 * scalar or binary value or an ordered list of child nodes. A container is made by calling
 * initAsObject or initAsArray first, because addObject, addToArray and the indexed getters check
 * the type and return null or -1 otherwise. parse clears the node and hands it to JSONParser to
 * fill. toString walks the tree recursively and writes compact text into the root's buffer.
 */
package com.alsarel.kmp;

import java.util.ArrayList;

public class KJSON {
	public  String				m_err;		// 오류 시 오류 메시지를 저장하는 변수

	public  String			m_name;		// 이름값 저장하는 변수
	public  int				m_type;		// 저장된 값의 유형
	private Object		m_value;		// 저장된 값 (obj/array 제외)
	/**
	 * Byte count of a binary value; setValue copies exactly this many bytes from the caller's
	 * array.
	 */
	private int				m_value_bin_len;

	/**
	 * Children in insertion order; object members carry names, while array elements keep the empty
	 * name.
	 */
	public ArrayList<KJSON> m_obj_array; // json 객체나 배열인 경우, 하위 엘리먼트식별자/값을 저장

	private StringBuffer m_buf;			// 출력문자열 생성용 버퍼


	private void Init() 
	{
		m_err = "";

		m_name = "";
		m_type = JSONConst.json_type_undefined;
		m_value = null;
		m_buf = null;
		m_value_bin_len = 0;
	}

	public KJSON() 
	{
		m_obj_array = new ArrayList<KJSON>();
		Init();
	}

	/**
	 * Closes every child recursively and then drops the child list itself, so any later call that
	 * walks m_obj_array on this node fails; close must be the node's last use.
	 */
	public void close() 
	{
		m_err = null;

		m_name = null;
		m_value = null;
		m_buf = null;

		for (int ii = 0; ii < m_obj_array.size(); ii++)
			m_obj_array.get(ii).close(); // 사용한 각각의 배열 해제
		m_obj_array.clear();
		m_obj_array = null;
	}

	public String getErrorMsg() 
	{
		return m_err;
	}

	public int getType() 
	{
		return m_type;
	}

	/**
	 * Unlike close, this keeps the child list usable for new children and leaves the name as it
	 * is.
	 */
	private void resetValue() 
	{
		m_value = null;
		m_type = JSONConst.json_type_undefined;

		for( int ii =0; ii< m_obj_array.size(); ii++ )
			m_obj_array.get(ii).close(); // 사용한 각각의 배열 해제
		m_obj_array.clear();
	}

	public void setName(String p_name) 
	{
		m_name = p_name;
	}

	public String getName() 
	{
		return m_name;
	}

	/**
	 * Any old value or children are discarded first. For binary the bytes are copied, so later
	 * changes to the caller's array do not reach this node. Types with no branch here, such as
	 * null, store only the type code.
	 */
	public void setValue(JValue p_value) 
	{
		// 유형이 객체나 배열이면 하위 오브젝트 해제하고 undefined로
		if (m_type != JSONConst.json_type_undefined)
			resetValue();

		m_type = p_value.type;

		if (m_type == JSONConst.json_type_boolean) 
		{
			m_value = p_value.v_bool;
		} 
		else if (m_type == JSONConst.json_type_int) 
		{
			m_value = p_value.v_int;
		} 
		else if (m_type == JSONConst.json_type_double) 
		{
			m_value = p_value.v_double;
		} 
		else if (m_type == JSONConst.json_type_string) 
		{
			m_value = p_value.v_string;
		} 
		else if (m_type == JSONConst.json_type_binary)
		{
			byte[] temp = new byte[p_value.v_bin_len];
			System.arraycopy(p_value.v_bin, 0, temp, 0, p_value.v_bin_len);

			m_value = temp;
			m_value_bin_len = p_value.v_bin_len;
		}
	}

	/**
	 * Only the field that matches the type is written, and the other fields of p_value keep what
	 * they held. For binary the stored array itself is handed out, not a copy.
	 */
	public void getValue(JValue p_value) 
	{
		p_value.type = m_type;

		if (m_type == JSONConst.json_type_boolean)
			p_value.v_bool = (Boolean) m_value;
		else if (m_type == JSONConst.json_type_int)
			p_value.v_int = (Integer) m_value;
		else if (m_type == JSONConst.json_type_double)
			p_value.v_double = (Double) m_value;
		else if (m_type == JSONConst.json_type_string)
			p_value.v_string = (String) m_value;
		else if (m_type == JSONConst.json_type_binary) 
		{
			p_value.v_bin = (byte[]) m_value;
			p_value.v_bin_len = m_value_bin_len;
		}
	}

	public void initAsObject() 
	{
		resetValue();
		m_type = JSONConst.json_type_object;
	}

	public void initAsArray() 
	{
		resetValue();
		m_type = JSONConst.json_type_array;
	}

	/**
	 * Returns the new child so the caller can keep filling it, for example by calling initAsObject
	 * on it to nest; returns null when this node is not an object. Duplicate names are not
	 * checked, so both entries are kept and printed.
	 */
	public KJSON addObject(String p_name, JValue p_value)
	{
		if (m_type != JSONConst.json_type_object)
			return null;

		KJSON kjson_obj = new KJSON();

		kjson_obj.setName(p_name);
		kjson_obj.setValue(p_value);

		if (m_obj_array.add(kjson_obj)) {
			return kjson_obj;
		}

		m_err = "cannot add KJSON object";
		return null;
	}

	public KJSON addToArray(JValue p_value) 
	{
		if (m_type != JSONConst.json_type_array)
			return null;

		KJSON kjson_obj = new KJSON();

		kjson_obj.setValue(p_value);

		if (m_obj_array.add(kjson_obj)) {
			return kjson_obj;
		}

		m_err = "cannot add KJSON object";
		return null;
	}

	@Override
	public String toString() 
	{
		// A fresh buffer is made on each call; makeString always writes into this root's buffer,
		// also while it visits children.
		m_buf = new StringBuffer();
		makeString(this);
		return m_buf.toString();
	}

	private void makeString(KJSON p_obj) 
	{
		int type = p_obj.getType();

		// Empty names are skipped, which is why array elements and a parsed root print with no
		// key; quotes and backslashes in names are escaped the same way as string values.
		if (p_obj.getName().length() > 0)
			m_buf.append(String.format("\"%s\":", p_obj.getName().replace("\\", "\\\\").replace("\"", "\\\"")));

		JValue jvalue = new JValue();
		p_obj.getValue(jvalue);

		switch (type) {
		case JSONConst.json_type_boolean:
			m_buf.append (jvalue.v_bool ? "true" : "false");
			break;
		case JSONConst.json_type_double:
			// Uses Java's own double text, so 1.0 prints as "1.0".
			m_buf.append(jvalue.v_double);
			break;
		case JSONConst.json_type_int:
			m_buf.append(jvalue.v_int);
			break;
		case JSONConst.json_type_undefined:
			break;
		case JSONConst.json_type_null:
			m_buf.append("null");
			break;
		case JSONConst.json_type_object:
			m_buf.append("{");
			for (int ii = 0; ii < p_obj.m_obj_array.size(); ii++)
			{
				makeString( p_obj.m_obj_array.get(ii) );

				// A comma goes only between elements and never after the last one, so a node with
				// no children prints as {} or [].
				if ( ii < p_obj.m_obj_array.size() - 1 )
					m_buf.append(",");
			}
			m_buf.append("}");
			break;
		case JSONConst.json_type_array:
			m_buf.append("[");
			for (int ii = 0; ii < p_obj.m_obj_array.size(); ii++)
			{
				makeString( p_obj.m_obj_array.get(ii));

				if( ii < p_obj.m_obj_array.size() - 1 )
					m_buf.append(",");
			}
			m_buf.append("]");
			break;
		case JSONConst.json_type_string:
			{
			String temp = jvalue.v_string;
			// Backslashes are doubled before quotes are escaped; in the other order the backslash
			// just added before each quote would be doubled too.
			temp = temp.replace("\\", "\\\\");	// \ 기호 변환
			temp = temp.replace("\"", "\\\"");	// " 기호 변환

			m_buf.append(String.format("\"%s\"", temp));
			}
			break;
		case JSONConst.json_type_binary: // 16진수 형식으로 변환
			m_buf.append("bin<");
			{
				byte[] temp = jvalue.v_bin;
				int temp_len = jvalue.v_bin_len;

				// Each byte prints as two lowercase hex digits, with negative bytes shown
				// unsigned: the bytes 0x0A and 0xFF give bin<0aff>.
				for (int ii = 0; ii < temp_len; ii++)
					m_buf.append(String.format("%02x", temp[ii]));

				m_buf.append(">");
			}
			break;
		}
	}

	/**
	 * -1 marks the wrong type, so 0 means an object with no members.
	 */
	public int getObjectCnt() 
	{
		if (m_type != JSONConst.json_type_object)
			return -1;

		return m_obj_array.size();
	}

	public KJSON getObjectAt(int idx) 
	{
		if( m_type != JSONConst.json_type_object )
			return null;

		if (idx < 0 || idx >= m_obj_array.size())
			return null;

		return m_obj_array.get(idx);
	}

	/**
	 * Searches depth first: each child's name is compared before that child's own children are
	 * searched, so for {"a":{"b":1},"b":2} a search for "b" returns the inner one. Array elements
	 * have empty names, but their children are still searched.
	 */
	public KJSON getObjectByName( String objName ) 
	{
		if( m_type != JSONConst.json_type_object && m_type != JSONConst.json_type_array )
			return null;

		int size = m_obj_array.size();

		for( int ii = 0; ii < size; ii++ ) 
		{
			if( objName.compareTo( m_obj_array.get(ii).getName() ) == 0 ) 
			{
				return m_obj_array.get(ii);
			}

			if( m_obj_array.get(ii).getType() == JSONConst.json_type_object || 
				m_obj_array.get(ii).getType() == JSONConst.json_type_array  ) 
			{
				KJSON tmp = m_obj_array.get(ii).getObjectByName( objName );
				if( tmp != null )
					return tmp;
			}
		}

		return null;
	}

	/**
	 * Removes the child without closing it, so a reference the caller already holds stays usable.
	 */
	public int removeObjectAt(int idx) 
	{
		if( m_type != JSONConst.json_type_object )
			return -1;

		if (idx < 0 || idx >= m_obj_array.size())
			return -1;

		m_obj_array.remove( idx );

		return 0;
	}

	public int getArrayCnt() 
	{
		if( m_type == JSONConst.json_type_array )
			return m_obj_array.size();

		return -1;
	}

	public KJSON getFromArray(int idx) 
	{
		if( m_type != JSONConst.json_type_array )
			return null;

		if (idx < 0 || idx >= m_obj_array.size())
			return null;

		return m_obj_array.get(idx);
	}

	public int removeFromArray(int idx) 
	{
		if( m_type != JSONConst.json_type_array )
			return -1;

		if (idx < 0 || idx >= m_obj_array.size())
			return -1;

		m_obj_array.remove( idx );

		return 0;
	}

	/**
	 * The name and old content are cleared before parsing; the code from JSONParser.parse is
	 * returned unchanged.
	 */
	public int parse(String json_str) 
	{
		m_name = "";
		resetValue();

		JSONParser json_parser = new JSONParser();
		int err = json_parser.parse(json_str, this);
		json_parser.close();

		json_parser = null;
		return err;
	}

	/**
	 * Same steps as the String form, for raw bytes.
	 */
	public int parse(byte[] json_bytes) 
	{
		m_name = "";
		resetValue();

		JSONParser json_parser = new JSONParser();
		int err = json_parser.parse( json_bytes, this);
		json_parser.close();

		json_parser = null;
		return err;
	}
}
