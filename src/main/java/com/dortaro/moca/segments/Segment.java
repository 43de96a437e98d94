/*
 * Wraps a parsed expression tree as an identified, named resource; evaluate runs the root node
 * against a context and reduces the result to a yes/no membership answer. Id, name and creation
 * time are filled in through setters after construction.
 */
package com.dortaro.moca.segments;

import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.expressions.Node;
import com.dortaro.moca.segments.values.Value;

import java.io.PrintStream;
import java.util.Collection;

public class Segment implements MOCAResource {

	private Node root;
	private String id;
	private String name;
	private long createdAt;

	public Segment(Node root) {
		this.root = root;
	}

	public boolean evaluate(EvaluationContext context)
			throws EvaluationException {
		Value result = root.eval(context);
		// A null result counts as false, so only a non-null value whose isTrue holds yields true.
		boolean answer = result != null && result.isTrue();
		if (answer) {
			emitSegmentTrue();
		}
		return answer;
	}

	private void emitSegmentTrue() {

	}

	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Gets the segment ID
	 */
	@Override
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public Collection<String> getResourceIds() {
		// The ids come from the root node, so they are whatever keys the expression tree reports.
		return root.resourceKeys();
	}

	@Override
	public String getResourceKey() {
		// For example, id "42" gives the key "Segment:42".
		return "Segment:" + getId();
	}

	public Node getRootNode() {
		return root;
	}

	public void print(PrintStream out, int offset) {
		out.print("Segment " + id);
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
