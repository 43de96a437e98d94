/*
 * Lists the relational and set operators with their query keys, such as "$gte", and their display
 * text, and resolves a key to its constant through a lowercase table built on the first fromString
 * call.
 */
package com.dortaro.moca.segments.values;

import java.util.HashMap;
import java.util.Map;

public enum RelationalOperator {
    Equals("$eq", "is equal to"),
    NotEquals("$ne", "is not equal to"),
    Lt("$lt", "is less than"),
    Gt("$gt", "is greater than"),
    LtEq("$lte", "is not greater than"),
    GtEq("$gte", "is not less than"),
    In("$in", "in"),
    NotIn("$nin", "not in"),
    Like("$like", "is like"),
    Matches("$matches", "matches"),
    StartsWith("$startsWith", "starts with"),
    EndsWith("$endsWith", "ends with"),
    Contains("$contains", "contains"),
    DoesNotContain("$doesNotContain", "does not contain"),
    Within("$within", "within"),
    NotWithin("$notWithin", "not within"),
    Disjoint("$disjoint", "disjoint"),
    Intersects("$intersects", "intersects");

    private String op;
    private String displayName;

    private static final Map<String, RelationalOperator> RelOps = new HashMap<>();

    RelationalOperator(String op, String displayName) {
        this.op = op;
        this.displayName = displayName;
    }

    public static synchronized RelationalOperator fromString(String key) {
        if(RelOps.isEmpty()) {
            initOps();
        }

        // Both the keys and the input are lowercased, so "$startsWith", "$STARTSWITH" and
        // "$startswith" all give StartsWith; an unknown key gives null and a null key throws
        // NullPointerException.
        return RelOps.get(key.toLowerCase());
    }

    /**
     * Runs only while the table is empty, inside the class lock that fromString already holds.
     */
    private static synchronized void initOps() {
        for (RelationalOperator op : values()) {
            RelOps.put(op.getOp().toLowerCase(), op);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOp() {
        return op;
    }
}
