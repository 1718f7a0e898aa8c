/*
 * Parses JSON text, given either as a String or as a byte array, into a KJSON tree using a
 * character-at-a-time state machine. Each nesting level has a json_tokener_srec from a fixed list
 * of 32. The record holds the level's current state, the state to resume after skipping whitespace
 * and comments, and the KJSON node being filled. Reading an array element or object member appends
 * a child node and pushes a level; finishing a value pops back to the parent. popChar feeds
 * characters from whichever source the last parse call stored and returns '\0' at the end. Both
 * parse methods return 0 on success, or -1 after writing a message into the root object's m_err;
 * in the byte form, quoted strings come out as binary values holding their bytes.
 */
package com.alsarel.kmp;

import java.util.ArrayList;

/**
 * All parse position and buffers live in fields, so each parse call resets them first and calls on
 * one instance must not overlap.
 */
class JSONParser {
	private String str;
	/**
	 * Byte source used when src_type is 1; popChar reads it as one char per byte.
	 */
	private byte[] str_byte; 
	/**
	 * 0 makes popChar read str and 1 makes it read str_byte; each parse overload sets it for its
	 * own source.
	 */
	private int src_type;
	private int length, char_offset,depth,is_double,st_pos,err;
	/**
	 * Quote that opened the current string or name, either '"' or '\'', so text opened with one
	 * kind is closed only by the same kind.
	 */
	private char quote_char;
	/**
	 * One record per nesting level: index depth is the active level and index 0 holds the root.
	 */
	private ArrayList<json_tokener_srec> stack = new ArrayList<json_tokener_srec>();
	/**
	 * Collects decoded text of the current string, name or number in the String parse, and of
	 * names and numbers in the byte parse.
	 */
	private StringBuffer m_parse_buf;
	/**
	 * Growable buffer for string values in the byte parse; m_byte_buf_len counts the bytes in use.
	 */
	private byte[] m_byte_buf;
	private int m_byte_buf_len;
	
	/**
	 * All levels are allocated up front because the parse methods only move depth and never add
	 * records; pushing is refused once depth reaches size minus one, so the deepest level is index
	 * 31.
	 */
	public JSONParser() {
		int i;
		// maximum nesting depth
		for (i = 0; i < 32; i++) {
			stack.add(new json_tokener_srec());
		}
		str = null;
		str_byte = null;
		src_type = 0;
		length = 0;
		char_offset = 0;
		depth = 0;
		is_double = 0;
		st_pos = 0;
		err = JSONConst.json_tokener_success;
		quote_char = '\0';
		m_parse_buf = new StringBuffer();
		m_byte_buf = null;
		m_byte_buf_len = 0;
		resetTokenerLevel(depth);
	}
	/**
	 * Drops the stack and buffers; any later parse call fails on the null stack, so close must be
	 * the last call on the instance.
	 */
	public void close() {
		stack.clear();
		stack = null;
		str = null;
		str_byte = null;
		m_parse_buf = null;
		m_byte_buf = null;
	}
	/**
	 * Maps a hex digit of either case to 0–15: digits subtract '0', and a letter keeps its low
	 * three bits plus 9, so 'a' (0x61) and 'A' (0x41) both give 1 + 9 = 10, and 'f' gives 6 + 9 =
	 * 15.
	 */
	private int hexdigit(char c) {
		return (c <= '9' ? (c - '0') : ((c & 7) + 9));
	}
	// states: 0 eatws, 1 start, 2 finish
	private void resetTokenerLevel(int level) {
		// A fresh level first skips whitespace (state 0) and then reads one value from start
		// (saved_state 1); obj is cleared so the caller must set the node.
		stack.get(level).state = 0;
		stack.get(level).saved_state = 1;
		stack.get(level).obj = null;
	}
	/**
	 * Returns the next character and advances, or '\0' at the end; at the end it sets err to
	 * success only when the root level has finished its value and is just skipping trailing
	 * whitespace, otherwise to continue, which the parse methods report as an error.
	 */
	private char popChar() {
		if (char_offset == length) {
			if (depth == 0 && stack.get(depth).state == 0 && stack.get(depth).saved_state == 2) {
				err = JSONConst.json_tokener_success;
			} else {
				err = JSONConst.json_tokener_continue;
			}
			return '\0';
		}
		// Bytes are cast one per char, so the byte parse treats each byte as its own character.
		if(this.src_type == 0) return str.charAt(char_offset++);
		else return (char)str_byte[char_offset++];
	}
	/**
	 * Peeks offset characters past the cursor without consuming anything; it reads str only, and
	 * only the String parse calls it.
	 */
	private char lookAhead(int offset) {
		if (char_offset+offset < length) {
			return str.charAt(char_offset + offset);
		}
		return '\0';
	}
	private void resetBuf() {
		m_parse_buf.setLength(0);
	}
	public int parse(String str,KJSON obj) { // parse
		char c = '\0';
		int case_flag = 0; 
		String number_chars = "0123456789.+-eE";
		String hex_digits = "0123456789abcdef";
		String null_str = "null";
		String true_str = "true";
		String false_str = "false";
		// Looked up with err when reporting, so every code the parser can set has to be below 15.
		String[] err_msgs = new String[15];
		err_msgs[0] = "success";
		err_msgs[1] = "continue";
		err_msgs[2] = "nesting to deep";
		err_msgs[3] = "unexpected end of data";
		err_msgs[4] = "unexpected character";
		err_msgs[5] = "null expected";
		err_msgs[6] = "boolean expected";
		err_msgs[7] = "number expected";
		err_msgs[8] = "array value separator ',' expected";
		err_msgs[9] = "quoted object property name expected";
		err_msgs[10] = "object property name separator ':' expected";
		err_msgs[11] = "object value separator ',' expected";
		err_msgs[12] = "invalid string sequence";
		err_msgs[13] = "expected comment";
		err_msgs[14] = "expected binary";
		int start = 0;
		int len = 0;
		int ii = 0; 
		int ucs_char = 0;
		// Last object member name read; state 19 gives it to the member node it creates.
		String name = "";
		resetBuf();
		this.str = str;
		this.src_type = 0;
		length = str.length();
		char_offset = 0;
		depth = 0;
		err = JSONConst.json_tokener_success;
		resetTokenerLevel(depth);
		// The root level fills obj directly; child nodes are created only for array elements and
		// object members.
		stack.get(depth).obj = obj;

		// case_flag != 0 re-dispatches the current character without reading a new one
		parse_loop:
		while (true) {
			if (case_flag == 0) {
				c = popChar();
			}
			case_flag = 0;
			// Input exhausted: leave the loop and let the checks after it decide between success
			// and an error.
			if (c == '\0') {
				break;
			}
			// The active level's state picks the handler. For "[1]": start consumes '[' and waits
			// in eatws for state 13, which pushes a child that reads 1 in state 12. The ']' that
			// ends the number passes through the child's eatws to finish, pops to state 14 and
			// then reaches 15, which closes the array.
			switch (stack.get(depth).state) {
			case 0: // eatws
				/* Advance until we change state */
				while (Character.isWhitespace(c)) {
					if ((c = popChar()) == '\0') {
						break parse_loop;
					}
				}
				// Comments may appear wherever whitespace is skipped; saved_state is left alone,
				// so after the comment skipping resumes toward the same next state.
				if (c == '/') {
					stack.get(depth).state = 4;
				} else {
					stack.get(depth).state = stack.get(depth).saved_state;
					case_flag = 1;
				}
				break;

			case 1: // start
				switch (c) {
				// '{' and '[' are consumed here, and the first member or element is read after
				// skipping whitespace.
				case '{':
					stack.get(depth).state = 0;
					stack.get(depth).saved_state = 16;
					break;
				case '[':
					stack.get(depth).state = 0;
					stack.get(depth).saved_state = 13;
					break;
				// Literal and number starts are re-dispatched so their first character is matched
				// as well.
				case 'N':
				case 'n':
					stack.get(depth).state = 3;
					resetBuf();
					st_pos = 0;
					case_flag = 1;
					break;
				// The opening quote is consumed without re-dispatch, so the string state begins at
				// the first content character.
				case '"':
				case '\'':
					stack.get(depth).state = 8;
					resetBuf();
					quote_char = c;
					break;
				case 'T':
				case 't':
				case 'F':
				case 'f':
					stack.get(depth).state = 11;
					resetBuf();
					st_pos = 0;
					case_flag = 1;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '-':
					stack.get(depth).state = 12;
					resetBuf();
					is_double = 0;
					case_flag = 1;
					break;
				// The 'b' is re-dispatched, leaving char_offset just after it where the binary
				// state looks for the rest of the header.
				case 'b':
					stack.get(depth).state = 22;
					resetBuf();
					case_flag = 1;
					break;
				default:
					err = JSONConst.json_tokener_error_parse_unexpected;
					break parse_loop;
				} // switch(c)
				break;

			// Reached from eatws with the character after a completed value; below the root it
			// pops to the parent and re-dispatches that character to the parent's state 14 or 20.
			// At the root the loop ends, so characters after the top-level value are never read.
			case 2: // finish
				if (depth == 0)
					break parse_loop;
				resetTokenerLevel(depth);
				depth--;
				case_flag = 1;
				break;

			case 3: // null
				m_parse_buf.append(c);
				// st_pos is the index in "null" the character must match; the fourth match stores
				// the value.
				if (null_str.charAt(st_pos) == c) {
					if (st_pos == (null_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_null;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else {
					err = JSONConst.json_tokener_error_parse_null;
					break parse_loop;
				}
				break;

			case 4: // comment start
				// After a '/', a '*' opens a block comment and a second '/' a line comment.
				if (c == '*') {
					stack.get(depth).state = 5;
				} else if (c == '/') {
					stack.get(depth).state = 6;
				} else {
					err = JSONConst.json_tokener_error_parse_comment;
					break parse_loop;
				}
				break;

			case 5: // comment
				// Skips to the next '*', then state 7 checks whether '/' follows.
				while (c != '*') {
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				stack.get(depth).state = 7;
				break;

			case 6: // comment until end of line
				// The newline itself is consumed with the comment.
				while (c != '\n') {
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				stack.get(depth).state = 0;
				break;

			case 7: // comment end
				if (c == '/') {
					stack.get(depth).state = 0;
				} else if (c != '*') {
					stack.get(depth).state = 5;
				}
				break;

			case 11: // boolean
				m_parse_buf.append(c);
				// Each character is tried against "true" and then against "false" at the same
				// position; the bound st_pos < 4 lets the fifth letter of "false" skip the "true"
				// check. For "false", 'f' fails 't' but matches false_str[0], and so on until 'e'
				// at st_pos 4 stores false.
				if (st_pos < (true_str.length()) && (true_str.charAt(st_pos) == c)) {
					if (st_pos == (true_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_boolean;
						v.v_bool = true;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else if  (false_str.charAt(st_pos) == c) {
					if (st_pos == (false_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_boolean;
						v.v_bool = false;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else {
					err = JSONConst.json_tokener_error_parse_boolean;
					break parse_loop;
				}
				break;

			case 12: // number
				// The first character was re-dispatched, so it sits at char_offset - 1.
				start = char_offset - 1;
				len = 0;
				while (true) {
					// len counts accepted characters; the character that stops the loop stays in
					// c.
					if ((c == '\0') || (number_chars.indexOf(c) == -1)) {
						break;
					} else {
						len++;
					}
					if ((c == '.') || (c == 'e') || (c == 'E'))
						is_double = 1;
					// Only a top-level number may run to the end of the input.
					if ((c = popChar()) == '\0' && depth > 0)
						break parse_loop;
				}

				// The digits are copied in one substring instead of char by char, then parsed as
				// an integer unless a '.', 'e' or 'E' was seen.
				if (len > 0)
					m_parse_buf.append(str.substring(start, start + len));

				if (is_double == 0) {
					long intb;
					try {
						// Text such as "-" or "1-2" fails Long.parseLong and becomes a number
						// error.
						intb = Long.parseLong(m_parse_buf.toString());
					} catch (NumberFormatException e) {
						err = JSONConst.json_tokener_error_parse_number;
						break parse_loop;
					}
					// An integer outside the int range is kept as a double.
					JValue v = new JValue();
					// For 3000000000, (int) gives -1294967296, which differs, so the type is
					// double with v_double 3.0E9; v_int is filled either way.
					v.type = (intb == (int) intb) ? JSONConst.json_type_int : JSONConst.json_type_double;
					v.v_int = (int) intb;
					v.v_double = intb;
					stack.get(depth).obj.setValue(v);
				} else if (is_double == 1) {
					double dd;
					try {
						dd = Double.parseDouble(m_parse_buf.toString());
					} catch (NumberFormatException e) {
						err = JSONConst.json_tokener_error_parse_number;
						break parse_loop;
					}
					JValue v = new JValue();
					v.type = JSONConst.json_type_double;
					v.v_double = dd;
					stack.get(depth).obj.setValue(v);
				} else {
					err = JSONConst.json_tokener_error_parse_number;
					break parse_loop;
				}
				stack.get(depth).saved_state = 2;
				stack.get(depth).state = 0;
				// The character that ended the number was read but not used, so it is dispatched
				// again in the whitespace state; at the end of the input the next popChar decides.
				if (c != '\0')
					case_flag = 1;
				break;

			case 8: // string
				// Reached with the first content character after the opening quote, or the first
				// character after an escape, so start marks the beginning of the current unescaped
				// run.
				start = char_offset - 1;
				while (true) {
					// A quote ends the string only when the next non-blank character is '}', ','
					// or ']', or at the top level when only blanks follow; any other quote stays
					// as part of the text.
					if (c == quote_char) {
						int isLookAheadTok = 0;
						ii = 0;
						// Overwrites c with the first non-blank character after the quote, or '\0'
						// if only blanks remain; the cursor does not move.
						while ((isLookAheadTok == 0) && ((c = lookAhead(ii++)) != '\0')) {
							if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r')) {
								isLookAheadTok = 1;
							}
						}
						// Inside an array, in 'a'b' the middle quote is followed by 'b', so it
						// stays in the text and only the quote before ']' closes the string.
						if ((isLookAheadTok == 0 && depth == 0) || c == '}' || c == ',' || c == ']') {
							// Appends the last run, which stops just before the closing quote.
							m_parse_buf.append(str.substring(start, char_offset - 1));
							JValue v = new JValue();
							v.type = JSONConst.json_type_string;
							v.v_string = m_parse_buf.toString();
							stack.get(depth).obj.setValue(v);
							stack.get(depth).saved_state = 2;
							stack.get(depth).state = 0;
							break;
						}
					} else if (c == '\\') {
						// Saves the run before the backslash; the escape state appends the decoded
						// character and returns here, and a new run starts after it.
						m_parse_buf.append(str.substring(start, char_offset - 1));
						stack.get(depth).saved_state = 8;
						stack.get(depth).state = 9;
						break;
					}
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				break;

			case 22: // binary: b in<hex>
				// c is the 'b', so the header is the three characters after it; when fewer remain
				// the header is empty and an error follows.
				String header_str = (this.char_offset + 3 <= length) ? str.substring(this.char_offset, this.char_offset+3) : "";
				if (header_str.compareTo("in<")==0) {
					this.char_offset += 3;
					int n = this.str.indexOf('>', this.char_offset);
					if(n==-1) {
						err = JSONConst.json_tokener_error_parse_binary;
						break parse_loop;
					}
					// Two hex digits per byte: for bin<0aff>, four digits give data_size 2, and
					// the bytes are 0*16+10 = 0x0a and 15*16+15 = 0xff (240 wraps to -16 as a
					// byte, plus 15 gives -1).
					int data_size = (n - this.char_offset) / 2;

					JValue v = new JValue();
					v.type = JSONConst.json_type_binary;
					v.v_bin =  new byte[data_size];
					v.v_bin_len = data_size;

					for (int idx = 0; idx < data_size; idx++) {
						char h1 = (char)hexdigit(popChar());
						v.v_bin[idx] = (byte)(h1*16);
						char h2 = (char)hexdigit(popChar());
						v.v_bin[idx] += (byte) h2;
					}
					stack.get(depth).obj.setValue(v);

					c = popChar(); // c = > 종료 
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				}
				else {
					err = JSONConst.json_tokener_error_parse_binary;
					break parse_loop;
				}
				break;

			case 9: // string escape
				switch (c) {
				// Quote, backslash and slash stand for themselves; a single quote is not listed
				// and keeps its backslash through the default case.
				case '"':
				case '\\':
				case '/':
					m_parse_buf.append(c);
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				case 'b':
				case 'n':
				case 'r':
				case 't':
					if (c == 'b')
						m_parse_buf.append("\b");
					else if (c == 'n')
						m_parse_buf.append("\n");
					else if (c == 'r')
						m_parse_buf.append("\r");
					else if (c == 't')
						m_parse_buf.append("\t");
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				// The four digits are read one per loop in state 10, starting from zero.
				case 'u':
					ucs_char = 0;
					st_pos = 0;
					stack.get(depth).state = 10;
					break;
				// Any other escape keeps both the backslash and the character.
				default:
					m_parse_buf.append("\\");
					m_parse_buf.append(c);
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				}
				break;

			case 10: // escape unicode: four hex digits
				// Case is ignored for the check, since hexdigit handles both cases.
				if (hex_digits.indexOf(Character.toLowerCase(c)) == -1) {
					err = JSONConst.json_tokener_error_parse_string;
					break parse_loop;
				}
				ucs_char = ucs_char * 16 + hexdigit(c);
				if (++st_pos == 4) {
					m_parse_buf.append((char) ucs_char);
					stack.get(depth).state = stack.get(depth).saved_state;
				}
				break;

			// Entered by re-dispatch after a child element finished; the character after the
			// element goes through eatws to the separator check.
			case 14: // array value added
				stack.get(depth).saved_state = 15;
				stack.get(depth).state = 0;
				case_flag = 1;
				break;

			case 15: // array separator
				if (c == ']') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == ',') {
					stack.get(depth).saved_state = 13;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_array;
					break parse_loop;
				}
				break;

			case 13: // array
				// Marks the node as an array even when it turns out empty.
				if (stack.get(depth).obj.m_type != JSONConst.json_type_array) {
					stack.get(depth).obj.m_type = JSONConst.json_type_array;
				}

				// ']' here closes an empty array, or one after a trailing comma, since ',' also
				// returns to this state.
				if (c == ']') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				}

				else {
					// depth + 1 must stay a valid stack index.
					if (depth >= (stack.size() - 1)) {
						err = JSONConst.json_tokener_error_depth;
						break parse_loop;
					}

					// When the child finishes and pops, it re-dispatches into state 14 of this
					// level.
					stack.get(depth).state = 14;

					KJSON obj2 = new KJSON();
					// Elements are new KJSON nodes added to m_obj_array in input order.
					stack.get(depth).obj.m_obj_array.add(obj2);

					// json_tokener_get_levels
					depth++;
					resetTokenerLevel(depth);
					stack.get(depth).obj = obj2;
					// The element's first character goes to the child's eatws and then its start
					// state.
					case_flag = 1;
				}
				break;

			case 18: // object field end
				// Only ':' may follow a field name (after whitespace or comments).
				if (c == ':') {
					stack.get(depth).saved_state = 19;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_object_key_sep;
					break parse_loop;
				}
				break;

			case 19: // object value
				// Same depth bound as for array elements.
				if (depth >= (stack.size() - 1)) {
					err = JSONConst.json_tokener_error_depth;
					break parse_loop;
				}

				stack.get(depth).state = 20;

				KJSON obj2 = new KJSON();
				stack.get(depth).obj.m_obj_array.add(obj2);
				// Members are kept in m_obj_array like elements, each tagged with its name; a
				// repeated name adds another node.
				stack.get(depth).obj.m_type = JSONConst.json_type_object;

				// json_tokener_get_levels
				depth++;
				resetTokenerLevel(depth);
				stack.get(depth).obj = obj2;
				// name was set in state 17 for the member whose ':' was just read.
				stack.get(depth).obj.setName(name);

				case_flag = 1;
				break;

			case 20: // object value added
				stack.get(depth).saved_state = 21;
				stack.get(depth).state = 0;
				case_flag = 1;
				break;

			case 21: // object separator
				// Like the array separator: '}' finishes this object and ',' goes back to read the
				// next field name.
				if ((c == '}')) {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == ',') {
					stack.get(depth).saved_state = 16;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_object_value_sep;
					break parse_loop;
				}
				break;

			case 16: // object field start
				// Marks the node as an object before any member, so {} still becomes an object.
				if (stack.get(depth).obj.m_type != JSONConst.json_type_object) {
					stack.get(depth).obj.m_type = JSONConst.json_type_object;
				}

				// '}' closes an empty object or one after a trailing comma.
				if (c == '}') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == '"' || c == '\'') {
					quote_char = c;
					resetBuf();
					stack.get(depth).state = 17;
				} else {
					err = JSONConst.json_tokener_error_parse_object_key_name;
					break parse_loop;
				}
				break;

			case 17: // object field name
				// Field names end at the first matching quote, with no look-ahead, unlike string
				// values.
				start = char_offset - 1;
				while (true) {
					if (c == quote_char) {
						m_parse_buf.append(str.substring(start, char_offset - 1));
						name = m_parse_buf.toString();

						stack.get(depth).saved_state = 18;
						stack.get(depth).state = 0;
						break;
					} else if (c == '\\') {
						m_parse_buf.append(str.substring(start, char_offset - 1));
						stack.get(depth).saved_state = 17;
						stack.get(depth).state = 9;
						break;
					}
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				break;
			default:
				break;
			}
		}
		// Input ran out while the active level was neither finished nor about to finish, as in
		// "[1" or an unclosed string, so the value is incomplete.
		if ((c == '\0') && !(stack.get(depth).state == 2) && !(stack.get(depth).saved_state == 2)) {
			err = JSONConst.json_tokener_error_parse_eof;
		}

		if (err != JSONConst.json_tokener_success) {
			// The offset is where reading stopped.
			obj.m_err = String.format("parsing error: %s at offset %d\n", err_msgs[err], char_offset);
			return -1;
		}
		return 0;
	}
	/**
	 * Byte-array form of parse: the same state machine over the bytes, except that quoted string
	 * values are stored as binary values, escapes are appended as bytes, and field names are read
	 * without escape handling.
	 */
	public int parse(byte[] str_byte,KJSON obj) { // parse
		char c = '\0';
		int case_flag = 0; 
		String number_chars = "0123456789.+-eE";
		String hex_digits = "0123456789abcdef";
		String null_str = "null";
		String true_str = "true";
		String false_str = "false";
		String[] err_msgs = new String[15];
		err_msgs[0] = "success";
		err_msgs[1] = "continue";
		err_msgs[2] = "nesting to deep";
		err_msgs[3] = "unexpected end of data";
		err_msgs[4] = "unexpected character";
		err_msgs[5] = "null expected";
		err_msgs[6] = "boolean expected";
		err_msgs[7] = "number expected";
		err_msgs[8] = "array value separator ',' expected";
		err_msgs[9] = "quoted object property name expected";
		err_msgs[10] = "object property name separator ':' expected";
		err_msgs[11] = "object value separator ',' expected";
		err_msgs[12] = "invalid string sequence";
		err_msgs[13] = "expected comment";
		err_msgs[14] = "expected binary";

		int start = 0;
		int len = 0;
		int ucs_char = 0;
		String name = "";
		resetBuf();
		this.str_byte = str_byte;
		this.src_type = 1;
		length = str_byte.length;
		char_offset = 0;
		depth = 0;
		err = JSONConst.json_tokener_success;
		// Each parse starts with an empty byte buffer; the array from earlier parses is kept and
		// reused.
		m_byte_buf_len = 0;
		resetTokenerLevel(depth);
		stack.get(depth).obj = obj;

		// case_flag != 0 re-dispatches the current character without reading a new one
		parse_loop:
		while (true) {
			if (case_flag == 0) {
				c = popChar();
			}
			case_flag = 0;
			if (c == '\0') {
				break;
			}
			// States follow the String form; the differences are in states 8, 9, 10, 17 and 22.
			switch (stack.get(depth).state) {
			case 0: // eatws
				/* Advance until we change state */
				while (Character.isWhitespace(c)) {
					if ((c = popChar()) == '\0') {
						break parse_loop;
					}
				}
				if (c == '/') {
					stack.get(depth).state = 4;
				} else {
					stack.get(depth).state = stack.get(depth).saved_state;
					case_flag = 1;
				}
				break;

			case 1: // start
				switch (c) {
				case '{':
					stack.get(depth).state = 0;
					stack.get(depth).saved_state = 16;
					break;
				case '[':
					stack.get(depth).state = 0;
					stack.get(depth).saved_state = 13;
					break;
				case 'N':
				case 'n':
					stack.get(depth).state = 3;
					resetBuf();
					st_pos = 0;
					case_flag = 1;
					break;
				case '"':
				case '\'':
					stack.get(depth).state = 8;
					resetBuf();
					quote_char = c;
					break;
				case 'T':
				case 't':
				case 'F':
				case 'f':
					stack.get(depth).state = 11;
					resetBuf();
					st_pos = 0;
					case_flag = 1;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '-':
					stack.get(depth).state = 12;
					resetBuf();
					is_double = 0;
					case_flag = 1;
					break;
				case 'b':
					stack.get(depth).state = 22;
					resetBuf();
					case_flag = 1;
					break;
				default:
					err = JSONConst.json_tokener_error_parse_unexpected;
					break parse_loop;
				} // switch(c)
				break;

			case 2: // finish
				if (depth == 0)
					break parse_loop;
				resetTokenerLevel(depth);
				depth--;
				case_flag = 1;
				break;

			case 3: // null
				m_parse_buf.append(c);
				if (null_str.charAt(st_pos) == c) {
					if (st_pos == (null_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_null;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else {
					err = JSONConst.json_tokener_error_parse_null;
					break parse_loop;
				}
				break;

			case 4: // comment start
				if (c == '*') {
					stack.get(depth).state = 5;
				} else if (c == '/') {
					stack.get(depth).state = 6;
				} else {
					err = JSONConst.json_tokener_error_parse_comment;
					break parse_loop;
				}
				break;

			case 5: // comment
				while (c != '*') {
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				stack.get(depth).state = 7;
				break;

			case 6: // comment until end of line
				while (c != '\n') {
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				stack.get(depth).state = 0;
				break;

			case 7: // comment end
				if (c == '/') {
					stack.get(depth).state = 0;
				} else if (c != '*') {
					stack.get(depth).state = 5;
				}
				break;

			case 11: // boolean
				m_parse_buf.append(c);
				if (st_pos < (true_str.length()) && (true_str.charAt(st_pos) == c)) {
					if (st_pos == (true_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_boolean;
						v.v_bool = true;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else if  (false_str.charAt(st_pos) == c) {
					if (st_pos == (false_str.length() - 1)) {
						JValue v = new JValue();
						v.type = JSONConst.json_type_boolean;
						v.v_bool = false;
						stack.get(depth).obj.setValue(v);
						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
					} else {
						st_pos++;
					}
				} else {
					err = JSONConst.json_tokener_error_parse_boolean;
					break parse_loop;
				}
				break;

			case 12: // number
				start = char_offset - 1;
				len = 0;
				while (true) {
					if ((c == '\0') || (number_chars.indexOf(c) == -1)) {
						break;
					} else {
						len++;
					}
					if ((c == '.') || (c == 'e') || (c == 'E'))
						is_double = 1;
					// Only a top-level number may run to the end of the input.
					if ((c = popChar()) == '\0' && depth > 0)
						break parse_loop;
				}

				// The number bytes are decoded with the platform default charset before parsing.
				if (len > 0) 
					m_parse_buf.append(new String(str_byte,start,len));

				if (is_double == 0) {
					long intb;
					try {
						intb = Long.parseLong(m_parse_buf.toString());
					} catch (NumberFormatException e) {
						err = JSONConst.json_tokener_error_parse_number;
						break parse_loop;
					}
					// An integer outside the int range is kept as a double.
					JValue v = new JValue();
					v.type = (intb == (int) intb) ? JSONConst.json_type_int : JSONConst.json_type_double;
					v.v_int = (int) intb;
					v.v_double = intb;
					stack.get(depth).obj.setValue(v);
				} else if (is_double == 1) {
					double dd;
					try {
						dd = Double.parseDouble(m_parse_buf.toString());
					} catch (NumberFormatException e) {
						err = JSONConst.json_tokener_error_parse_number;
						break parse_loop;
					}
					JValue v = new JValue();
					v.type = JSONConst.json_type_double;
					v.v_double = dd;
					stack.get(depth).obj.setValue(v);
				} else {
					err = JSONConst.json_tokener_error_parse_number;
					break parse_loop;
				}
				stack.get(depth).saved_state = 2;
				stack.get(depth).state = 0;
				if (c != '\0')
					case_flag = 1;
				break;

			case 8: // string, stored as bytes
				// Only the raw bytes between the quotes are gathered, and this form ends the
				// string at the first matching quote with no look-ahead.
				start = char_offset - 1;
				while (true) {
					if (c == quote_char) {
						// Copies the run before the quote into m_byte_buf.
						appendToBuf(this.str_byte,start,char_offset - 1 - start);

						JValue v = new JValue();
						v.type = JSONConst.json_type_binary;
						v.v_bin = this.m_byte_buf;
						v.v_bin_len = this.m_byte_buf_len;
						stack.get(depth).obj.setValue(v);

						stack.get(depth).saved_state = 2;
						stack.get(depth).state = 0;
						
						m_byte_buf_len = 0;

						break;
					} else if (c == '\\') {
						// Stores the run before the backslash; the escape state appends its bytes
						// and returns to state 8.
						appendToBuf(this.str_byte,start,char_offset - 1 - start);

						stack.get(depth).saved_state = 8;
						stack.get(depth).state = 9;
						break;
					}
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				break;

			case 22: // binary: b in<hex>
				// Same header check as the String form, reading three bytes after the 'b'.
				String header_str = (this.char_offset + 3 <= length) ? new String(this.str_byte, this.char_offset, 3) : "";
				if (header_str.compareTo("in<")==0) {
					this.char_offset += 3;
					int n = -1;
					// Scans for the closing '>' from the first hex digit.
					for (int pos = this.char_offset; pos < length; pos++) {
						if ((char) this.str_byte[pos] == '>') {
							n = pos;
							break;
						}
					}
					if(n==-1) {
						err = JSONConst.json_tokener_error_parse_binary;
						break parse_loop;
					}
					int data_size = (n - this.char_offset) / 2;

					JValue v = new JValue();
					v.type = JSONConst.json_type_binary;
					v.v_bin =  new byte[data_size];
					v.v_bin_len = data_size;

					for (int idx = 0; idx < data_size; idx++) {
						char h1 = (char)hexdigit(popChar());
						v.v_bin[idx] = (byte)(h1*16);
						char h2 = (char)hexdigit(popChar());
						v.v_bin[idx] += (byte) h2;
					}
					stack.get(depth).obj.setValue(v);

					c = popChar(); // c = > 종료 
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				}
				else {
					err = JSONConst.json_tokener_error_parse_binary;
					break parse_loop;
				}
				break;

			case 9: // string escape
				// Escapes are built as text and then appended as bytes through getBytes, which
				// uses the platform default charset.
				String appendStr = "";
				switch (c) {
				case '"':
				case '\\':
				case '/':
					appendStr = "" + c;
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				case 'b':
				case 'n':
				case 'r':
				case 't':
					if (c == 'b')
						appendStr = "\b";
					else if (c == 'n')
						appendStr = "\n";
					else if (c == 'r')
						appendStr = "\r";
					else if (c == 't')
						appendStr = "\t";
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				case 'u':
					ucs_char = 0;
					st_pos = 0;
					stack.get(depth).state = 10;
					break;
				default:
					appendStr = "\\" + c;
					stack.get(depth).state = stack.get(depth).saved_state;
					break;
				}
				appendToBuf(appendStr.getBytes(),0,appendStr.getBytes().length);
				break;

			case 10: // escape unicode: four hex digits
				if (hex_digits.indexOf(Character.toLowerCase(c)) == -1) {
					err = JSONConst.json_tokener_error_parse_string;
					break parse_loop;
				}
				ucs_char = ucs_char * 16 + hexdigit(c);
				if (++st_pos == 4) {
					// The decoded char is encoded with the platform default charset, so one escape
					// may add several bytes.
					byte[] ucs_bytes = ("" + (char) ucs_char).getBytes();
					appendToBuf(ucs_bytes,0,ucs_bytes.length);
					stack.get(depth).state = stack.get(depth).saved_state;
				}
				break;

			case 14: // array value added
				stack.get(depth).saved_state = 15;
				stack.get(depth).state = 0;
				case_flag = 1;
				break;

			case 15: // array separator
				if (c == ']') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == ',') {
					stack.get(depth).saved_state = 13;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_array;
					break parse_loop;
				}
				break;

			case 13: // array
				if (stack.get(depth).obj.m_type != JSONConst.json_type_array) {
					stack.get(depth).obj.m_type = JSONConst.json_type_array;
				}

				if (c == ']') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				}

				else {
					if (depth >= (stack.size() - 1)) {
						err = JSONConst.json_tokener_error_depth;
						break parse_loop;
					}

					stack.get(depth).state = 14;

					KJSON obj2 = new KJSON();
					stack.get(depth).obj.m_obj_array.add(obj2);

					// json_tokener_get_levels
					depth++;
					resetTokenerLevel(depth);
					stack.get(depth).obj = obj2;
					case_flag = 1;
				}
				break;

			case 18: // object field end
				if (c == ':') {
					stack.get(depth).saved_state = 19;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_object_key_sep;
					break parse_loop;
				}
				break;

			case 19: // object value
				if (depth >= (stack.size() - 1)) {
					err = JSONConst.json_tokener_error_depth;
					break parse_loop;
				}

				stack.get(depth).state = 20;

				KJSON obj2 = new KJSON();
				stack.get(depth).obj.m_obj_array.add(obj2);
				stack.get(depth).obj.m_type = JSONConst.json_type_object;

				// json_tokener_get_levels
				depth++;
				resetTokenerLevel(depth);
				stack.get(depth).obj = obj2;
				stack.get(depth).obj.setName(name);

				case_flag = 1;
				break;

			case 20: // object value added
				stack.get(depth).saved_state = 21;
				stack.get(depth).state = 0;
				case_flag = 1;
				break;

			case 21: // object separator
				if ((c == '}')) {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == ',') {
					stack.get(depth).saved_state = 16;
					stack.get(depth).state = 0;
				} else {
					err = JSONConst.json_tokener_error_parse_object_value_sep;
					break parse_loop;
				}
				break;

			case 16: // object field start
				if (stack.get(depth).obj.m_type != JSONConst.json_type_object) {
					stack.get(depth).obj.m_type = JSONConst.json_type_object;
				}

				if (c == '}') {
					stack.get(depth).saved_state = 2;
					stack.get(depth).state = 0;
				} else if (c == '"' || c == '\'') {
					quote_char = c;
					resetBuf();
					stack.get(depth).state = 17;
				} else {
					err = JSONConst.json_tokener_error_parse_object_key_name;
					break parse_loop;
				}
				break;

			case 17: // object field name
				start = char_offset - 1;
				while (true) {
					if (c == quote_char) {
						// No escape handling here: the name is the bytes up to the first matching
						// quote, a backslash included, decoded with the default charset.
						m_parse_buf.append(new String(str_byte,start,char_offset - 1 - start));
						name = m_parse_buf.toString();

						stack.get(depth).saved_state = 18;
						stack.get(depth).state = 0;
						break;
					}
					if ((c = popChar()) == '\0')
						break parse_loop;
				}
				break;
			default:
				break;
			}
		}
		// Same end-of-input check as the String form.
		if ((c == '\0') && !(stack.get(depth).state == 2) && !(stack.get(depth).saved_state == 2)) {
			err = JSONConst.json_tokener_error_parse_eof;
		}

		if (err != JSONConst.json_tokener_success) {
			obj.m_err = String.format("parsing error: %s at offset %d\n", err_msgs[err], char_offset);
			return -1;
		}
		return 0;
	}
	/**
	 * Appends len bytes from buf at offset to m_byte_buf, allocating 4096 bytes on first use and
	 * otherwise growing to the exact need plus 1024.
	 */
	private void appendToBuf(byte[] buf,int offset,int len) {
		if(this.m_byte_buf==null) { 
			// 4096 할당 
			this.m_byte_buf = new byte[4096];
			this.m_byte_buf_len = 0;
		}
		if(this.m_byte_buf_len + len > this.m_byte_buf.length) { 
			// 버퍼 증가 reallocate 
			byte[] new_buf = new byte[this.m_byte_buf_len + len + 1024];
			System.arraycopy(this.m_byte_buf, 0, new_buf, 0, this.m_byte_buf_len);
			this.m_byte_buf = new_buf;
		}
		System.arraycopy(buf, offset, this.m_byte_buf, this.m_byte_buf_len, len);
		this.m_byte_buf_len+=len; 
	}
}
