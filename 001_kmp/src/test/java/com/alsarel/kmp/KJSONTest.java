/*
 * Exercises the KJSON tree: building nodes by hand and printing them, parsing from a String or
 * from UTF-8 bytes, walking, editing and closing the tree, and the error text and offsets that
 * parse reports. Most checks go through toString, so the printed form is what is being pinned
 * down. Strings parsed from byte[] come back as binary values, while String input yields string
 * values. Status codes are 0 for success and -1 for failure or for a call on the wrong node type.
 */
package com.alsarel.kmp;

import static org.junit.Assert.*;

import org.junit.Test;

public class KJSONTest {

	/**
	 * Fresh JValue with only the type set; each test fills the matching v_ field itself.
	 */
	private static JValue value(int type)
	{
		JValue v = new JValue();
		v.type = type;
		return v;
	}

	/**
	 * Parses text that must be valid; on failure the parser's own error text becomes the assertion
	 * message.
	 */
	private static KJSON parsed(String text)
	{
		KJSON kjson = new KJSON();
		assertEquals(kjson.getErrorMsg(), 0, kjson.parse(text));
		return kjson;
	}

	@Test
	public void buildsAndPrintsEveryType()
	{
		KJSON root = new KJSON();
		// Makes the root an object so that addObject can add named members to it.
		root.initAsObject();

		JValue v = value(JSONConst.json_type_boolean);
		v.v_bool = true;
		root.addObject("b", v);
		v = value(JSONConst.json_type_int);
		v.v_int = -7;
		root.addObject("i", v);
		v = value(JSONConst.json_type_double);
		v.v_double = 2.5;
		root.addObject("d", v);
		v = value(JSONConst.json_type_string);
		v.v_string = "say \"hi\" \\o/";
		root.addObject("s", v);
		root.addObject("n", value(JSONConst.json_type_null));
		v = value(JSONConst.json_type_binary);
		v.v_bin = new byte[] { 0x0a, (byte) 0xff, 0x33 };
		// Only the first v_bin_len bytes count: with 2 of the 3 bytes set, the printout below is
		// bin<0aff>.
		v.v_bin_len = 2;
		root.addObject("x", v);

		// addObject returns the new member node; it is added as undefined and then turned into an
		// empty object that takes members of its own.
		KJSON inner = root.addObject("o", value(JSONConst.json_type_undefined));
		inner.initAsObject();
		v = value(JSONConst.json_type_int);
		v.v_int = 1;
		inner.addObject("k", v);

		KJSON array = root.addObject("a", value(JSONConst.json_type_undefined));
		array.initAsArray();
		// The same JValue that gave "k":1 is reused, and the array prints it as 1 too.
		array.addToArray(v);
		array.addToArray(value(JSONConst.json_type_null));
		// The node returned by addToArray becomes an empty nested array, printed as [].
		array.addToArray(value(JSONConst.json_type_undefined)).initAsArray();

		// Members print in insertion order without spaces, and the quote and backslash inside s
		// come out escaped.
		String expected = "{\"b\":true,\"i\":-7,\"d\":2.5,\"s\":\"say \\\"hi\\\" \\\\o/\",\"n\":null,"
			+ "\"x\":bin<0aff>,\"o\":{\"k\":1},\"a\":[1,null,[]]}";
		assertEquals(expected, root.toString());
		// A second toString gives the same text, so printing leaves the tree unchanged.
		assertEquals(expected, root.toString());
		// Named members go only into objects and elements only into arrays; the wrong call returns
		// null.
		assertNull(array.addObject("no", v));
		assertNull(inner.addToArray(v));
	}

	@Test
	public void parsesText()
	{
		// Blanks around the document are skipped, and the escapes inside s are resolved into the
		// real characters.
		KJSON root = parsed(" {\"n\":12, \"f\":-0.5, \"t\":true, \"s\":\"a\\\"b\\\\c\\n\", \"l\":[false]} ");
		assertEquals(JSONConst.json_type_object, root.getType());
		assertEquals(5, root.getObjectCnt());

		JValue v = new JValue();
		root.getObjectAt(0).getValue(v);
		assertEquals("n", root.getObjectAt(0).getName());
		assertEquals(JSONConst.json_type_int, v.type);
		assertEquals(12, v.v_int);
		root.getObjectAt(1).getValue(v);
		assertEquals(JSONConst.json_type_double, v.type);
		assertEquals(-0.5, v.v_double, 0);
		root.getObjectAt(2).getValue(v);
		assertEquals(JSONConst.json_type_boolean, v.type);
		assertTrue(v.v_bool);
		root.getObjectAt(3).getValue(v);
		assertEquals(JSONConst.json_type_string, v.type);
		assertEquals("a\"b\\c\n", v.v_string);
		assertEquals(JSONConst.json_type_array, root.getObjectAt(4).getType());
	}

	@Test
	public void parsesBytes() throws Exception
	{
		KJSON root = new KJSON();
		// From bytes, a string value comes back as binary holding its UTF-8 bytes, with the \t
		// escape already turned into a tab byte.
		assertEquals(0, root.parse("{\"k\":\"h\u00e9\\t\",\"n\":[3]}".getBytes("UTF-8")));

		KJSON k = root.getObjectByName("k");
		JValue v = new JValue();
		k.getValue(v);
		assertEquals(JSONConst.json_type_binary, v.type);
		assertArrayEquals("h\u00e9\t".getBytes("UTF-8"), java.util.Arrays.copyOf(v.v_bin, v.v_bin_len));
		// Those binary values print in the bin<hex> form, not as quoted strings.
		assertEquals("{\"k\":bin<68c3a909>,\"n\":[3]}", root.toString());

		assertEquals(-1, root.parse("{\"k\" 1}".getBytes("UTF-8")));
		// A failing parse returns -1 and leaves a message naming what was expected and where.
		assertTrue(root.getErrorMsg().startsWith("parsing error: object property name separator ':' expected at offset 6"));

		// one parser for bytes and then text
		JSONParser parser = new JSONParser();
		assertEquals(0, parser.parse("[1]".getBytes("UTF-8"), new KJSON()));
		// Parsing into root again replaces its earlier content, as the printout shows.
		assertEquals(0, parser.parse("{\"a\":2}", root));
		assertEquals("{\"a\":2}", root.toString());
	}

	@Test
	public void walksTree()
	{
		KJSON root = parsed("{\"a\":{\"b\":[10,{\"c\":1}]},\"c\":2}");
		// Calling getObjectAt(0) twice walks from the root to a, then from a to b.
		KJSON b = root.getObjectAt(0).getObjectAt(0);
		assertEquals("b", b.getName());
		assertEquals(2, b.getArrayCnt());
		assertEquals(JSONConst.json_type_object, b.getFromArray(1).getType());

		// first match in depth-first order, not the shallower "c"
		JValue v = new JValue();
		root.getObjectByName("c").getValue(v);
		assertEquals(1, v.v_int);
		// A name found nowhere in the tree gives null.
		assertNull(root.getObjectByName("z"));
	}

	@Test
	public void walkAndRemoveRefuseWrongTypeOrIndex()
	{
		KJSON root = parsed("{\"l\":[1],\"s\":\"x\"}");
		KJSON list = root.getObjectAt(0);
		KJSON text = root.getObjectAt(1);

		// Asked of the wrong container type, counts return -1, lookups return null and removals
		// return -1.
		assertEquals(-1, list.getObjectCnt());
		assertNull(list.getObjectAt(0));
		assertEquals(-1, list.removeObjectAt(0));
		assertEquals(-1, root.getArrayCnt());
		assertNull(root.getFromArray(0));
		assertEquals(-1, root.removeFromArray(0));
		// A string node has no members to search, so even its own name is not found.
		assertNull(text.getObjectByName("s"));

		// Indexes past the end or below zero are refused in the same way.
		assertNull(root.getObjectAt(2));
		assertNull(root.getObjectAt(-1));
		assertEquals(-1, root.removeObjectAt(2));
		assertNull(list.getFromArray(1));
		assertEquals(-1, list.removeFromArray(-1));
	}

	@Test
	public void editsTree()
	{
		KJSON root = parsed("{\"a\":1,\"b\":[1,2,3],\"c\":{\"d\":true}}");
		// Removing index 0 drops a; b then sits at index 0, and removing its index 1 drops the
		// middle element 2.
		assertEquals(0, root.removeObjectAt(0));
		assertEquals(0, root.getObjectAt(0).removeFromArray(1));
		assertEquals("{\"b\":[1,3],\"c\":{\"d\":true}}", root.toString());

		KJSON c = root.getObjectAt(1);
		JValue v = value(JSONConst.json_type_int);
		v.v_int = 5;
		// setValue turns the object c into the plain int 5, so it no longer answers as an object.
		c.setValue(v);
		c.setName("e");
		assertEquals(-1, c.getObjectCnt());
		assertEquals("{\"b\":[1,3],\"e\":5}", root.toString());

		KJSON b = root.getObjectAt(0);
		// close clears the whole tree: a node taken from it earlier loses its name, and the error
		// text is gone.
		root.close();
		assertNull(b.getName());
		assertNull(root.getErrorMsg());
	}

	@Test
	public void binaryRoundTrips()
	{
		// The bin<hex> form is also accepted as input, two hex digits per byte, and prints back
		// unchanged.
		KJSON root = parsed("[bin<0aff>]");
		JValue v = new JValue();
		root.getFromArray(0).getValue(v);
		assertEquals(JSONConst.json_type_binary, v.type);
		assertEquals(2, v.v_bin_len);
		assertEquals(0x0a, v.v_bin[0]);
		assertEquals((byte) 0xff, v.v_bin[1]);
		assertEquals("[bin<0aff>]", root.toString());
	}

	@Test
	public void malformedDocumentsFailWithOffset()
	{
		// Each bad input is paired with the start of its error text; only the binary case carries
		// no offset.
		String[][] cases = {
			{ "{\"a\" 1}", "object property name separator ':' expected at offset 6" },
			{ "{\"a\":[1,2", "unexpected end of data at offset 9" },
			{ "{\"a\":tru}", "boolean expected at offset 9" },
			{ "{\"a\":bin<0a}", "expected binary" },
			{ "{a:1}", "quoted object property name expected at offset 2" },
			{ "[1;2]", "array value separator ',' expected at offset 3" },
			{ "{\"a\":1 \"b\":2}", "object value separator ',' expected at offset 8" },
		};
		for (String[] c : cases) {
			KJSON kjson = new KJSON();
			assertEquals(c[0], -1, kjson.parse(c[0]));
			assertTrue(kjson.getErrorMsg(), kjson.getErrorMsg().startsWith("parsing error: " + c[1]));
		}
	}

	@Test
	public void nestingIsLimitedTo32Levels()
	{
		// 31 nested arrays still parse; one more level is refused, for arrays and for objects
		// alike.
		String ok = "[".repeat(31) + "1" + "]".repeat(31);
		assertEquals(ok, parsed(ok).toString());

		KJSON kjson = new KJSON();
		assertEquals(-1, kjson.parse("[".repeat(32) + "1" + "]".repeat(32)));
		assertTrue(kjson.getErrorMsg().startsWith("parsing error: nesting to deep at offset 33"));
		assertEquals(-1, kjson.parse("{\"a\":".repeat(32) + "1" + "}".repeat(32)));
		assertTrue(kjson.getErrorMsg().startsWith("parsing error: nesting to deep"));
	}

	@Test
	public void validDocumentsPrintBackTheSame() throws Exception
	{
		// input, printed after parse(String), printed after parse(byte[]) where it differs
		String[][] cases = {
			{ "{\"a\":null}", "{\"a\":null}", null },
			{ "[false,null,1]", "[false,null,1]", null },
			{ "{}", "{}", null },
			{ "{\"a\":{}}", "{\"a\":{}}", null },
			{ "[]", "[]", null },
			{ "{\"b\":[]}", "{\"b\":[]}", null },
			{ "{\"a\":1E5}", "{\"a\":100000.0}", null },
			{ "{\r\n \"a\": \"x\"\r\n}", "{\"a\":\"x\"}", "{\"a\":bin<78>}" },
			{ "{\"a\":\"\\u00e9\\u00C9!\"}", "{\"a\":\"\u00e9\u00c9!\"}", null },
			{ "-5", "-5", null },
			{ "\"a b\" ", "\"a b\"", "bin<612062>" },
			{ "{\"t\":1700000000000}", "{\"t\":1.7E12}", null },
		};
		for (String[] c : cases) {
			// The String parse must print the second column; the 1E5 and 1700000000000 rows come
			// back as doubles, printed 100000.0 and 1.7E12.
			assertEquals(c[0], c[1], parsed(c[0]).toString());
			KJSON kjson = new KJSON();
			assertEquals(c[0], 0, kjson.parse(c[0].getBytes("UTF-8")));
			if (c[0].contains("\\u")) {
				JValue v = new JValue();
				kjson.getObjectAt(0).getValue(v);
				assertArrayEquals("\u00e9\u00c9!".getBytes(), java.util.Arrays.copyOf(v.v_bin, v.v_bin_len));
			} else {
				// A null third column means the byte parse prints the same text as the String
				// parse.
				assertEquals(c[0], c[2] == null ? c[1] : c[2], kjson.toString());
			}
		}

		KJSON kjson = parsed("[{},[],null,1E5]");
		// Empty containers count 0, which differs from the -1 that a wrong-type query gives.
		assertEquals(0, kjson.getFromArray(0).getObjectCnt());
		assertEquals(0, kjson.getFromArray(1).getArrayCnt());
		assertEquals(JSONConst.json_type_null, kjson.getFromArray(2).getType());
		assertEquals(JSONConst.json_type_double, kjson.getFromArray(3).getType());
	}

	@Test
	public void badUnicodeEscapeFails() throws Exception
	{
		KJSON kjson = new KJSON();
		assertEquals(-1, kjson.parse("{\"a\":\"\\u00g9\"}"));
		assertTrue(kjson.getErrorMsg(), kjson.getErrorMsg().startsWith("parsing error: invalid string sequence at offset 11"));
		assertEquals(-1, kjson.parse("{\"a\":\"\\u00g9\"}".getBytes("UTF-8")));
		assertTrue(kjson.getErrorMsg(), kjson.getErrorMsg().startsWith("parsing error: invalid string sequence at offset 11"));
	}
}
