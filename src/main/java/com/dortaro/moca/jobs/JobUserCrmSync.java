/*
 * Fetches the logged-in user's CRM profile from the cloud and stores it on the local user. run()
 * creates a one-count latch, starts runnableTask in the background, and blocks until success or
 * failure sets syncResult and counts the latch down. runnableTask records the user id and calls
 * UserSyncClient.sync with the stored digest. success passes the response to processJson, which
 * checks the user id, saves the new digest and hands the crm map to User.updateCrmProfile.
 */
package com.dortaro.moca.jobs;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.cloud.UserSyncClient;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.core.MOCAUser;
import com.dortaro.moca.core.User;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the logged in user's CRM profile data from the cloud.
 */
public class JobUserCrmSync extends MOCAFcmJob implements AsyncTaskListener<JSONObject, MOCAException> {

	private int syncResult;
	/**
	 * Set by runnableTask before the sync call and refreshed by processJson; getCrmUserId returns
	 * it, and it is null before the first run.
	 */
	private String userId;
	private CountDownLatch syncLatch;

	public static final String MOCA_USER_SYNC_TAG = "com.mocaplatform.sync.user";
	private static final String MOCA_USER_SYNC_LATEST_DIGEST = "com.mocaplatform.sync.user.digest";
	/**
	 * Floor for the configured sync interval: 30 minutes, 1,800,000 ms.
	 */
	private static final long MIN_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);
	/**
	 * Used when there is no config, and as the default for userCrmSyncIntervalMs: 8 hours,
	 * 28,800,000 ms.
	 */
	private static final long DEFAULT_UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(8);

	private Runnable runnableTask = new Runnable() {
		@Override
		public void run() {
			if( !MOCA.initialized())
			{
				failure(new MOCAException(MOCAException.ErrorCode.InitException, "SDK not initialized"));
				return;
			}

			final MOCAUser user = MOCA.getUser();
			if (user == null) {
				MLog.e("User is not logged in. Sync user job aborted.");
				failure(new MOCAException(MOCAException.ErrorCode.UserIsNotLoggedIn, "User not logged in. Aborting sync"));
				return;
			}

			if (user.getId() == null) {
				MLog.e("User Id is null. Sync user job aborted.");
				failure(new MOCAException(	    MOCAException.ErrorCode.UserIsNotLoggedIn, "User IS logged in. But the ID is null"));
				return;
			}
			userId = user.getId();
			// userId must be assigned first, because getCrmUserId reads that field.
			UserSyncClient.sync(getCrmUserId(), JobUserCrmSync.this, getDigest(), false);
		}
	};

	private Map<String, Object> getCrmMap(JSONObject jsonResponse) throws JSONException {
		// getJSONObject throws when properties is not an object; processJson has already returned
		// early for a missing or null one and catches the exception.
		final JSONObject properties = jsonResponse.getJSONObject("properties");
		JSONObject crmJsonObj = properties.optJSONObject("crm");
		// Falls back to crm_profile when crm is absent, e.g.
		// {"properties":{"crm_profile":{"tier":"gold"}}} yields the map tier=gold.
		if (crmJsonObj == null) {
			crmJsonObj = properties.optJSONObject("crm_profile");
		}
		if (crmJsonObj == null) {
			throw new JSONException("crm or crm_profile not found in json");
		}

		return JsonUtils.toMap(crmJsonObj);
	}

	private String loadLatestDigest() {
		final Context context = getApplicationContext();
		// A null context means the SDK is not initialized, and the empty string is then sent as
		// the digest.
		if (context == null) {
			return "";
		}
		return AndroidUtils.getSharedStringPreference(context, MOCA_USER_SYNC_LATEST_DIGEST, null);
	}

	private void persistDigest(String digest) {
		// optString returns an empty string for a missing digest, so that case lands here and the
		// previously stored digest is kept.
		if (digest == null || digest.isEmpty()) {
			MLog.wtf("Received response does not contain valid digest. "
					+ "This can potentially increase the application data usage. "
					+ "Please file a bug to support@sdk-vendor.example with this message");
			return;
		}

		final Context context = getApplicationContext();
		if (context == null) {
			return;
		}

		AndroidUtils.putSharedPreference(context, MOCA_USER_SYNC_LATEST_DIGEST, digest);
	}

	private void processJson(JSONObject jsonResponse) {
		// isNull is true both for an absent key and for JSON null, so either is treated as an
		// unchanged profile.
		if( jsonResponse == null || jsonResponse.isNull("properties") )
		{
			MLog.v("User sync result: No changes in user profile.");
			return;
		}

		if( !MOCA.initialized())
		{
			return;
		}

		final MOCAUser user = MOCA.getUser();
		if (user == null)
		{
			return;
		}
		userId = user.getId();

		try {
			// getString throws when userId is missing; the JSONException handler logs it and
			// nothing is saved.
			if (!jsonResponse.getString("userId").equals(userId)) {
				MLog.e("Received User profile does not match with currently logged in user. Omit and continue...");
				return;
			}

			// If response is valid extract digest field and persist it... , extract properties node.
			final String digest = jsonResponse.optString("digest");
			// The digest is saved before the crm map is parsed, so it is kept even when getCrmMap
			// then throws.
			persistDigest(digest);

			final Map<String, Object> crmMap;
			crmMap = getCrmMap(jsonResponse);
			((User) user).updateCrmProfile(crmMap);
		} catch (JSONException e) {
			MLog.e("JSON Error " + e.getMessage());
		} catch (Exception e) {
			MLog.e("Failed to save CRM profile: " + e.getMessage());
		}
	}

	// ################################## AsyncTaskListener Methods ############################

	@Override
	public void failure(MOCAException error) {
		// InitException and UserIsNotLoggedIn from runnableTask fall into the reschedule branch.
		if (error.getErrorCode() == MOCAException.ErrorCode.HTTPClientError) {
			syncResult = MOCAFcmJob.RESULT_FAILURE;
		} else {
			syncResult = MOCAFcmJob.RESULT_RESCHEDULE;
		}
		if (syncLatch != null) {
			syncLatch.countDown();
		}
	}

	@Override
	public void success(JSONObject resultData) {
		if( !MOCA.initialized())
		{
			failure(new MOCAException(MOCAException.ErrorCode.InitException, "SDK not initialized"));
			return;
		}
		processJson(resultData);
		// Set after processJson whatever happened there, since its parse errors are only logged.
		syncResult = MOCAFcmJob.RESULT_SUCCESS;
		if (syncLatch != null) {
			syncLatch.countDown();
		}
	}

	// ################################ END AsyncTaskListener Methods ##########################

	// ################################ JobUserCrmSync Methods ##########################


	@Override
	public Context getApplicationContext() {
		// MOCAFcmJob.runJob calls this and returns RESULT_RESCHEDULE on null, so onRunJob defers
		// the job while the SDK is uninitialized.
		if( !MOCA.initialized())
		{
			return null;
		}
		return MOCA.getLibContext().getApplication();
	}

	public String getDigest() {
		return loadLatestDigest();
	}

	@Override
	public long getIntervalMs() {
		final MOCAConfig config = MOCA.getConfig();
		if (config == null) {
			return DEFAULT_UPDATE_INTERVAL_MS;
		}
		final long loaded = config.getLong("userCrmSyncIntervalMs", DEFAULT_UPDATE_INTERVAL_MS);
		// E.g. a configured 600,000 ms (10 minutes) is raised to 1,800,000 ms, while 3,600,000 ms
		// is returned unchanged.
		final long limited = MIN_UPDATE_INTERVAL_MS;
		if (loaded < MIN_UPDATE_INTERVAL_MS) {
			MLog.w("Configured CRM Sync interval is too low. Using minimum interval ("
					+ limited + " ms). ");
			return limited;
		}
		return loaded;
	}

	public String getCrmUserId() {
		return userId;
	}

	/*
	 * @return true if user CRM sync is enabled in the configuration.
	 */
	public boolean isUserSyncEnabled() {
		return MOCA.getConfig().isUserCrmSyncEnabled();
	}

	// ################################ END JobUserCrmSync Methods ##########################

	@Override
	public int run() {
		MLog.d("Launching TAG sync task");
		MLog.locPush(null, "Executing CRM Sync Scheduled JOB");
		try {
			syncLatch = new CountDownLatch(1);
			ThreadUtils.runAsyncSafe(MOCA_USER_SYNC_TAG, runnableTask);
			syncLatch.await();
			return syncResult;
		} catch (InterruptedException e) {
			// Ignore execution on thread termination interrupt...
		}
		// Reached only when await is interrupted, and asks for the job to be rescheduled.
		return RESULT_RESCHEDULE;
	}

	@Override
	public String getTag() {
		return MOCA_USER_SYNC_TAG;
	}
}
