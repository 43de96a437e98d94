/*
 * Builds Segment expression trees from JSON. The public entry point unwraps a segment record,
 * parses its query string, and fills in id, name and creation time. The query is walked
 * recursively: $any and $all keys become Or and And nodes, any other key is a field name compared
 * against a value, and values can be constants, value arrays, a single GeoJSON Feature, or nested
 * arithmetic. Structural problems and JSONExceptions are reported as SegmentParseException, and a
 * fresh stateless parser is made per query.
 */
package com.dortaro.moca.segments;

import com.dortaro.moca.location.geojson.GeoJsonObject;
import com.dortaro.moca.location.geojson.GeoJsonParser;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.expressions.AndNode;
import com.dortaro.moca.segments.expressions.ConstantNode;
import com.dortaro.moca.segments.expressions.DivideNode;
import com.dortaro.moca.segments.expressions.Node;
import com.dortaro.moca.segments.expressions.OrNode;
import com.dortaro.moca.segments.expressions.ProductNode;
import com.dortaro.moca.segments.expressions.RelationalNode;
import com.dortaro.moca.segments.expressions.SubtractNode;
import com.dortaro.moca.segments.expressions.SumNode;
import com.dortaro.moca.segments.expressions.VariableNode;
import com.dortaro.moca.segments.values.ArithmeticOperator;
import com.dortaro.moca.segments.values.RelationalOperator;
import com.dortaro.moca.segments.values.SpatialValue;
import com.dortaro.moca.segments.values.Value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentParser {

	/**
	 * Keys of the segment record: id and createdAt sit at the top level, while name and query live
	 * inside the config object.
	 */
	private static final String MOCA_SEGMENT_ID_KEY = "segmentId";
	private static final String MOCA_SEGMENT_NAME_KEY = "name";
	private static final String MOCA_SEGMENT_CONFIG_KEY = "config";
	private static final String MOCA_SEGMENT_QUERY_KEY = "query";
	private static final String MOCA_SEGMENT_CREATED_AT_KEY = "createdAt";
	
	/**
	 * Keys that combine sub-expressions; any other key in a query object is read as a field
	 * identifier.
	 */
	private static final String ANY_OP = "$any";
	private static final String ALL_OP = "$all";

	public static Segment parseQuery(JSONObject json)
			throws SegmentParseException {
		try {
			JSONObject configJson = json.getJSONObject(MOCA_SEGMENT_CONFIG_KEY);
			if(configJson == null) {
				throw new JSONException("invalid segment config");
			}

			// The query is a JSON string inside config, not a nested object, so it is parsed
			// separately; its own SegmentParseException passes straight through this method.
			Segment segment = parseQuery(configJson.getString(MOCA_SEGMENT_QUERY_KEY));
			
			String id = json.getString(MOCA_SEGMENT_ID_KEY);
			if(id == null || id.trim().length() == 0) {
				throw new JSONException("invalid place id");
			}
			segment.setId(id);

			String name = configJson.getString(MOCA_SEGMENT_NAME_KEY);
			if(name == null || name.trim().length() == 0) {
				throw new JSONException("invalid segment name");
			}
			segment.setName(name);
			segment.setCreatedAt(json.getLong(MOCA_SEGMENT_CREATED_AT_KEY));

			return segment;
		} catch (JSONException je) {
			throw new SegmentParseException("Invalid JSON syntax", je);
		}
	}
	
	private static Segment parseQuery(String strQuery) throws SegmentParseException {
		
		try {
			JSONObject json = new JSONObject(strQuery);

			// The root must hold exactly one key, and it must be $any or $all: a bare field
			// comparison at the root makes parseNode return null and is rejected below. Example:
			// {"$any":[{"country":"ES"}]} yields an OrNode with one RelationalNode comparing
			// variable country for equality with a constant built from "ES".
			if (json.length() != 1) {
				throw new SegmentParseException("Expected one element at query root");
			}

			SegmentParser parser = new SegmentParser();
			String exprKey = json.keys().next().toString();
			Node root = parser.parseNode(json, exprKey);
			if (root != null) {
				return new Segment(root);
			}

			throw new SegmentParseException("Invalid expression '" + json.keys().next() + "'");
		} catch (JSONException je) {
			throw new SegmentParseException("Invalid JSON syntax", je);
		}
	}

	/**
	 * Used when an $any/$all object has several keys: each key becomes one child, either a nested
	 * $any/$all or a field comparison, so {"a":1,"b":2} under $all means a equals 1 and b equals
	 * 2.
	 */
	private List<Node> parseMultiObject(JSONObject json)
			throws SegmentParseException, JSONException {

		int length = json.length();
		if (length == 0) {
			throw new SegmentParseException("Expected non empty expression");
		}

		List<Node> children = new ArrayList<Node>(length);
		@SuppressWarnings("unchecked")
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String exprKey = it.next().toString();
			Node expr = parseNode(json, exprKey);
			if (expr == null) {
				expr = parseBExpr(json, exprKey);
			}
			children.add(expr);
		}
		return children;
	}

	/**
	 * Returns a node only for $any/$all; any other key, or an $any/$all whose value is neither
	 * array nor object, yields null so callers can fall back to a field comparison.
	 */
	private Node parseNode(JSONObject json, String exprKey) throws SegmentParseException, JSONException {
		Object value = json.get(exprKey);
		switch (exprKey) {

		case ANY_OP:
			if (value instanceof JSONArray) {
				return new OrNode(parseNonEmptyArray((JSONArray) value));
			} else if (value instanceof JSONObject) {
				JSONObject o = (JSONObject) value;
				// A single-key object is returned as is, without an Or wrapper; several keys go
				// through parseMultiObject.
				return o.length() == 1 ? parseObject(o) : new OrNode(parseMultiObject(o));
			}
			break;

		case ALL_OP:
			if (value instanceof JSONArray) {
				return new AndNode(parseNonEmptyArray((JSONArray) value));
			} else if (value instanceof JSONObject) {
				JSONObject o = (JSONObject) value;
				// Same shortcut as $any: one key returns its node directly, several keys are
				// combined with And.
				return o.length() == 1 ? parseObject(o) : new AndNode(parseMultiObject(o));
			}
			break;
		}

		return null;
	}

	/**
	 * Each array element must be an object with exactly one key; a non-object element makes
	 * getJSONObject throw, which ends as a parse error.
	 */
	private List<Node> parseNonEmptyArray(JSONArray array) throws SegmentParseException, JSONException {

		int length = array.length();
		if (length == 0) {
			throw new SegmentParseException("Expected non empty expression");
		}

		List<Node> children = new ArrayList<Node>(length);
		for (int i = 0; i < length; i++) {
			JSONObject elem = array.getJSONObject(i);
			children.add(parseObject(elem));
		}
		return children;
	}

	/**
	 * Single-key dispatcher: tries $any/$all first, otherwise treats the key as a field and its
	 * value as the comparison.
	 */
	private Node parseObject(JSONObject json) throws SegmentParseException, JSONException {
		if (json.length() != 1) {
			throw new SegmentParseException("Expected property expression");
		}

		String opOrField = json.keys().next().toString();
		Node expr = parseNode(json, opOrField);
		if (expr == null) {
			expr = parseBExpr(json, opOrField);
		}
		return expr;
	}

	/**
	 * Builds field-versus-value comparisons. A non-object value means equality, e.g. {"age":30}
	 * compares age Equals 30; an object must hold exactly one key, which names the relational
	 * operator, and its value is the right-hand side.
	 */
	private Node parseBExpr(JSONObject json, String exprKey) throws SegmentParseException, JSONException {
		Node lhs = parseIdentifier(exprKey);

		Object value = json.get(exprKey);
		if (!(value instanceof JSONObject)) {
			return new RelationalNode(lhs, RelationalOperator.Equals, parseExpr(value));
		} 
		
		JSONObject o = json.getJSONObject(exprKey);
		if (o.length() != 1) {
			throw new SegmentParseException("Expected relational operator for '" + exprKey + "'");
		}

		String operator = o.keys().next().toString();
		return new RelationalNode(lhs, parseRelOp(operator), parseExpr(o.get(operator)));
	}

	/**
	 * Value.create failures arrive as EvaluationException and are rewrapped so callers see only
	 * parse errors.
	 */
	private Node parseExpr(Object json) throws SegmentParseException, JSONException {
		try {
			if (json instanceof JSONArray) {
				return parseValueArray((JSONArray) json);
			} 
			if (json instanceof JSONObject) {
				return parseSpatialOrArithExpr((JSONObject) json);
			} 
			return new ConstantNode(Value.create(json));
		} catch (EvaluationException ee) {
			throw new SegmentParseException("Could not parse expression '" + json + "'", ee);
		}
	}

	/**
	 * Each element goes through Value.create on its own and the results are wrapped as one
	 * constant; elements are not parsed recursively as expressions.
	 */
	private Node parseValueArray(JSONArray array) throws SegmentParseException, EvaluationException, JSONException {
		if (array.length() == 0) {
			throw new SegmentParseException("Value array must not be empty");
		}

		Value[] values = new Value[array.length()];
		for (int i = 0; i < array.length(); i++) {
			values[i] = Value.create(array.get(i));
		}
		return new ConstantNode(Value.create(values));
	}

	private Node parseSpatialOrArithExpr(JSONObject json) throws SegmentParseException, JSONException {
		// GeoJSON Feature detected
		if (json.has("type") && "Feature".equals(json.get("type").toString())) {
			// A Feature must produce exactly one GeoJSON object, which becomes a constant spatial
			// value; any other object is read as arithmetic.
			List<GeoJsonObject> feats = new GeoJsonParser(json).getFeatures();
			if (feats.size() != 1) {
				throw new SegmentParseException("Unexpected multiple geojson features in expression");
			}
			return new ConstantNode(new SpatialValue(feats.get(0)));
		}

		return parseArithExpr(json);
	}

	/**
	 * An arithmetic object holds exactly one key naming the operator, whose value is the operand
	 * array; each operand goes through parseExpr, so operands may be constants, arrays, features
	 * or further arithmetic.
	 */
	private Node parseArithExpr(JSONObject json) throws SegmentParseException, JSONException {
		if (json.length() == 0) {
			throw new SegmentParseException("Expected operator in arithmetic expression");
		}
		if (json.length() > 1) {
			throw new SegmentParseException("Expected single operator in arithmetic expression but found many");
		}

		String opName = json.keys().next().toString();

		ArithmeticOperator op = ArithmeticOperator.fromString(opName);
		if (op == null) {
			throw new SegmentParseException("Expected arithmetic operator but found '" + opName + "'");
		}

		switch (op) {
		case Add:
			return parseAddExpr(json);
		case Subtract:
			return parseSubtractExpr(json);
		case Multiply:
			return parseProductExpr(json);
		case Divide:
			return parseDivideExpr(json);
		default:
			throw new SegmentParseException("Unsupported arithmetic operator '" + opName + "'");
		}
	}

	private Node parseAddExpr(JSONObject json) throws SegmentParseException, JSONException {
		JSONArray addOpers = json.getJSONArray(ArithmeticOperator.Add.getOperator());
		// Add and multiply accept one or more operands; subtract and divide below require exactly
		// two.
		if (addOpers.length() < 1) {
			throw new SegmentParseException("Expected at least one addition operand");
		}
		return new SumNode(parseChildren(addOpers));
	}

	private Node parseSubtractExpr(JSONObject json) throws SegmentParseException, JSONException {
		JSONArray operators = json.getJSONArray(ArithmeticOperator.Subtract.getOperator());
		if (operators.length() != 2) {
			throw new SegmentParseException("Expected two substract operands");
		}
		return new SubtractNode(parseChildren(operators));
	}

	private Node parseProductExpr(JSONObject json) throws SegmentParseException, JSONException {
		JSONArray opers = json.getJSONArray(ArithmeticOperator.Multiply.getOperator());
		if (opers.length() < 1) {
			throw new SegmentParseException("Expected at least one multiplier operand");
		}
		return new ProductNode(parseChildren(opers));
	}

	private Node parseDivideExpr(JSONObject json) throws SegmentParseException, JSONException {
		JSONArray opers = json.getJSONArray(ArithmeticOperator.Divide.getOperator());
		if (opers.length() != 2) {
			throw new SegmentParseException("Expected two divide operands");
		}
		return new DivideNode(parseChildren(opers));
	}

	private List<Node> parseChildren(JSONArray children) throws SegmentParseException, JSONException {
		List<Node> ret = new ArrayList<Node>(children.length());
		for (int i = 0; i < children.length(); i++) {
			ret.add(parseExpr(children.get(i)));
		}
		return ret;
	}

	/**
	 * Identifier rules: first character a letter or underscore; the rest letters, digits,
	 * underscore, dot, hyphen or colon; no two dots in a row and no trailing dot. So "user.age"
	 * and "a:b-1" pass, while "1x", "user..age" and "user." are rejected.
	 */
	private Node parseIdentifier(String name) throws SegmentParseException {

		int len = name.length();
		if (len == 0) {
			throw new SegmentParseException("Invalid identifier '" + name + "'");
		}

		char c = name.charAt(0);
		if (!Character.isLetter(c) && c != '_') {
			throw new SegmentParseException("Invalid identifier '" + name + "' it must start with a digit, leter or \"_\" " );
		}

		// Starts as a space so the first loop pass sees no previous dot; a one-character name
		// skips the loop and passes the trailing-dot check.
		char lastChar = ' ';
		for (int i = 1; i < len; i++) {
			char ch = name.charAt(i);
			if (!Character.isDigit(ch) &&
				!Character.isLetter(ch) && 
				ch != '_' && 
				ch != '.' && 
				ch != '-'&&
				ch != ':') {
				throw new SegmentParseException("Invalid identifier '" + name + "'");
			}
			if (lastChar == '.' && ch == '.') {
				throw new SegmentParseException("Invalid identifier '" + name + "'");
			}
			lastChar = ch;
		}
		if (lastChar == '.') {
			throw new SegmentParseException("Invalid identifier '" + name + "'");
		}
		return new VariableNode(name);

	}
	
	private RelationalOperator parseRelOp(String str) throws SegmentParseException {
		// Input is lowercased before lookup, so operator names are matched in their lowercase form
		// however the query writes them.
		RelationalOperator relOp = RelationalOperator.fromString(str.toLowerCase());
		if(relOp == null) {
			throw new SegmentParseException("Unsupported operator '" + str + "'");
		}
		return relOp;
	}

	/**
	 * Instances are created only inside parseQuery, one per query.
	 */
	private SegmentParser() {
	}

}
