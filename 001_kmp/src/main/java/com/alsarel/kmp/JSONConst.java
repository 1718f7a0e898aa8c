package com.alsarel.kmp;

//	json_type
public class JSONConst {
	/**
	 * Three independent numbering groups share this block, so values repeat across groups
	 * (json_type_undefined and json_tokener_success are both 0); compare a value only against
	 * constants of its own group.
	 */
	public static final int
		json_type_undefined = 0,
		json_type_null = 1,
		json_type_boolean = 2,
		json_type_double = 3,
		json_type_int = 4,
		json_type_object = 5,
		json_type_array = 6,
		json_type_string = 7,
		json_type_binary = 8, 

		/* These values are reserved for internal use by the tokener.
		 * They should never be returned by json_tokener_get_error()
		*/
		json_tokener_success = 0,
		json_tokener_continue = 1,

		/**
		* A syntax error was detected.  If this error is received then the parse has truly
		* failed.  The caller may force json-c to continue with a previous valid object, but
		* no guarantee can be made that this will happen.
		*/
		json_tokener_error_depth = 2,
		json_tokener_error_parse_eof = 3,
		json_tokener_error_parse_unexpected = 4,
		json_tokener_error_parse_null = 5,
		json_tokener_error_parse_boolean = 6,
		json_tokener_error_parse_number = 7,
		json_tokener_error_parse_array = 8,
		json_tokener_error_parse_object_key_name = 9,
		json_tokener_error_parse_object_key_sep = 10,
		json_tokener_error_parse_object_value_sep = 11,
		json_tokener_error_parse_string = 12,
		json_tokener_error_parse_comment = 13,
		json_tokener_error_parse_binary = 14,

		// tokener parse states
		json_tokener_state_eatws = 0,
		json_tokener_state_start = 1,
		json_tokener_state_finish = 2,
		json_tokener_state_null = 3,
		json_tokener_state_comment_start = 4,
		json_tokener_state_comment = 5,
		json_tokener_state_comment_eol = 6,
		json_tokener_state_comment_end = 7,
		json_tokener_state_string = 8,
		json_tokener_state_string_escape = 9,
		json_tokener_state_escape_unicode = 10,
		json_tokener_state_boolean = 11,
		json_tokener_state_number = 12,
		json_tokener_state_array = 13,
		json_tokener_state_array_add = 14,
		json_tokener_state_array_sep = 15,
		json_tokener_state_object_field_start = 16,
		json_tokener_state_object_field = 17,
		json_tokener_state_object_field_end = 18,
		json_tokener_state_object_value = 19,
		json_tokener_state_object_value_add = 20,
		json_tokener_state_object_sep = 21,
		json_tokener_state_binary = 22;
}
