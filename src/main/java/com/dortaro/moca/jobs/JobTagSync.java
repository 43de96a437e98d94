/*
 * Refreshes the cloud tag lists of the current user and of the app instance from the server while
 * the SDK is initialized. run() creates a one-count latch, starts runnableTask on a background
 * thread and blocks. It is released when the cloud client calls success or failure on this object,
 * each of which sets syncResult before counting down. success parses the userTags and instanceTags
 * arrays and replaces each local list whose array is present.
 */
package com.dortaro.moca.jobs;

import android.app.Application;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.cloud.TagSyncClient;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.core.User;
import com.dortaro.moca.core.history.Tag;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Job executes only when the library is initialized and updates the local TAG cache.
 */
public class JobTagSync extends MOCAFcmJob implements AsyncTaskListener<JSONObject, MOCAException> {
	/**
	 * Set only when the SDK is already initialized at construction; otherwise it stays null and
	 * loadLatestDigest returns an empty string.
	 */
	private Application appContext = null;
	/**
	 * Written by success or failure on the callback thread and read by run() once the latch is
	 * released.
	 */
	private int syncResult;
	private CountDownLatch syncLatch;

	/**
	 * One day, 86,400,000 ms; canJobBeExecutedInDate runs the job again only when the last launch
	 * plus this is strictly earlier than now.
	 */
	private static final long TAG_SYNC_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
	private static final String MOCA_TAGS_LATEST_DIGEST = "com.mocaplatform.sync.digest";

	/**
	 * Also the background thread tag in run() and, through getKey, part of the preference key
	 * MOCA_JOB_com.mocaplatform.sync.tags that holds the last launch date.
	 */
	private static final String TASK_TAG = "com.mocaplatform.sync.tags";

	private Runnable runnableTask = new Runnable() {
		@Override
		public void run() {
			TagSyncClient.syncTags(JobTagSync.this, loadLatestDigest());
		}
	};

	public static final String USER_TAGS_ARRAY = "userTags";
	public static final String INSTANCE_TAGS_ARRAY = "instanceTags";

	public JobTagSync() {
		super();
		if( !MOCA.initialized())
		{
			return;
		}

		MOCAContext libContext = MOCA.getLibContext();
		if (libContext != null) {
			this.appContext = libContext.getApplication();
		}
	}

	/**
	 * @return Last persisted digest in shared preferences.
	 */
	private String loadLatestDigest() {
		// The result is passed as the digest to TagSyncClient.syncTags; the preference lookup is
		// given null as its default.
		if (appContext == null) {
			return "";
		}
		return AndroidUtils.getSharedStringPreference(appContext, MOCA_TAGS_LATEST_DIGEST, null);
	}

	/**
	 * Extract array JSON objects from JSON response and return the parsed tags list.
	 * @param tagsResponse
	 * @param tagsType either USER_TAGS_ARRAY or INSTANCE_TAGS_ARRAY const.
	 * @return List of parsed tags, or null if the response or the array is missing or invalid.
	 */
	private List<Tag> processTagsArrayFromJson(JSONObject tagsResponse, String tagsType) {
		// A null return makes success skip that list, while an empty array yields an empty list
		// that replaces the local tags with nothing.
		if (tagsResponse == null) return null;

		try {
			JSONArray remoteTags = tagsResponse.optJSONArray(tagsType);
			if (remoteTags == null) return null;

			final ArrayList<Tag> newTags = new ArrayList<>();
			for (int i = 0; i < remoteTags.length(); i++) {
				// getJSONObject throws for a non-object entry, so one such entry makes the whole
				// array come back null; entries Tag.createFromJson returns null for are dropped.
				JSONObject jsonObj = remoteTags.getJSONObject(i);
				Tag t = Tag.createFromJson(jsonObj);
				if (t != null) newTags.add(t);
			}
			return newTags;
		} catch (JSONException e) {
			MLog.e("TAG sync error: JSON Exception " + e.getMessage());
		}
		return null;
	}

	private void updateInstanceTags(List<Tag> tags) {
		Instance instance = (Instance) MOCA.getInstance();
		if (instance == null) {
			MLog.wtf("Cannot update instance cloud Tags. Instance is null!");
			return;
		}

		instance.getProfile().getCloudTags().replaceWith(tags);
		MLog.d("Instance cloud tags updated");
	}

	private void updateUserTags(List<Tag> tags) {
		if(!MOCA.initialized())
		{
			MLog.e("MOCA NOT initialized!, cannot update local tag data!");
			return;
		}
		User user = (User) MOCA.getInstance().getUser();
		if (user == null) {
			MLog.v("User is not logged in");
			return;
		}
		user.getProfile().getCloudTags().replaceWith(tags);
	}

	// ################################# AsyncTaskListener Methods ################################

	@Override
	public void failure(MOCAException error) {
		// A client-side HTTP error gives RESULT_FAILURE so the job is not retried; every other
		// error code gives RESULT_RESCHEDULE.
		if (error.getErrorCode() == MOCAException.ErrorCode.HTTPClientError) {
			syncResult = MOCAFcmJob.RESULT_FAILURE;
		} else {
			syncResult = MOCAFcmJob.RESULT_RESCHEDULE;
		}
		// Releases run(), which is blocked on this latch until one of the two callbacks counts it
		// down.
		if (syncLatch != null) syncLatch.countDown();
	}

	@Override
	public void success(JSONObject tagsJson) {
		// Update user tags if found.
		List<Tag> userTags = processTagsArrayFromJson(tagsJson, USER_TAGS_ARRAY);
		List<Tag> instanceTags = processTagsArrayFromJson(tagsJson, INSTANCE_TAGS_ARRAY);
		if (userTags != null) updateUserTags(userTags);
		if (instanceTags != null) updateInstanceTags(instanceTags);

		// Reported as success even when neither array was present, since a missing array only
		// skips that update.
		syncResult = MOCAFcmJob.RESULT_SUCCESS;
		if (syncLatch != null) syncLatch.countDown();
	}

	// ################################# END AsyncTaskListener Methods #############################

	// #################################### MOCAFcmJob Methods ####################################

	@Override
	public long getIntervalMs() {
		return TAG_SYNC_INTERVAL_MS;
	}

	@Override
	public String getTag() {
		return TASK_TAG;
	}

	@Override
	public int run() {
		MLog.locPush(null, "Executing TAG SYNC Scheduled JOB");
		MLog.d("Launching TAG sync task");

		if( !MOCA.initialized())
		{
			return MOCAFcmJob.RESULT_FAILURE;
		}

		syncLatch = new CountDownLatch(1);
		ThreadUtils.runAsyncSafe( TASK_TAG, runnableTask );
		try {
			syncLatch.await();
			return syncResult;
		} catch (InterruptedException e) {
			return MOCAFcmJob.RESULT_RESCHEDULE;
		} catch (Exception e) {
			MLog.e("Tag Sync Job has failed.", e);
			return MOCAFcmJob.RESULT_FAILURE;
		}
	}

	// #################################### END MOCAFcmJob Methods ################################

}
