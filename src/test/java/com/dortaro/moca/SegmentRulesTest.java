/*
 * Tests the segment rules that campaigns use to pick users. Queries are parsed from JSON strings
 * built as the campaign data sends them, and are evaluated against a symbol lookup built from name
 * and value pairs. Parsing rejects malformed queries. The value types (long, double, string, list
 * and null) are also checked directly: numeric comparison across types, string comparison that
 * ignores case, LIKE patterns, and an EvaluationException for any operator a value does not
 * support.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.segments.SegmentParser;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.DoubleValue;
import com.dortaro.moca.segments.values.LongValue;
import com.dortaro.moca.segments.values.StringValue;
import com.dortaro.moca.segments.values.Value;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Segment expressions as the campaign data sends them, and the value comparisons they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentRulesTest {

    /**
     * Wraps the query string in a segment object with a fixed id, creation time and name.
     * SegmentParser.parseQuery throws for a malformed query.
     */
    private static Segment segment(String query) throws Exception {
        JSONObject json = new JSONObject();
        json.put("segmentId", "SE");
        json.put("createdAt", 1);
        json.put("config", new JSONObject().put("name", "S").put("query", query));
        return SegmentParser.parseQuery(json);
    }

    private static boolean matches(Segment segment, Object... symbolsAndValues) throws EvaluationException {
        Map<String, Object> symbols = new HashMap<>();
        // Arguments are read as name and value pairs. An odd count makes the last pair's value
        // index fall outside the array. A name that is never given is looked up as null.
        for (int i = 0; i < symbolsAndValues.length; i += 2) symbols.put((String) symbolsAndValues[i], symbolsAndValues[i + 1]);
        return segment.evaluate(symbols::get);
    }

    @Test
    public void allAnyAndOperatorsCombineTheComparisonsOfTheProfile() throws Exception {
        Segment madridAdults = segment("{\"$all\": [{\"user.cp\": {\"$startsWith\": \"28\"}}, {\"user.age\": {\"$gte\": 18}}]}");
        assertTrue(matches(madridAdults, "user.cp", "28010", "user.age", 40L));
        assertFalse(matches(madridAdults, "user.cp", "08010", "user.age", 40L));
        // 17.5 compares numerically against 18, so a double age below the bound fails $gte.
        assertFalse(matches(madridAdults, "user.cp", "28010", "user.age", 17.5));
        // A missing property is null and matches nothing.
        assertFalse(matches(madridAdults, "user.age", 40L));

        // $any in its object form matches when any single entry holds. "PREMIUM" matches "premium"
        // because string comparison ignores case.
        Segment plans = segment("{\"$any\": {\"plan\": {\"$in\": [\"premium\", \"lite\"]}, \"vip\": true}}");
        assertTrue(matches(plans, "plan", "PREMIUM", "vip", false));
        assertTrue(matches(plans, "plan", "basic", "vip", true));
        assertFalse(matches(plans, "plan", "basic", "vip", false));
        assertTrue(matches(segment("{\"$all\": {\"plan\": {\"$nin\": [\"basic\"]}}}"), "plan", "lite"));
    }

    @Test
    public void malformedQueriesAreRejected() {
        // Four rejected forms: a field with no operator object, an empty $all, two operators in
        // one comparison, and text that is not JSON. fail throws an AssertionError, which is not
        // an Exception, so a query that gets accepted is not swallowed by the catch.
        for (String query : Arrays.asList("{\"age\": 3}", "{\"$all\": []}", "{\"$all\": {\"age\": {\"$gt\": 1, \"$lt\": 9}}}", "not json")) {
            try {
                segment(query);
                fail("accepted " + query);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void numbersCompareAcrossTypesAndStringsIgnoreCase() throws Exception {
        assertSame(Value.TRUE, new LongValue(3).isLessThan(new DoubleValue(3.5)));
        assertSame(Value.FALSE, new DoubleValue(3.5).isLessOrEqualTo(new LongValue(3)));
        // Comparison does not truncate: 3 is not equal to 3.7.
        assertSame(Value.FALSE, new LongValue(3).isEqualTo(new DoubleValue(3.7)));
        assertEquals(7.5, new LongValue(5).add(new DoubleValue(2.5)).asDouble(), 0);
        assertSame(Value.TRUE, new StringValue("Madrid").isEqualTo(new StringValue("MADRID")));
        // In LIKE, % matches the rest of the text, while $ and the parentheses are taken
        // literally.
        assertSame(Value.TRUE, new StringValue("Pago 5$ (App)").isLike(new StringValue("pago 5$ (app%")));
        // A + in the pattern is a literal character, not a repeat, so "a+b" does not match "aab".
        assertSame(Value.FALSE, new StringValue("aab").isLike(new StringValue("a+b")));
        assertSame(Value.TRUE, Value.create(Arrays.asList("a", "b")).contains(new StringValue("b")));
        assertSame(Value.NULL, Value.create((Object) null));
        assertTrue(Value.NULL.isFalse());
        // NULL counts as false and equals nothing, not even zero.
        assertSame(Value.FALSE, Value.NULL.isEqualTo(new LongValue(0)));
    }

    @Test
    public void anOperatorAValueDoesNotSupportFailsTheEvaluation() throws Exception {
        try {
            new LongValue(1).startsWith(new StringValue("1"));
            fail();
        } catch (EvaluationException expected) {
        }
        try {
            Value.create(new Object());
            fail();
        } catch (EvaluationException expected) {
        }
        // The query parses, so the error only shows when it is evaluated against a long age.
        Segment bad = segment("{\"$all\": {\"age\": {\"$startsWith\": 1}}}");
        try {
            matches(bad, "age", 30L);
            fail();
        } catch (EvaluationException expected) {
        }
    }
}
