/*
 * Keeps name and id lookup maps over the data store's segments and answers membership questions by
 * evaluating them. The constructor registers the service as a data-store listener, and
 * onDataUpdated rebuilds both maps from the store's current segments. The maps stay null until
 * that first callback, so lookups must come after it. Evaluation failures are logged and treated
 * as not matching.
 */
package com.dortaro.moca.segments;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.evaluation.Evaluator2;
import com.dortaro.moca.utils.logger.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SegmentService implements MOCADataStore.DataStoreListener {

	private final MOCA.LibContext libContext;

	private Map<String, Segment> indexByName;
	private Map<String, Segment> indexById;

	// Indexes segments by the value of their "get<Field>" accessor, looked up by reflection
	private Map<String, Segment> createIndex(Collection<Segment> segments, String field) {
		// The accessor name is built from the field, e.g. "name" gives getName and "id" gives
		// getId. A later segment with the same key replaces an earlier one, and on a reflection
		// failure the entries collected so far are returned.
		Map<String, Segment> result = new HashMap<String, Segment>();
		try {
			for (Segment s : segments) {
				String methodName = "get" + field.substring(0, 1).toUpperCase() + field.substring(1).toLowerCase();

				Method method = Segment.class.getDeclaredMethod(methodName);

				String key = (String) method.invoke(s);
				result.put(key, s);
			}
		} catch (NoSuchMethodException e) {
			MLog.e("Unable to index Segments. Field " + field + " does not exist");
		} catch (IllegalAccessException e) {
			MLog.e("Unable to index Segments. Field " + field + " has a non public access level");
		} catch (InvocationTargetException e) {
			MLog.e("Unable to index Segments. Field " + field + " has could not invoke method");
		}
		return result;
	}


	public SegmentService(MOCA.LibContext libContext) {
		this.libContext = libContext;
		libContext.getDataStore().addDataChangeListener(this);
	}

	public boolean acceptSegment(String segmentName) {
		Segment segment = indexByName.get(segmentName);
		if (segment == null) {
			return false;
		}
		return evalSafe(segment, libContext);
	}

	/**
	 * Unlike acceptSegment, an id with no matching segment is accepted, so only ids that have a
	 * segment can be filtered out.
	 */
	public boolean acceptSegmentId(String geofenceId) {
		Segment segment = indexById.get(geofenceId);
		if (segment == null) {
			return true;
		}
		return evalSafe(segment, libContext);
	}

	public Collection<Segment> getSegments() {
		return libContext.getDataStore().getSegments();
	}

	private static boolean evalSafe(Segment segment, MOCA.LibContext libContext) {
		try {
			// A new Evaluator2 is built for each call and serves as the evaluation context.
			return segment.evaluate(new Evaluator2(libContext));
		} catch (EvaluationException e) {
			MLog.e("Evaluate segment failed. Assume NO and continue.", e);
			return false;
		}
	}

	@Override
	public void onDataUpdated(MOCADataStore store) {
		Collection<Segment> segments = libContext.getDataStore().getSegments();
		indexByName = createIndex(segments,  "name");
		indexById = createIndex(segments,  "id");
	}

	public boolean segmentExists(String segmentName) {
		return indexByName.containsKey(segmentName);
	}

	@Override
	public String getListenerId() {
		return "segment-service";
	}

	/**
	 * Static entry point for evaluating a segment that need not be indexed, with the same
	 * log-and-false handling of failures.
	 */
	public static boolean acceptSegment(Segment s, MOCA.LibContext ctx) {
		return evalSafe(s, ctx);
	}

}
