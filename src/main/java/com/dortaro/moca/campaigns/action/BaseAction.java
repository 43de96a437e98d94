/*
 * Shared base for concrete actions. It stores the id of the experience or notification that owns
 * the action, and derives the experience and campaign from the data store on demand.
 */
package com.dortaro.moca.campaigns.action;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.eventbus.BusEvent;

public abstract class BaseAction implements Action {

    /**
     * Used both as the action id and as the data-store key for the experience. For push-originated
     * actions it holds the notification id instead.
     */
    public String parentId;
    public MOCA.LibContext libContext;

    public BaseAction(String parentId, MOCA.LibContext libContext) {
        this.parentId = parentId;
        this.libContext = libContext;
    }

    private BaseAction() {}

    @Override
    public String getActionId() {
        return parentId;
    }

    @Override
    public String getCampaignId() {
        return getExperience() != null ? getExperience().getCampaignId() : null;
    }

    @Override
    public abstract boolean fire(FireReason fireReason, BusEvent projection);

    @Override
    public Experience getExperience() {
        // Looked up on every call rather than cached. Null when parentId matches no stored
        // experience.
        return libContext.getDataStore().getExperienceById(parentId);
    }

    /**
     * True only when parentId resolves to a stored experience. Subclasses pass this flag to the
     * event tracker.
     */
    public boolean isAutomatedCampaign() {
        return getExperience() != null;
    }
}
