package com.dortaro.moca.segments.evaluation;

import com.dortaro.moca.core.Profile;
import com.dortaro.moca.utils.Interval;

import java.util.Set;

/**
 * Profile view that the symbol evaluator reads through. setProfile may change the target while
 * parsing, as the instance and user expressions do.
 */
public interface Adapter extends Profile {

    /**
     * Merge all tags including cloud one.
     */
    public Set<String> getAllTagsKeySet();

    /**
     * Set interval which will be associated with the whole
     * expression.
     */
    public void setInterval(Interval interval);

    /**
     * Set current evaluated profile
     * @param profile current profile
     */
    public void setProfile(Profile profile);
}
