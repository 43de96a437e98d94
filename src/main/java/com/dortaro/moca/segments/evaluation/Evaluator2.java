/*
 * Evaluates one segment symbol against the library's profiles and returns its value, or null when
 * the library is not initialized, the symbol is null or empty, or parsing fails with a
 * LexerException, which is logged. Each call builds a new SymbolicEvaluator with a new
 * ProfileProxyAdapter. The evaluator tells the adapter which profile to read, and the adapter
 * forwards each Profile getter to that profile.
 */
package com.dortaro.moca.segments.evaluation;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cart.Cart;
import com.dortaro.moca.core.ItemSet;
import com.dortaro.moca.core.Profile;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.core.history.TagCollection;
import com.dortaro.moca.core.history.ViewHistory;
import com.dortaro.moca.utils.Interval;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Set;

/**
 * Entry point for segment evaluation. Evaluates symbol expressions
 * against the profiles of the given library context.
 *
 */
public class Evaluator2 implements EvaluationContext {

    /**
     * Supplies the instance, user and engage profiles that the SymbolicEvaluator constructor reads
     * on every call.
     */
    private final MOCA.LibContext context;

	public Evaluator2(MOCA.LibContext context) {
        this.context = context;
    }

    /**
     * Evaluate segment expression and return value.
     *
     */
    @Override
    public Object getSymbolValue(String symbol) {
        // Checked first, so nothing is read from the context before the library is ready.
        if (!MOCA.initialized()) {
            return null;
        }

		/* If the symbol argument is null or an empty string then we return null */
		if (symbol == null || symbol.length() == 0) {
			return null;
		}

		// Both objects are created per call because each holds per-evaluation state: the lexer
		// position, the selected profile and any parsed interval.
		SymbolicEvaluator symbolicEvaluator = new SymbolicEvaluator(context, symbol, new ProfileProxyAdapter());
		try {
			return symbolicEvaluator.evaluate();
		} catch (LexerException e) {
			// Only LexerException is caught here; any other runtime exception from the evaluator
			// or the profiles reaches the caller.
			MLog.e("Symbol evaluation failed. Skip & continue.", e);
		}
        return null;

    }

	/**
	 * A plain delegate: setProfile must run before any getter, or reading this.profile throws
	 * NullPointerException. The SymbolicEvaluator constructor sets it, and the instance and user
	 * expressions may switch it mid-parse.
	 */
	public static class ProfileProxyAdapter implements Adapter {
		private Profile profile;
		private Interval interval;

		@Override
		public PropertyContainer getAllProperties() {
			return this.profile.getAllProperties();
		}

		@Override
		public Set<String> getAllTagsKeySet() {
			// Starts from the local tag keys and adds the cloud tag keys; as in any Set, a key
			// present in both appears once.
			Set<String> tags = this.profile.getTags().asKeySet();
			tags.addAll(this.profile.getCloudTags().asKeySet());
			return tags;
		}

		@Override
		public PropertyContainer getAutoProperties() {
			return this.profile.getAutoProperties();
		}

		@Override
		public Cart getCart() {
			return this.profile.getCart();
		}

		@Override
		public TagCollection getCloudTags() {
			return this.profile.getCloudTags();
		}

		@Override
		public PropertyContainer getCrmProperties() {
			return this.profile.getCrmProperties();
		}

		@Override
		public PropertyContainer getCustomProperties() {
			return this.profile.getCustomProperties();
		}

		@Override
		public ItemSet getFavList() {
			return this.profile.getFavList();
		}

		@Override
		public Location getLastKnownLocation() {
			return this.profile.getLastKnownLocation();
		}

		@Override
		public PurchaseHistory getPurchaseHistory() {
			return this.profile.getPurchaseHistory();
		}

		@Override
		public TagCollection getTags() {
			return this.profile.getTags();
		}

		@Override
		public ViewHistory getViewHistory() {
			return this.profile.getViewHistory();
		}

		@Override
		public ItemSet getWishList() {
			return this.profile.getWishList();
		}

		@Override
		public void setInterval(Interval interval) {
			// Receives the bracketed interval parsed by SymbolicEvaluator.matchIfInterval.
			this.interval = interval;
		}

		@Override
		public void setProfile(Profile profile) {
			// Called first with the engage profile, then again when an expression starts with
			// instance or user.
			this.profile = profile;
		}
	}
}
