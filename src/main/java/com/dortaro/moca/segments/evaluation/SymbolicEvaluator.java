/*
 * Parses and evaluates one dot-notation symbol such as cart.value.EUR in a single
 * recursive-descent pass. Lexer splits the string into keywords, identifiers, dots, brackets and
 * Eof. The parse methods consume tokens through match and matchIf and read data through the
 * Adapter. symbolExpr dispatches on the first token: instance and user switch the adapter's
 * profile before descending into profileExpr, while other keywords read the engage profile set in
 * the constructor. An optional bracketed interval after a collection keyword goes to the adapter
 * through setInterval. The lexer is never rewound, so each instance evaluates its symbol once, and
 * malformed symbols raise LexerException.
 */
package com.dortaro.moca.segments.evaluation;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.Profile;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.core.history.Tag;
import com.dortaro.moca.core.history.TagCollection;
import com.dortaro.moca.utils.Interval;
import com.dortaro.moca.utils.IntervalUtils;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.TimeUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parser which can interpret symbols with dot notation.
 * Based on LL(1) grammar:
 *
 *  SYMBOL -> PROFILE_PROP_EXPR | INSTANCE_EXPR | USER_EXPR | CART_EXPR | WISHLIST_EXPR | FAVLIST_EXPR | VIEW_EXPR | PURCHASE_EXPR | NOW_EXPR | LASTLOCATION_EXPR | TAG_EXPR | AUTO_EXPR | CUSTOM_EXPR | CRM_EXPR
 *  PROFILE_PROP_EXPR -> Id EOF
 *  INSTANCE_EXPR -> instance . PROP_EXPR
 *  USER_EXPR -> user . PROP_EXPR
 *  CART_EXPR -> cart [dateTimeInterval] CART_SUBEXPR
 *  CART_SUBEXPR -> . size | EOF | . lastT | . value | . value . Id
 *  WISHLIST_EXPR -> wishList [dateTimeInterval] WISHLIST_SUBEXPR
 *  WISHLIST_SUBEXPR -> . size | EOF | . lastT
 *  FAVLIST_EXPR -> favList [dateTimeInterval] FAVLIST_SUBEXPR
 *  FAVLIST_SUBEXPR -> . size | EOF | . lastT
 *  VIEW_EXPR -> viewHistory [dateTimeInterval] VIEW_SUBEXPR
 *  VIEW_SUBEXPR -> . size | EOF | . firstT | . lastT | .Id .lastT | .Id
 *  PURCHASE_EXPR -> purchaseHistory [dateTimeInterval] PURCHASE_SUBEXPR
 *  PURCHASE_SUBEXPR -> . size | EOF | . firstT | . lastT | . value | . value . Id | . Id . lastT | . Id . value | . Id . count
 *  NOW_EXPR -> now EOF
 *  LASTLOCATION_EXPR - lastLocation LASTLOCATION_SUBEXPR
 *  LASTLOCATION_SUBEXPR - EOF | . t | . age
 *  TAG_EXPR - tags [dateTimeInterval] TAG_SUBEXPR
 *  TAG_SUBEXPR - EOF | . TAG_ID_EXPR | . cloud EOF | . cloud . TAG_ID_EXPR
 *  TAG_ID_EXPR - size EOF | firstT EOF | lastT EOF | Id EOF | Id . lastT EOF | Id . firstT EOF
 *  CUSTOM_EXPR - custom PROP_EXPR
 *  CRM_EXPR - crm PROP_EXPR
 *  AUTO_EXPR - auto PROP_EXPR
 *  PROP_EXPR -> Id EOF
 */
public class SymbolicEvaluator {
	/**
	 * Whether a word becomes Keyword or Identifier depends only on its membership in KEYWORDS.
	 * Field names such as size or lastT are therefore Identifiers.
	 */
	public static enum Token {
		Keyword,
		Dot,
		LBracket,
		RBracket,
		Identifier,
		Eof
	}

	/**
	 * Keeps a one-character lookahead in look and the previous character in prev. prev lets a
	 * QUOTE that follows BACKSLASH be kept as text instead of toggling quoting.
	 */
	public static class Lexer {
		private static final int DOT = 46;
		private static final int LBRACKET = 91;
		private static final int RBRACKET = 93;
		private static final int QUOTE = 34;
		private static final int BACKSLASH = 92;
		/**
		 * A negative sentinel cannot collide with a char value, because chars are never negative.
		 */
		private static final int EOF = -1;

		public Lexer(String symbol) {
			this.symbol = symbol.toCharArray();
			this.index = 0;
			this.buffer = new StringBuffer();
			// Primes look with the first character so next() can inspect it; an empty symbol sets
			// look to EOF at once.
			nextLook();
		}

		private final char[] symbol;

		private int index;

		/**
		 * Collects the characters of the current word across accept calls; acceptBuffer empties it
		 * for the next token.
		 */
		private StringBuffer buffer;
		private int look, prev;

		private Token token;

		private String tokenValue;

		private void accept() {
			buffer.append((char)look);
			nextLook();
		}

		private String acceptBuffer() {
			String result = buffer.toString();
			buffer.setLength(0);
			return result;
		}

		/**
		 * Saves the old look into prev before advancing. Past the end, look stays EOF on every
		 * further call.
		 */
		private void nextLook() {
			prev = look;
			if (index < symbol.length) {
				look = symbol[index++];
			} else {
				look = EOF;
			}
		}

		public String getSymbol() {
			return new String(symbol);
		}

		public Token getToken() {
			return token;
		}

		public String getTokenValue() {
			return tokenValue;
		}

		public boolean hasNext() {
			return look != EOF;
		}

		/**
		 * Read next token
		 *
		 * @return Token instance.
		 */
		public Token next() {
			// Once the input is exhausted, every call returns Eof, so repeated match(Token.Eof)
			// checks keep succeeding.
			if (look == EOF) {
				token = Token.Eof;
				tokenValue = null;
				return token;
			}

			// Inside a quoted run, dots and brackets are kept as text. For example, tags."a.b"
			// lexes "a.b" as one word instead of splitting at the dot.
			boolean quoted = false;
			while (look != EOF) {
				// A closing quote ends the word at once. With "a"b, the first token is the quoted
				// "a" and b starts the next token.
				if (look == QUOTE && prev != BACKSLASH) {
					quoted = !quoted;
					accept();
					if (!quoted) break;
				} else if (!quoted && (look == DOT || look == LBRACKET || look == RBRACKET)) {
					// A separator that follows collected text ends the word without consuming the
					// separator, so the next call returns it. For cart.size, the calls return
					// Keyword cart, then Dot, then Identifier size.
					if (buffer.length() > 0) break;

					tokenValue = String.valueOf(look);
					if (look == DOT) {
						token = Token.Dot;
					} else if (look == LBRACKET) {
						token = Token.LBracket;
					}
					else {
						token = Token.RBracket;
					}
					// The separator is consumed here because it has become the current token.
					nextLook();
					break;
				} else {
					accept();
				}
			}

			// When nothing was collected, token and tokenValue keep what the separator branch set.
			if (buffer.length() > 0) {
				tokenValue = acceptBuffer();

				// The loop reached EOF while still inside quotes.
				if (quoted) {
					throw new LexerException("Invalid symbol with unterminated quotation:" + tokenValue);
				}

				// The collected text still contains its quote characters, so a quoted "cart" does
				// not match KEYWORDS and lexes as an Identifier. Identifiers are then passed
				// through Strings.unquote, while keywords are kept verbatim.
				token = KEYWORDS.contains(tokenValue) ? Token.Keyword : Token.Identifier;
				if (token == Token.Identifier)
				{
					tokenValue = Strings.unquote(tokenValue);
				}
			}

			return token;
		}
	}

	/**
	 * Shared by every parse method; its current profile decides which data each getter returns.
	 */
	private final Adapter adapter;
	private final Lexer lexer;
    /**
     * Profile read after instance; user may be null when the context has no user.
     */
    private final Profile anonymous;
    private final Profile user;

    /**
	 * Ctor.
	 *
	 * @param anonymousProfile
     *            Anonymous profile.
	 * @param userProfile
     *            User profile.
	 * @param symbol
	 *            Symbol expression.
     * @param adapter
     *            Custom aggregate profile which will be used to perform evaluation.
	 */
	public SymbolicEvaluator(Profile anonymousProfile, Profile userProfile, Profile engageProfile, String symbol, Adapter adapter) {
        anonymous = anonymousProfile;
        user = userProfile;
		this.adapter = adapter;
		// The engage profile is the default for every expression not prefixed by instance or user.
		this.adapter.setProfile(engageProfile);
		// The symbol must be non-null, because the Lexer calls toCharArray on it.
		lexer = new Lexer(symbol);
	}

    public SymbolicEvaluator(MOCA.LibContext context, String symbol, Adapter adapter) {
		// When the context has no user, user is null and userExpr returns null.
		this(context.getInstance().getProfile(),
                context.getUser() != null ? context.getUser().getProfile() : null,
				context.getProfile(),
                symbol, adapter);
    }

	/**
	 * Parse and evaluate symbol expression.
	 *
	 * @return Symbol value.
	 */
	public Object evaluate() {
		// Loads the first token so symbolExpr can branch on lexer.getToken() before consuming
		// anything.
		lexer.next(); // Prime lexer
		return symbolExpr();
	}

	/**
	 * Accepts exactly one identifier after auto; auto.a.b fails at match(Token.Eof).
	 */
	private Object autoPropertyExpr() {
		match(Token.Dot);
		String name = match(Token.Identifier);
		match(Token.Eof);
		return adapter.getAutoProperties().getProperty(name);
	}

	/**
	 * cart[interval].value.EUR returns getTotalPrice("EUR"), cart.value uses the default locale's
	 * currency, and a bare cart returns the item ids.
	 */
	private Object cartExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			switch (token) {
				case SIZE_FIELD:
					// cart . size EOL
					match(Token.Eof);
					return adapter.getCart().size();

				case VALUE_FIELD:
					// cart . value EOL | cart . value . Id
					if (matchIf(Token.Eof)) {
						return adapter.getCart().getTotalPrice(getDefaultCurrencyCode());
					} else {
						match(Token.Dot);
						String currency = match(Token.Identifier);
						match(Token.Eof);
						return adapter.getCart().getTotalPrice(currency);
					}

				case LAST_T_FIELD:
					// cart . lastT EOL
					match(Token.Eof);
					return adapter.getCart().getModifiedAt();

				default:
					return unexpected(token);
			}
		} else {
			match(Token.Eof);
			return adapter.getCart().getItemIds();
		}
	}

	/**
	 * Rejoins the dotted identifiers into one key, so crm.a.b.c looks up "a.b.c".
	 */
	private Object crmPropertyExpr() {
		match(Token.Dot);

		// Parse crm.prop1.prop2.prop3
		StringBuilder sb = new StringBuilder();
		sb.append(match(Token.Identifier));

		while (matchIf(Token.Dot)) {
			String name = match(Token.Identifier);
			sb.append('.');
			sb.append(name);
		}
		match(Token.Eof);
		return adapter.getCrmProperties().getProperty(sb.toString());
	}

	private Object customPropertyExpr() {
		match(Token.Dot);
		String name = match(Token.Identifier);
		match(Token.Eof);
		return adapter.getCustomProperties().getProperty(name);
	}

	/**
	 * The same shape as wishListExpr: .size, .lastT, or a bare favList for the item set.
	 */
	private Object favListExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			switch (token) {
				case SIZE_FIELD:
					// favList . size EOL
					match(Token.Eof);
					return adapter.getFavList().size();

				case LAST_T_FIELD:
					// favList . lastT EOL
					match(Token.Eof);
					return adapter.getFavList().getModifiedAt();

				default:
					return unexpected(token);
			}
		} else {
			match(Token.Eof);
			return adapter.getFavList().asSet();
		}
	}

	/**
	 * Depends on the device's default locale, so value expressions without a currency can differ
	 * between devices.
	 */
	private static String getDefaultCurrencyCode() {
		return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}

	private Object instanceExpr() {
		// Switching the profile before parsing the rest makes instance.cart read the anonymous
		// profile's cart.
		adapter.setProfile(anonymous);
		match(Token.Dot);
		return profileExpr();
	}

	/**
	 * lastLocation.age returns whole seconds by integer division, so 4500 ms gives 4. An unknown
	 * field is logged and yields null instead of throwing.
	 */
	private Object lastLocationExpr() {
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			Location l = adapter.getLastKnownLocation();
			switch (token) {
				case AGE:
					Long ageMs = TimeUtils.getAgeMsForLocation(l);
					if (ageMs == null)
						return null;
					return ageMs / 1000;

				case TIME_FIELD:
					return l != null ? l.getTime() : null;

				default:
					MLog.e("Unsupported location operator '" + token + "'");
					match(Token.Eof);
					return null;
			}
		} else {
			match(Token.Eof);
			return adapter.getLastKnownLocation();
		}
	}

	/**
	 * Requires the current token to be of the given kind, returns its value and advances. Every
	 * required step of the grammar goes through here.
	 */
	private String match(Token token) {
		Token older = lexer.getToken();
		if (older != token) {
			throw new LexerException("Invalid symbol " + lexer.getSymbol() + ". Expected token " + token + ", but " + older + " was found");
		}

		String tokenValue = lexer.getTokenValue();
		lexer.next();
		return tokenValue;
	}

	/**
	 * Consumes the token only when it has the given kind; used for optional grammar branches.
	 */
	private boolean matchIf(Token token) {
		if (lexer.getToken() == token) {
			lexer.next();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * tokenValue is non-null for Keyword and Identifier tokens, since both come from the collected
	 * text.
	 */
	private boolean matchIf(Token token, String value) {
		if (lexer.getToken() == token && lexer.getTokenValue().equals(value)) {
			lexer.next();
			return true;
		} else {
			return false;
		}
	}

	private void match(Token token, String value) {
		String tokenValue = match(token);
		if (!tokenValue.equals(value)) {
			throw new LexerException("Invalid symbol " + lexer.getSymbol() + ". Expected " + token + value + ", but " + lexer.getTokenValue() + " was found");
		}
	}

	/**
	 * Handles the optional [Id] suffix; if there is no LBracket, the adapter's interval is left
	 * untouched.
	 */
	private void matchIfInterval() {
		if (matchIf(Token.LBracket)) {
			Interval interval = matchInterval();
			match(Token.RBracket);
			adapter.setInterval(interval);
		}
	}

	private Interval matchInterval() {
		// The bracketed text is resolved relative to the current time in milliseconds.
		return IntervalUtils.evaluate(System.currentTimeMillis(), match(Token.Identifier));
	}

	private Object nowExpr() {
		match(Token.Eof);
		return System.currentTimeMillis();
	}

	/**
	 * Reached after instance. or user.; an identifier reads a plain property. Keywords go to
	 * profileExpr(String), so instance.now throws because now is accepted only at the top level.
	 */
	private Object profileExpr() {
		if (lexer.getToken() == Token.Identifier) {
			return propertyExpr();
		} else {
			return profileExpr(match(Token.Keyword));
		}
	}

	private Object propertyExpr() {
		String name = match(Token.Identifier);
		match(Token.Eof);
		return adapter.getAllProperties().getProperty(name);
	}

	/**
	 * purchaseHistory.sku1.count returns the item's total quantity, and .value returns its total
	 * value. A missing item yields 0L or 0.0 rather than null.
	 */
	private Object purchaseHistoryExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			switch (token) {
				case SIZE_FIELD:
					// purchaseHistory . size EOL
					match(Token.Eof);
					return adapter.getPurchaseHistory().size();

				case FIRST_T_FIELD:
					// purchaseHistory . firstT EOL
					match(Token.Eof);
					return adapter.getPurchaseHistory().getCreatedAt();

				case LAST_T_FIELD:
					// purchaseHistory . lastT EOL
					match(Token.Eof);
					return adapter.getPurchaseHistory().getModifiedAt();

				case VALUE_FIELD:
					// purchaseHistory . value EOL | purchaseHistory . value . Id
					if (matchIf(Token.Dot)) {
						String id = match(Token.Identifier);
						return adapter.getPurchaseHistory().getValue(id);
					} else {
						match(Token.Eof);
						return adapter.getPurchaseHistory().getValue(getDefaultCurrencyCode());
					}

				// Any identifier other than the four field names is taken as a product id.
				default:
					// purchaseHistory . Id . lastT EOL | purchaseHistory . Id . value | purchaseHistory . Id . count
					match(Token.Dot);
					if (matchIf(Token.Identifier, LAST_T_FIELD)) {
						match(Token.Eof);
						return adapter.getPurchaseHistory().getLastPurchaseTimestamp(token);
					} else if (matchIf(Token.Identifier, VALUE_FIELD)) {
						match(Token.Eof);
						PurchaseHistory.PurchaseItem item = adapter.getPurchaseHistory().getPurchaseItem(token);
						return item != null ? item.getTotalValue() : 0.0;
					} else {
						match(Token.Identifier, QUANTITY_FIELD);
						match(Token.Eof);
						PurchaseHistory.PurchaseItem item = adapter.getPurchaseHistory().getPurchaseItem(token);
						return item != null ? item.getTotalQuantity() : 0L;
					}
			}
		} else {
			match(Token.Eof);
			return adapter.getPurchaseHistory().getItemIds();
		}
	}

	/**
	 * Declared to return String only so callers can write return unexpected(...); it always
	 * throws.
	 */
	private String unexpected(String token) {
		throw new LexerException("Invalid symbol '" + lexer.getSymbol() + "'. Unexpected token " + token + " was found");
	}

	/**
	 * The collection and property keywords that are valid under any profile.
	 */
	private Object profileExpr(String expr) {
		switch (expr) {
			case CART_KEYWORD:
				return cartExpr();

			case WISHLIST_KEYWORD:
				return wishListExpr();

			case FAVLIST_KEYWORD:
				return favListExpr();

			case VIEW_HISTORY_KEYWORD:
				return viewHistoryExpr();

			case PURCHASE_HISTORY_KEYWORD:
				return purchaseHistoryExpr();

			case TAGS_KEYWORD:
				return tagExpr();

			case AUTO_KEYWORD:
				return autoPropertyExpr();

			case CUSTOM_KEYWORD:
				return customPropertyExpr();

			case CRM_KEYWORD:
				return crmPropertyExpr();

			default:
				throw new LexerException("Invalid symbol " + lexer.getSymbol() + ". Unexpected " + expr + " was found");
		}
	}

	/**
	 * A bare identifier reads a property of the engage profile. instance, user, lastLocation and
	 * now are recognized only here.
	 */
	private Object symbolExpr() {
		if (lexer.getToken() == Token.Identifier) {
			return propertyExpr();
		} else {
			String expr = match(Token.Keyword);
			switch (expr) {
				case INSTANCE_KEYWORD:
					return instanceExpr();

				case USER_KEYWORD:
					return userExpr();

				case LAST_LOCATION_KEYWORD:
					return lastLocationExpr();

				case NOW_KEYWORD:
					return nowExpr();

				default:
					return profileExpr(expr);
			}
		}
	}

	/**
	 * tags.cloud returns the cloud tag keys and tags.cloud.X queries the cloud tags; tags.X
	 * queries the local tags, and a bare tags returns the union from getAllTagsKeySet.
	 */
	private Object tagExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			if (matchIf(Token.Keyword, CLOUD_KEYWORD)) {
				if (matchIf(Token.Dot)) {
					return tagSubExpr(adapter.getCloudTags());
				} else {
					match(Token.Eof);
					return adapter.getCloudTags().asKeySet();
				}
			}
			return tagSubExpr(adapter.getTags());
		} else {
			match(Token.Eof);
			return adapter.getAllTagsKeySet();
		}
	}

	/**
	 * tags.vip.lastT returns that tag's modification time, or null when no tag vip exists;
	 * tags.vip alone returns getValue("vip").
	 */
	private Object tagSubExpr(TagCollection tags) {
		String token = match(Token.Identifier);
		switch (token) {
			case SIZE_FIELD:
				// tag . size EOL
				match(Token.Eof);
				return tags.size();

			case FIRST_T_FIELD:
				// tag . firstT EOL
				match(Token.Eof);
				return tags.getCreatedAt();

			case LAST_T_FIELD:
				// tag . lastT EOL
				match(Token.Eof);
				return tags.getModifiedAt();

			default:
				// tag . Id EOL | tag . Id . lastT EOL | tag . Id . firstT EOL
				if (matchIf(Token.Eof)) {
					return tags.getValue(token);
				} else {
					match(Token.Dot);
					// tag . Id . lastT EOL
					if (matchIf(Token.Identifier, LAST_T_FIELD)) {
						match(Token.Eof);
						Tag tag = tags.getTag(token);
						return tag != null ? tag.getModifiedAt() : null;
					}
					// tag . Id . firstT EOL
					else if (matchIf(Token.Identifier, FIRST_T_FIELD)) {
						match(Token.Eof);
						Tag tag = tags.getTag(token);
						return tag != null ? tag.getCreatedAt() : null;
					}
					else {
						return unexpected(token);
					}
				}
		}
	}

	private Object userExpr() {
		// Returns before consuming the rest of the symbol, so any user expression yields null when
		// there is no user.
		if (user == null) {
            return null;
        }

        adapter.setProfile(user);
        match(Token.Dot);
        return profileExpr();
	}

	/**
	 * viewHistory.X returns getItemCount("X"), and viewHistory.X.lastT returns that item's
	 * timestamp.
	 */
	private Object viewHistoryExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			switch (token) {
				case SIZE_FIELD:
					// viewHistory . size EOL
					match(Token.Eof);
					return adapter.getViewHistory().size();

				case FIRST_T_FIELD:
					// viewHistory . firstT EOL
					match(Token.Eof);
					return adapter.getViewHistory().getCreatedAt();

				case LAST_T_FIELD:
					// viewHistory . lastT EOL
					match(Token.Eof);
					return adapter.getViewHistory().getModifiedAt();

				default:
					// viewHistory . Id . lastT EOL | viewHistory . Id
					if (matchIf(Token.Dot)) {
						match(Token.Identifier, LAST_T_FIELD);
						match(Token.Eof);
						return adapter.getViewHistory().getItemTimestamp(token);
					} else {
						return adapter.getViewHistory().getItemCount(token);
					}
			}
		} else {
			match(Token.Eof);
			return adapter.getViewHistory().getItemIds();
		}
	}

	/**
	 * Only .size and .lastT are valid fields; any other identifier throws through unexpected.
	 */
	private Object wishListExpr() {
		matchIfInterval();
		if (matchIf(Token.Dot)) {
			String token = match(Token.Identifier);
			switch (token) {
				case SIZE_FIELD:
					// wishList . size EOL
					match(Token.Eof);
					return adapter.getWishList().size();

				case LAST_T_FIELD:
					// wishList . lastT EOL
					match(Token.Eof);
					return adapter.getWishList().getModifiedAt();

				default:
					return unexpected(token);
			}
		} else {
			match(Token.Eof);
			return adapter.getWishList().asSet();
		}
	}

	private static final String CLOUD_KEYWORD 		= "cloud";

	private static final String CRM_KEYWORD			= "crm";

	private static final String AUTO_KEYWORD		= "auto";

	private static final String CUSTOM_KEYWORD		= "custom";

	private static final String TAGS_KEYWORD		= "tags";

	private static final String LAST_LOCATION_KEYWORD
													= "lastLocation";

	private static final String NOW_KEYWORD			= "now";

	private static final String INSTANCE_KEYWORD 	= "instance";

	private static final String USER_KEYWORD 		= "user";

	private static final String AGE 				= "age";

	private static final String TIME_FIELD 			= "t";

	private static final String VIEW_HISTORY_KEYWORD
													= "viewHistory";

	private static final String PURCHASE_HISTORY_KEYWORD
													= "purchaseHistory";

	/**
	 * Field names are not in KEYWORDS, so the lexer emits them as Identifiers and the switches
	 * compare identifier values against them.
	 */
	private static final String SIZE_FIELD 			= "size";

	private static final String QUANTITY_FIELD 		= "count";

	private static final String FIRST_T_FIELD 		= "firstT";

	private static final String LAST_T_FIELD 		= "lastT";

	private static final String VALUE_FIELD 		= "value";

	private static final String CART_KEYWORD 		= "cart";

	private static final String WISHLIST_KEYWORD 	= "wishList";

	private static final String FAVLIST_KEYWORD 	= "favList";

	/**
	 * Because cloud is listed, tags.cloud lexes as a Keyword. A property or tag literally named
	 * like any keyword must be quoted to be read as an Identifier.
	 */
	private static final List<String> RESERVED_KEYWORDS = Arrays.asList(CART_KEYWORD, WISHLIST_KEYWORD, FAVLIST_KEYWORD, VIEW_HISTORY_KEYWORD, PURCHASE_HISTORY_KEYWORD,
			NOW_KEYWORD, LAST_LOCATION_KEYWORD, USER_KEYWORD, TAGS_KEYWORD, INSTANCE_KEYWORD,
			CLOUD_KEYWORD, AUTO_KEYWORD, CUSTOM_KEYWORD, CRM_KEYWORD);

	/**
	 * Lexer.next checks membership here for every collected word.
	 */
	private static final Set<String> KEYWORDS  = new HashSet<String>();

	static {
		KEYWORDS.addAll(RESERVED_KEYWORDS);
	}

}
