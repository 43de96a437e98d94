package com.dortaro.moca.campaigns.campaign;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.action.ActionFactory;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.campaigns.trigger.Trigger;
import com.dortaro.moca.campaigns.trigger.TriggerFactory;
import com.dortaro.moca.core.AlarmScheduler;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.segments.evaluation.Evaluator2;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.MOCAUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign Experience model.
 * Campaigns are displayed based on rules (Trigger). Once experience enters in a valid state, then Action is performed.
 * Actions can be different and vary according the action being performed. Actions have own internal configuration.
 * Actions are parsed and managed with specific Action parsers (see ActionFactory)
 * Experiences support the following features:
 * <li>State (enabled, disabled)
 * <li>Repeat frequency (cooldown, or once).
 * <li>Segmentation (see Segment)
 */
@SuppressWarnings("WeakerAccess")
public class Experience implements MOCAResource {

    public static final String EVENT_EXPERIENCE_OBJECT_KEY = "event";
    public static final String SCHEDULED_AT_KEY = "com.mocaplatform.experience.scheduledAt.";
    private static final String MOCA_EXPERIENCE_ENABLED_KEY = "enabled";
    private static final String MOCA_EXPERIENCE_ACTION_KEY = "action";
    private static final String MOCA_EXPERIENCE_CAMPAIGN_ID_KEY = "campaignId";

    private static final String MOCA_EXPERIENCE_NAME_KEY = "name";
    private static final String MOCA_EXPERIENCE_HANDLER_THREAD = "moca-experience-handler-thread";
    private static final String MOCA_EXPERIENCE_ID_KEY = "experienceId";
    private static final String MOCA_EXPERIENCE_SEGMENT_ID_KEY = "segmentId";
    private static final String MOCA_EXPERIENCE_TRIGGER_KEY = "trigger";


    private static final String MOCA_EXPERIENCE_REPEAT_KEY = "repeat";

    private static final String MOCA_EXPERIENCE_CONFIG_KEY = "config";
    private static final String MOCA_EXPERIENCE_LAST_FIRED_AT_KEY = "MOCA_EXPERIENCE_LAST_FIRED_AT/%s";
    private static final String MOCA_EXPERIENCE_FIRE_EXACTLY_ONCE_KEY = "MOCA_EXPERIENCE_FIRE_ONCE/%s";
    private static final String MOCA_EXPERIENCE_EXACTLY_ONCE_KEY = "exactlyOnce";
    private static final String MOCA_EXPERIENCE_CREATED_AT = "createdAt";

    private final MOCA.LibContext libContext;
    private String id;
    private String name;
    private String caption;
    private Campaign campaign;
    private String campaignId;
    private Trigger trigger;

    private Action action;
    private boolean enabled;
    private ExperienceRepeat cooldown;

    private Date firedAt;
    private boolean fired;
    private Segment segment;
    private long scheduledAt = 0;

    private HandlerThread handlerThread;

    private Handler handler;


    public Experience(final MOCA.LibContext libContext) {
        this.libContext = libContext;
    }

    private boolean acceptSegment() {
        if (segment == null) {
            // No segment == it accepts the resource (anybody can see it)
            return true;
        }

        boolean matches = false;
        try {
            matches = segment.evaluate(new Evaluator2(libContext));
            MLog.v("Eval segment '" + this.segment.getName() + "' :"
                    + (matches ? "match segment" : "does NOT match segment"));
        } catch (Exception e) {
            MLog.e("Segment evaluation error. Assume NO and continue.", e);
        }

        return matches;
    }

    /**
     * Decides whether a trigger with a delay may fire now. scheduledAt is the single guard: 0
     * means nothing pending, otherwise it holds the wall-clock millisecond at which the delayed
     * fire is due.
     */
    private boolean canFireDelayedActionOrScheduleTriggerAlarm(final Date when,
                                                               final BusEvent event) {
        final long triggerDelayMs = this.trigger.getDelayMs();

        // Dwell trigger is, by definition, equivalend to a trigger with a
        // long delay period. The difference is that dwell trigger is reactive.

        // In general, we make no distintion between them, except after the
        // delay trigger time is over. In that case, we cancel the pending
        // alerts.

        // (1) Non-delayed trigger marked to fire now.
        if (triggerDelayMs <= 0) {
            // fire immediately. Trigger does not have any delay.
            return true;
        }

        // (2) If nothing is scheduled yet, then schedule trigger to fire after the delay.
        if (scheduledAt == 0) {
            // Schedule the trigger firing to the future
            // and notify listeners the action will be fired.
            scheduleActionFireWithDelay(triggerDelayMs, event);
            return false;
        }

        // (3) Time is up for a delayed trigger. Fire the trigger now.
        // Do not schedule again.
        float diff = scheduledAt - when.getTime();
        // Still waiting. For example, 90000 ms left gives 1.5 minutes in the log.
        if (diff > 0) {
            float min = diff / (60 * 1000);
            MLog.d("\u23F0 Experience " + getShortDescription() +
                    " will be fired in " + min + " minutes.");
            return false;
        }
        // OK, fire timer is gone, fire the action!
        long diffms = (System.currentTimeMillis() - scheduledAt);
        MLog.d("\u2705 Experience " + getShortDescription() +
                " will fire now after " + diffms + "ms.");
        // Clear and persist scheduledAt before firing, so whichever of the alarm broadcast or the
        // handler timer arrives second sees 0 in onDelayTriggerTimeOver and is ignored.
        saveAndPersistScheduleAt(0);
        MLog.d("\uD83D\uDCA5 Firing experience " + getShortDescription() + "after delay of " + triggerDelayMs + " ms.");
        return true;
    }

    /**
     * Evaluate an user with a trigger that was "pending" (in non-exact alarm), but now is in false state.
     * We cancel the alarm, since we know it won't be delivered (from events).
     * This prevents firing the Action with invalid event, and allows a more accurate behaviour.
     */
    private void cancelDelayedTriggerIfAny() {
        // Only dwell triggers are cancelled here. A non-dwell delayed fire always goes ahead once
        // scheduled, because evaluateWithTime skips the trigger check while scheduledAt is set.
        if (scheduledAt <= 0) {
            // Nothing to cancel;
            return;
        }
        if (!trigger.isDwell()) {
            // We only cancel for dwell events.
            return;
        }
        MLog.d(new StringBuilder()
                .append("Cancelling delayed trigger for Experience ")
                .append(getId())
                .append(". Trigger not valid anymore.").toString());

        final Application application = libContext.getApplication();
        // This cancels only the alarm broadcast. A pending handler post still runs, but it finds
        // scheduledAt at 0 and does nothing.
        AlarmScheduler.cancelBroadcast(application, getScheduledAtKey());
        saveAndPersistScheduleAt(0);
    }

    /**
     * If trigger is a delayed one, it just schedules an alarm to fire later. Otherwise, fire immediately.
     *
     * @param when the firing time
     * @return true if the action was fired now
     */
    private boolean fireOrScheduleFire(final FireReason reason,
                                       final Date when,
                                       final BusEvent event) {

        MLog.d("\uD83D\uDCA5 Attempting to fire experience " + getShortDescription());
        // A false result here means the fire was either just scheduled or is still waiting; the
        // action is not run.
        if (!canFireDelayedActionOrScheduleTriggerAlarm(when, event)) {
            return false;
        }

        final boolean status = action.fire(reason, event);
        if (!status) {
            MLog.v("\t");
            return false;
        }
        MLog.d("\uD83D\uDCA5 Experience " + getShortDescription() + " fired!   ");
        // State changes only after the action reports success. A failed fire leaves fired, firedAt
        // and the cooldown untouched, so the next evaluation can try again.
        fired = true;
        firedAt = when;
        // Persist before notifying the campaign, so the fired state survives even if afterFired
        // fails.
        persistFiringEvent();
        this.campaign.afterFired(firedAt);
        return true;
    }

    /**
     * Create an Experience from the JSON object.
     *
     * @param json The experience JSON object
     * @return The Experience instance
     * @throws JSONException    In case of JSON parsing errors
     * @throws MOCAException    In case the action cannot be parsed
     * @throws MalformedURLException
     */
    public static Experience fromJson(final MOCA.LibContext libContext,
                                      final JSONObject json,
                                      final ParserIndex index)
            throws JSONException, MalformedURLException, MOCAException {
        // The order matters. setId must come first because it loads the persisted scheduledAt for
        // that id, the action parser receives experience.id, and loadFireData at the end reads
        // keys built from the id.
        final Experience experience = new Experience(libContext);

        final String experienceId = json.getString(MOCA_EXPERIENCE_ID_KEY);
        experience.setId(experienceId);

        final String campaignId = json.getString(MOCA_EXPERIENCE_CAMPAIGN_ID_KEY);
        experience.setCampaignId(campaignId);
        // The campaign must already be in the index; campaigns are expected to be parsed before
        // their experiences.
        final Campaign campaign = (Campaign) index.get(campaignId);

        if (campaign == null) {

            final String msg = new StringBuilder().append("Campaign Id ").append(campaignId).append(" is not valid. Ignoring experience ").append(experienceId).toString();
            // An unknown campaign is reported as a JSON error, so the caller handles it like any
            // other malformed experience.
            throw new JSONException(msg);
        }
        experience.setCampaign(campaign);
        final JSONObject configJSON = json.getJSONObject(MOCA_EXPERIENCE_CONFIG_KEY);
        experience.setName(configJSON.getString(MOCA_EXPERIENCE_NAME_KEY));
        experience.setEnabled(configJSON.getBoolean(MOCA_EXPERIENCE_ENABLED_KEY));
        experience.setRepeat(ExperienceRepeat.fromString(configJSON.optString(MOCA_EXPERIENCE_REPEAT_KEY)));

        // Segment
        {
            final String segmentId = configJSON.optString(MOCA_EXPERIENCE_SEGMENT_ID_KEY, null);
            // A JSON null segmentId comes back from optString as the text "null" and means the
            // experience has no segment. Any other id must resolve in the index, or parsing fails.
            if (segmentId != null && !"null".equals(segmentId)) {
                // Segment is optional
                final Segment segment = (Segment) index.get(segmentId);
                if (segment == null) {
                    throw new JSONException("Invalid segment id " + segmentId);
                }
                experience.setSegment(segment);
            }
        }

        // Trigger
        {
            final JSONObject triggerJSON = json.getJSONObject(MOCA_EXPERIENCE_TRIGGER_KEY);
            final Trigger trigger = TriggerFactory.triggerFromJson(triggerJSON, index);
            experience.setTrigger(trigger);
        }
        // Action
        {
            final JSONObject actionJSON = json.getJSONObject(MOCA_EXPERIENCE_ACTION_KEY);
            final Action action = ActionFactory.actionFromCampaignData(actionJSON, experience.id, libContext);
            // An action type the factory cannot parse rejects the whole experience rather than
            // leaving a null action that would fail on fire.
            if (action == null) {
                throw new MOCAException(MOCAException.ErrorCode.UnsupportedAction, "Unable to parse action");
            }
            experience.setAction(action);
        }

        experience.loadFireData();
        return experience;
    }

    /**
     * Create a key for the experience to be shown once per user.
     */
    private String getExperienceKey() {
        // For example, id "abc" gives "MOCA_EXPERIENCE_FIRE_ONCE/abc".
        return String.format(MOCA_EXPERIENCE_FIRE_EXACTLY_ONCE_KEY, id);
    }

    /**
     * Create key to persist last firedAt timestamp.
     */
    private String getLastFiredAtKeyKey() {
        return String.format(MOCA_EXPERIENCE_LAST_FIRED_AT_KEY, id);
    }

    /**
     * Can be 0 if no scheduledAt has been persisted
     */
    private long getPersistedScheduledAtIfAny() {
        final Application application = libContext.getApplication();
        // Keyed by id, so a pending delayed fire survives process restarts.
        return AndroidUtils.getSharedLongPreference(application, getScheduledAtKey(), 0);
    }

    private String getScheduledAtKey() {
        // This key is both the preference name for scheduledAt and the identity of the scheduled
        // alarm, so cancelling by this key targets the same alarm.
        return SCHEDULED_AT_KEY + getId();
    }

    private Collection<? extends String> getSegmentResourceIds() {
        final List<String> result = new ArrayList<>();
        if (segment != null) {
            result.addAll(segment.getResourceIds());
        }
        if (this.campaign.getSegment() != null) {
            result.addAll(this.campaign.getSegment().getResourceIds());
        }
        return result;
    }

    private String getShortDescription() {
        return (id + " (" + name + ")");
    }

    private boolean isCoolingDownForCooldownDays(final Date date, final long days) {
        boolean cooling = false;
        if (firedAt != null) {
            // Counts calendar units between the two dates, not elapsed 24-hour spans, so cooling
            // lasts until that count reaches the configured value.
            long diff = MOCAUtils.daysSinceEraBetween(firedAt, date);
            cooling = diff < days;
        }
        return cooling;
    }

    private boolean isCoolingDownForCooldownMonths(final Date date, final long months) {
        boolean cooling = false;
        if (firedAt != null) {
            long diff = MOCAUtils.monthsSinceEraBetween(firedAt, date);
            cooling = diff < months;
        }
        return cooling;
    }

    private boolean isCoolingDownForCooldownSeconds(final Date date, final long seconds) {
        boolean cooling = false;
        if (firedAt != null) {
            // For example, if firedAt is 10:00:00 and the value is 900 seconds, cooling runs until
            // just before 10:15:00 and is over at exactly 10:15:00.
            Date nextFire = new Date(firedAt.getTime() + (seconds * 1000));
            cooling = date.getTime() < nextFire.getTime();
        }
        return cooling;
    }

    private boolean isCoolingDownForCooldownWeeks(final Date date, final long weeks) {
        boolean cooling = false;
        if (firedAt != null) {
            final long diff = MOCAUtils.weeksSinceEraBetween(firedAt, date);
            cooling = diff < weeks;
        }
        return cooling;
    }

    /**
     * True while the repeat setting still blocks firing. An experience that has never fired is
     * never cooling down.
     */
    private boolean isCoolingDownForDate(Date date) {
        if (fired && firedAt == null) {
            MLog.e("Invalid Experience state. FireAt is null, but experience is marked as fired.");
        }
        if (!fired) {
            return false;
        }
        if (firedAt == null) {
            return false;
        }

        switch (cooldown) {
            case Never:
                // Never means fire at most once: after the first fire, it stays cooling forever.
                return true;

            case Immediately:
                // Immediately still keeps a one-second gap between fires.
                return isCoolingDownForCooldownSeconds(date, 1);

            case After1Minute:
                return isCoolingDownForCooldownSeconds(date, 60);
            case After3Minutes:
                return isCoolingDownForCooldownSeconds(date, 3 * 60);
            case After5Minutes:
                return isCoolingDownForCooldownSeconds(date, 5 * 60);
            case After15Minutes:
                return isCoolingDownForCooldownSeconds(date, 15 * 60);
            case After30Minutes:
                return isCoolingDownForCooldownSeconds(date, 30 * 60);
            case After1Hour:
                return isCoolingDownForCooldownSeconds(date, 60 * 60);
            case After2Hours:
                return isCoolingDownForCooldownSeconds(date, 60 * 60 * 2);
            case After4Hours:
                return isCoolingDownForCooldownSeconds(date, 60 * 60 * 4);
            case After8Hours:
                return isCoolingDownForCooldownSeconds(date, 60 * 60 * 8);
            case After12Hours:
                return isCoolingDownForCooldownSeconds(date, 60 * 60 * 12);
            case After24Hours:
                return isCoolingDownForCooldownSeconds(date, 60 * 60 * 24);

            case After1Day:
                return isCoolingDownForCooldownDays(date, 1);
            case After2Days:
                return isCoolingDownForCooldownDays(date, 2);
            case After3Days:
                return isCoolingDownForCooldownDays(date, 3);
            case After5Days:
                return isCoolingDownForCooldownDays(date, 5);

            case After1Week:
                return isCoolingDownForCooldownWeeks(date, 1);
            case After2Weeks:
                return isCoolingDownForCooldownWeeks(date, 2);

            case After1Month:
                return isCoolingDownForCooldownMonths(date, 1);
            case After2Months:
                return isCoolingDownForCooldownMonths(date, 2);

            default: {
                MLog.w("Experience repeat frequency not supported " + cooldown);
                // An unrecognised repeat value blocks firing instead of allowing unlimited
                // repeats.
                return true;
            }
        }
    }

    private boolean isExactlyOneAndHasBeenAlreadyFired() {
        final String key = getExperienceKey();
        final boolean isLimitedCampaign = isExactlyOnce();
        final Application application = MOCA.getApplication();
        // Reads the persisted flag rather than the in-memory fired field, so the once-only limit
        // holds across restarts.
        return (isLimitedCampaign && AndroidUtils.getSharedPreference(application, key, false));
    }

    private boolean isTriggerActive(Trigger trigger, Date date) {
        boolean isTriggerFired = false;
        final Trigger.Status status = trigger.evaluateWithTime(date);
        switch (status) {
            case FALSE:
                MLog.v("Trigger is FALSE");
                // Only FALSE cancels a pending dwell delay. UNKNOWN neither fires nor cancels.
                cancelDelayedTriggerIfAny();
                break;
            case TRUE:
                MLog.v("Trigger is TRUE");
                isTriggerFired = true;
                break;
            case UNKNOWN:
                MLog.v("Trigger is UNKNOWN");
                break;
        }
        return isTriggerFired;
    }

    private void loadFireData() {
        firedAt = loadLastFiredAt();
        fired = firedAt != null;
    }

    private Date loadLastFiredAt() {
        final String key = getLastFiredAtKeyKey();
        final Application application = MOCA.getApplication();
        // -1 marks "never fired"; any negative stored value loads as null.
        final long value = AndroidUtils.getSharedLongPreference(application, key, -1); // no time is -1
        return (value < 0) ? null : new Date(value);
    }

    private void onDelayTriggerTimeOverFromHandlerThread(Date when, final BusEvent event) {
        onDelayTriggerTimeOver(when, event);
        synchronized (this) {
            if (handlerThread != null && scheduledAt == 0) {
                // quitSafely lets messages that are already due run, but drops posts whose delay has
                // not yet passed. The next schedule creates a fresh thread.
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
    }

    /**
     * Persist firing event for this experience. Persist option:
     * If chooses "show only once" experience, it saves that the experience has been once, so it won't be shown again.
     */
    private void persistFiringEvent() {
        final Application application = MOCA.getApplication();

        // Mark experience as show_once
        final boolean exactlyOnce = isExactlyOnce();
        if (exactlyOnce) {
            String key = getExperienceKey();
            AndroidUtils.putSharedPreference(application, key, true);
        }

        // Mark experience as firedAt
        AndroidUtils.putSharedPreference(application, getLastFiredAtKeyKey(), Long.valueOf(firedAt.getTime()));
    }

    private void saveAndPersistScheduleAt(long _scheduledAt) {
        scheduledAt = _scheduledAt;
        AndroidUtils.putSharedPreference(libContext.getApplication(), getScheduledAtKey(), Long.valueOf(_scheduledAt));
    }

    private void scheduleUsingClassicTimer(long triggerDelayMs, BusEvent event) {
        // The handler thread is created lazily and reused for later posts until a callback quits
        // it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(MOCA_EXPERIENCE_HANDLER_THREAD);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.postDelayed(() -> {
            onDelayTriggerTimeOverFromHandlerThread(new Date(), event);
        }, triggerDelayMs);
    }
    /**
     * Set reference to campaignId of this experience.
     * Set by parser.
     *
     * @param campaignId The id
     */
    private void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    private void setRepeat(ExperienceRepeat cooldown) {
        this.cooldown = cooldown;
    }

    public boolean acceptExperienceAndCampaignSegments() {
        boolean validSegment = true;
        // The campaign segment is evaluated first; the experience segment is evaluated only if
        // that one matches.
        validSegment &= campaign.acceptSegment();
        validSegment = validSegment && acceptSegment();
        return validSegment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Experience that = (Experience) o;
        // id, name and campaignId must be non-null here. Runtime state (fired, firedAt,
        // scheduledAt) is excluded, so two instances with the same configuration are equal.
        // hashCode uses the same fields.
        return enabled == that.enabled &&
                id.equals(that.id) &&
                name.equals(that.name) &&
                campaignId.equals(that.campaignId) &&
                Objects.equals(campaign, that.campaign) &&
                Objects.equals(trigger, that.trigger) &&
                Objects.equals(action, that.action) &&
                Objects.equals(segment, that.segment) &&
                cooldown == that.cooldown;
    }


    /**
     * Force evaluation of rule with a different time (easy testing of time-rules).
     *
     * @param date the date to evaluate
     * @return true if the experience action was fired, false otherwise.
     */
    public synchronized boolean evaluateWithTime(final FireReason reason, final Date date, final BusEvent event) {

        MLog.v("Starting Eval experience -> " + getShortDescription());
        // A pending non-dwell delay bypasses every other check (trigger, enabled, campaign limits,
        // cooldown, segments), since those already passed when it was scheduled.
        if (scheduledAt != 0 && !trigger.isDwell()) {
            // A delayed firing experience. Fire it or continue waiting if time has not passed
            return fireOrScheduleFire(reason, date, event);
        }

        boolean fired;
        // The trigger is evaluated before the enabled and campaign checks so that a FALSE result
        // cancels a pending dwell delay even when the experience would not fire anyway.
        fired = isTriggerActive(this.trigger, date);
        if (!fired) {
            return false;
        }

        if (!isEnabled(date)) {
            MLog.v("Experience " + getShortDescription() + " is not active.");
            return false;
        }

        if (!this.campaign.isCampaignValidForDatesAndDisplayLimits(date)) {
            MLog.v("\texperience" + getShortDescription() + " snoozed by campaign settings, or disabled...");
            return false;
        }

        if (isExactlyOneAndHasBeenAlreadyFired()) {
            MLog.v("Experience " + getShortDescription() + ": Show only once experience. Won't be showed again.");
            return false;
        }

        if (isCoolingDownForDate(date)) {
            MLog.v("\texperience " + getShortDescription() + " is cooling down. Will be ready on " + getNextFireDate());
            return false;
        }

        if (!acceptExperienceAndCampaignSegments()) {
            MLog.v("Experience " + getShortDescription() + ": User does not belong to segment:");
            return false;
        }

        return fireOrScheduleFire(reason, date, event);
    }

    public Action getAction() {
        return action;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCaption() {
        return caption;
    }

    public Date getFiredAt() {
        return firedAt;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getNextFireDate() {
        return this.cooldown.nextFireDateIfFiredAt(firedAt);
    }

    public ExperienceRepeat getRepeat() {
        return cooldown;
    }

    @Override
    public String getResourceKey() {
        return "Experience:" + getId();
    }

    public Date getScheduledAt() {
        Date scheduledDate = null;
        if (scheduledAt != 0) {
            scheduledDate = new Date(scheduledAt);
        }
        return scheduledDate;
    }

    public Segment getSegment() {
        return segment;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public List<String> getTriggerResourceIdsIfActive() {
        final List<String> result = new ArrayList<>();
        // Returns an empty list when the experience is disabled, or when it is once-only and has
        // already fired in memory.
        if (this.isEnabled(new Date())
                && (!this.isFired() || !this.isExactlyOnce())) {
            // If experience is not enabled or it's fired only once
            // and has been already fired, then skip.

            // Otherwise, append resource id for trigger and/or segments.
            result.addAll(this.trigger.getResourceKeys());
            result.addAll(getSegmentResourceIds());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, campaignId, campaign, trigger, action, segment, enabled, cooldown);
    }

    public boolean isEnabled(final Date when) {
        // Experience is enabled only if campaign is active and experience is enabled
        return this.campaign.isActive(when) && enabled;
    }

    public boolean isExactlyOnce() {
        // Once-only is represented by the Never repeat value; there is no separate flag.
        return cooldown == ExperienceRepeat.Never;
    }

    public boolean isFired() {
        return fired;
    }

    public boolean isTriggeredFiredAndScheduled() {
        return scheduledAt != 0;
    }

    /**
     * Called back when the delay of a delayed trigger is over. Re-evaluates the experience,
     * unless the scheduled firing was cancelled or already done.
     */
    public void onDelayTriggerTimeOver(Date when, final BusEvent event) {
        // 0 means the fire was cancelled, or was already consumed by the other of the two timers.
        if (scheduledAt == 0) {
            // It was cancelled. Ignore the fired callback.
            MLog.v("Ignoring alarm. Experience has not scheduled launch, or it has been already shown.");
            return;
        }
        // For example, scheduledAt 2000 ms in the past logs 2 seconds.
        long diff = (System.currentTimeMillis() - scheduledAt) / 1000;
        MLog.v("Will fire Scheduled experience (" + id + "). Scheduled for " + diff + " seconds ago");
        evaluateWithTime(FireReason.MOCAFiredByTrigger, when, event);
    }

    public void print(PrintStream out) {
        this.print(out, 0);
    }

    /**
     * Clears both the in-memory and the persisted fire state, so cooldown and once-only no longer
     * block the next fire.
     */
    public void resetFired() {
        fired = false;
        firedAt = null;

        final Application application = MOCA.getApplication();

        // Mark experience as show_once
        final boolean exactlyOnce = isExactlyOnce();
        if (exactlyOnce) {
            String key = getExperienceKey();
            AndroidUtils.putSharedPreference(application, key, false);
        }
        // Mark experience as firedAt
        AndroidUtils.putSharedPreference(application, getLastFiredAtKeyKey(), (Long) null);

    }

    /**
     * Schedules the fire two ways: a system alarm keyed by getScheduledAtKey and an in-process
     * handler timer. Whichever arrives first fires; scheduledAt is then cleared, so the later one
     * is ignored.
     */
    public void scheduleActionFireWithDelay(final long delayMs, final BusEvent event) {
        final Application application = libContext.getApplication();

        final Bundle pendingIntentExtras = new Bundle();
        pendingIntentExtras.putString("experienceId", this.getId());
        // The triggering event travels with the alarm as a JSON string in the extras.
        final String eventString = event.toJSON().toString();
        pendingIntentExtras.putString(Experience.EVENT_EXPERIENCE_OBJECT_KEY, eventString);

        AlarmScheduler.scheduleBroadcastOnce(application, getScheduledAtKey(), pendingIntentExtras, delayMs);

        // For example, a 300000 ms delay sets scheduledAt to five minutes from now.
        saveAndPersistScheduleAt(System.currentTimeMillis() + delayMs);

        scheduleUsingClassicTimer(delayMs, event);

        MLog.d("Experience " + id + " will fire in " + (delayMs / 1000) + " seconds");
    }

    public void setAction(final Action action) {
        this.action = action;
    }

    /**
     * Assign reference to the parsed campaign.
     *
     * @param campaign the campaign of this experience
     */
    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(String id) {
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Invalid experience id. Id cannot be empty");
        }
        this.id = id;

        // Setting the id also restores any pending delayed fire for that id, so the id must be set
        // before anything reads scheduledAt.
        scheduledAt = getPersistedScheduledAtIfAny(); // 0 or the persisted time to be triggered at
        final long now = System.currentTimeMillis();
        final long _diff = scheduledAt - now;
        if (scheduledAt == 0) {
            // Don't do anything. No need or trigger to be executed. It's not delayed!
        } else if (_diff > 0) {
            MLog.v("Will be triggered in " + (_diff / 1000) + " seconds");

        } else {
            MLog.v("Time for _scheduleAt is up. It expired :" + (_diff / 1000) + " seconds ago");
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public String toString() {
        return "MOCAExperience { " + getName() + " }";
    }

    /**
     * Check if experience is enabled now.
     */
    @Deprecated
    public boolean isEnabled() {
        return this.isEnabled(new Date());
    }

    public void print(PrintStream out, int depth) {
        out.print("Experience " + id);
    }

}
